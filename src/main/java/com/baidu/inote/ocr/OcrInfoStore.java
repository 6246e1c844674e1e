/*
 * Keeps recognition state and text per image path in memory and reports changes to one
 * OcrSaveCallback. updateInfo creates entries on demand and notifies the callback when the state
 * changes or is FINISH. resetInfo and getState never notify.
 */
package com.baidu.inote.ocr;

import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.OcrInfo.OcrState;

import java.util.HashMap;
import java.util.Map;

public class OcrInfoStore {
    private Map<String, OcrInfo> infos = new HashMap<String, OcrInfo>();
    private OcrSaveCallback listener;

    public OcrInfoStore(OcrSaveCallback listener) {
        this.listener = listener;
    }

    public OcrInfo getInfo(String path) {
        return infos.get(path);
    }

    public OcrInfo resetInfo(String path) {
        OcrInfo info = getInfo(path);
        if (info == null) {
            info = new OcrInfo();
            info.path = path;
            infos.put(path, info);
        }

        info.state = OcrState.NEW;
        return info;
    }

    public OcrState getState(String path) {
        // Unknown paths read as NEW, so a first submission starts recognition.
        OcrState state = OcrState.NEW;
        OcrInfo info = getInfo(path);
        if (info != null) {
            state = info.state;
        }
        return state;
    }

    public void setState(String path, OcrState state) {
        // Passing null content clears any recognised text kept for the path.
        updateInfo(path, state, null);
    }

    public void updateInfo(String path, OcrState state, String content) {
        OcrInfo info = getInfo(path);
        if (info == null) {
            info = new OcrInfo();
            info.path = path;
            infos.put(path, info);
        }

        // E.g. RECOGNIZING to RECOGNIZING is silent, while FINISH to FINISH notifies again, so a
        // repeated result is delivered.
        boolean refresh = state == OcrState.FINISH || info.state != state;
        info.state = state;
        info.content = content;

        if (refresh) {
            notifyChanged(info.path, info);
        }
    }

    public void notifyChanged(String path, OcrInfo info) {
        if (listener != null) {
            listener.onSave(path, info);
        }
    }

    public interface OcrSaveCallback {
        void onSave(String path, OcrInfo info);
    }
}
