/*
 * Inflates its layout into itself and binds the portrait, hint and entrance views. As an avatar
 * listener, it reacts to each avatar change by showing the portrait and loading the new URL
 * through ImageLoader. It also hides the user-center hint and entrance views, and nothing here
 * shows them again.
 */
package com.baidu.inote.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.ui.widget.CircleBorderImageView;

public class HomeUserPortrait extends FrameLayout
        implements AccountManager.AvatarListener {

    @BindView(R.id.portrait)
    CircleBorderImageView mPortrait;
    @BindView(R.id.user_center_hint)
    View userCenterHint;
    @BindView(R.id.user_center_entrance)
    View userCenterEntrance;

    public HomeUserPortrait(Context context) {
        // Chains to the two-argument constructor so both creation paths inflate and bind.
        this(context, null);
    }

    public HomeUserPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_user_portrait, this);
        // Binding against this view must follow the inflate, or the child ids would not yet exist.
        ButterKnife.bind(this, this);
    }
    
    @Override
    public void onAvatarChanged(String portraitUrl) {
        loadPortrait(portraitUrl);
    }

    /**
     * The URL is passed to ImageLoader as it arrives.
     */
    private void loadPortrait(String portraitUrl) {
        mPortrait.setVisibility(VISIBLE);
        ImageLoader.getInstance().loadUserPortrait(getContext(), portraitUrl, mPortrait);
        userCenterHint.setVisibility(GONE);
        userCenterEntrance.setVisibility(GONE);
    }

}
