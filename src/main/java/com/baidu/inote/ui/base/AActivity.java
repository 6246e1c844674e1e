/*
 * Base activity that keeps every live instance in one static list, adding it in onCreate and
 * removing it in onDestroy, and logs the list size each time. It also casts the Application to the
 * type parameter A and sets a white status bar. Subclasses must call super in both callbacks so
 * the list stays balanced.
 */
package com.baidu.inote.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.inote.R;
import com.baidu.inote.editor.StatusBarUtil;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.Logger2;

import java.util.Vector;

public abstract class AActivity<A extends AMApplication> extends AppCompatActivity {

    public final static String TAG = AActivity.class.getSimpleName();
    /**
     * Shared by all instances of every subclass; Vector synchronizes each add and remove.
     */
    private static Vector<Activity> activities = new Vector<>();

    protected A app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        Logger2.debugIf(false, TAG, "init activity size: " + activities.size());

        // Unchecked cast: only the erased bound AMApplication is checked here, so a mismatched A
        // fails with ClassCastException later, where a subclass uses app.
        app = (A) this.getApplication();

        StatusBarUtil.setStatusBarStyle(AActivity.this, getResources().getColor(R.color.common_white_color), true);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        Logger2.debugIf(false, TAG, "rest activity size: " + activities.size());
        super.onDestroy();
    }
}
