package com.baidu.inote.ui.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.inote.R;
import com.baidu.inote.ui.widget.uistatus.StatusHost;

/**
 * A footer row inflated from common_load_more_footer. setStatus shows the one child view matching
 * the status code and hides the others; a code outside 1 to 4 hides all four. The load-more
 * ListView and RecyclerView both use it as their footer.
 */
public class LoadMoreFooterView extends LinearLayout implements StatusHost {
    private View rootView;

    private View moreView, loadingView, errorView, emptyView;


    public LoadMoreFooterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // is the footer itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_load_more_footer, this);
        moreView = rootView.findViewById(R.id.more);
        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
    }

    // 状态：1 更多，2 加载中，3 错误，4 没有更多
    @Override
    public void setStatus(int status) {
        // Each child is null-checked, so a layout missing some of the ids still works.
        if (moreView != null)
            moreView.setVisibility(1 == status ? View.VISIBLE : View.GONE);
        if (loadingView != null)
            loadingView.setVisibility(2 == status ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(3 == status ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(4 == status ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }
}
