package com.baidu.inote.ui.editor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard showing or hiding and reports each change
 * with the keyboard height in px.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Callback {
        void onKeyboardChanged(boolean visible, int keyboardHeight);
    }

    private View rootView;
    private Callback callback;
    private boolean keyboardVisible = false;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = rootView.getRootView().getHeight();
        int keyboardHeight = rootHeight - rect.bottom;
        // More than a quarter of the window hidden at the bottom is taken as the keyboard; smaller
        // gaps are the navigation bar.
        boolean visible = keyboardHeight > rootHeight / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (callback != null) {
                callback.onKeyboardChanged(visible, visible ? keyboardHeight : 0);
            }
        }
    }
}
