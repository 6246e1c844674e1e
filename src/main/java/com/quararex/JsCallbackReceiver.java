/*
 * Receives string commands from page JavaScript and forwards each one to the hosting activity,
 * which must implement JsCallbackHandler. executeCallback takes an action name and one parameter
 * string. It splits the parameter on "##" or "," into positional fields, converts them to
 * booleans, numbers or text, and calls the matching handler method. The note-update action is
 * dispatched on the calling thread, while every other action is posted to the UI thread. The
 * activity is held weakly and is checked for null or destruction before posting and again when the
 * posted task runs.
 */
package com.quararex;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

/**
 * js回调
 */

public class JsCallbackReceiver {
    /**
     * Weak so that holding this receiver does not keep a closed activity from being collected;
     * get() may return null at any time.
     */
    private WeakReference<Activity> activityRef;

    public JsCallbackReceiver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * WebView calls JavaScript-interface methods on a background bridge thread rather than the UI
     * thread, which is why most actions are re-posted through runOnUiThread below.
     */
    @JavascriptInterface
    public void executeCallback(final String action, final String param) {
        try {
            final Activity activity = activityRef.get();
            // A null reference also fails instanceof, so a collected activity falls to the else
            // branch and the call is dropped with only a log entry.
            if(activity instanceof JsCallbackHandler){
                switch (action){
                    case "callback-response-update-note":
                        // The limit of 3 keeps any further "##" inside the note id:
                        // "true##false##a##b" gives flags true and false and the id "a##b". This
                        // action is handled here on the calling thread, before the availability
                        // check.
                        String[] paramStr = param.split("##", 3);
                        // Both conversions yield true only for "true", ignoring case, and false
                        // for anything else, including null.
                        boolean isMatterWorkOrPlan = Boolean.valueOf(paramStr[0]);
                        boolean isEditWorkOrPlan = Boolean.parseBoolean(paramStr[1]);
                        String noteId = paramStr[2];
                        ((JsCallbackHandler) activity).onUpdateNoteResponse(isMatterWorkOrPlan, isEditWorkOrPlan, noteId);
                        break;
                }
                // Skips posting work for a missing or destroyed activity; the note-update call
                // above has already run by this point.
                if(isActivityUnavailable()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity can be destroyed between posting this
                        // task and its running.
                        if(isActivityUnavailable()){
                            return;
                        }
                        // The note-update action has no case here, so for that action the posted
                        // task does nothing.
                        switch (action){
                            case "callback-html-loaded":
                                ((JsCallbackHandler) activity).onHtmlLoaded();
                                break;
                            case "callback-editor-focus-change":
                                // This is an exact, case-sensitive match, so any other text,
                                // including null, means focus was lost.
                                boolean onFocus = "true".equals(param);
                                ((JsCallbackHandler) activity).onEditorFocusChange(onFocus);
                                break;
                            case "callback-editor-a-click":
                                ((JsCallbackHandler) activity).onLinkClick(param);
                                break;
                            case "callback-editor-img-click":
                                try {
                                    // Needs at least two "##" fields; with fewer, the index fails,
                                    // the exception is printed and the handler is not called.
                                    String[] img = param.split("##");
                                    ((JsCallbackHandler) activity).onImageClick(img[0], img[1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-editor-img-long-press": {
                                try {
                                    // Six fields in order:
                                    // url##top##left##scrollY##scrollX##count. For
                                    // "a.png##10##20##undefined##5##3" the handler gets top 10.0,
                                    // left 20.0, scrollY 0.0, scrollX 5.0 and images 3. Any
                                    // missing field or parse failure skips the handler.
                                    String[] imgLongPress = param.split("##");
                                    String url = imgLongPress[0];
                                    double top = Double.valueOf(imgLongPress[1]).doubleValue();
                                    double left = Double.valueOf(imgLongPress[2]).doubleValue();
                                    // The page may send "undefined", in any case, for an absent
                                    // scroll offset; it is replaced with "0" so that the double
                                    // parse succeeds.
                                    String scrollY = imgLongPress[3].toLowerCase().equals("undefined") ? "0" : imgLongPress[3];
                                    String scrollX = imgLongPress[4].toLowerCase().equals("undefined") ? "0" : imgLongPress[4];
                                    double itemscrollY = Double.valueOf(scrollY).doubleValue();
                                    double itemscrollX = Double.valueOf(scrollX).doubleValue();
                                    String totalIndex = imgLongPress[5];
                                    int images = 0;
                                    // An empty or "undefined" count leaves images at 0 instead of
                                    // failing the integer parse.
                                    if(!TextUtils.isEmpty(totalIndex) && !"undefined".equals(totalIndex.toLowerCase())){
                                        images = Integer.valueOf(totalIndex).intValue();
                                    }
                                    ((JsCallbackHandler) activity).onImageLongPress(url, top, left, itemscrollY, itemscrollX, images);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case "callback-editor-linkcard-click":
                                try {
                                    // Format is noteId##cardId; a non-numeric note id throws
                                    // NumberFormatException and the click is ignored.
                                    String[] linkCardParams = param.split("##");
                                    long noteId = Long.valueOf(linkCardParams[0]).longValue();
                                    String cardId = linkCardParams[1];
                                    ((JsCallbackHandler) activity).onLinkCardClick(noteId, cardId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-editor-linkcard-long-press":
                                try {
                                    // The long-press order differs from the click:
                                    // top##left##noteId##cardId. For example, "12.5##40##7##c1"
                                    // gives note 7 and card c1 at top 12.5, left 40.0.
                                    String[] linkCardParams = param.split("##");
                                    long noteId = Long.valueOf(linkCardParams[2]).longValue();
                                    String cardId = linkCardParams[3];
                                    double top = Double.valueOf(linkCardParams[0]).doubleValue();
                                    double left = Double.valueOf(linkCardParams[1]).doubleValue();
                                    ((JsCallbackHandler) activity).onLinkCardLongPress(noteId, cardId, top, left);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-editor-audio-long-press":
                                ((JsCallbackHandler) activity).onAudioLongPress(param);
                                break;
                            case "callback-editor-audio-play":
                                ((JsCallbackHandler) activity).onAudioPlay();
                                break;
                            case "callback-editor-audio-pause":
                                ((JsCallbackHandler) activity).onAudioPause();
                                break;
                            case "callback-editor-audio-fast-remove":
                                ((JsCallbackHandler) activity).onAudioFastRemove();
                                break;
                            case "callback-editor-paste-img-load":
                                try {
                                    // An empty or null payload is skipped. Otherwise the
                                    // "##"-separated fields are passed on as an unconverted array,
                                    // and split drops any trailing empty fields.
                                    if(!TextUtils.isEmpty(param)){
                                        String[] status = param.split("##");
                                        ((JsCallbackHandler) activity).onPasteImageLoad(status);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-back-command":
                                try {
                                    // Anything other than "true", in any case, is read as false,
                                    // so this parse itself does not throw.
                                    boolean isTitleFocus = Boolean.parseBoolean(param);
                                    ((JsCallbackHandler) activity).onBackCommand(isTitleFocus);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-login-command":
                                try {
                                    // Uses commas, not "##": "true,page.html" means offline with
                                    // the URL page.html.
                                    String[] loginParam = param.split(",");
                                    boolean isOffline = Boolean.parseBoolean(loginParam[0]);
                                    String url = loginParam[1];
                                    ((JsCallbackHandler) activity).onLoginCommand(isOffline, url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "callback-share-content":
                                ((JsCallbackHandler) activity).onShareContent(param);
                                break;
                            case "callback-goto-page":
                                try {
                                    // Format is pageName,requireLogin,replaceCurrentPage; if
                                    // either flag is missing, ArrayIndexOutOfBoundsException is
                                    // thrown and the navigation is skipped.
                                    String[] gotoPageParams = param.split(",");
                                    String pageName = gotoPageParams[0];
                                    boolean requireLogin = Boolean.parseBoolean(gotoPageParams[1]);
                                    boolean replaceCurrentPage = Boolean.parseBoolean(gotoPageParams[2]);
                                    ((JsCallbackHandler) activity).onGotoPage(pageName, requireLogin, replaceCurrentPage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                });
            }else {
                Log.e("JsCallbackReceiver", "fragment is not JSCallbackHandler");
            }
        } catch (Exception e) {
            // Catches failures outside the per-action try blocks, such as a null action reaching
            // the switch or a null param in the note-update split, so they are logged rather than
            // thrown out of the bridge method.
            Log.e("JsCallbackReceiver", "", e);
        }
    }

    /**
     * Returns true when the activity has been collected or, on API 17 and above, destroyed;
     * isDestroyed exists only from that level, so older versions check for null alone.
     */
    private boolean isActivityUnavailable() {
        Activity activity = activityRef.get();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity == null){
                Log.e("JsCallbackReceiver", "fragment is null or finish");
                return true;
            }
        } else {
            if (activity == null || activity.isDestroyed()) {
                Log.e("JsCallbackReceiver", "activity is null or finish");
                return true;
            }
        }
        return false;
    }
}
