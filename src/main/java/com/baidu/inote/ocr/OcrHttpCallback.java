/*
 * Receives the server's text-recognition reply for one image path and records the outcome in the
 * OCR service's store, which passes it on to the waiting images through its listener.
 */
package com.baidu.inote.ocr;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.service.HttpCallback;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.OcrInfo.OcrState;

public class OcrHttpCallback extends HttpCallback<HttpResult<OcrInfo>> {
    private String path;
    private NoteApplication application;

    public OcrHttpCallback(String path, NoteApplication application) {
        this.path = path;
        this.application = application;
    }

    @Override
    public void onError(int code, HttpResult<OcrInfo> result, Throwable error) {
        // Only the state becomes FAILURE; the callback stays in the requests map, so a retry for
        // the same path reuses it.
        super.onError(code, result, error);
        application.getOcrService().store.setState(path, OcrState.FAILURE);
    }

    @Override
    public void onSuccess(HttpResult<OcrInfo> result) {
        OcrInfo ocrInfo = result.getData();
        // FINISH always triggers the store listener, even if the path was already finished.
        application.getOcrService().store.updateInfo(path, OcrState.FINISH, ocrInfo.content);
        application.getOcrService().requests.remove(path);
    }
}
