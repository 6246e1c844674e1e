/*
 * Handles the end of one file upload: records a status in the upload repository, removes itself
 * from the OCR service's uploads map and forwards the outcome to an optional listener.
 * OcrManager.cancelUpload clears the listener, so a cancelled upload no longer reports back.
 */
package com.baidu.inote.ocr;

import android.text.TextUtils;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.service.NetDiskCallback;
import com.baidu.inote.service.bean.UploadInfo;

public class OcrUploadCallback implements NetDiskCallback<UploadInfo> {

    private String path;
    private UploadResultListener listener;

    private NoteApplication application;

    public OcrUploadCallback(String path, NoteApplication application) {
        this.path = path;
        this.application = application;
    }

    public void setListener(UploadResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(UploadInfo result) {
        // Status 2 is recorded on success; the statistics event is sent only when the uploaded
        // local path is non-empty and contains "img".
        application.getUploadResRepository().updateUploadStatus(path, 2, null);
        if (result != null
                && !TextUtils.isEmpty(result.localPath)
                && result.localPath.contains("img")) {
            StatApiManager.sendEvent(application, 160001);
        }
        application.getOcrService().uploads.remove(path);
        if (listener != null) {
            listener.onUploadSuccess();
        }
    }

    @Override
    public void onFailure(UploadInfo result, Throwable error) {
        // Status 3 is recorded on failure, and the map entry is removed before the listener is
        // called, so the listener already sees the map without it.
        application.getUploadResRepository().updateUploadStatus(path, 3, null);
        application.getOcrService().uploads.remove(path);
        if (listener != null) {
            listener.onUploadFailure();
        }
    }

    public interface UploadResultListener {
        void onUploadSuccess();
        void onUploadFailure();
    }
}
