/*
 * Shows the tags attached to one note in a CrossView, lets the user remove a tag by tapping it,
 * and lets the user type a new tag name and submit it. The constructors all go through init, which
 * inflates and binds the layout and sets up the adapter. setNoteId must be called before a tag is
 * removed, because the unlink record is built from the stored id. setTags and refreshTags redraw
 * the tag area through TagAdapter and hide the whole section when the list is empty. Removal and
 * creation both go through the application's tag repository with callbacks, and the results are
 * broadcast through EventPoster and EventBus.
 */
package com.baidu.inote.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.NoteTagChangedEvent;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NoteTagInfo;
import com.baidu.inote.service.bean.TagInfo;
import com.baidu.inote.ui.widget.CrossView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TagAddHeadView extends FrameLayout {
    @BindView(R.id.create_layout)
    LinearLayout createLayout;
    @BindView(R.id.delete_icon)
    ImageView deleteIcon;
    @BindView(R.id.edit_content)
    EditText editContent;
    @BindView(R.id.ok_icon)
    ImageView okIcon;
    @BindView(R.id.create_edit_layout)
    RelativeLayout createEditLayout;
    @BindView(R.id.current_tag)
    CrossView currentTag;
    /**
     * One pixel value used for both the horizontal and the vertical gap between tag chips.
     */
    @BindDimen(R.dimen.current_tag_space)
    int space;
    @BindView(R.id.current_tag_layout)
    LinearLayout currentTagLayout;
    @BindView(R.id.current_tag_label)
    TextView currentTagLabel;
    @BindView(R.id.all_tag_label)
    TextView allTagLabel;
    /**
     * Stays 0 until setNoteId is called, and is read only when building the unlink record in the
     * tag click handler.
     */
    private long noteId;
    private NoteApplication app;

    TagAdapter adapter;

    public TagAddHeadView(final Context context) {
        super(context);
        init(context);
    }

    public TagAddHeadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagAddHeadView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the child views inside
     * the layout that was just inflated into this view.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.tag_add_head_view, this);
        ButterKnife.bind(this);
        app = (NoteApplication) AMApplication.getInstance();
        currentTagLabel.getPaint().setFakeBoldText(true);
        allTagLabel.getPaint().setFakeBoldText(true);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Gets the live Editable after every change, so whatever NoteUtil does to the text
                // applies in place to what the user sees.
                NoteUtil.limitTagLength(getContext(), s);
            }
        });
        editContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // "Done" and "Search" both confirm the new tag
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Goes through the same bound click listener as tapping the ok icon, so
                    // confirming from the keyboard and tapping the icon share one code path.
                    okIcon.performClick();
                    return true;
                }
                // Any other action is left to the default editor handling.
                return false;
            }
        });

        // The adapter must exist before CrossView receives it; setTags later swaps only its list.
        adapter = new TagAdapter();
        currentTag.setHorizontalSpace(space);
        currentTag.setVerticalSpace(space);
        currentTag.setCrossViewAdapter(adapter);
    }

    /**
     * Created once per chip in createView and stored as the view's tag, so bindView reads the
     * child views back without searching again.
     */
    private static final class TagViewHolder {
        ImageView deleteIcon;
        TextView tagNameView;
        View tagLayout;
    }

    private class TagAdapter extends CrossView.CrossViewAdapter {
        /**
         * setTags stores the caller's list by reference, so the removals and re-adds below change
         * that same list.
         */
        public List<TagInfo> tags = new ArrayList<>();

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public View createView() {
            // attachToRoot is false, so CrossView decides where the chip is placed.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.current_tag_item, currentTag, false);
            TagViewHolder tagViewHolder = new TagViewHolder();
            tagViewHolder.deleteIcon = (ImageView) view.findViewById(R.id.delete);
            tagViewHolder.tagNameView = (TextView) view.findViewById(R.id.tag_name);
            tagViewHolder.tagLayout = view.findViewById(R.id.tag_layout);
            view.setTag(tagViewHolder);
            return view;
        }

        @Override
        public View bindView(final View contentView, final int position) {
            final TagInfo tagInfo = tags.get(position);
            TagViewHolder tagViewHolder = (TagViewHolder) contentView.getTag();
            tagViewHolder.tagNameView.setText(tagInfo.tagName);
            // A new listener is set on every bind and captures this position's TagInfo, so a
            // reused chip view never removes the tag it showed before.
            tagViewHolder.tagLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal is optimistic: the chip disappears and the list is redrawn
                    // before the repository answers.
                    tags.remove(tagInfo);
                    setTags(tags);
                    NoteTagInfo noteTagInfo = new NoteTagInfo();
                    noteTagInfo.noteId = noteId;
                    noteTagInfo.tagId = tagInfo.tagId;
                    noteTagInfo.isModified = true;
                    // -1 marks the note/tag link as removed
                    noteTagInfo.status = -1;
                    // The update is asynchronous. A refresh is posted only on success, and on error
                    // the tag is put back and listeners are told again.
                    app.getTagRepository().updateNoteTag(noteTagInfo, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            EventPoster.postEmptyB();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // The contains check keeps the tag from appearing twice. It is
                            // re-added at the end, so its earlier position is lost.
                            if (!tags.contains(tagInfo)) {
                                tags.add(tagInfo);
                            }
                            setTags(tags);
                            EventBus.getDefault().post(new NoteTagChangedEvent());
                        }
                    });
                    // Posted right after the update starts, so listeners get one event for the
                    // optimistic removal and a second one if the update fails.
                    EventBus.getDefault().post(new NoteTagChangedEvent());

                    StatApiManager.sendEvent(getContext(), 190003);
                }
            });

            return contentView;
        }
    }

    /**
     * Takes the list as the new backing list. For example, an empty list hides the whole section,
     * while three tags show it, and reset makes CrossView rebuild its chips from the adapter.
     */
    public void setTags(List<TagInfo> tagList) {
        adapter.tags = tagList;
        if (adapter.tags.size() == 0) {
            currentTagLayout.setVisibility(View.GONE);
        } else {
            currentTagLayout.setVisibility(View.VISIBLE);
        }
        currentTag.reset();
    }

    /**
     * Same as setTags but keeps the current list; use it after that list has been changed
     * elsewhere.
     */
    public void refreshTags() {
        if (adapter.tags.size() == 0) {
            currentTagLayout.setVisibility(View.GONE);
        } else {
            currentTagLayout.setVisibility(View.VISIBLE);
        }
        currentTag.reset();
    }

    public void setNoteId(long id) {
        noteId = id;
    }

    @OnClick({
            R.id.create_layout,
            R.id.delete_icon,
            R.id.create_edit_layout,
            R.id.ok_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.create_layout:
                // INVISIBLE rather than GONE keeps the button's space in the layout, so swapping
                // it with the edit row does not shift the views around it.
                createLayout.setVisibility(INVISIBLE);
                createEditLayout.setVisibility(VISIBLE);
                // The cast needs a view hosted directly in an Activity context; any other context
                // throws ClassCastException.
                NoteUtil.toggleKeyboard((Activity) getContext());
                StatApiManager.sendEvent(getContext(), 190004);
                break;
            case R.id.delete_icon:
                resetEditor();
                StatApiManager.sendEvent(getContext(), 190006);
                break;
            case R.id.ok_icon:
                // Trimmed first, so for example "  work " is saved as "work", and input made only
                // of spaces takes the else branch and just closes the editor.
                final String content = editContent.getText().toString().trim();
                if (!StringUtils.isBlank(content)) {
                    final TagInfo tagInfo = new TagInfo();
                    tagInfo.tagName = content;
                    app.getTagRepository().updateTag(tagInfo, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // false shows the tag_contain_toast message and leaves the editor open
                            // with the typed text, so the user can change it.
                            if (result) {
                                resetEditor();
                                EventPoster.postTagInfo(tagInfo);
                            } else {
                                Toast.makeText(app, R.string.tag_contain_toast, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {}
                    });
                } else {
                    resetEditor();
                }
                // Sent for every confirm, whether the text was blank or not, and before the
                // repository answers.
                StatApiManager.sendEvent(getContext(), 190005);
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the collapsed state: the create button is shown, the edit row is hidden, the text
     * is cleared and the keyboard is closed.
     */
    private void resetEditor() {
        createLayout.setVisibility(VISIBLE);
        createEditLayout.setVisibility(INVISIBLE);
        editContent.setText("");
        NoteUtil.hideKeyboard((Activity) getContext());
    }

}
