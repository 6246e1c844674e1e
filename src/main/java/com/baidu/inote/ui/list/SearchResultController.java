/*
 * Shows paged search results with a header line giving the number of hits. Requests pass through
 * loadPage, which sets the page size to 100 before taking the normal paging path. onSuccess
 * replaces the base handling: it reads the note list out of NoteSearchMultInfo, then updates the
 * count header from the view's current data. The header is inflated once in the constructor and
 * reused.
 */
package com.baidu.inote.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.service.bean.NoteSearchItemInfo;
import com.baidu.inote.service.bean.NoteSearchMultInfo;
import com.baidu.inote.ui.widget.uistatus.UIRecyclerStatusView;

import java.util.List;

/**
 * 搜索结果列表控制器，支持分页
 */

public class SearchResultController extends PagedListController {
    TextView resultCountView;
    /**
     * This field is initialized after the super constructor returns and before the body below, so
     * it is ready for the inflate call.
     */
    AMApplication app = NoteApplication.getInstance();

    public SearchResultController(ListContract.View2 view, Listener listener) {
        super(view, listener);
        View resultHeaderView = LayoutInflater.from(app).inflate(R.layout.search_result_header_view, null);
        resultCountView = (TextView) resultHeaderView.findViewById(R.id.search_result);
    }

    @Override
    public void loadPage(PageInfo pageInfo, boolean userAction) {
        // The caller's PageInfo object is changed in place, so every page requested here asks for
        // 100 items.
        pageInfo.setPageSize(100);
        super.loadPage(pageInfo, userAction);
    }

    @Override
    public void onSuccess(HttpResult result) {
        // The data must be a non-null NoteSearchMultInfo. Unlike the base onSuccess, this neither
        // calls setRefresh(false) nor sets a load state.
        NoteSearchMultInfo searchMulInfo = (NoteSearchMultInfo) result.getData();
        List<NoteSearchItemInfo> itemInfoList = searchMulInfo.notelist;
        if (itemInfoList == null) {
            view.showEmpty();
        } else {
            view.showData(itemInfoList, result.getPinfo(), false);
        }

        //更新搜索结果数量
        updateResultCount();
    }

    /**
     * Requires the view to be a UIRecyclerStatusView, and adds the header on every call. The count
     * comes from view.getData(), so it reflects what the view holds after showData.
     */
    public void updateResultCount() {
        UIRecyclerStatusView uiRecyclerStatusView = (UIRecyclerStatusView) view;
        uiRecyclerStatusView.getLoadMoreRecyclerView().getHFAdapter().addHeaderView(resultCountView);

        int count = view.getData().size();
        // A count of zero shows the empty page and leaves the header text as it was.
        if (count == 0) {
            view.showEmpty();
        } else {
            String resultCount = String.valueOf(count);

            // 搜索数量处理超过50的情况
            if (count > 50) {
                resultCount = app.getString(R.string.search_result_max_count);
            }
            resultCountView.setText(app.getString(R.string.search_result_count, resultCount));
        }
    }
}
