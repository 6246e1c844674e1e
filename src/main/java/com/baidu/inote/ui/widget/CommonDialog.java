/*
 * Builds a full-width dialog whose body is a caller-supplied view, framed by a confirm button and
 * a cancel button from a fixed layout. Callers get an instance through create, chain the set
 * methods to store the body view, button labels and click listeners in fields, and then show it.
 * onCreate reads those fields once, so they must be set before the first show. The content-view
 * setters of Dialog are disabled, and dismiss also releases the ButterKnife view bindings.
 */
package com.baidu.inote.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.mob.util.ScreenUtils;

/**
 * 公共dialog 主要作确定和取消按钮统一替换
 */
public final class CommonDialog extends Dialog {

    /**
     * Button labels and colors, read only in onCreate; a color left at 0 keeps the layout's own
     * color.
     */
    private String sureText;
    private String cancelText;
    private int sureTextColor;
    private int cancelTextColor;
    private View contentView;
    private View specialView;

    @BindView(R.id.sure_btn)
    TextView sureBtn;

    @BindView(R.id.cancel_btn)
    TextView cancelBtn;

    @BindView(R.id.content_layout)
    FrameLayout contentLayout;

    @BindView(R.id.special_content)
    RelativeLayout specialContent;


    private Unbinder unbinder;

    /**
     * When false, the confirm button only runs its listener and leaves the dialog open.
     */
    private boolean dismissOnSure = true;

    private View.OnClickListener sureListener;
    private View.OnClickListener cancelListener;

    /**
     * Private so that instances come only from create, always with the CommonDialog theme.
     */
    private CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the base method directly, because this class's own setContentView overrides do
        // nothing.
        super.setContentView(R.layout.common_dialog_view);

        // Widens the window to the full screen width, while its height follows the content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Binding must come after the layout is set, because it looks the four fields up in that
        // layout.
        unbinder = ButterKnife.bind(this);

        sureBtn.setText(sureText);
        if (sureTextColor != 0) {
            sureBtn.setTextColor(sureTextColor);
        }
        // Dismisses before calling the listener, so the listener runs after the views have been
        // unbound; with dismissOnSure false the dialog stays up.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnSure) {
                    CommonDialog.this.dismiss();
                }
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });

        cancelBtn.setText(cancelText);
        if (cancelTextColor != 0) {
            cancelBtn.setTextColor(cancelTextColor);
        }
        // Cancel always closes the dialog; cancelListener runs only for this button, not when the
        // dialog is closed by a touch outside it.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        if (specialView != null) {
            specialContent.addView(specialView);
        }
        // contentView must already be set by one of the setContent methods; it is placed in the
        // middle frame.
        contentLayout.addView(contentView);

        setCanceledOnTouchOutside(true);
    }

    /**
     * Left empty so that the fixed layout set in onCreate cannot be replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        //forbid
    }

    @Override
    public void setContentView(View view) {
        //forbid
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        //forbid
    }

    public CommonDialog setContent(View contentView, String sureText, String cancelText) {
        this.contentView = contentView;
        this.sureText = sureText;
        this.cancelText = cancelText;
        return this;
    }

    /**
     * Resolves the resource IDs right away through the dialog's context.
     */
    public CommonDialog setContentRes(View contentView, int sureRes, int cancelRes) {
        this.contentView = contentView;
        this.sureText = getContext().getString(sureRes);
        this.cancelText = getContext().getString(cancelRes);
        return this;
    }

    public CommonDialog setSureListener(View.OnClickListener sureListener, boolean dismissOnSure) {
        this.sureListener = sureListener;
        this.dismissOnSure = dismissOnSure;
        return this;
    }

    /**
     * Same as the two-argument form with dismissOnSure true.
     */
    public CommonDialog setSureListener(View.OnClickListener sureListener) {
        return setSureListener(sureListener, true);
    }

    public CommonDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Wraps plain text in a styled TextView and uses the app's default confirm and cancel labels.
     */
    public CommonDialog setDefaultContent(Context context, String content) {
        setContentRes(createContentView(context, content),
                R.string.dialog_btn_sure_text, R.string.dialog_btn_cancel_text);
        return this;
    }

    public CommonDialog setContentText(Context context, String content, String sureText,
                                       String cancelText) {
        setContent(createContentView(context, content), sureText, cancelText);
        return this;
    }

    public CommonDialog setContentWithRes(Context context, String content, int sureTextRes,
                                          int cancelTextRes) {
        setContentRes(createContentView(context, content), sureTextRes, cancelTextRes);
        return this;
    }

    /**
     * Builds the body text view: at least 60 dp tall, dark gray text, and a size already in pixels
     * from a dimension resource, so it is set with the pixel unit.
     */
    private TextView createContentView(Context context, String content) {
        TextView text = new TextView(context);
        text.setMinHeight(ScreenUtils.dpToPx(context, 60.0F));
        // Each line's height is multiplied by 1.1 and then has 1 px added.
        text.setLineSpacing(1, 1.1f);
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelOffset(
                        R.dimen.remind_intelligence_content_size));
        text.setText(content);
        return text;
    }

    /**
     * Unbinding after every dismiss clears the bound view fields; a second dismiss finds the
     * bindings already cleared, and the exception that unbind throws is caught and printed here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        try {
            unbinder.unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
