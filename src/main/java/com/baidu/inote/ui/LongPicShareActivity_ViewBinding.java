/*
 * Connects a LongPicShareActivity to its layout. The constructor looks up the web view and the two
 * text views by id and stores them in the activity's fields. It also routes taps on the save and
 * share views to the activity's savePic and sharePic methods. unbind reverses all of this and may
 * run only once per binding.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class LongPicShareActivity_ViewBinding implements Unbinder {
    private LongPicShareActivity target;

    /**
     * Kept so unbind can remove the click listeners set on these views.
     */
    private View savePicView;
    private View sharePicView;

    public LongPicShareActivity_ViewBinding(final LongPicShareActivity target, View source) {
        this.target = target;

        View view;
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        // If the view is missing, this throws, and the description string names the field and
        // method.
        view = Utils.findRequiredView(source, R.id.save_pic, "field 'savePic' and method 'savePic'");
        target.savePic = Utils.castView(view, R.id.save_pic, "field 'savePic'", TextView.class);
        savePicView = view;
        // Debouncing drops repeat taps that arrive before the first one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.savePic(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_pic, "field 'sharePic' and method 'sharePic'");
        target.sharePic = Utils.castView(view, R.id.share_pic, "field 'sharePic'", TextView.class);
        sharePicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sharePic(v);
            }
        });
    }

    @Override
    public void unbind() {
        LongPicShareActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.savePic = null;
        target.sharePic = null;

        savePicView.setOnClickListener(null);
        savePicView = null;
        sharePicView.setOnClickListener(null);
        sharePicView = null;
    }
}
