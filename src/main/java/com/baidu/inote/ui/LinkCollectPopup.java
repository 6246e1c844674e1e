/*
 * Shows small floating windows, added straight to the WindowManager from the application context.
 * One offers to collect a link, one confirms success, and one reports that the collect is done.
 * Each show inflates a new layout into popupView and calls addToWindow, which restarts a 3-second
 * timer whose message 1 calls dismiss. A click also dismisses first, then acts by view id: the
 * check button opens MainActivity, and the link view turns its tag text into a note and chains to
 * the done popup. popupView holds only the latest window, which is the one dismiss removes.
 */
package com.baidu.inote.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.analytics.StatApiManager;

public class LinkCollectPopup implements View.OnClickListener {

    private NoteApplication app;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this popup.
     */
    private PopupDismissHandler dismissHandler = new PopupDismissHandler();

    private WindowManager windowManager;
    private View popupView;

    public LinkCollectPopup(NoteApplication app) {
        this.app = app;
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }


    public void showLinkToCollect(String link) {
        popupView = LayoutInflater.from(app).inflate(R.layout.link_to_collect, null);
        TextView collectLinkText = (TextView) popupView.findViewById(R.id.collectLink);
        collectLinkText.setText(link);
        // The link is kept as the view's tag so that onClick can read it from v after popupView
        // has been cleared.
        popupView.setTag(link);
        popupView.setOnClickListener(this);
        addToWindow();
    }

    public void showCollectSuccess() {
        popupView = LayoutInflater.from(app).inflate(R.layout.collect_success, null);
        Button collectCheckButton = (Button) popupView.findViewById(R.id.collectCheck);
        collectCheckButton.setOnClickListener(this);
        addToWindow();
    }

    public void showLinkCollectDone() {
        popupView = LayoutInflater.from(app).inflate(R.layout.link_collect_done, null);
        popupView.setOnClickListener(this);
        addToWindow();
    }

    private void addToWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The division runs before the multiply: a height of 1000 gives 250 * 3 = 750, and 1003
        // also gives 750.
        params.y = app.getConfig().getHeight() / 4 * 3;
        windowManager.addView(popupView, params);
        // Clearing earlier pending messages means only the latest popup's 3000 ms timer can fire.
        dismissHandler.removeMessages(1);
        dismissHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the switch and nulls popupView, so each case works only from v;
        // showLinkCollectDone then installs a fresh view.
        dismiss();
        switch (v.getId()) {
            case R.id.collectCheck:
                StatApiManager.sendEvent(app, 220003);
                IntentNavigator.startActivityFromApp(app, MainActivity.class);
                break;
            case R.id.linkToCollect:
                StatApiManager.sendEvent(app, 220001);
                app.getClipboardHelper().createNoteFromText((String) v.getTag());
                showLinkCollectDone();
                break;
        }
    }

    public void dismiss() {
        if (windowManager != null && popupView != null) {
            // removeViewImmediate detaches the view synchronously, so popupView can be nulled and
            // a new popup added right after.
            windowManager.removeViewImmediate(popupView);
            popupView.setOnClickListener(null);
            popupView = null;
        }
        if (dismissHandler != null) {
            dismissHandler.removeMessages(1);
        }
    }

    /**
     * Message code 1 is the auto-dismiss timer posted by addToWindow; any other code is ignored.
     */
    private class PopupDismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
        }
    }
}
