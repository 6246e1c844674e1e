/*
 * Activity base bound to NoteApplication that ties analytics and clipboard checks to the page
 * lifecycle. On resume both analytics managers are told and the clipboard is checked; on pause
 * they are told again and any clipboard popup is hidden.
 */
package com.baidu.inote.ui.base;

import android.os.Bundle;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.event.ClipboardHelper;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;

public abstract class BaseActivity extends AActivity<NoteApplication> {

    protected ClipboardHelper pageLifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched after super.onCreate, which is where app is assigned; onPause and onResume
        // expect this field to be non-null.
        pageLifecycleHelper = app.getClipboardHelper();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.onPause(this);
        StatApiManager.onPause(this);
        pageLifecycleHelper.hidePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.onResume(this);
        StatApiManager.onResume(this);
        pageLifecycleHelper.checkClipboard();
    }

}
