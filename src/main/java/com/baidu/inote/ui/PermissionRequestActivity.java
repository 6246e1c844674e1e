/*
 * Base for screens that need storage permission. The request and the permission result are both
 * handed to StoragePermissionHelper. The package-private methods show the rationale dialog or a
 * denial toast, or retry through an overridable hook. Subclasses override onPermissionRetry to
 * repeat their work.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.ui.base.BaseActivity;
import com.baidu.inote.ui.widget.CommonDialog;

public abstract class PermissionRequestActivity extends BaseActivity {

    protected void requestStoragePermission(){
        StoragePermissionHelper.requestStoragePermission(this);
    }

    /**
     * Package-private entry point that forwards to the protected hook subclasses can override.
     */
    void retryPermissionRequest(){
        onPermissionRetry();
    }

    /**
     * Empty by default, so a retry does nothing unless a subclass overrides it.
     */
    protected void onPermissionRetry(){

    }

    /**
     * Sure runs callback.proceed(), cancel runs callback.cancel(). The dialog does nothing else with either
     * choice.
     */
    void showRationaleDialog(final permissions.dispatcher.PermissionRequest callback){
        CommonDialog dialog = CommonDialog.create(this);
        dialog.setContentWithRes(this, this.getString(R.string.rationale_storage_msg), R.string.dialog_btn_sure_text, R.string.dialog_btn_cancel_text);
        dialog.setSureListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                callback.proceed();
            }
        });
        dialog.setCancelListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                callback.cancel();
            }
        });
        dialog.show();
    }

    void showStorageDeniedToast(){
        // The toast uses the app field inherited from BaseActivity rather than this activity as
        // its context.
        Toast.makeText(app, R.string.denied_storage_permission, Toast.LENGTH_SHORT).show();
    }

    void showStorageDeniedForeverToast(){
        Toast.makeText(app, R.string.denied_storage_permission_forever, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // After the framework's own handling, the request code and grant results are passed on,
        // and the helper decides which follow-up applies.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }
}
