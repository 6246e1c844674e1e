/*
 * A RelativeLayout that switches between five full-size states: loading, empty, error, no network
 * and content. It shows one child and sets every other known state view to GONE, while viewStatus
 * records the current state. Each non-content state view is inflated the first time its show
 * method runs and inserted at child index 0. Layout ids come from styled attributes with built-in
 * defaults. The inflater is created only in onFinishInflate, so show methods need the view to have
 * been inflated from XML first. Retry listeners must be set before the matching state is first
 * shown.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.inote.AppStyleables;
import com.baidu.inote.R;

public class MultipleStatusView extends RelativeLayout {
    /**
     * Shared by every inflated state view so each one fills this layout.
     */
    private final ViewGroup.LayoutParams layoutParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LayoutInflater inflater;
    private View emptyView;
    private View errorView;
    private View loadingView;
    private View noNetworkView;
    protected View contentView;
    private View emptyRetryView;
    private View errorRetryView;
    private View noNetworkRetryView;
    private OnClickListener retryClickListener;
    private OnClickListener noNetWorkClickListener;
    private int emptyLayoutId;
    private int errorLayoutId;
    private int loadingLayoutId;
    private int noNetworkLayoutId;
    private int contentLayoutId;
    /**
     * Holds one of the STATUS_ constants; it starts at 0, the content state.
     */
    private int viewStatus;

    static final int STATUS_LOADING = 1;
    static final int STATUS_EMPTY = 2;
    static final int STATUS_ERROR = 3;
    static final int STATUS_NO_NETWORK = 4;
    static final int STATUS_CONTENT = 0;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index: 0 loading, 1 error, 2 empty, 3 no network, 4 content. A
        // missing state layout falls back to a built-in one; a missing content layout gives -1,
        // meaning none.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppStyleables.CircleBorderStyleable.MultipleStatusView, defStyleAttr, 0);
        emptyLayoutId = typedArray.getResourceId(2, R.layout.empty_view);
        errorLayoutId = typedArray.getResourceId(1, R.layout.error_view);
        loadingLayoutId = typedArray.getResourceId(0, R.layout.loading_view);
        noNetworkLayoutId = typedArray.getResourceId(3, R.layout.no_network_view);
        contentLayoutId = typedArray.getResourceId(4, -1);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        // Starts every inflated instance in the content state, so later state views begin hidden.
        showContent();
    }

    public int getViewStatus() {
        return viewStatus;
    }

    /**
     * Only reaches empty and error views not yet inflated; a view already created keeps the
     * listener it had, or none.
     */
    public void setOnRetryClickListener(OnClickListener onClickListener) {
        retryClickListener = onClickListener;
    }

    public void setOnNoNetWorkClickListener(OnClickListener onClickListener) {
        noNetWorkClickListener = onClickListener;
    }

    public void showEmpty() {
        viewStatus = STATUS_EMPTY;
        if (emptyView == null) {
            // Inflated with a null parent, so the layout root's own params are dropped and the
            // shared match-parent params apply in addView.
            emptyView = inflater.inflate(this.emptyLayoutId, null);
            emptyRetryView = emptyView.findViewById(R.id.empty_retry_view);
            // Skipped when the layout has no empty_retry_view, leaving this state with nothing to
            // tap for retry.
            if (retryClickListener != null && emptyRetryView != null) {
                emptyRetryView.setOnClickListener(retryClickListener);
            }

            // Index 0 puts the state view behind children already in the layout, which draw on top
            // of it.
            addView(emptyView, 0, layoutParams);
        }
        updateStatusViews(viewStatus);
    }

    public void showError() {
        viewStatus = STATUS_ERROR;
        if (errorView == null) {
            errorView = inflater.inflate(errorLayoutId, null);
            errorRetryView = errorView.findViewById(R.id.error_retry_view);
            if (retryClickListener != null && errorRetryView != null) {
                errorRetryView.setOnClickListener(retryClickListener);
            }
            addView(errorView, 0, layoutParams);
        }
        updateStatusViews(viewStatus);
    }

    public void showLoading() {
        viewStatus = STATUS_LOADING;
        if (loadingView == null) {
            loadingView = inflater.inflate(loadingLayoutId, null);
            addView(loadingView, 0, layoutParams);
        }
        updateStatusViews(viewStatus);
    }

    public void showNoNetwork() {
        viewStatus = STATUS_NO_NETWORK;
        if (noNetworkView == null) {
            noNetworkView = inflater.inflate(noNetworkLayoutId, null);
            noNetworkRetryView = noNetworkView.findViewById(R.id.no_network_retry_view);
            // Uses the separate no-network listener, not the retry listener used by the empty and
            // error views.
            if (noNetWorkClickListener != null && noNetworkRetryView != null) {
                noNetworkRetryView.setOnClickListener(noNetWorkClickListener);
            }
            addView(noNetworkView, 0, layoutParams);
        }
        updateStatusViews(viewStatus);
    }

    public void showContent() {
        viewStatus = STATUS_CONTENT;
        if (contentView == null) {
            // With a content layout attribute, the content is inflated and added. Otherwise a
            // child with id content_view is looked up; if none exists, contentView stays null and
            // content visibility is never changed.
            if (contentLayoutId != -1) {
                contentView = inflater.inflate(contentLayoutId, null);
                addView(contentView, 0, layoutParams);
            } else {
                contentView = findViewById(R.id.content_view);
            }
        }
        updateStatusViews(viewStatus);
    }

    /**
     * Views not yet inflated are skipped; each existing one is VISIBLE only if it matches. For
     * example, status 3 with loading and content present hides both and shows error.
     */
    private void updateStatusViews(int viewStatus) {
        if (loadingView != null) {
            loadingView.setVisibility(viewStatus == STATUS_LOADING ? VISIBLE : GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(viewStatus == STATUS_EMPTY ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(viewStatus == STATUS_ERROR ? VISIBLE : GONE);
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(viewStatus == STATUS_NO_NETWORK ? VISIBLE : GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(viewStatus == STATUS_CONTENT ? VISIBLE : GONE);
        }
    }

    /**
     * Only stores the reference, without adding the view or changing visibility. A non-null value
     * stops showContent from inflating or looking up content itself.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
