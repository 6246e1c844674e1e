/*
 * Shows the note list: initViews puts a MainAdapter into MainListStatusView and creates a
 * NoteSyncController that loads local notes and syncs whenever the list asks for a page. After
 * that the fragment reacts to EventBus events on the main thread. Saved, updated, deleted,
 * reminded or re-pinned notes and login changes either reload the local list through the
 * controller or are merged into it in place. The list data held by mainListStatusView is the
 * shared state: in-place edits re-sort it, post its new size through EventPoster and then notify
 * the view. Batch-mode events toggle pull-to-refresh and the bottom view.
 */
package com.baidu.inote.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.EmptyModelG;
import com.baidu.inote.model.NoteItemHolder;
import com.baidu.inote.model.NoteListHolder;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.model.NoteWithList;
import com.baidu.inote.model.PositionFlagHolder;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.list.NoteSyncController;
import com.baidu.inote.ui.list.PagedListController;
import com.baidu.inote.ui.main.MainAdapter;
import com.baidu.inote.ui.widget.BatchView;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.ui.widget.uistatus.EmptyFootView;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 便签列表
 *
 */
public class MainNoteFragment extends BaseFragment<NoteApplication> {
    /**
     * Its getData() list is the displayed data, and refreshNoteList and removeNotes edit it in
     * place.
     */
    @BindView(R.id.swipe_refresh)
    MainListStatusView mainListStatusView;

    @BindView(R.id.main_bottom)
    View bottomView;

    private MainAdapter noteAdapter;
    /**
     * Set from outside through setBatchView, which can happen before or after initViews;
     * exitBatchMode needs it to be non-null.
     */
    private BatchView batchView;
    /**
     * Created in initViews and used by the paging callback and by most event handlers to reload
     * local notes.
     */
    private NoteSyncController listPresenter;


    @Override
    protected int getLayoutId() {
        return R.layout.main_note_fragment;
    }

    @Override
    protected void initViews(View rootView, ViewGroup container, Bundle savedInstanceState) {
        noteAdapter = new MainAdapter(activity, 1);
        // batchView may still be null at this point; setBatchView passes it to the adapter later
        // if it arrives after the adapter exists.
        noteAdapter.setBatchView(batchView);

        // The stock load-more footer is replaced with a blank spacer whose height is
        // R.dimen.note_item_foot.
        EmptyFootView emptyFootView = new EmptyFootView(activity);
        int footerHigh = getResources().getDimensionPixelOffset(R.dimen.note_item_foot);
        emptyFootView.setHigh(footerHigh);
        mainListStatusView.setAdapterAndLayoutManager(noteAdapter, new LinearLayoutManager(activity));
        mainListStatusView.getLoadMoreRecyclerView().replaceFootView(emptyFootView);

        listPresenter = new NoteSyncController(application, mainListStatusView,
                new PagedListController.Listener() {
                    // The page info is ignored: every page request becomes a full sync, and force
                    // is passed through unchanged.
                    @Override
                    public void loadPage(PageInfo pageInfo, boolean force) {
                        listPresenter.syncNotes(force);
                    }
                });
        // Initial load of local notes; the event handlers call the same method with other flag
        // combinations.
        listPresenter.loadLocalNotes(true, true, false);
        checkStorageSpace();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Deleted notes are removed from the shown list directly instead of reloading it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteToRecycleEvent(NoteSelection noteSelection) {
        removeNotes(noteSelection.notes, noteSelection.position);
    }


    /**
     * Reverses what handleShowBatchView does when batch mode starts: the bottom view is shown
     * again and pull-to-refresh is re-enabled, and both batchView and the adapter leave their
     * mode.
     */
    public void exitBatchMode() {
        // 展示底部视图
        bottomView.setVisibility(View.VISIBLE);

        batchView.exitMode();
        noteAdapter.exitBatchMode();
        mainListStatusView.setRefreshEnabled(true);
    }

    /**
     * 收到事件后重新加载本地列表
     *
     * @param emptyModelG 触发查询的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshLocalDataEvent(EmptyModelG emptyModelG) {
        listPresenter.loadLocalNotes(false, false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteAddEvent(NoteSaveRequest noteSaveRequest) {
        final List<NoteListItemInfo> notes = noteSaveRequest.notes;
        // A save with no notes is ignored entirely.
        if (!notes.isEmpty()) {
            // 插入在OfflineUser的第一条数据时，需要弹框引导用户到登录页面登录
            if (noteSaveRequest.source == NoteSaveRequest.SaveSource.EDITOR_CREATE && notes.size() == 1
                    && "default_user".equals(notes.get(0).userId)) {
                showLoginGuide(noteSaveRequest);
            }
            // An empty list has nothing to merge into, so the whole local list is reloaded;
            // otherwise only the saved notes are merged into the shown data.
            if (mainListStatusView.getData().size() == 0) {
                listPresenter.loadLocalNotes(false, true, false);
            } else {
                refreshNoteList(notes);
            }
        }
    }

    private void showLoginGuide(NoteSaveRequest noteSaveRequest) {
        // The guide is marked as shown before the dialog opens, so later offline notes do not
        // bring it up again.
        if (application.getAppPreferences().shouldShowFirstNoteGuide()) {
            application.getAppPreferences().markFirstNoteGuideShown();
            CommonDialog dialog = CommonDialog.create(activity);
            dialog.setContentWithRes(activity,
                    getString(R.string.offline_user_note_created_login_guide_content),
                    R.string.dialog_btn_sure_text, R.string.dialog_btn_cancel_text);
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.start(view.getContext());
                    StatApiManager.sendEvent(view.getContext(), 140001);
                    AnalyticsManager.onEventId(view.getContext(), 140001);
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatApiManager.sendEvent(view.getContext(), 140002);
                    AnalyticsManager.onEventId(view.getContext(), 140002);
                }
            });
            dialog.show();
            // The dialog showing, and each of its two buttons, report one event id to both
            // StatApiManager and AnalyticsManager.
            StatApiManager.sendEvent(activity, 140012);
            AnalyticsManager.onEventId(activity, 140012);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteUpdateEvent(NoteWithList noteWithList) {
        List<NoteListItemInfo> notes = noteWithList.notes;
        // Makes the same reload-or-merge choice as handleNoteAddEvent, but does not skip an empty
        // notes list first.
        if (mainListStatusView.getData().size() == 0) {
            listPresenter.loadLocalNotes(false, true, false);
        } else {
            // 更新结果要与当前列表merge
            refreshNoteList(notes);
        }
    }

    /**
     * Merges the incoming notes into the shown data with NoteUtil.mergeNoteLists and re-sorts it
     * with NoteUtil.sortNotesByTop. It then posts the new count and redraws. The sort has to
     * follow the merge so that added or changed items end up in their ordered place.
     */
    private void refreshNoteList(List<NoteListItemInfo> notes) {
        NoteUtil.mergeNoteLists(application, notes, mainListStatusView.getData());
        NoteUtil.sortNotesByTop(mainListStatusView.getData());
        EventPoster.postLongId(mainListStatusView.getData().size());
        mainListStatusView.getLoadMoreRecyclerView().notifyDataChanged();

        // Switches to the empty state if the merged list has no items left.
        if (mainListStatusView.getData() == null || mainListStatusView.getData().size() == 0) {
            mainListStatusView.showEmpty();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteIntelligence(final NoteItemHolder holder) {
        // reminderTime is in seconds; the 1000L multiplier turns it into milliseconds as a long,
        // for example 60 becomes 60000, so second values above about 2147483 cannot overflow int.
        application.getReminderManager().setReminderForNote(activity,
                holder.note.noteRemindInfo.reminderTime * 1000L, holder.note,
                new ResultCallback<NoteListItemInfo>() {
                    @Override
                    public void onSuccess(NoteListItemInfo result) {
                        // On success the note is passed to the status view, a top status is shown
                        // and the local list is reloaded; errors are ignored and the list stays as
                        // it was.
                        mainListStatusView.noteItem = holder.note;
                        mainListStatusView.showTopStatus(5);
                        listPresenter.loadLocalNotes(false, false, false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginStatusChange(AccountEvent event) {
        // Login and logout reload the local list with different flags; any other event type is
        // ignored.
        if (event.type == AccountEvent.EventType.LOGIN) {
            listPresenter.loadLocalNotes(true, true, true);
        } else if (event.type == AccountEvent.EventType.LOGOUT) {
            listPresenter.loadLocalNotes(true, false, false);
        }
    }

    private void removeNotes(List<NoteListItemInfo> notes, int position) {
        RecyclerView.Adapter adapter = mainListStatusView.getLoadMoreRecyclerView().getAdapter();
        // removeAll uses NoteListItemInfo.equals to match the selected notes, and then the whole
        // adapter is redrawn.
        mainListStatusView.getData().removeAll(notes);
        adapter.notifyDataSetChanged();

        if (mainListStatusView.getData() == null || mainListStatusView.getData().size() == 0) {
            mainListStatusView.showEmpty();
        }
        EventPoster.postLongId(mainListStatusView.getData().size());
        // The top status appears only when a single note is removed, not after a batch removal.
        if (position == NoteSelection.MODE_SINGLE) {
            mainListStatusView.showTopStatus(4);
        }
    }

    /**
     * A pin change reloads the local list rather than re-sorting the shown data in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeTopEvent(NoteListHolder holder) {
        listPresenter.loadLocalNotes(false, false, false);
    }

    private void checkStorageSpace() {
        // Shows a long toast when FileUtils.hasEnoughSpace rejects 100 * 1024 = 102400; list
        // loading goes ahead either way.
        if (!FileUtils.hasEnoughSpace(100 * 1024)) {
            Toast.makeText(application, getString(R.string.storage_not_enough_tips),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Can be called in either order relative to initViews: if the adapter already exists it
     * receives the view now, and otherwise initViews passes it along.
     */
    public void setBatchView(BatchView batchView) {
        this.batchView = batchView;
        if (noteAdapter != null) {
            noteAdapter.setBatchView(batchView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowBatchView(PositionFlagHolder positionFlagHolder) {
        // Events for any position other than 0 are ignored. selected=true enters batch mode by
        // disabling refresh and hiding the bottom view, and false leaves it through exitBatchMode.
        if (positionFlagHolder.position == 0) {
            if (positionFlagHolder.selected) {
                mainListStatusView.setRefreshEnabled(false);
                // 隐藏底部视图
                bottomView.setVisibility(View.GONE);
            } else {
                exitBatchMode();
            }

        }
    }

}
