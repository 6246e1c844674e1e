/*
 * Builds the user center screen: it shows login state, the account nick and a new-version mark.
 * Its click handler, bound by ButterKnife, opens the settings, community, feedback, recycle bin,
 * about and QR scan screens. onResume and EventBus account events both call updateLoginState, so
 * the screen follows login changes made elsewhere. A scanned PC login QR code drives a two-step
 * exchange: doQrPcLogin first runs with NOTICE, and on success a confirm dialog runs it again with
 * LOGIN or CANCEL. One ProgressDialog field covers each request and is closed in onFinish and in
 * onDestroy.
 */
package com.baidu.inote.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoadExternalWebViewActivity;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.account.a.AccountInfo;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.model.EmptyModelD;
import com.baidu.inote.mob.stats.StatsTracker;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.user.CloudDiskPanel;
import com.baidu.inote.ui.user.UserPortrait;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.update.UpdateManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QrPcLoginCallback;
import com.baidu.sapi2.result.QrPcLoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.QrLoginAction;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends ToolbarActivity {
    @BindView(R.id.user_label) TextView userLabel;
    @BindView(R.id.setting) TextView setting;
    @BindView(R.id.community) TextView community;
    @BindView(R.id.feed_back) TextView feedBack;
    @BindView(R.id.recycler) TextView recycler;
    @BindView(R.id.about) TextView about;
    @BindView(R.id.scan_login_divider) View scanLoginDivider;
    @BindView(R.id.scan_login) TextView scanLogin;
    @BindView(R.id.user_portrait) UserPortrait userPortrait;
    @BindView(R.id.cloud_disk_panel) CloudDiskPanel cloudDiskPanel;
    @BindView(R.id.version_new_mark) View versionNewMark;
    @BindView(R.id.no_login_frame) View noLoginFrame;

    private Unbinder unbinder;
    /**
     * Created in the QR login callback's onStart and closed only through dismissProgressDialog, so
     * it always holds the dialog of the latest request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        unbinder = ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.user_center_title));

        // Registered here and unregistered in onDestroy, so onLoginStatusChanged and
        // onCheckUpdateResult only run while the activity exists.
        EventPoster.register(this);
    }

    protected boolean isBackButtonVisible() {
        return false;
    }

    protected boolean isTitleCentered() {
        return true;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // The portrait is removed as an AccountManager listener before unbind sets the field to
        // null; after unbind this reference would be gone.
        if (userPortrait != null) {
            AccountManager.getInstance(this).removeListener(userPortrait);
        }

        super.onDestroy();
        EventPoster.unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume picks up login or version changes made on the screens opened
        // from here.
        refreshUi();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_static, R.anim.activity_left_close);
    }

    private void refreshUi() {
        updateLoginState();

        if (UpdateManager.getInstance(this).hasNewVersion()) {
            versionNewMark.setVisibility(View.VISIBLE);
        } else {
            versionNewMark.setVisibility(View.GONE);
        }
    }

    private void updateLoginState() {
        // Quota is refreshed whether or not a user is logged in.
        cloudDiskPanel.refreshQuota();

        // Assumes getAccountInfo() is non-null whenever isLoggedIn() is true.
        if (AccountManager.getInstance(this).isLoggedIn()) {   //已登录
            userPortrait.refreshAvatar();
            userPortrait.setVisibility(View.VISIBLE);
            noLoginFrame.setVisibility(View.GONE);
            AccountInfo accountInfo = AccountManager.getInstance(this).getAccountInfo();
            userLabel.setText(accountInfo.nick);
            userLabel.setTextColor(getResources().getColor(R.color.user_label_login_333_color));
            // QR scan login is offered only to logged-in users, which matches doQrPcLogin's need
            // for a session.
            scanLogin.setVisibility(View.VISIBLE);
            scanLoginDivider.setVisibility(View.VISIBLE);
        } else {    //未登录
            userPortrait.setVisibility(View.GONE);
            noLoginFrame.setVisibility(View.VISIBLE);
            userLabel.setText(R.string.user_label_default);
            userLabel.setTextColor(getResources().getColor(R.color.user_label_gray_color));
            scanLogin.setVisibility(View.GONE);
            scanLoginDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 打开二维码扫描界面
     */
    public void startQrScan() {
        // Request code 1001 is matched in onActivityResult, where the scanned text is read from
        // the "result_text" extra.
        startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
    }

    @OnClick({R.id.no_login_frame, R.id.setting, R.id.community, R.id.feed_back, R.id.about, R.id.recycler, R.id.scan_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.no_login_frame:
                // Login starts only when no account is logged in; otherwise the click does
                // nothing.
                if (!AccountManager.getInstance(this).isLoggedIn()) {
                    LoginActivity.start(this);
                    StatsTracker.onEvent(this, 110102);
                }
                break;
            case R.id.setting:
                StatsTracker.onEvent(UserCenterActivity.this,110108);
                IntentNavigator.startActivity(this, SettingActivity.class);
                // Each navigation case plays the right-open animation, and finish plays the
                // matching left-close animation.
                overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.community:
                StatsTracker.onEvent(UserCenterActivity.this,110109);
                IntentNavigator.openThirdPartyWeb(this, "https://community.example/forum.php?forumlist=1&mobile=2", "");
                overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.feed_back:
                IntentNavigator.startActivity(this, FeedbackActivity.class);
                StatsTracker.onEvent(this, 110103);
                overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.recycler:
                StatsTracker.onEvent(this, 110101);
                IntentNavigator.startActivity(this, RecycleBinActivity.class);
                overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            case R.id.scan_login:
                // Goes through the permissions dispatcher rather than calling startQrScan
                // directly, so the camera permission is checked before the scanner opens.
                UserCenterActivityPermissionsDispatcher.startQrScanWithPermissionCheck(this);
                StatsTracker.onEvent(this, 110106);
                break;
            case R.id.about:
                StatsTracker.onEvent(this, 110104);
                IntentNavigator.startActivity(this, AboutActivity.class);
                overridePendingTransition(R.anim.activity_right_open, R.anim.activity_static);
                break;
            default:

                break;
        }
    }
    /**
     * 请求相机权限时弹出权限说明对话框
     */
    void showCameraPermissionRationale(final permissions.dispatcher.PermissionRequest callback) {
        // The sure button resumes the pending permission request through callback.proceed; the
        // cancel button ends it through callback.cancel.
        CommonDialog commonDialog = CommonDialog.create(this);
        commonDialog.setContentText(this, getString(R.string.sapi_permission_camera_get_camera_permission_msg),getString(R.string.sapi_permission_ok),getString(R.string.sapi_permission_cancel));
        commonDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.proceed();
            }
        });
        commonDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.cancel();
            }
        });
        commonDialog.show();
    }

    /**
     * 拒绝授权相机权限时的提示
     */
    void showCameraPermissionDenied() {
        Toast.makeText(UserCenterActivity.this, R.string.sapi_permission_camera_get_camera_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * 拒绝授权相机权限且不再询问时的提示
     */
    void showCameraPermissionDeniedForever() {
        Toast.makeText(UserCenterActivity.this, R.string.sapi_permission_camera_get_camera_permission_denied_forever, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) { // 二维码扫码
            if (resultCode == RESULT_OK) {
                final String scanResult = data.getStringExtra("result_text");
                // Only QR login schemas are parsed; any other scanned text shows the scan-failed
                // toast.
                if (SapiUtils.isQrLoginSchema(scanResult)) {
                    Map<String, String> qrParams = SapiUtils.parseQrLoginSchema(scanResult);
                    String lp = qrParams.get("lp");
                    // Schemas with any other lp value are ignored without a message.
                    if ("pc".equals(lp)) { // pc扫码登录场景
                        // NOTICE is the first step; only its success branch opens the confirm
                        // dialog that sends LOGIN or CANCEL.
                        doQrPcLogin(qrParams, QrLoginAction.NOTICE);
                    }
                } else {
                    Toast.makeText(UserCenterActivity.this, R.string.sapi_qr_scan_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1003) {// 人工申诉 存在外链跳转
            if (resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("result_text");
                String[] qrParams = SapiUtils.isQrArtificialAppeal(scanResult);
                // Element 0 is passed on as the page title and element 1 as the URL. A null array
                // or an empty URL shows the scan-failed toast instead.
                if (qrParams != null && !TextUtils.isEmpty(qrParams[1])) {
                    Intent intent = new Intent(this, LoadExternalWebViewActivity.class);
                    intent.putExtra("extra_external_title", qrParams[0]);
                    intent.putExtra("extra_external_url", qrParams[1]);
                    startActivity(intent);
                } else {
                    Toast.makeText(UserCenterActivity.this, R.string.sapi_qr_scan_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void doQrPcLogin(final Map<String, String> qrParams, final QrLoginAction action) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        // Without a session there is no bduss to send, so no request is made and only a toast is
        // shown.
        if (account == null) {
            Toast.makeText(UserCenterActivity.this, "没有登录", Toast.LENGTH_LONG).show();
        } else {
            // For each request, onStart opens the progress dialog, one result method shows the
            // outcome, and onFinish closes the dialog.
            SapiAccountManager.getInstance().getAccountService().qrPcLogin(new QrPcLoginCallback() {
                @Override
                public void onBdussExpired(SapiResult sapiResult) {
                    showBdussExpired((QrPcLoginResult) sapiResult);
                }

                @Override
                public void onFailure(SapiResult sapiResult) {
                    showFailure((QrPcLoginResult) sapiResult);
                }

                @Override
                public void onIncompleteUser(SapiResult sapiResult) {
                    showIncompleteUser((QrPcLoginResult) sapiResult);
                }

                @Override
                public void onSuccess(SapiResult sapiResult) {
                    showSuccess((QrPcLoginResult) sapiResult);
                }

                @Override
                public void onStart() {
                    // LOGIN shows the login_wait text; NOTICE and CANCEL show login_loading.
                    String msg = (action == QrLoginAction.LOGIN) ? getString(R.string.login_wait) : getString(R.string.login_loading);
                    progressDialog = ProgressDialog.show(UserCenterActivity.this, null, msg, true);
                }

                @Override
                public void onFinish() {
                    dismissProgressDialog();
                }

                public void showBdussExpired(QrPcLoginResult result) {
                    // Expired-session, incomplete-user and failure results all toast the result
                    // message followed by its code in parentheses.
                    Toast.makeText(UserCenterActivity.this, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
                }

                public void showIncompleteUser(QrPcLoginResult result) {
                    Toast.makeText(UserCenterActivity.this, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
                }

                public void showFailure(QrPcLoginResult result) {
                    Toast.makeText(UserCenterActivity.this, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
                }

                public void showSuccess(QrPcLoginResult result) {
                    switch (action) {
                        case LOGIN:
                            String loginSuccess = getString(R.string.qr_login_success);
                            Toast.makeText(UserCenterActivity.this, loginSuccess, Toast.LENGTH_SHORT).show();
                            break;

                        case CANCEL:
                            Toast.makeText(UserCenterActivity.this, R.string.qr_login_op_cancel, Toast.LENGTH_SHORT).show();
                            break;

                        case NOTICE:
                            // Skips the dialog when the activity is already finishing, so no
                            // dialog is shown on a screen that is going away.
                            if (!isFinishing()) {
                                String qrLoginMessage = getString(R.string.qr_login_message);
                                // The session's "displayname", or an empty string if it has none,
                                // fills the qr_login_message format.
                                String username = SapiAccountManager.getInstance().getSession("displayname", "");
                                AlertDialog dialog = new AlertDialog.Builder(UserCenterActivity.this)
                                        .setTitle(R.string.qr_login_dialog_title)
                                        .setMessage(String.format(qrLoginMessage, username))
                                        .setPositiveButton(R.string.qr_login_dialog_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirm sends the same QR params again with LOGIN,
                                                // whose success shows the login-success toast.
                                                doQrPcLogin(qrParams, QrLoginAction.LOGIN);
                                            }
                                        })
                                        .setNegativeButton(R.string.qr_login_dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Cancel sends CANCEL with the same params, so the
                                                // PC side gets an answer instead of being left
                                                // waiting.
                                                doQrPcLogin(qrParams, QrLoginAction.CANCEL);
                                            }
                                        }).create();
                                // The dialog cannot be cancelled or closed by an outside touch, so
                                // the user must pick confirm or cancel and the request is always
                                // answered.
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }, qrParams.get("sign"), action.getName(), account.bduss);
        }
    }

    private void dismissProgressDialog() {
        // Dismissing is skipped when the dialog was never shown or is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(AccountEvent event) {
        // Redraws the login UI first, then passes the event on to settings sync.
        updateLoginState();
        applyLoginStatus(event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUpdateResult(EmptyModelD event) {
        // Only turns the mark on; it is hidden again only in refreshUi on a later resume.
        if (UpdateManager.getInstance(this).hasNewVersion()) {
            versionNewMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the camera check started by startQrScanWithPermissionCheck can
        // complete.
        UserCenterActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * 根据登录情况处理相关逻辑
     * @param event 登录事件对象
     */
    private void applyLoginStatus(AccountEvent event) {
        // Passes true only for a LOGIN event; every other event type passes false.
        SettingSyncManager.getInstance().release(event.type == AccountEvent.EventType.LOGIN);
    }

}
