/*
 * Lists the notes that carry one tag. The tag id and name arrive as intent extras, and the name is
 * shortened for the toolbar. A FolderNoteController fills the list view through a MainAdapter that
 * shares a BatchView for multi-select. The activity is on the event bus from onCreate to onDestroy
 * and reloads the tag's notes on the main thread when notes are updated, added, retagged or
 * pinned. Deletions to the recycle bin are instead removed from the loaded data in place. Both
 * back and a deselect event leave batch mode before anything else.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.EmptyModelB;
import com.baidu.inote.model.NoteListHolder;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.model.NoteWithList;
import com.baidu.inote.model.PositionFlagHolder;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.list.FolderNoteController;
import com.baidu.inote.ui.list.PagedListController;
import com.baidu.inote.ui.main.MainAdapter;
import com.baidu.inote.ui.widget.BatchView;
import com.baidu.inote.ui.widget.uistatus.EmptyFootView;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagNoteActivity extends ToolbarActivity {

    @BindView(R.id.tag_toolbar_note_name)
    TextView tagToolbarNoteName;
    @BindView(R.id.tag_toolbar_search)
    ImageView tagToolbarSearch;
    @BindView(R.id.swipe_refresh)
    MainListStatusView listStatusView;
    long tagId;
    String tagName;

    MainAdapter noteAdapter;
    FolderNoteController noteListPresenter;
    private BatchView batchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_note);
        ButterKnife.bind(this);
        EventPoster.register(this);

        // Falls back to -1 when the extra is missing.
        tagId = getIntent().getLongExtra("tag_id", -1);
        tagName = getIntent().getStringExtra("tag_name");
        // Names longer than 8 characters keep their first 8 and gain "...": "ShoppingList" becomes
        // "Shopping...", while "Work" is shown as is.
        if (tagName.length() > 8) {
            tagName = tagName.substring(0, 8);
            tagName += "...";
        }

        listStatusView.setRefreshEnabled(false);
        listStatusView.setViewType(2);
        EmptyFootView footView = new EmptyFootView(this);
        listStatusView.setFootView(footView);

        batchView = new BatchView(this);
        // rootView comes from the base activity; the batch bar is added over the list and is shown
        // or hidden by batch mode.
        rootView.addView(batchView);

        noteAdapter = new MainAdapter(this, 4);
        noteAdapter.setBatchView(batchView);
        listStatusView.setAdapterAndLayoutManager(noteAdapter, new LinearLayoutManager(this));
        noteListPresenter = new FolderNoteController(this.app, listStatusView, new PagedListController.Listener() {
            @Override
            public void loadPage(PageInfo param, boolean userAction) {
            }
        });
        // The initial load passes true; every event-driven reload below passes false.
        noteListPresenter.loadFolderNotes(true, tagId);
        tagToolbarNoteName.setText(tagName);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.tag_note_toolbar_layout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteUpdateEvent(NoteWithList noteWithList) {
        // Reloads only when the event carries at least one note.
        if (!noteWithList.notes.isEmpty()) {
            noteListPresenter.loadFolderNotes(false, tagId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteAddEvent(NoteSaveRequest noteSaveRequest) {
        if (!noteSaveRequest.notes.isEmpty()) {
            noteListPresenter.loadFolderNotes(false, tagId);
        }
    }

    /**
     * Reloads on every retag event, with no payload check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateNoteTag(EmptyModelB updateRequestB) {
        noteListPresenter.loadFolderNotes(false, tagId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteToRecycleEvent(NoteSelection noteSelection) {
        // Removes the notes locally rather than reloading, so a deletion triggers no new load.
        removeNotesFromList(noteSelection.notes, noteSelection.position);
    }

    private void removeNotesFromList(List<NoteListItemInfo> noteList, int position) {
        RecyclerView.Adapter adapter = this.listStatusView.getLoadMoreRecyclerView().getAdapter();
        // removeAll matches by equals on NoteListItemInfo. notifyDataSetChanged redraws the whole
        // list, since the positions of the removed items are not tracked.
        listStatusView.getData().removeAll(noteList);
        adapter.notifyDataSetChanged();
        if (listStatusView.getData() == null || listStatusView.getData().size() == 0) {
            listStatusView.showEmpty();
        }
        // Multi-select deletes also set the top status to state 4.
        if (position == NoteSelection.MODE_MULTI) {
            listStatusView.showTopStatus(4);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeTopEvent(NoteListHolder holder) {
        noteListPresenter.loadFolderNotes(false, tagId);
    }

    @OnClick(R.id.tag_toolbar_search)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tag_toolbar_search:
                StatApiManager.sendEvent(view.getContext(), 140007);
                IntentNavigator.startActivity(this, SearchActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowBatchView(PositionFlagHolder flagHolder) {
        // Exits batch mode only for position 1 with selected false; any other combination is
        // ignored here.
        if (flagHolder.position == 1 && !flagHolder.selected) {
            initToolbarLayout();
        }
    }

    private void initToolbarLayout() {
        batchView.exitMode();
        noteAdapter.exitBatchMode();
    }

    @Override
    public void onBackPressed() {
        // While the batch bar is visible, back only leaves batch mode; the activity finishes on
        // the next back press.
        if (batchView.getVisibility() == View.VISIBLE) {
            initToolbarLayout();
        } else {
            super.onBackPressed();
        }
    }
}
