/*
 * Watches the clipboard and shared text for web links and turns them into link notes.
 * checkClipboard reads the current clip. When the clip holds exactly one URL that differs from the
 * last one remembered in app preferences, it offers that URL through the collect popup.
 * handleShareIntent takes the first URL from an ACTION_SEND text and saves it at once through
 * createNoteFromText, which stores the note locally, posts a save event and syncs when the account
 * is ready. One LinkCollectPopup instance serves both the prompt and the success message, and
 * hidePopup dismisses it.
 */
package com.baidu.inote.event;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.model.NoteSaveRequest;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.LinkCollectPopup;

import java.util.ArrayList;
import java.util.List;

public class ClipboardHelper {
    private NoteApplication application;
    private ClipboardManager clipboardManager;
    /**
     * Created once in the constructor and reused for every prompt, success message and dismissal.
     */
    private LinkCollectPopup noteListPopup;

    public ClipboardHelper(NoteApplication app) {
        application = app;
        clipboardManager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        noteListPopup = new LinkCollectPopup(app);
    }

    public void checkClipboard() {
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without an account, skip when online with the prompt enabled or when storage permission is denied
        if (StringUtils.isEmpty(AccountManager.getInstance(application).getBduss())
                && (NetworkUtils.isNetworkConnected((Application) application)
                && application.getAppPreferences().shouldShowLoginGuide()
                || permission == PackageManager.PERMISSION_DENIED)) {
            return;
        }

        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            // Any exception while reading the clip ends the check silently, with no prompt and no
            // change to the remembered URL.
            try {
                CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                CharSequence clipTitle = clipboardManager.getPrimaryClip().getDescription().getLabel();
                String appName = application.getResources().getString(R.string.app_name);
                // A clip whose description label equals the app_name string is ignored before any
                // URL is looked at.
                if (clipTitle != null && appName.equals(clipTitle.toString())) {
                    return;
                }

                if (clipText != null) {
                    List<String> urls = NoteUtil.extractUrls(clipText.toString());
                    // Only a clip with exactly one URL is offered, and the remembered URL makes
                    // the same link prompt once; copying the same link twice shows the popup only
                    // the first time.
                    if (urls.size() == 1) {
                        String cachedUrl = application.getAppPreferences().getLastCollectUrl();
                        String currentUrl = urls.get(0);
                        if (!currentUrl.equals(cachedUrl)) {
                            application.getAppPreferences().setLastCollectUrl(currentUrl);
                            noteListPopup.showLinkToCollect(currentUrl);
                        }
                    } else {
                        application.getAppPreferences().setLastCollectUrl(null);
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }

    public void handleShareIntent(Intent intent) {
        // The stat event is sent on every call, before the action is checked.
        StatApiManager.sendEvent(application, 220002);
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            List<String> urls = NoteUtil.extractUrls(sharedText);
            // Only the first URL in the text is saved; text with no URL saves nothing and shows no
            // success message.
            if (urls.size() > 0) {
                String url = urls.get(0);
                createNoteFromText(url);
                noteListPopup.showCollectSuccess();
            }
        }
    }

    public void createNoteFromText(String text) {
        long noteId = NoteUtil.generateNoteId();
        NoteListItemInfo noteInfo = NoteUtil.createLinkNote(application, noteId, text);
        // The note is saved locally before the save event goes out and before any sync, and it is
        // wrapped in a one-item list for the event.
        application.saveNote(noteInfo);
        List<NoteListItemInfo> items = new ArrayList<>();
        items.add(noteInfo);
        EventPoster.postNoteSave(noteInfo, items, NoteSaveRequest.SaveSource.EDITOR_CREATE);
        // Without a ready account the note stays local.
        if (application.isAccountReady()) {
            application.syncNote(noteInfo);
        }
    }

    public void hidePopup() {
        noteListPopup.dismiss();
    }
}
