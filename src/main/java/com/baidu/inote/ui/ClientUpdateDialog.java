/*
 * Shows details of an available client update and lets the user start the download or dismiss the
 * screen. onCreate reads the update info from UpdateManager and shows a hint when there is no
 * network. Tapping ok checks the network and then asks UpdateDialogPermissionHelper for storage
 * permission, and permission results are also routed through that helper. The package-private
 * methods startUpdate, showRationaleDialog and the two denial toasts are not called inside this
 * class; they are entry points for that permission flow.
 */
package com.baidu.inote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.baidu.inote.ui.base.BaseActivity;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.update.UpdateManager;

import permissions.dispatcher.PermissionRequest;

public class ClientUpdateDialog extends BaseActivity {
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.describe)
    TextView describe;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.ok)
    TextView ok;
    @BindView(R.id.network_hint)
    TextView networkHint;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_update);
        // The unbinder is kept so onDestroy can release the bindings; the null check covers an
        // onCreate that did not reach this line.
        unbinder = ButterKnife.bind(this);
        StatApiManager.sendEvent(this, 120001);
        showUpdateInfo();
    }

    private void showUpdateInfo() {
        ClientUpdateInfo clientUpdateInfo =
                UpdateManager.getInstance(this).getUpdateInfo();
        // With no update info, the three labels keep their layout text, but the network hint is
        // still set.
        if (clientUpdateInfo != null) {
            version.setText(getString(R.string.ota_version, clientUpdateInfo.version));
            time.setText(getString(R.string.ota_time, clientUpdateInfo.updateTime));
            describe.setText(clientUpdateInfo.content);
        }
        if (!NetworkUtils.isNetworkConnected(app)) {
            networkHint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift.
            networkHint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.cancel, R.id.ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                // finish only schedules closing, so the event below is still sent.
                StatApiManager.sendEvent(this, 120003);
                break;
            case R.id.ok:
                // Without a network, no permission is requested and a toast explains why; the
                // event is logged either way.
                if (NetworkUtils.isNetworkConnected(app)) {
                    UpdateDialogPermissionHelper.requestStoragePermission(this);
                } else {
                    Toast.makeText(app, R.string.feedback_commit_network_fail,
                            Toast.LENGTH_SHORT).show();
                }
                StatApiManager.sendEvent(this, 120002);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the download and closes this screen immediately, so the download must not depend on
     * the activity staying open.
     */
    void startUpdate() {
        UpdateManager.getInstance(this).downloadLatest(true);
        finish();
    }

    /**
     * Sure forwards to proceed() and cancel to cancel() on the given callback. The dialog adds no logic of
     * its own.
     */
    void showRationaleDialog(final PermissionRequest permissionCallback) {
        CommonDialog dialog = CommonDialog.create(this);
        dialog.setContentWithRes(this, getString(R.string.rationale_storage_client_update_msg),
                R.string.dialog_btn_sure_text, R.string.dialog_btn_cancel_text);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCallback.proceed();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionCallback.cancel();
            }
        });
        dialog.show();
    }

    void showStorageDeniedToast() {
        Toast.makeText(app,
                R.string.denied_storage_permission_client_update,
                Toast.LENGTH_SHORT).show();
    }

    void showStorageDeniedForeverToast() {
        Toast.makeText(app,
                R.string.denied_storage_permission_forever_client_update,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the helper, which reads requestCode and grantResults to decide the
        // next step.
        UpdateDialogPermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }
}
