/*
 * Login guide page that either sends the user to LoginActivity or lets them dismiss the guide. It
 * binds views with ButterKnife and registers for events in onCreate, undoing both in onDestroy,
 * and it reports pause and resume to both analytics managers. Dismissing through the close control
 * or the back key records the guide as shown. Going to login does not finish the page; instead the
 * page closes itself when an AccountEvent arrives and the account manager reports a logged-in
 * state.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.base.AActivity;

import org.greenrobot.eventbus.Subscribe;

/**
 * 登录引导页
 */
public class LoginGuideActivity extends AActivity {

	@BindView(R.id.jump_login)
	View jumpLogin;
	@BindView(R.id.finish_guide)
	TextView finishGuide;
	private Unbinder unbinder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_guide);
		unbinder = ButterKnife.bind(this);
		EventPoster.register(this);
		StatApiManager.sendEvent(LoginGuideActivity.this, 140101);
		AnalyticsManager.onEventId(LoginGuideActivity.this, 140101);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsManager.onPause(this);
		StatApiManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.onResume(this);
		StatApiManager.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventPoster.unregister(this);
		// unbind throws if called twice, and it is called only once here.
		if (unbinder != null) {
			unbinder.unbind();
		}
	}
	@OnClick({R.id.jump_login,R.id.finish_guide})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.jump_login:
				//登录
				StatApiManager.sendEvent(LoginGuideActivity.this, 140102);
				// The guide stays open underneath, and handleLoginStateChanged finishes it once
				// login succeeds.
				LoginActivity.start(this);
				break;
			case R.id.finish_guide:
				//关闭页面
				StatApiManager.sendEvent(LoginGuideActivity.this, 140103);
				// In this class, only this path and onBackPressed call markLoginGuideShown.
				app.getIdStore().markLoginGuideShown();
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the page first, but the event and the mark still run
		// afterwards.
		super.onBackPressed();
		StatApiManager.sendEvent(LoginGuideActivity.this, 140103);
		app.getIdStore().markLoginGuideShown();
	}

	@Subscribe
	public void handleLoginStateChanged(AccountEvent event) {
		// Any AccountEvent triggers this check, and the page stays open while the user is still
		// logged out.
		if (AccountManager.getInstance(this).isLoggedIn()) {
			finish();
		}
	}
}
