package com.baidu.inote.ui.widget.uistatus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.inote.R;

/**
 * Header holding one text line; its children come from the layout it is declared in, and
 * EditHeaderView_ViewBinding finds the R.id.text view among them.
 */
public class EditHeaderView extends FrameLayout {

    @BindView(R.id.text)
    TextView text;

    public EditHeaderView(Context context) {
        super(context);
    }

    public EditHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
