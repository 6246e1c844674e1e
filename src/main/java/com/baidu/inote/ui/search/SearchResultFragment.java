/*
 * Shows the notes that match one search. Its arguments choose local or network search and an
 * optional type or tag filter. In local mode, a ListController calls onNotify, which runs a
 * NoteOperator query; the result reaches the list through resultCallback. In network mode, a
 * PagedListController asks loadPage for each page and NoteRequester fills it. EventBus handlers
 * update the shown list when notes are moved to the recycle bin or updated, and a list left empty
 * by an update is reloaded.
 */
package com.baidu.inote.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.fragment.BaseFragment;
import com.baidu.inote.model.NoteSelection;
import com.baidu.inote.model.NoteWithList;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.NoteSearchMultInfo;
import com.baidu.inote.ui.list.ListController;
import com.baidu.inote.ui.list.PagedListController;
import com.baidu.inote.ui.list.SearchResultController;
import com.baidu.inote.ui.list.SearchResultListController;
import com.baidu.inote.ui.main.MainAdapter;
import com.baidu.inote.ui.main.MainViewHolder;
import com.baidu.inote.ui.widget.recyclerview.RecLinearLayoutManager;
import com.baidu.inote.ui.widget.uistatus.UIRecyclerStatusView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends BaseFragment<NoteApplication> {
    private String searchKey;
    /**
     * 0 selects local search; any other value selects network search.
     */
    private int searchNetType;
    /**
     * 1 makes searchSubId a note-type code and 2 makes it a tag id; other values apply no
     * sub-filter.
     */
    private int searchSubType;
    private long searchSubId;

    private String searchSubName;

    public static final String TAG = SearchResultFragment.class.getSimpleName();

    @BindView(R.id.swipe_refresh)
    UIRecyclerStatusView searchResultRecyclerView;

    private ListController listLoader;

    private PagedListController pageLoader;

    private SearchResultAdapter resultAdapter;

    /**
     * Shared by every local query. listLoader is created only in local mode, so results are
     * dropped while it is null.
     */
    ResultCallback<List<NoteListItemInfo>> resultCallback = new ResultCallback<List<NoteListItemInfo>>() {
        @Override
        public void onSuccess(List<NoteListItemInfo> noteList) {
            if (listLoader != null) {
                listLoader.showList(noteList);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (listLoader != null) {
                listLoader.showFailure(e);
            }
        }
    };

    /**
     * These keys must match the ones read back in onCreate(Bundle).
     */
    public static SearchResultFragment newInstance(String searchKey, int searchNetType, int searchSubType,
                                                   long searchSubId, String searchSubName) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        args.putInt("searchNetType", searchNetType);
        args.putInt("searchSubType", searchSubType);
        args.putLong("searchSubId", searchSubId);
        args.putString("searchSubName", searchSubName);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        searchKey = args.getString("searchKey");
        searchNetType = args.getInt("searchNetType");
        searchSubType = args.getInt("searchSubType");
        searchSubId = args.getLong("searchSubId");
        searchSubName = args.getString("searchSubName");
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Turns on EventBus registration so the two @Subscribe handlers receive events.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_view;
    }

    @Override
    protected void initViews(View view, ViewGroup container, Bundle savedInstanceState) {
        // Pull-to-refresh is turned off; reloads come only from the controllers.
        searchResultRecyclerView.setRefreshEnabled(false);
        resultAdapter = new SearchResultAdapter(activity);
        RecyclerView.LayoutManager layoutManager = new RecLinearLayoutManager(activity);
        searchResultRecyclerView.setAdapterAndLayoutManager(resultAdapter, layoutManager);

        // The mode is chosen each time the views are built, and only one of listLoader and
        // pageLoader is ever created.
        if (searchNetType == 0) {
            initLocalList();
        } else {
            initNetList();
        }
    }

    private void initLocalList() {
        // onNotify runs on every notifyCallback, both the first load and the reload from
        // handleNoteUpdateEvent.
        listLoader = new SearchResultListController(searchResultRecyclerView, new ListController.ListLoadListener() {
            @Override
            public void onNotify() {
                listLoader.showLoading();
                switch (searchSubType) {
                    case 1:
                        // 按笔记内容中的标记片段筛选类型
                        String filter = "";
                        boolean allType = false;
                        // searchSubId selects a content marker to look for; for example, 2 looks
                        // for "</audio>". 6 sets allType with no marker, and any unmatched id
                        // keeps the defaults.
                        switch ((int) searchSubId) {
                            case 2:
                                filter = "</audio>";
                                break;
                            case 3:
                                filter = "<img src=\"/apps";
                                break;
                            case 4:
                                filter = "class=\"custom_checkbox list-paddingleft-1\"";
                                break;
                            case 5:
                                filter = "</a>";
                                break;
                            case 6:
                                filter = "";
                                allType = true;
                                break;
                        }

                        ((NoteApplication) application).getNoteOperator().searchNotesFiltered(searchKey, filter, allType, resultCallback);

                        break;
                    case 2:
                        // With no keyword, notes are loaded by category id alone; otherwise by
                        // label, using both the keyword and searchSubId.
                        if (StringUtils.isEmpty(searchKey)) {
                            ((NoteApplication) application).getNoteOperator().loadNotesByCategory(searchSubId, resultCallback);
                        } else {
                            ((NoteApplication) application).getNoteOperator().loadNotesByLabel(searchKey, searchSubId, resultCallback);
                        }
                        break;
                    // Without a sub-type, the keyword alone drives a grouped search.
                    default:
                        ((NoteApplication) application).getNoteOperator().loadNotesByGroup(searchKey, resultCallback);
                        break;
                }
            }
        });

        // Starts the first query at once rather than waiting for user input.
        listLoader.notifyCallback();
    }

    private void initNetList() {
        pageLoader = new SearchResultController(searchResultRecyclerView, new PagedListController.Listener() {
            @Override
            public void loadPage(PageInfo pageInfo, boolean clearOldData) {
                // A Func1 built from the keyword by mergeSearchResult is passed along with the
                // request to act on each HttpResult.
                rx.functions.Func1<HttpResult<NoteSearchMultInfo>, HttpResult<NoteSearchMultInfo>> observable =
                        ((NoteApplication) application).getNoteOperator().mergeSearchResult(searchKey);
                // Both stay -1 unless the sub-type sets one of them. For example, sub-type 2 with
                // id 42 sends type -1 and tag 42.
                int type = -1;
                long tag = -1L;
                switch (searchSubType) {
                    case 1:
                        type = (int) searchSubId;
                        break;
                    case 2:
                        tag = searchSubId;
                        break;
                    default:
                        break;
                }
                ((NoteApplication) application).getNoteRequester().searchNotes(pageLoader, observable,
                        searchKey, type, tag, pageInfo.getNextPageIndex(), pageInfo.getPageSize());
            }
        });

        // Loads the first page; each later page comes back through loadPage with the next page
        // index.
        pageLoader.reload(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteToRecycleEvent(NoteSelection selectNotes) {
        // A null adapter means the views were never built, so the event is ignored.
        if (resultAdapter != null) {
            List<NoteListItemInfo> listData = searchResultRecyclerView.getData();
            // removeAll matches through NoteListItemInfo.equals.
            listData.removeAll(selectNotes.notes);
            searchResultRecyclerView.reloadList();
            if (listData.isEmpty()) {
                searchResultRecyclerView.showEmpty();
            } else {
                // The cast depends on the mode, because only the controller of the current mode
                // exists.
                if (searchNetType == 0) {
                    ((SearchResultListController) listLoader).updateResultCount(listData);
                } else {
                    ((SearchResultController) pageLoader).updateResultCount();
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNoteUpdateEvent(NoteWithList selectNotes) {
        List<NoteListItemInfo> modifyList = selectNotes.notes;
        List<NoteListItemInfo> listData = searchResultRecyclerView.getData();
        if (listData.size() != 0) {
            for (NoteListItemInfo info : modifyList) {
                // Scans from the end and stops at the first note with the same id, so each updated
                // note replaces or removes one entry at most.
                for (int i = listData.size() - 1; i >= 0; i--) {
                    NoteListItemInfo listNoteInfo = listData.get(i);
                    if (listNoteInfo.id == info.id) {
                        listData.remove(i);
                        // noteDeleteState不为0，是删除转入回收站操作，不需要刷新显示
                        // noteDeleteState为0，则是由回收站恢复的，需要重新添加到列表中
                        if (info.noteDeleteState == 0) {
                            // For example, with [A, B, C] and B updated to state 0 the list
                            // becomes [A, B', C]; with any other state it becomes [A, C].
                            listData.add(i, info);
                        }
                        break;
                    }
                }
            }

            // An emptied list reruns the query or reloads page one instead of showing an empty
            // state.
            if (listData.isEmpty()) {
                if (searchNetType == 0) {
                    listLoader.notifyCallback();
                } else {
                    pageLoader.reload(false);
                }
            } else {
                if (searchResultRecyclerView != null) {
                    searchResultRecyclerView.getLoadMoreRecyclerView().notifyDataChanged();
                    if (searchNetType == 0) {
                        ((SearchResultListController) listLoader).updateResultCount(listData);
                    } else {
                        ((SearchResultController) pageLoader).updateResultCount();
                    }
                }
            }
        }
    }

    class SearchResultAdapter extends MainAdapter {

        SearchResultAdapter(Activity activity) {
            // The 2 is passed through to MainAdapter unchanged.
            super(activity, 2);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final NoteListItemInfo info = items.get(position);
            MainViewHolder viewHolder = (MainViewHolder) holder;
            /**
             * 长按功能取消
             */
            viewHolder.itemView.setOnLongClickListener(null);
            // Runs after the base binding and hands the holder the keyword that produced this
            // list.
            viewHolder.applySearchKey(info, searchKey);
        }

        /**
         * The body is empty, so changes to the items trigger no extra work in this adapter.
         */
        @Override
        protected void onItemsChanged(List<NoteListItemInfo> list) {

        }
    }
}
