// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// account calls answered from the current session, without a server. Each call reports
// onStart, its outcome and onFinish on the calling thread.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.QrPcLoginCallback;
import com.baidu.sapi2.callback.Web2NativeLoginCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.QrPcLoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.Web2NativeLoginResult;
import com.baidu.sapi2.utils.enums.QrLoginAction;

public class SapiAccountService {

    /** Code of an answer for a bduss that is not the current session's. */
    private static final int CODE_BDUSS_EXPIRED = 400021;
    private static final int CODE_BAD_REQUEST = -1;

    private final SapiAccountManager manager;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    /**
     * The user info of the session whose bduss is given; onBdussExpired when no session has it.
     */
    public void getUserInfo(GetUserInfoCallback callback, String bduss) {
        callback.onStart();
        try {
            SapiAccount session = sessionFor(bduss);
            if (session == null) {
                callback.onBdussExpired(new GetUserInfoResult(CODE_BDUSS_EXPIRED, "bduss expired"));
            } else {
                GetUserInfoResult result = new GetUserInfoResult(SapiResult.RESULT_CODE_SUCCESS, "success");
                result.uid = session.uid;
                result.username = session.username;
                result.displayname = session.displayname;
                callback.onSuccess(result);
            }
        } finally {
            callback.onFinish();
        }
    }

    /**
     * Takes a web login over as the native session. The stand-in's login is already native, so
     * this succeeds when there is a session and reports onBdussEmpty otherwise.
     */
    public void web2NativeLogin(Web2NativeLoginCallback callback) {
        callback.onStart();
        try {
            if (manager.getSession() == null) {
                callback.onBdussEmpty(new Web2NativeLoginResult(CODE_BAD_REQUEST, "no login"));
            } else {
                callback.onSuccess(new Web2NativeLoginResult(SapiResult.RESULT_CODE_SUCCESS, "success"));
            }
        } finally {
            callback.onFinish();
        }
    }

    /**
     * One step (notice, login or cancel) of a QR login for the PC client, with the sign read from
     * the scanned code. Succeeds for the current session's bduss and a non-empty sign.
     */
    public void qrPcLogin(QrPcLoginCallback callback, String sign, String action, String bduss) {
        callback.onStart();
        try {
            if (sessionFor(bduss) == null) {
                callback.onBdussExpired(new QrPcLoginResult(CODE_BDUSS_EXPIRED, "bduss expired"));
            } else if (sign == null || sign.length() == 0) {
                callback.onFailure(new QrPcLoginResult(CODE_BAD_REQUEST, "invalid qr code"));
            } else if (!isQrAction(action)) {
                callback.onFailure(new QrPcLoginResult(CODE_BAD_REQUEST, "unknown action " + action));
            } else {
                callback.onSuccess(new QrPcLoginResult(SapiResult.RESULT_CODE_SUCCESS, "success"));
            }
        } finally {
            callback.onFinish();
        }
    }

    private SapiAccount sessionFor(String bduss) {
        SapiAccount session = manager.getSession();
        return session != null && session.bduss.equals(bduss) ? session : null;
    }

    private static boolean isQrAction(String action) {
        for (QrLoginAction value : QrLoginAction.values()) {
            if (value.getName().equals(action)) {
                return true;
            }
        }
        return false;
    }
}
