/*
 * Coordinates text recognition for note images: it checks whether an image can be sent, queues the
 * note images waiting on each path and starts recognition per path. submitImage records the
 * waiting image and then, depending on the stored state, starts recognition, waits, or posts a
 * finished result at once. startRecognition reads and encodes the file on an io thread and sends
 * it through NoteRequester with an OcrHttpCallback, which writes the outcome into the store. The
 * store then calls onSave, which posts the result to every waiting image of that path and empties
 * the queue.
 */
package com.baidu.inote.ocr;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.LoginActivity;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.request.NoteRequester;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.OcrImageInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.service.bean.OcrInfo.OcrState;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.note.ndklib.NativeCodec;

import rx.Subscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OcrManager implements OcrInfoStore.OcrSaveCallback {
    /**
     * Package-visible so OcrHttpCallback can remove its own entry; keyed by image path, holding at
     * most one callback per path because a new one is added only when absent.
     */
    Map<String, OcrHttpCallback> requests = new HashMap<String, OcrHttpCallback>();
    OcrInfoStore store;
    private NoteApplication application;
    private NoteRequester noteService;
    /**
     * Note images waiting for the result of each path; emptied whenever a result is posted.
     */
    private Map<String, Set<OcrImageInfo>> pendingImages = new HashMap<String, Set<OcrImageInfo>>();
    /**
     * Upload callbacks by path; OcrUploadCallback removes its own entry when the upload ends.
     */
    Map<String, OcrUploadCallback> uploads = new HashMap<String, OcrUploadCallback>();

    public OcrManager(NoteApplication context) {
        this.application = context;
        this.noteService = application.getNoteRequester();

        store = new OcrInfoStore(this);
    }

    /**
     * Shows a toast and returns false when there is no network, the user is not logged in (the
     * login screen is also opened), the local file is missing, or its pixel count exceeds five
     * times the configured width times height. E.g. with 1080x1920 the limit is 10,368,000, so a
     * 4000x3000 image is rejected. Paths that are not local media pass without a file check.
     */
    public boolean canRecognize(Context context, String path) {
        boolean isValid = false;
        if (!NetworkUtils.isNetworkConnected((Application) context.getApplicationContext())) {
            Toast.makeText(context, R.string.ocr_no_network_text, Toast.LENGTH_SHORT).show();
        } else if (!AccountManager.getInstance(context).isLoggedIn()) {
            LoginActivity.start(context);
            Toast.makeText(context, R.string.ocr_no_login_text, Toast.LENGTH_SHORT).show();
        } else {
            if (NoteHtmlUtil.isLocalMediaUrl(path)) {
                File imgFile = new File(path);
                if (!imgFile.exists()) {
                    Toast.makeText(context, R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decoding only the bounds reads the image size without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    int height = opts.outHeight;
                    int width = opts.outWidth;
                    boolean hasTooLargeBitmap = height * width
                            > 5 * application.getConfig().getHeight() * application.getConfig().getWidth();
                    if (hasTooLargeBitmap) {
                        Toast.makeText(context, R.string.ocr_image_too_large_text, Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                }
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Returns true when a result is still to come for this image, and false for FINISH, where any
     * stored result is posted immediately.
     */
    public boolean submitImage(String path, NoteListItemInfo note, int index) {
        boolean contentChanged = false;
        OcrState state = store.getState(path);
        Set<OcrImageInfo> ocrItems = getPendingImages(path);
        OcrImageInfo info = new OcrImageInfo(path, note.id, index);
        ocrItems.add(info);
        switch (state) {
            case NEW:
            case FAILURE:
                startRecognition(path, note);
                contentChanged = true;
                break;
            case RECOGNIZING:
                contentChanged = true;
                break;
            case FINISH:
                OcrInfo ocrInfo = store.getInfo(path);
                if (ocrInfo != null) {
                    // The set is copied before posting because the queue is cleared right after.
                    Set<OcrImageInfo> images = new HashSet<OcrImageInfo>(ocrItems);
                    EventPoster.postOcrResult(images, ocrInfo);
                    ocrItems.clear();
                }
                break;
        }
        return contentChanged;
    }

    private void startRecognition(final String path, final NoteListItemInfo note) {
        // RECOGNIZING is set directly on the info, not through updateInfo, so no listener
        // notification is sent for it.
        OcrInfo info = store.resetInfo(path);
        info.state = OcrState.RECOGNIZING;

        rx.Observable.just(path)
                .map(new rx.functions.Func1<String, String>() {
                    @Override
                    public String call(String path) {
                        InputStream stream = null;
                        byte[] buffer = null;
                        try {
                            // The whole file is read into a buffer sized by available(); any
                            // exception is rethrown unchecked so the subscriber's onError marks
                            // the path FAILURE.
                            stream = new FileInputStream(path);
                            buffer = new byte[stream.available()];
                            stream.read(buffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        } finally {
                            try {
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        return new String(NativeCodec.encode(buffer));
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // FAILURE goes through updateInfo, so waiting images receive the failed
                        // info when the state changes.
                        store.setState(path, OcrState.FAILURE);
                    }

                    @Override
                    public void onNext(String content) {
                        // Reuses the callback already registered for this path, so repeated
                        // attempts share one entry.
                        OcrHttpCallback callback = requests.get(path);
                        if (callback == null) {
                            callback = new OcrHttpCallback(path, application);
                            requests.put(path, callback);
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);
                        int height = opts.outHeight;
                        int width = opts.outWidth;
                        // The image's pixel width and height are sent together with the encoded
                        // content.
                        noteService.recognizeText(callback, content, width, height);
                    }
                });
    }

    private Set<OcrImageInfo> getPendingImages(String path) {
        Set<OcrImageInfo> ocrItems = pendingImages.get(path);
        if (ocrItems == null) {
            ocrItems = new HashSet<OcrImageInfo>();
            pendingImages.put(path, ocrItems);
        }
        return ocrItems;
    }

    /**
     * Drops the images waiting on this path so a later result is not posted to them, and detaches
     * the upload listener. The upload callback still removes itself from uploads when it ends.
     */
    public void cancelUpload(String path) {
        pendingImages.remove(path);
        OcrUploadCallback callback = uploads.get(path);
        if (callback != null) {
            callback.setListener(null);
        }
    }

    @Override
    public void onSave(String path, OcrInfo info) {
        Set<OcrImageInfo> imageInfos = pendingImages.get(path);
        if (imageInfos != null && imageInfos.size() > 0) {
            Set<OcrImageInfo> images = new HashSet<OcrImageInfo>(imageInfos);
            EventPoster.postOcrResult(images, info);
            imageInfos.clear();
        }
    }
}
