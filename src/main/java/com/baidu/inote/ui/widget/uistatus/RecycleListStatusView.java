/*
 * A recycler status view whose top banner knows only the recover-note tip for status 5. Every call
 * makes the banner visible, and a delayed task hides it after 1500 ms.
 */
package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.inote.R;

public class RecycleListStatusView extends UIRecyclerStatusView {
    private TextView recoverNoteTips;

    public RecycleListStatusView(Context context) {
        super(context);
    }

    public RecycleListStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showTopStatus(int status) {
        if (topStatusView == null) {
            topStatusView = inflater2.inflate(R.layout.top_status_view, this, false);
            recoverNoteTips = (TextView) topStatusView.findViewById(R.id.recover_note_tips);
            addView(topStatusView);
        }
        topStatusView.setVisibility(VISIBLE);
        // Any other status, 0 included, still shows the banner with the recover tip hidden until
        // the delayed hide runs.
        recoverNoteTips.setVisibility(5 == status ? VISIBLE
                : GONE);
        // 延迟1500毫秒自动隐藏
        postDelayed(new Runnable() {
            @Override
            public void run() {
                topStatusView.setVisibility(GONE);
            }
        }, 1500);
    }
}
