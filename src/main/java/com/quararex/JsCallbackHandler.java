/*
 * Interface the editor host implements, with one method for each event the editor page can raise:
 * loading, focus, taps and long presses on links, images, cards and audio, pasting, back and login
 * requests, sharing and page navigation. The long-press methods receive position and scroll values
 * along with the item they refer to.
 */
package com.quararex;

/**
 * Receives the editor page callbacks that JsCallbackReceiver dispatches. onUpdateNoteResponse runs on
 * the JavaScript thread, all others on the UI thread.
 */
public interface JsCallbackHandler {
    void onUpdateNoteResponse(boolean isMatterWorkOrPlan, boolean isEditWorkOrPlan, String noteId);

    void onHtmlLoaded();

    void onEditorFocusChange(boolean onFocus);

    void onLinkClick(String url);

    void onImageClick(String url, String index);

    void onImageLongPress(String url, double top, double left, double scrollY, double scrollX, int images);

    void onLinkCardClick(long noteId, String cardId);

    void onLinkCardLongPress(long noteId, String cardId, double top, double left);

    void onAudioLongPress(String param);

    void onAudioPlay();

    void onAudioPause();

    void onAudioFastRemove();

    void onPasteImageLoad(String[] status);

    void onBackCommand(boolean isTitleFocus);

    void onLoginCommand(boolean isOffline, String url);

    void onShareContent(String content);

    void onGotoPage(String pageName, boolean requireLogin, boolean replaceCurrentPage);
}
