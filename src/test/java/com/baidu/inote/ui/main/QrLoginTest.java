/*
 * A Robolectric test logs in an account, grants CAMERA and runs three scans through the drawer's
 * scan entry. Each scan is answered by returning a result_text to MainActivity as the scanner's
 * result. A PC login code brings up a confirm dialog naming the account, and its positive and
 * negative buttons each end in their own toast. Plain text gives the scan-failure toast and no
 * dialog.
 */
package com.baidu.inote.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;
import com.baidu.inote.ui.MainActivity;
import com.zxing.activity.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's scan entry opens the QR scanner with the camera permission; a scanned QR
 * login code of the PC client is confirmed (LOGIN) or cancelled (CANCEL); other text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    /**
     * Only this text is fed back as the scan result; it has the shape of a PC login code.
     */
    private static final String PC_LOGIN_CODE = "https://passport.example/qrlogin?sign=7f3a9c&lp=pc";

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void scannedPcLoginCodeIsConfirmedOrCancelledAndOtherTextRefused() throws Exception {
        // The confirm dialog's message must contain this account name.
        AppTestSupport.login("j-account-qr");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_text) != null);

        scan(main, PC_LOGIN_CODE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString()
                .contains("j-account-qr"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm's outcome reach the UI before the toast is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.qr_login_success), ShadowToast.getTextOfLatestToast());

        scan(main, PC_LOGIN_CODE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.qr_login_op_cancel), ShadowToast.getTextOfLatestToast());

        // Clearing the recorded dialogs first lets the null check below prove that plain text
        // opened no new dialog.
        ShadowDialog.reset();
        scan(main, "just some text");
        assertEquals(main.getString(R.string.sapi_qr_scan_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Taps the drawer's scan entry; the scanner returns the text of the code it read. */
    private static void scan(MainActivity main, String text) {
        // Resetting the toasts makes each check see only this scan's toast.
        ShadowToast.reset();
        main.findViewById(R.id.scan_login_layout).performClick();
        ShadowActivity.IntentForResult scanner;
        // The click may start other activities first, so started intents are skipped until the
        // CaptureActivity one; if it never comes, the null result makes the test fail with an
        // exception.
        do {
            scanner = shadowOf(main).getNextStartedActivityForResult();
        } while (!scanner.intent.getComponent().getClassName().equals(CaptureActivity.class.getName()));
        // The scanner must be started for a result with request code 1001.
        assertEquals(1001, scanner.requestCode);
        // Hands the text back as if the scanner had finished with RESULT_OK.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result_text", text));
        ShadowLooper.idleMainLooper();
    }
}
