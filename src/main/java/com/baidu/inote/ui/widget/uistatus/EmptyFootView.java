/*
 * A FrameLayout footer, inflated from a padding layout, whose inner view's height can be set from
 * code. It acts as a StatusHost that ignores every status and returns itself as its view.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.inote.R;

public class EmptyFootView extends FrameLayout implements StatusHost {

    private View footView;
    public EmptyFootView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_bottom_padding_view,this);
        footView = findViewById(R.id.footView);
    }

    /**
     * Writes the height into the existing layout params without requesting layout, so it applies
     * on the next layout pass; UIRecyclerStatusView passes 0.
     */
    public void setHigh(int high){
        footView.getLayoutParams().height = high;
    }

    @Override
    public void setStatus(int status) {

    }

    @Override
    public View getView() {
        return this;
    }
}
