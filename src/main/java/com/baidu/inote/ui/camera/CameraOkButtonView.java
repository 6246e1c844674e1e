/*
 * OK button with a picture-count badge, inflated from its own layout. The badge appears on the
 * first incrementCount and then shows the running count: 1 after the first capture, 2 after the
 * second.
 */
package com.baidu.inote.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.inote.R;

public class CameraOkButtonView extends RelativeLayout {

    private TextView countView;

    /**
     * Starts at 0 and is never reset within this view.
     */
    private int count;

    public CameraOkButtonView(Context context) {
        this(context, null);
    }

    public CameraOkButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraOkButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.camera_ok_button_view, this);

        countView = (TextView) findViewById(R.id.camera_img_count);
    }

    public void incrementCount() {
        countView.setVisibility(View.VISIBLE);
        count++;
        countView.setText(String.valueOf(count));
    }
}
