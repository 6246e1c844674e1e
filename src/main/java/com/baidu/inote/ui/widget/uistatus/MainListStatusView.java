/*
 * Adapts the recycler status view to the main note list. When viewType is 1, it posts the list
 * size through EventPoster after each data or empty result. It also drives a top banner for sync,
 * login, delete and reminder messages. The banner is built on first use, shows one message picked
 * by status code, and is hidden again after a delay. A click on the not-logged-in line opens
 * login. A click on the reminder cancel hides the banner and asks the reminder manager to update
 * noteItem.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.database.AppPreferences;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;

public class MainListStatusView extends UIRecyclerStatusView implements View.OnClickListener {

    /**
     * Set from outside and handed to the reminder manager when the reminder tip's cancel is
     * clicked.
     */
    public NoteListItemInfo noteItem;
    private TextView deleteToRecyclerText;
    private RelativeLayout remindNoteTips;
    private TextView remindCancelView;
    /**
     * The default 1 makes showData and showEmpty post the list size; any other value turns that
     * off.
     */
    private int viewType = 1;

    public MainListStatusView(Context context) {
        super(context, null);
    }

    public MainListStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void showData(Object data, PageInfo pageInfo, boolean refresh) {
        // Set before super.showData, which sets it again from the same pageInfo.
        loadMoreRecyclerView.setHasMore(pageInfo != null && !pageInfo.isLoadEnd());
        super.showData(data, pageInfo, refresh);
        if (viewType == 1) {
            // Read after super.showData has set or appended the page, so it is the size of the
            // whole list, not only this page.
            EventPoster.postLongId(getData().size());
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        if (viewType == 1) {
            // super.showEmpty cleared the list, so 0 matches what getData().size() now returns.
            EventPoster.postLongId(0L);
        }
    }

    @Override
    public void showTopStatus(int status) {
        // Inflated without attaching, then added once; later calls reuse the same banner and its
        // text views.
        if (topStatusView == null) {
            topStatusView = inflater2.inflate(R.layout.top_status_view, this, false);
            syncCompleteText = (TextView) topStatusView.findViewById(R.id.sync_complete);
            syncNotLoginText = (TextView) topStatusView.findViewById(R.id.sync_not_login);
            syncNotLoginText.setText(
                    Html.fromHtml(getResources().getString(R.string.sync_not_login)));
            syncNotLoginText.setOnClickListener(this);
            syncErrorText = (TextView) topStatusView.findViewById(R.id.sync_error);
            syncErrorText.setOnClickListener(this);
            deleteToRecyclerText = (TextView) topStatusView.findViewById(R.id.sync_delet_to_recycler);
            remindNoteTips = (RelativeLayout) topStatusView.findViewById(R.id.remind_note_tips);
            remindCancelView = (TextView) topStatusView.findViewById(R.id.remind_cancel);
            remindCancelView.setOnClickListener(this);
            addView(topStatusView);
        }
        // Status codes here: 0 hides, 1 sync complete, 2 not logged in, 3 sync error, 4 moved to
        // recycle bin, 5 reminder tip. Any other nonzero value shows the banner with every message
        // hidden.
        if (status == 0) {
            topStatusView.setVisibility(GONE);
        } else {
            topStatusView.setVisibility(VISIBLE);
            syncCompleteText.setVisibility(1 == status ? VISIBLE : GONE);
            syncErrorText.setVisibility(3 == status ? VISIBLE : GONE);
            syncNotLoginText.setVisibility(2 == status ? VISIBLE : GONE);
            remindNoteTips.setVisibility(5 == status ? VISIBLE : GONE);
            // This runs for every nonzero status, not just 4, so the first banner of any kind
            // marks the first-delete hint as shown.
            AppPreferences appPrefs =
                    ((NoteApplication) NoteApplication.getInstance()).getAppPreferences();
            if (appPrefs.isFirstDeleteHintShown()) {
                deleteToRecyclerText.setText(getResources().getString(R.string.sync_delete_to_recycler));
            } else {
                appPrefs.markFirstDeleteHintShown();
                deleteToRecyclerText
                        .setText(getResources().getString(R.string.sync_delete_to_recycler_first));
            }
            deleteToRecyclerText.setVisibility(4 == status ? VISIBLE : GONE);
            // Not-logged-in (2) and reminder (5) stay up for 3500 ms; every other status, e.g. 3,
            // hides after 1500 ms.
            long duration = (2 != status
                    && 5 != status) ? 1500 : 3500;
            // 延迟后自动隐藏
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopStatus(0);
                }
            }, duration);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_not_login:
                LoginActivity.start(v.getContext());
                break;
            case R.id.remind_cancel:
                // Hides the banner before asking the reminder manager to update noteItem; a
                // successful update posts a sync-done event.
                showTopStatus(0);
                NoteApplication application = (NoteApplication) NoteApplication.getInstance();
                application.getReminderManager().updateNote(application, noteItem,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                EventPoster.postSyncDone();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                break;
        }
    }

    /**
     * Replaces the zero-height EmptyFootView that setAdapterAndLayoutManager installs, so call it
     * after that method.
     */
    public void setFootView(StatusHost emptyFootView) {
        loadMoreRecyclerView.setFootView(emptyFootView);
    }
}
