/*
 * A WebView for showing note content that acts as a nested-scrolling child and reports when it
 * reaches the top or bottom of its page. Construction sets up the nested-scrolling helper, cache,
 * storage, JavaScript and file-access settings, and a client that loads http and https links
 * inside the view. onTouchEvent offers each vertical drag to the nested-scrolling parent before
 * and after the page scrolls. onScrollChanged sorts each scroll for the listener.
 */
package com.baidu.inote.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 便签内容显示的webview
 */

public class NoteWebView extends WebView implements NestedScrollingChild {

    /**
     * Out-arrays filled by the parent during dispatch; index 1 holds the vertical value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Y of the last touch, adjusted whenever the parent moves this view.
     */
    private int lastTouchY;
    /**
     * Total vertical shift of this view since the gesture's ACTION_DOWN, added to each event so
     * that coordinates stay in one frame.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper childHelper;
    public OnScrollChangeListener scrollListener;

    public NoteWebView(Context context) {
        super(context);
        initWebView();
    }

    public NoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    private void initWebView() {

        // init nested scrolling helper
        childHelper = new NestedScrollingChildHelper(this);
        // The helper must exist before this call, because the override delegates to it.
        setNestedScrollingEnabled(true);
        // remove JavaScript interfaces injected by the system on old API levels
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages in this view accept third-party cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        WebSettings webSettings = getSettings();

        // Uses cached copies whenever present, even expired ones, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String databaseDir = getContext().getFilesDir().getAbsolutePath() + "webview_cache";
        webSettings.setDatabasePath(databaseDir);
        webSettings.setAppCachePath(databaseDir);
        //允许自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);
        //允许执行js代码
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or other origins, though file
            // access itself stays enabled.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        setWebViewClient(new UrlLoadingWebViewClient());
    }

    /**
     * Only this overload reaches the base WebView. The final override below ignores any other
     * client, so passing a plain WebViewClient, or a UrlLoadingWebViewClient held in a
     * WebViewClient variable, has no effect.
     */
    public void setWebViewClient(UrlLoadingWebViewClient client) {
        super.setWebViewClient(client);
    }

    @Override
    @Deprecated
    public final void setWebViewClient(WebViewClient client) {
    }


    /**
     * Hands vertical drags to the nested scrolling parent before and after the WebView
     * scrolls itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Works on a copy, so the offsets added below do not alter the event passed in.
        MotionEvent trackedEvent = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(trackedEvent);
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with no accumulated offset.
            nestedOffsetY = 0;
        }
        // y is read before the offset is applied, so it is the raw position in the view.
        final int y = (int) trackedEvent.getY();
        trackedEvent.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                result = super.onTouchEvent(trackedEvent);
                lastTouchY = y;
                // start NestedScroll
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up. Example: lastTouchY 500 and y 470 give deltaY
                // 30; if the parent consumes 10 and moves this view by -10, deltaY becomes 20 and
                // lastTouchY 480.
                int deltaY = lastTouchY - y;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastTouchY = y - scrollOffset[1];
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // The WebView's own scroll is found by reading getScrollY before and after, and
                // the part of deltaY it did not use is offered to the parent.
                final int oldScrollY = getScrollY();
                result = super.onTouchEvent(trackedEvent);
                final int scrolledDeltaY = getScrollY() - oldScrollY;
                // NestedScroll
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, scrollOffset)) {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the nested scroll on both lift and cancel so that the parent is released.
                result = super.onTouchEvent(trackedEvent);
                // end NestedScroll
                stopNestedScroll();
                break;
            default:
                break;
        }
        return result;
    }

    // Nested Scroll implements
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Bottom means the scaled content height is within 1 px of the visible bottom edge; this
        // check comes first, so when both hold, only onReachBottom fires.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1f) {
            // WebView reach bottom
            if (scrollListener != null) {
                scrollListener.onReachBottom(l, t, oldl, oldt);
            }
        } else if (getScrollY() == 0) {
            // WebView reach top
            if (scrollListener != null) {
                scrollListener.onReachTop(l, t, oldl, oldt);
            }
        } else {
            if (scrollListener != null) {
                scrollListener.onScrolled(l, t, oldl, oldt);
            }
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    /**
     * 带网页加载能力的WebViewClient
     */
    public static class UrlLoadingWebViewClient extends WebViewClient {

        /**
         * Both overloads go through loadHttpUrl, so which one the system calls does not change the
         * outcome.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            return loadHttpUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return loadHttpUrl(view, url);
        }

        /**
         * http and https links load in this same view and the navigation is reported as handled;
         * any other scheme returns false and is left to the WebView's default handling.
         */
        private boolean loadHttpUrl(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }
    }
    // WebView 滚动一些事件回调，主要是滚到顶部，或者滚到底部
    public interface OnScrollChangeListener {
        /**
         * Each callback gets the new and old scroll positions from onScrollChanged; at most one of
         * the three fires per scroll change.
         */
        void onReachTop(int l, int t, int oldl, int oldt);

        void onReachBottom(int l, int t, int oldl, int oldt);

        void onScrolled(int l, int t, int oldl, int oldt);
    }


}
