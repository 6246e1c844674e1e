/*
 * A status layout for a single load: it inflates a content layout named by its own attribute,
 * passes loaded data to a DataPageCallback and then shows content. Retry asks the
 * ListResultHandler to notify page info, so setController must run before any retry click.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.inote.AppStyleables;
import com.baidu.inote.R;
import com.baidu.inote.mob.bean.PageInfo;
import com.baidu.inote.ui.list.ListResultHandler;
import com.baidu.inote.ui.list.LoadContract;

public class UIStatusView extends MultipleStatusView implements LoadContract.LoadCallback {
    private LayoutInflater inflater3;
    private DataPageCallback listener;
    private int layoutId;
    private ListResultHandler controller;

    public UIStatusView(Context context) {
        super(context, null);
    }

    public UIStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 0 of the StatusView attributes; the one-argument constructor skips this, so
        // layoutId stays 0 there.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.CircleBorderStyleable.StatusView, 0, 0);
        layoutId = typedArray.getResourceId(0, R.layout.empty_view);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MultipleStatusView multipleStatusView = new MultipleStatusView(getContext());
        inflater3 = LayoutInflater.from(getContext());
        // Inflated without attaching and registered as content, so the show methods toggle its
        // visibility.
        View view = inflater3.inflate(layoutId, this, false);
        setContentView(view);
        addView(multipleStatusView);
        setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.notifyPageInfo();
            }
        });
    }

    public void setListener(DataPageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void showData(Object data, PageInfo pageInfo) {
        // The listener is optional; content is shown whether or not one is set.
        if (listener != null) {
            listener.onDataLoaded(data, pageInfo);
        }
        showContent();
    }

    public void showLoading2() {
        super.showLoading();
    }

    public void showError2() {
        super.showError();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
    }

    public void setController(ListResultHandler controller) {
        this.controller = controller;
    }
}
