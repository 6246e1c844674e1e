/*
 * Hands the launching intent to the application's ClipboardHelper.handleShareIntent and finishes
 * within onCreate, setting no content view; all of its work happens inside that call.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.event.ClipboardHelper;

public class ShareActivity extends AppCompatActivity {
    private NoteApplication app;
    private ClipboardHelper shareIntentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NoteApplication) NoteApplication.getInstance();
        shareIntentHandler = app.getClipboardHelper();
        shareIntentHandler.handleShareIntent(getIntent());
        finish();
    }
}
