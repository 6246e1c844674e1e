/*
 * Shows every tag with its note count and lets the user create, rename and delete tags.
 * configureToolbar loads the tag list asynchronously from the tag repository into tagList, and the
 * adapter reads that list directly; each subscribed bus event simply reloads it. Editing state is
 * shared across the activity and the row holders: editMode (normal or edit), editingPosition (no
 * row, the create row, or a list index) and inputText (the trimmed text of whichever editor last
 * changed). switchEditItem commits the current edit through commitEdit before moving to another
 * row. commitEdit rejects duplicate names and calls createTag or renameTag, and resetEditState
 * clears the state. A separate placeholder with its own text field handles the no-tags case.
 */
package com.baidu.inote.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.EmptyModelB;
import com.baidu.inote.model.EmptyModelG;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.model.NoteTagChangedEvent;
import com.baidu.inote.model.NoteWithList;
import com.baidu.inote.model.TagInfoHolder;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.service.bean.TagNoteCountInfo;
import com.baidu.inote.ui.base.PageInfoRecyclerAdapter;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagManagerActivity extends ToolbarActivity {

    /**
     * Sentinels for editingPosition: INVALID_POSITION means nothing is being edited,
     * EMPTY_POSITION means the create row above the list is being edited, and any value of 0 or
     * more is an index into tagList.
     */
    private static final int INVALID_POSITION = -2;
    private static final int EMPTY_POSITION = -1;
    /**
     * Values for editMode: in NORMAL_MODE rows show note counts and open the tag's notes when
     * tapped; in EDIT_MODE rows show an edit button and the create row is visible.
     */
    private static final int NORMAL_MODE = 0;
    private static final int EDIT_MODE = 1;
    /**
     * These views are assigned by the TagManagerActivity_ViewBinding constructor; the empty_*
     * views make up the placeholder shown when there are no tags, and create_item / tag_* make up
     * the create row.
     */
    @BindView(R.id.tag_list)
    RecyclerView tagRecyclerView;
    @BindView(R.id.tag_toolbar_edit)
    View tagToolbarEdit;
    @BindView(R.id.tag_toolbar_finish)
    View tagToolbarFinish;
    @BindView(R.id.create_item)
    View createItemLayout;
    @BindView(R.id.tag_create)
    View creatLayout;
    @BindView(R.id.tag_edit_layout)
    View editLayout;
    @BindView(R.id.tag_edit)
    EditText createEdit;
    @BindView(R.id.tag_cancel)
    View createCancel;
    @BindView(R.id.tag_save)
    View createSave;
    @BindView(R.id.empty_item)
    View emptyItem;
    @BindView(R.id.empty_create)
    View emptyCreate;
    @BindView(R.id.empty_cancel)
    View emptyCancel;
    @BindView(R.id.empty_save)
    View emptySave;
    @BindView(R.id.empty_edit_layout)
    View emptyEditLayout;
    @BindView(R.id.empty_edit)
    EditText emptyEdit;
    private TagAdapter tagAdapter;
    /**
     * Null until the first successful load, so the adapter is attached only after that load.
     */
    private List<TagNoteCountInfo> tagList;
    private CommonDialog deleteDialog;
    private int editMode = NORMAL_MODE;
    /**
     * Starts with nothing selected; updateCreateLayout and every row bind read it to decide which
     * editor is open.
     */
    private int editingPosition = INVALID_POSITION;
    /**
     * Set when createTag inserts at index 0, so that switchEditItem can shift a target index that
     * was captured before the insert.
     */
    private boolean newTagAdded = false;
    /**
     * Never null once an editor is shown, because showing either editor calls setText, and its
     * watcher assigns this field.
     */
    private String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_manager_view);
        // Paired with unregister in onDestroy so the bus stops delivering to a destroyed activity.
        EventPoster.register(this);

        // The adapter is created here but attached in the first load callback, so it never reads a
        // null tagList.
        tagAdapter = new TagAdapter();
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // initCreateEdit ends with updateCreateLayout, which hides the create row because editMode
        // starts as NORMAL_MODE.
        initCreateEdit();
        initToolbarLayout();
        // Despite its name, this call starts the first load of tags and counts.
        configureToolbar();
    }

    private void initToolbarLayout() {
        // The placeholder's field only limits its length; unlike the other editors, its watcher
        // does not update inputText.
        emptyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                NoteUtil.limitTagLength(app, s);
            }
        });

        emptyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emptyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done or Search key acts as a tap on the placeholder's save button.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    emptySave.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void configureToolbar() {
        // Asynchronous query. On success it replaces tagList wholesale, so any entries inserted
        // locally are swapped for the repository's content. Errors are ignored and the previous
        // list stays.
        app.getTagRepository().countNotesPerTag(new ResultCallback<List<TagNoteCountInfo>>() {
            @Override
            public void onSuccess(List<TagNoteCountInfo> result) {
                tagList = result;
                // A null result is treated as no tags, so later size() calls see an empty list.
                if (tagList == null) {
                    tagList = new ArrayList<>();
                }
                // The first load attaches the adapter; later loads only rebind the rows against
                // the new list.
                if (tagRecyclerView.getAdapter() == null) {
                    tagRecyclerView.setAdapter(tagAdapter);
                } else {
                    tagAdapter.notifyDataSetChanged();
                }

                updateEmptyView();
                updateCreateLayout();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Every subscriber below ignores the event's content and reloads the list. ThreadMode.MAIN
     * delivers on the main thread, so the view updates in the callback path are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteToRecycleEvent(NoteSelection selection) {
        configureToolbar();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteAddEvent(NoteSaveRequest saveRequest) {
        configureToolbar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteUpdateEvent(NoteWithList note) {
        configureToolbar();
    }

    /**
     * 处理本地的数据的刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshLocalDataEvent(EmptyModelG event) {
        configureToolbar();
    }

    /**
     * 处理登录状态变更事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginStatusChange(AccountEvent event) {
        configureToolbar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTagAddActivityRefreshEvent(NoteTagChangedEvent event) {
        configureToolbar();
    }

    /**
     * 处理标签添加事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTagAddEvent(TagInfoHolder holder) {
        configureToolbar();
    }

    /**
     * 处理笔记标签变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateNoteTag(EmptyModelB event) {
        configureToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    /**
     * Runs only in normal mode. With no tags it resets the placeholder to its create button,
     * clears its field and dims the toolbar edit button to 0.2 alpha; viewsOnClick also ignores
     * that button while the list is empty.
     */
    private void updateEmptyView() {
        if (editMode != EDIT_MODE) {
            if (tagList.size() == 0) {
                emptyItem.setVisibility(View.VISIBLE);
                emptyCreate.setVisibility(View.VISIBLE);
                emptyEditLayout.setVisibility(View.GONE);
                emptyEdit.setText("");
                tagToolbarEdit.setAlpha(0.2f);
            } else {
                emptyItem.setVisibility(View.GONE);
                tagToolbarEdit.setAlpha(1);
            }
        }
    }

    private void initCreateEdit() {
        createEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the length limit first, then stores the trimmed text in the shared
                // inputText that commitEdit reads.
                NoteUtil.limitTagLength(app, s);
                String input = createEdit.getText().toString().trim();
                inputText = input;
            }
        });

        createEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        createEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The Done or Search key acts as a tap on the create row's save button.
                    createSave.performClick();
                    return true;
                }
                return false;
            }
        });
        updateCreateLayout();
    }

    /**
     * Has three outcomes. Normal mode hides the create row. Edit mode with the create row selected
     * shows its field cleared, focused and with the keyboard up. Any other edit state shows the
     * plain create button.
     */
    private void updateCreateLayout() {
        if (editMode == NORMAL_MODE) {
            createItemLayout.setVisibility(View.GONE);

        } else {
            if (editingPosition == EMPTY_POSITION) {
                createItemLayout.setVisibility(View.VISIBLE);
                creatLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);

                // Clearing the field fires the watcher, which resets inputText to an empty string
                // for this row.
                createEdit.setText("");
                createEdit.requestFocus();
                NoteUtil.showKeyboard(this, createEdit);
            } else {
                createItemLayout.setVisibility(View.VISIBLE);
                creatLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
            }
        }
    }

    private void deleteTag(final int position) {
        // The delete is sent with a null callback and the entry is removed locally at once. The
        // position must be a valid index; resetEditState then rebinds every row.
        app.getTagRepository().deleteTagById(tagList.get(position).tagId, null);
        tagList.remove(position);
        resetEditState();
    }

    private void createTag(String tagName) {
        // Optimistic create: the entry goes to index 0 before the repository answers. A false
        // result shows the duplicate-name toast, and an error reloads the list from the
        // repository.
        TagNoteCountInfo tag = new TagNoteCountInfo();
        tag.tagName = tagName.trim();
        tagList.add(0, tag);
        newTagAdded = true;
        app.getTagRepository().updateTag(tag, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    Toast.makeText(app, R.string.tag_contain_toast, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                configureToolbar();
            }
        });
    }

    private void renameTag(String tagName, int position) {
        // The name is changed in place on the list's object, and that same object is passed to
        // updateTag.
        tagList.get(position).tagName = tagName;
        app.getTagRepository().updateTag(tagList.get(position), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    Toast.makeText(app, R.string.tag_contain_toast, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                configureToolbar();
            }
        });
    }

    /**
     * Case-sensitive linear scan over tagList using equals. For example, "Work" does not match an
     * existing "work".
     */
    private boolean isTagExists(String newName) {
        boolean isExist = false;
        for (TagNoteCountInfo tag : tagList) {
            if (newName.equals(tag.tagName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 提交编辑状态
     *
     * @param performToolbarFinishAction 是否执行toolbar上完成按钮的动作
     */
    private boolean commitEdit(boolean performToolbarFinishAction) {
        // 说明此时点击的是其他，此时应当什么也不做
        if (editingPosition == INVALID_POSITION) {
            return true;
        }

        // 新标签
        if (editingPosition == EMPTY_POSITION) {
            // For the create row, a duplicate name shows a toast and returns false, so the caller
            // keeps this row open. Empty input falls through to the shared tail, which counts as
            // success.
            newTagAdded = false;
            if (inputText.length() > 0 && isTagExists(inputText)) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.tag_contain_toast),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (inputText.length() > 0) {
                createTag(inputText);
                if (performToolbarFinishAction) {
                    NoteUtil.hideKeyboard(this);
                    resetEditState();
                }
                return true;
            }
        } else { //老标签
            // For an existing row, keeping the same name is not a duplicate. Renaming "work" to
            // "work" skips both branches, while renaming it to another tag's existing name returns
            // false.
            String oldTagName = tagList.get(editingPosition).tagName;
            if (inputText.length() > 0 && !(inputText.equals(oldTagName)) &&
                    isTagExists(inputText)) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.tag_contain_toast),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            if (inputText.length() > 0 && !(inputText.equals(oldTagName))
                    && !isTagExists(inputText)) {
                renameTag(inputText, editingPosition);
                if (performToolbarFinishAction) {
                    NoteUtil.hideKeyboard(this);
                    resetEditState();
                }
                return true;
            }
        }
        // Shared tail for input that is empty or unchanged: nothing is saved. The state is reset
        // only when the toolbar's finish action asked for it.
        if (performToolbarFinishAction) {
            NoteUtil.hideKeyboard(this);
            resetEditState();
        }

        return true;
    }

    //如果说你没有commit成功，那么直接返回就可以了，
    //如果成功了，那么就设定重置editingPosition
    private void switchEditItem(int position) {
        // 如果开始点击不同位置的
        if (editingPosition != position) {
            // 当前有正在编辑的位置时，先提交，提交失败则不切换
            if (editingPosition != INVALID_POSITION && !commitEdit(false)) {
                return;
            }

            // 从新建标签切换到其他标签时，新标签已插入到列表头部，
            // 目标位置需要后移一位
            if (editingPosition == EMPTY_POSITION && position != INVALID_POSITION && newTagAdded == true) {
                newTagAdded = false;
                // Example: tagList is [x, y] and the user committed "a" from the create row, so
                // tagList becomes [a, x, y]. The tapped row y was bound at position 1 before the
                // insert, so editing moves to index 2.
                editingPosition = position + 1;
            } else {
                editingPosition = position;
            }

            // Rebinding all rows ensures that only the row at the new editingPosition shows its
            // editor.
            updateCreateLayout();
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes any open editor, returns the create row to its button and rebinds the rows. Edit mode
     * itself is not changed.
     */
    private void resetEditState() {
        newTagAdded = false;
        inputText = "";
        editingPosition = INVALID_POSITION;
        updateCreateLayout();

        // notify all holders update ui according to their position
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.tag_manager_toolbar;
    }

    @Override
    public void finish() {
        // Every close plays the slide-out transition and asks the tag initializer to upload the
        // tag list.
        super.finish();
        overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
        app.getTagInitializer().uploadTagList();
    }

    @OnClick({R.id.tag_toolbar_edit, R.id.tag_toolbar_finish,
            R.id.empty_create, R.id.empty_cancel, R.id.empty_save,
            R.id.tag_create, R.id.tag_cancel, R.id.tag_save})
    public void viewsOnClick(View view) {
        switch (view.getId()) {
            case R.id.tag_toolbar_edit:
                // Edit mode can be entered only when at least one tag exists.
                if (tagList.size() > 0) {
                    setEditMode(EDIT_MODE);

                    StatApiManager.sendEvent(this, 180002);
                }

                break;
            case R.id.tag_toolbar_finish:
                // A rejected duplicate name keeps the activity in edit mode with the editor still
                // open.
                if (commitEdit(true)) {
                    setEditMode(NORMAL_MODE);
                }

                StatApiManager.sendEvent(this, 180008);
                break;
            case R.id.empty_create:
                emptyCreate.setVisibility(View.GONE);
                emptyEditLayout.setVisibility(View.VISIBLE);

                emptyEdit.requestFocus();
                NoteUtil.showKeyboard(this, emptyEdit);

                StatApiManager.sendEvent(this, 180007);
                break;
            case R.id.empty_cancel:
                emptyCreate.setVisibility(View.VISIBLE);
                emptyEditLayout.setVisibility(View.GONE);
                emptyEdit.setText("");
                NoteUtil.hideKeyboard(this);

                StatApiManager.sendEvent(this, 180006);
                break;
            case R.id.empty_save:
                // The length is taken from the placeholder field itself. Empty text only refreshes
                // the placeholder and hides the keyboard.
                int len = emptyEdit.getText().toString().trim().length();
                if (len > 0 && isTagExists(inputText)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.tag_contain_toast), Toast.LENGTH_SHORT).show();
                } else if (len > 0) {
                    // After the insert the list is no longer empty, so updateEmptyView hides the
                    // placeholder.
                    createTag(emptyEdit.getText().toString().trim());
                    tagAdapter.notifyDataSetChanged();
                    NoteUtil.hideKeyboard(this);
                    updateEmptyView();
                } else if (len == 0) {
                    updateEmptyView();
                    NoteUtil.hideKeyboard(this);
                }
                StatApiManager.sendEvent(this, 180005);

                break;
            case R.id.tag_create:
                // -1表示是新建的
                switchEditItem(EMPTY_POSITION);

                StatApiManager.sendEvent(this, 180007);
                break;
            case R.id.tag_cancel:
                NoteUtil.hideKeyboard(this);
                // Cancel discards the typed text without saving and closes whichever editor is
                // open.
                resetEditState();

                StatApiManager.sendEvent(this, 180006);
                break;
            case R.id.tag_save:
                // The result is ignored here; on a duplicate name the toast shows and the editor
                // stays open.
                commitEdit(true);

                StatApiManager.sendEvent(this, 180005);
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // The dialog is built once, on first use, and reused. Its confirm action deletes the entry
        // at the editingPosition current when it is tapped.
        deleteDialog = CommonDialog.create(this);
        String info = getResources().getString(R.string.tag_dialog_delete_info);
        deleteDialog.setDefaultContent(this, info);
        deleteDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTag(editingPosition);
                NoteUtil.hideKeyboard(TagManagerActivity.this);
            }
        });
    }

    private void setEditMode(int mode) {
        // Leaving edit mode does not touch editingPosition; commitEdit(true) has already reset it.
        // updateEmptyView may then show the placeholder if every tag was deleted.
        if (mode == NORMAL_MODE) {
            editMode = NORMAL_MODE;
            updateCreateLayout();
            updateEmptyView();

            // notify all holders update ui according to their position
            tagAdapter.notifyDataSetChanged();
            tagToolbarFinish.setVisibility(View.GONE);
            tagToolbarEdit.setVisibility(View.VISIBLE);
        } else {
            editMode = EDIT_MODE;
            updateCreateLayout();

            // notify all holders update ui according to their position
            tagAdapter.notifyDataSetChanged();
            tagToolbarFinish.setVisibility(View.VISIBLE);
            tagToolbarEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Row count and row data come straight from tagList, so any change to that list must be
     * followed by a notify call.
     */
    private class TagAdapter extends PageInfoRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(app).inflate(R.layout.tag_manager_item_view,
                    parent, false);
            return new TagItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TagItemHolder) holder).bind(tagList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return tagList.size();
        }
    }

    /**
     * Holders are reused across positions, so bind rewires every listener and watcher on each
     * call.
     */
    class TagItemHolder extends RecyclerView.ViewHolder {

        View normalView;
        View editView;

        TextView tagNameText;
        TextView noteCountText;
        EditText editText;

        View editButton;
        View deleteButton;
        View saveButton;

        TagInfo tagInfo;
        /**
         * This is the position given at bind time, not the live adapter position, so it goes stale
         * after inserts until the next rebind.
         */
        int position;
        TextWatcher textWatcher;

        public TagItemHolder(View itemView) {
            super(itemView);

            normalView = itemView.findViewById(R.id.tag_item_normal_view);
            editView = itemView.findViewById(R.id.tag_item_edit_view);

            tagNameText = (TextView) itemView.findViewById(R.id.tag_item_text);
            noteCountText = (TextView) itemView.findViewById(R.id.tag_item_number);
            editButton = itemView.findViewById(R.id.tag_item_edit);

            deleteButton = itemView.findViewById(R.id.tag_item_delete);
            saveButton = itemView.findViewById(R.id.tag_item_save);
            editText = (EditText) itemView.findViewById(R.id.tag_item_edit_text);
        }

        public void bind(final TagNoteCountInfo tag, final int position) {
            tagInfo = tag;
            this.position = position;

            // The previous watcher is removed so that a reused EditText carries exactly one
            // watcher writing to inputText.
            editText.removeTextChangedListener(textWatcher);
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    NoteUtil.limitTagLength(app, s);
                    String input = editText.getText().toString().trim();
                    // Like the create row, this writes the shared inputText, which commitEdit
                    // compares with the row's old name.
                    inputText = input;
                }
            };
            editText.addTextChangedListener(textWatcher);

            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        saveButton.performClick();
                        return true;
                    }
                    return false;
                }
            });


            tagNameText.setText(tag.tagName);
            noteCountText.setText(String.valueOf(tag.noteCount));

            // In normal mode rows show the count and hide the edit button.
            if (editMode == NORMAL_MODE) {
                normalView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                noteCountText.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            } else {
                // 编辑态下，确定编辑的ITEM
                if (editingPosition == position) {
                    // For the row being edited, setText fires the watcher so inputText starts as
                    // the current name, and the cursor is placed at the end.
                    editView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);

                    editText.setText(tag.tagName);
                    editText.setSelection(editText.getText().length());
                    //请求焦点
                    editText.requestFocus();
                    // The keyboard is shown after the next layout pass.
                    // removeOnGlobalLayoutListener exists only from API 16, so only there does the
                    // listener remove itself after its first call.
                    editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            NoteUtil.showKeyboard(TagManagerActivity.this, editText);
                        }
                    });

                    // Scrolls the list so the row being edited is on screen.
                    tagRecyclerView.scrollToPosition(position);
                } else {
                    // 非当前编辑的ITEM
                    normalView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    noteCountText.setVisibility(View.GONE);
                }
            }

            normalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In normal mode a tap opens this tag's notes; in edit mode it moves editing
                    // to this row, committing the current edit first.
                    if (editMode == NORMAL_MODE) {
                        IntentNavigator.openTagNote(TagManagerActivity.this,
                                tagInfo.tagId, tagInfo.tagName);

                        StatApiManager.sendEvent(TagManagerActivity.this, 180001);

                    } else if (editingPosition != position) {
                        switchEditItem(position);
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag that still has notes asks for confirmation first. Both paths delete
                    // the entry at editingPosition, not this holder's bound position.
                    if (tag.noteCount > 0) {
                        if (deleteDialog == null) {
                            showDeleteDialog();
                        }
                        deleteDialog.show();
                    } else {
                        deleteTag(editingPosition);
                        NoteUtil.hideKeyboard(TagManagerActivity.this);
                    }

                    StatApiManager.sendEvent(TagManagerActivity.this, 180003);
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving follows the same path as the toolbar finish: commit, then reset the
                    // editor unless the name is a duplicate.
                    commitEdit(true);

                    StatApiManager.sendEvent(TagManagerActivity.this, 180004);
                }
            });
        }
    }
}
