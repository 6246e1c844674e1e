/*
 * Runs QR-code login through the account SDK. onActivityResult reads a scan result: a login code
 * whose "lp" parameter is "pc" starts a NOTICE request, and an appeal code opens its URL in a web
 * page. loginWithQr sends the sign parameter, the action name and the session's bduss to qrPcLogin
 * and shows a progress dialog between onStart and onFinish. A successful NOTICE asks the user to
 * confirm, which calls loginWithQr again with LOGIN or CANCEL. The context is cast to Activity in
 * several places, so it must be one.
 */
package com.baidu.inote.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.account.LoadExternalWebViewActivity;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QrPcLoginCallback;
import com.baidu.sapi2.result.QrPcLoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.QrLoginAction;

import permissions.dispatcher.PermissionRequest;

import java.util.Map;

public class QrLoginHelper {

    /**
     * Created in each request's onStart and dismissed in onFinish; a later request replaces the
     * reference.
     */
    private ProgressDialog progressDialog;
    private Context context;

    public QrLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * With no signed-in session, only a toast is shown and no request is sent; params must contain
     * "sign", which is passed to the SDK.
     */
    public void loginWithQr(final Map<String, String> params, final QrLoginAction action) {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        if (session == null) {
            Toast.makeText(context, "没有登录", Toast.LENGTH_LONG).show();
            return;
        }
        // Every callback casts its SapiResult to QrPcLoginResult before handing it to the matching
        // handler.
        SapiAccountManager.getInstance().getAccountService().qrPcLogin(new QrPcLoginCallback() {
            @Override
            public void onSuccess(SapiResult result) {
                handleSuccess((QrPcLoginResult) result);
            }

            @Override
            public void onFailure(SapiResult result) {
                handleFailure((QrPcLoginResult) result);
            }

            @Override
            public void onBdussExpired(SapiResult result) {
                handleBdussExpired((QrPcLoginResult) result);
            }

            @Override
            public void onIncompleteUser(SapiResult result) {
                handleIncompleteUser((QrPcLoginResult) result);
            }

            // The LOGIN action shows the login_wait text and every other action shows
            // login_loading; the dialog is indeterminate.
            @Override
            public void onStart() {
                //加载状态控制
                progressDialog = ProgressDialog.show(context, null,
                        action == QrLoginAction.LOGIN ? context.getString(R.string.login_wait) :
                                context.getString(R.string.login_loading), true);
            }

            @Override
            public void onFinish() {
                //加载状态控制
                dismissProgress();
            }

            // Failure, expired-session and incomplete-user results all show the same "%s(%d)"
            // toast; for example, message "fail" with code 7 shows "fail(7)".
            public void handleFailure(QrPcLoginResult result) {
                Toast.makeText(context,
                        String.format("%s(%d)",
                                result.getResultMsg(),
                                result.getResultCode()),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleBdussExpired(QrPcLoginResult result) {
                Toast.makeText(context,
                        String.format("%s(%d)",
                                result.getResultMsg(),
                                result.getResultCode()),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleIncompleteUser(QrPcLoginResult result) {
                Toast.makeText(context,
                        String.format("%s(%d)",
                                result.getResultMsg(),
                                result.getResultCode()),
                        Toast.LENGTH_SHORT).show();
            }

            /**
             * 处理"账号登录"、"取消登录"和"登录请求提醒"
             * @param result
             */
            public void handleSuccess(QrPcLoginResult result) {
                // LOGIN and CANCEL successes only show a toast; NOTICE asks the user whether to
                // confirm the login.
                switch (action) {
                    case LOGIN:
                        String loginSuccessMessage = context.getString(R.string.qr_login_success);
                        Toast.makeText(
                                context,
                                loginSuccessMessage,
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    case CANCEL:
                        Toast.makeText(
                                context,
                                R.string.qr_login_op_cancel,
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    case NOTICE:
                        // Skips the dialog when the activity is finishing, so no dialog is shown
                        // on a screen that is closing.
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        String remindMessage = context.getString(R.string.qr_login_message);
                        // The display name defaults to an empty string and fills the placeholder
                        // in the reminder message.
                        String displayname = SapiAccountManager.getInstance()
                                .getSession("displayname", "");
                        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.qr_login_dialog_title)
                                .setMessage(String.format(remindMessage, displayname))
                                .setPositiveButton(R.string.qr_login_dialog_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming sends a second request for the same sign with
                                        // the LOGIN action.
                                        loginWithQr(params, QrLoginAction.LOGIN);
                                    }
                                }).setNegativeButton(R.string.qr_login_dialog_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancelling closes the dialog and then tells the server
                                        // with a CANCEL request.
                                        loginWithQr(params, QrLoginAction.CANCEL);
                                    }
                                }).create();
                        // Back and outside touches cannot close the dialog, so it ends only
                        // through one of the two buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        return;
                    default:
                        return;
                }
            }
        }, params.get("sign"), action.getName(), session.bduss);
    }

    /**
     * Dismisses only when a dialog exists, is showing and the activity is not finishing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() &&
                    !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Request 1001 handles a QR login scan and request 1003 handles an appeal scan; other codes
     * and non-OK results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        String qrLoginSchema;
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Both branches read "result_text" from data, so an OK result is expected to carry
                // an intent.
                qrLoginSchema = data.getStringExtra("result_text");
                if (!SapiUtils.isQrLoginSchema(qrLoginSchema)) {
                    Toast.makeText(context, R.string.sapi_qr_scan_fail,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = SapiUtils
                            .parseQrLoginSchema(qrLoginSchema);
                    // Only codes whose "lp" parameter is "pc" start a request; other valid login
                    // codes are ignored without a message.
                    if ("pc".equals(params.get("lp"))) {
                        loginWithQr(params, QrLoginAction.NOTICE);
                    }
                }
            }
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                //拉新申诉
                qrLoginSchema = data.getStringExtra("result_text");
                String[] result = SapiUtils.isQrArtificialAppeal(qrLoginSchema);
                // Index 0 is used as the page title and index 1 as the URL; a null array or an
                // empty URL shows the scan-failure toast instead.
                if (result != null && !TextUtils.isEmpty(result[1])) {
                    intent = new Intent(context, LoadExternalWebViewActivity.class);
                    intent.putExtra("extra_external_title", result[0]);
                    intent.putExtra("extra_external_url", result[1]);
                    (context).startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.sapi_qr_scan_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Cancel calls callback.cancel() and confirm calls callback.proceed().
     */
    public void showCameraPermissionDialog(final PermissionRequest callback) {
        // The ok string labels the confirm button and the cancel string labels the cancel button.
        final CommonDialog dialog = CommonDialog.create(context);
        dialog.setContentText(context, context.getString(R.string.sapi_permission_camera_get_camera_permission_msg),
                context.getString(R.string.sapi_permission_ok),
                context.getString(R.string.sapi_permission_cancel));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel();
            }
        });
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.proceed();
            }
        });
        dialog.show();
    }

    /**
     * Shown when the camera permission is refused once; the next method covers a refusal that will
     * not be asked again.
     */
    public void onCameraPermissionDenied() {
        Toast.makeText(context, R.string.sapi_permission_camera_get_camera_permission_denied,
                Toast.LENGTH_SHORT).show();
    }

    public void onCameraPermissionDeniedForever() {
        Toast.makeText(context, R.string.sapi_permission_camera_get_camera_permission_denied_forever,
                Toast.LENGTH_SHORT).show();
    }
}
