/*
 * Unpaged counterpart of SearchResultController. showList first lets ListController choose between
 * the empty page and the data page, then writes the list size into a header view that is inflated
 * once in the constructor. Counts above 50 are replaced by a fixed string.
 */
package com.baidu.inote.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.ui.widget.uistatus.UIRecyclerStatusView;

import java.util.List;

/**
 * 搜索结果列表控制器，不支持分页
 */

public class SearchResultListController extends ListController {
    AMApplication app = NoteApplication.getInstance();
    TextView resultCountView;

    public SearchResultListController(ListContract.View2 view, ListLoadListener listener) {
        super(view, listener);
        View resultHeaderView = LayoutInflater.from(app).inflate(R.layout.search_result_header_view, null);
        resultCountView = (TextView) resultHeaderView.findViewById(R.id.search_result);
    }

    @Override
    public void showList(List dataList) {
        super.showList(dataList);
        updateResultCount(dataList);
    }

    /**
     * Requires a non-null list and a view that is a UIRecyclerStatusView. The header is added on
     * every call.
     */
    public void updateResultCount(List list) {
        UIRecyclerStatusView uiRecyclerStatusView = (UIRecyclerStatusView) view;
        uiRecyclerStatusView.getLoadMoreRecyclerView().getHFAdapter().addHeaderView(resultCountView);

        int count = list.size();
        // An empty list shows the empty page again, after super.showList has already shown it.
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
