/*
 * A frame holding the user's avatar image. When logged out, refreshAvatar shows the default
 * drawable. When logged in, it registers this view as an AccountManager avatar listener and asks
 * for fresh user info; onAvatarChanged then loads the reported URL into the image through
 * ImageLoader.
 */
package com.baidu.inote.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.glide.ImageLoader;

/**
 * 用户头像的元素
 */
public class UserPortrait extends FrameLayout implements AccountManager.AvatarListener {

    /**
     * Set by ButterKnife.bind in initView once the layout has been inflated.
     */
    @BindView(R.id.portrait)
    ImageView userPortrait;

    public UserPortrait(Context context) {
        this(context, null);
    }

    public UserPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_portrait, this);
        ButterKnife.bind(this, this);
    }

    public void refreshAvatar() {
        AccountManager am = AccountManager.getInstance(getContext());
        if (am.isLoggedIn()) {
            // The listener is added before refreshUserInfo, so an avatar reported by that refresh
            // reaches onAvatarChanged.
            am.addListener(this);
            am.refreshUserInfo();
        } else {
            userPortrait.setImageResource(R.drawable.user_portrait_default);
        }
    }

    private void loadAvatar(String url) {
        ImageLoader.getInstance().loadUserPortrait(getContext(), url, userPortrait);
    }

    @Override
    public void onAvatarChanged(String avatar) {
        loadAvatar(avatar);
    }

}
