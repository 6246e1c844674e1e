/*
 * Shows the notes in the recycle bin and lets the user restore them, delete selected ones or clear
 * them all. onCreate builds the adapter and a ListController whose listener runs configureToolbar,
 * which loads the notes, sets the title count, stores the list in notes and refreshes the menu so
 * the clear item shows only when there is something to clear. Delete and restore requests arrive
 * as EventBus events on the main thread. Each path flags the notes, saves them through saveNotes,
 * updates the list, tags and saved note list on success, and, if the account is ready, sends the
 * ids to the server and marks them synced once it answers.
 */
package com.baidu.inote.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.NoteItemBatch;
import com.baidu.inote.model.NoteItemList;
import com.baidu.inote.model.PositionFlagHolder;
import com.baidu.inote.service.HttpCallback;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.list.ListController;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.main.MainAdapter;
import com.baidu.inote.ui.widget.BatchView;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.ui.widget.recyclerview.RecLinearLayoutManager;
import com.baidu.inote.ui.widget.uistatus.RecycleListStatusView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class RecycleBinActivity extends ToolbarActivity {
    @BindView(R.id.loadmore_recycler)
    RecycleListStatusView loadMoreRecycler;

    /**
     * Its listener is the hook that runs configureToolbar; configureToolbar is also called
     * directly after a successful clear or restore.
     */
    private ListController loadMoreController;
    private RecycleBinAdapter recycleBinAdapter;
    private BatchView batchView;

    /** 本地回收站的笔记数据 */
    private List<NoteListItemInfo> notes;

    @Override
    protected boolean showDivider() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below only
        // receive events while the activity exists.
        EventPoster.register(this);
        // The title shows 0 until the first load reports the real count.
        updateTitle(0);
        initToolbarLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so it applies to this closing activity.
        overridePendingTransition(R.anim.activity_static, R.anim.activity_right_close);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clear_actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_clear);
        // A null list (before the first load) and an empty one both hide the clear item;
        // invalidateOptionsMenu after each load or delete makes this run again.
        if (notes == null || notes.size() == 0) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        if (item.getItemId() == R.id.action_clear) {
            showClearDialog();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void updateTitle(int noteCount) {
        // The count is passed as a string format argument to the title resource.
        setToolbarTitle(getResources().getString(R.string.toolbar_title_recycle_bin,
                String.valueOf(noteCount)));
    }

    private void initToolbarLayout() {
        batchView = new BatchView(this);
        // The same BatchView goes to the adapter, and onBackPressed checks its visibility to
        // decide whether back leaves batch mode or closes the screen.
        rootView.addView(batchView);

        // Pull-to-refresh is off; the list is reloaded only through configureToolbar.
        loadMoreRecycler.setRefreshEnabled(false);
        recycleBinAdapter = new RecycleBinAdapter(this);
        recycleBinAdapter.setBatchView(batchView);
        loadMoreRecycler.setAdapterAndLayoutManager(recycleBinAdapter,
                new RecLinearLayoutManager(this));
        // The loading state stays until configureToolbar's callback shows the list or a failure.
        loadMoreRecycler.showLoadingStatus();
        loadMoreController = new ListController(loadMoreRecycler, new ListController.ListLoadListener() {
            @Override
            public void onNotify() {
                configureToolbar();
            }
        });
        loadMoreController.notifyCallback();
    }

    private void configureToolbar() {
        // Reloads everything from local storage. A null or empty result sets the title to 0, and
        // notes then keeps that null or empty value, which hides the clear item.
        app.getNoteOperator().loadRecentNotes(new ResultCallback<List<NoteListItemInfo>>() {
            @Override
            public void onSuccess(List<NoteListItemInfo> allNotes) {
                if (allNotes != null && allNotes.size() > 0) {
                    updateTitle(allNotes.size());
                } else {
                    updateTitle(0);
                }
                notes = allNotes;

                // 手动清空数据列表
                if (loadMoreRecycler.getData() != null) {
                    // Emptying the adapter's current list before showList means the reload
                    // replaces the rows instead of adding to them.
                    loadMoreRecycler.getData().clear();
                }
                loadMoreController.showList(allNotes);
                invalidateOptionsMenu();
            }

            @Override
            public void onError(Throwable error) {
                // On failure notes, the title and the menu keep their previous values.
                loadMoreController.showFailure(error);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(NoteItemList deleteEvent) {
        // The event carries the notes chosen for deletion; deleteNotes flags, saves and removes
        // them.
        deleteNotes(deleteEvent.notes);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoverNoteEvent(NoteItemBatch recoverEvent) {
        recoverNotes(recoverEvent.notes);
    }

    private void showClearDialog() {
        final CommonDialog dialog = CommonDialog.create(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recycle_bin_clear_view, null);
        dialog.setContentRes(contentView, R.string.dialog_btn_sure_text, R.string.dialog_btn_cancel_text);
        // Only the confirm button is given a listener here; the dialog shows no other action of
        // its own.
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllNotes();
            }
        });
        dialog.show();
    }

    /** 同步服务端删除 */
    private void syncDeletedNotes(final List<NoteListItemInfo> notes) {
        // Does nothing when the account is not ready or the list is null or empty. On a server
        // error markNotesSynced is not called, so the notes stay as saved locally.
        if (app.isAccountReady() && notes != null && notes.size() != 0) {
            JSONArray noteArray = NoteUtil.toIdJsonArray(notes);

            app.getNoteRequester().removeNote(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    app.getNoteOperator().markNotesSynced(notes, null);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(int code, Object result, Throwable throwable) {
                    super.onError(code, result, throwable);
                }
            }, noteArray.toString());
        }
    }

    /**
     * Reachable from the clear dialog, which the menu shows only while notes is non-empty. The
     * same list object is flagged and stored; a copy of it is removed from the query cache, has its
     * attachments deleted and is synced.
     */
    private void clearAllNotes() {
        // 将所有笔记加入清空列表
        for (NoteListItemInfo listItem : notes) {
            // These two flags are what saveNotes persists to mark a note for permanent deletion.
            // deleteNotes sets the same pair.
            listItem.isNoteModified = true;
            listItem.noteDeleteState = -1;
        }

        StatApiManager.sendEvent(this, 110004);

        // saveNotes receives the same list the loop just flagged, which is the notes field itself.
        app.getNoteOperator().saveNotes(notes, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // notes may be the adapter's own list, which the reload below clears before
                    // this work is done, so the work runs on a copy.
                    List<NoteListItemInfo> cleared = new ArrayList<NoteListItemInfo>(notes);
                    app.getTagRepository().removeNotes(cleared, null);
                    app.saveNoteList(cleared);

                    // 同步至服务端
                    syncDeletedNotes(cleared);
                    // Reloading refreshes the list, the title count and the clear item's
                    // visibility after the clear.
                    configureToolbar();
                } else {
                    // When saving reports false, the flags set in the loop stay on the in-memory
                    // items and the list is not reloaded.
                    Toast.makeText(app, getString(R.string.recycle_note_clear_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(app, getString(R.string.recycle_note_clear_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除回收站中的笔记
     */
    private void deleteNotes(final List<NoteListItemInfo> notes) {
        // Unlike clearAllNotes, this removes the saved notes from the adapter's data directly
        // instead of reloading.
        StatApiManager.sendEvent(this, 110003);
        AnalyticsManager.onEventId(this, 110003);

        // 将笔记加入删除列表
        for (NoteListItemInfo listItem : notes) {
            listItem.isNoteModified = true;
            listItem.noteDeleteState = -1;
        }

        app.getNoteOperator().saveNotes(notes, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    List<NoteListItemInfo> data = loadMoreRecycler.getData();
                    // Removal relies on the items' equality with the adapter's entries; the
                    // remaining size becomes the new count, for example 5 notes minus 2 deleted
                    // gives a title of 3.
                    data.removeAll(notes);
                    recycleBinAdapter.notifyDataChanged();
                    updateTitle(data.size());
                    // notes now refers to the adapter's own list; this is why clearAllNotes later
                    // works on a copy.
                    RecycleBinActivity.this.notes = data;

                    // Once the last note is gone the empty view replaces the list.
                    if (loadMoreRecycler.getData() == null || loadMoreRecycler.getData().size() == 0) {
                        loadMoreRecycler.showEmpty();
                    }

                    invalidateOptionsMenu();
                    // Tag data and the saved note list drop the deleted notes; the server sync
                    // follows only when the account is ready.
                    app.getTagRepository().removeNotes(notes, null);
                    app.saveNoteList(notes);
                    // 同步至服务端
                    syncDeletedNotes(notes);
                } else {
                    Toast.makeText(app, getString(R.string.recycle_note_delete_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(app, getString(R.string.recycle_note_delete_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 同步恢复笔记 */
    private void syncRecoveredNotes(final List<NoteListItemInfo> recoveredNotes) {
        if (app.isAccountReady()) {
            JSONArray noteArray = NoteUtil.toIdJsonArray(recoveredNotes);
            app.getNoteRequester().recoverNote(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    app.getNoteOperator().markNotesSynced(recoveredNotes, null);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(int code, Object result, Throwable throwable) {
                    super.onError(code, result, throwable);
                }
            }, noteArray.toString());
        }
    }

    /**
     * The notes are sorted oldest first and every non-guide note gets a timestamp one millisecond
     * above the previous one, starting just after now. With notes A, B, C from oldest to newest
     * and now = 1000, they get 1001, 1002 and 1003, so their relative order is kept and they
     * become the newest notes. Guide notes keep their own time and do not advance the counter.
     */
    private void recoverNotes(final List<NoteListItemInfo> notes) {
        StatApiManager.sendEvent(this, 110002);
        AnalyticsManager.onEventId(this, 110002);

        NoteUtil.sortNotesByModifyTimeAsc(notes);

        long lastModifyTime = System.currentTimeMillis();
        for (NoteListItemInfo listItem : notes) {
            listItem.noteDeleteState = 0;
            if (!app.getGuideNoteLoader().isGuideNote(listItem.id)) {
                ++lastModifyTime;
                listItem.lastModifyTime = lastModifyTime;
            }
            listItem.isNoteModified = true;
        }

        app.getNoteOperator().saveNotes(notes, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // The local save succeeded, so the list is reloaded, and the server sync below
                    // runs only when the account is ready.
                    loadMoreRecycler.showTopStatus(5);
                    configureToolbar();
                    EventPoster.postSyncDone();
                    syncRecoveredNotes(notes);
                    // 对每个恢复的笔记进行添加提醒操作
                    for (NoteListItemInfo listItem : notes) {
                        // reminderTime is in seconds, so it is multiplied by 1000L, a long so the
                        // product cannot overflow int, before being compared with the current
                        // millisecond time. Only reminders still in the future and not yet fired
                        // are scheduled again.
                        if (listItem.isHasRemind
                                && listItem.noteRemindInfo.reminderTime * 1000L > System.currentTimeMillis()
                                && !listItem.noteRemindInfo.isReminded) {
                            app.getReminderManager().scheduleReminder(app, listItem);
                        }
                    }
                } else {
                    Toast.makeText(app, getString(R.string.recycle_note_recover_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(app, getString(R.string.recycle_note_recover_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowBatchView(PositionFlagHolder holder) {
        // Only this position with selected false leaves batch mode; every other holder is ignored
        // here.
        if (holder.position == 2) {
            if (!holder.selected) {
                exitBatchMode();
            }
        }
    }

    private void exitBatchMode() {
        batchView.exitMode();
        recycleBinAdapter.exitBatchMode();
    }

    @Override
    public void onBackPressed() {
        // While the batch bar is visible, the first back press only leaves batch mode; the next
        // one closes the screen.
        if (batchView.getVisibility() == View.VISIBLE) {
            exitBatchMode();
        } else {
            super.onBackPressed();
        }
    }

    private class RecycleBinAdapter extends MainAdapter {

        RecycleBinAdapter(Activity activity) {
            super(activity, 3);
        }

        @Override
        protected void onItemsChanged(List<NoteListItemInfo> data) {
            NoteUtil.sortNotesByModifyTimeDesc(data);
        }
    }
}
