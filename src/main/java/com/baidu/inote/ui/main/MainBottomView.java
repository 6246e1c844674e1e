/*
 * Bottom bar of the main screen with three buttons: after its layout is inflated and the click
 * handler bound, each tap sends an analytics event and then opens the note editor in one of two
 * modes or starts the camera screen.
 */
package com.baidu.inote.ui.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.inote.R;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.camera.CameraActivity;

/**
 * 主界面底部图标
 */
public class MainBottomView extends RelativeLayout {
    private Activity activity;
    private int defaultState = 0;
    private int altState = 1;

    public MainBottomView(Context context) {
        super(context);
        init();
    }
    public MainBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init() {
        // The cast requires the view to be created with an Activity context; any other context
        // fails here with a ClassCastException.
        activity = (Activity) getContext();
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.main_bottom_layout, this);
        ButterKnife.bind(MainBottomView.this);

    }

    @OnClick({R.id.main_btm_text, R.id.main_btm_voice, R.id.main_btm_image})
    public void viewsOnClick(View view) {
        switch (view.getId()) {
            // Text and voice both open the editor, passing 2 for text and 1 for voice.
            case R.id.main_btm_text:
                StatApiManager.sendEvent(view.getContext(), 140003);
                IntentNavigator.openEditor(activity, 2);
                break;
            case R.id.main_btm_voice:
                StatApiManager.sendEvent(view.getContext(), 140004);
                IntentNavigator.openEditor(activity, 1);
                break;
            case R.id.main_btm_image:
                StatApiManager.sendEvent(view.getContext(), 140005);
                // The camera screen is started for a result with request code 0, so the activity
                // receives its outcome; the open animation is set right after the start call so it
                // applies to that transition.
                IntentNavigator.startActivityForResult(activity, CameraActivity.class, 0);
                activity.overridePendingTransition(R.anim.photo_activity_open, 0);
                break;
        }
    }


}
