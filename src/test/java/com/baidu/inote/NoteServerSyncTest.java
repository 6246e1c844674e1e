/*
 * Saves a changed note for a signed-in user and lets the home screen's start sync upload it to the
 * local server. It then wipes the app's databases and preferences and re-runs the application's
 * lifecycle. After signing the same user in again, it waits until the note is back in the home
 * list and on screen. The server and the URL properties that AppTestSupport.server sets are shared
 * across the class, so they must exist before any activity or component reads them.
 */
package com.baidu.inote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.inote.account.AccountManager;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.widget.uistatus.MainListStatusView;
import com.baidu.sapi2.SapiAccountManager;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The app, pointed at the local stand-in server by the server settings, uploads a note
 * and gets it back on a second install of the same user.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteServerSyncTest {

    /**
     * Set once per class by startServer and used by the test to look up what the app uploaded.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Besides starting the server, this writes the app's server URL properties, so it has to
        // run before the application builds its network components.
        server = AppTestSupport.server();
    }

    @Test
    public void noteSyncedFromOneInstallComesBackOnTheNext() throws Exception {
        NoteApplication app = (NoteApplication) RuntimeEnvironment.getApplication();
        // Login comes first so that the default uid read below, and with it the note's owner, is
        // the signed-in user's rather than the guest's.
        AppTestSupport.login("j-home-install");
        // The server keys stored notes by this session value, so it is captured now, while the
        // first sign-in is still active.
        final String bduss = SapiAccountManager.getInstance().getSession().bduss;
        final NoteListItemInfo note = new NoteListItemInfo();
        note.id = NoteUtil.generateNoteId();
        note.userId = AccountManager.getInstance(app).getDefaultUid();
        note.optionid = app.getConfig().getOptionId();
        // These flags mark the note as a device-side change, which is the state the start sync
        // below is expected to upload.
        note.isLocalNote = true;
        note.content = "<p>kept on the server</p>";
        note.orderTime = System.currentTimeMillis();
        note.lastModifyTime = note.orderTime;
        note.isNoteModified = true;
        // A one-element array lets the anonymous callback set a flag that the polling lambda below
        // can read.
        final boolean[] saved = new boolean[1];
        app.getNoteOperator().saveNotes(new ArrayList<>(Collections.singletonList(note)),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        saved[0] = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        // waitFor idles the main looper every 20 ms for up to 15 s, so a save that never calls
        // back fails with an AssertionError instead of hanging.
        AppTestSupport.waitFor(() -> saved[0]);

        // First install: the home screen's start sync uploads the note.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the server directly, because the upload runs in the background after
        // MainActivity's setup returns.
        AppTestSupport.waitFor(() -> server.getNote(bduss, note.id) != null);
        assertEquals("<p>kept on the server</p>", server.getNote(bduss, note.id).get("content").getAsString());
        // The first home screen is torn down before the reinstall, so it does not keep running
        // against the wiped state.
        first.pause().stop().destroy();

        // Second install: the app data is gone, the same user signs in again.
        app = reinstall(app);
        // Shows that the wipe removed the stored login as well as the notes.
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
        AppTestSupport.login("j-home-install");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The view may not be laid out yet, hence the null check; the note counts as downloaded
        // once its id is in the list's data.
        AppTestSupport.waitFor(() -> {
            MainListStatusView list = second.findViewById(R.id.swipe_refresh);
            if (list == null) {
                return false;
            }
            for (Object item : list.getData()) {
                if (((NoteListItemInfo) item).id == note.id) {
                    return true;
                }
            }
            return false;
        });
        RecyclerView recycler = second.findViewById(R.id.swipe_target);
        assertTrue(recycler.getAdapter().getItemCount() > 0);
        // visibleTexts returns whole TextView texts, so this needs a view showing the content
        // without its HTML tags.
        assertTrue(AppTestSupport.visibleTexts(second.getWindow().getDecorView()).contains("kept on the server"));
    }

    /**
     * What clearing the app's data and starting it again does: the databases and preferences are
     * emptied and the application is created anew (TestNoteApplication drops the static state).
     */
    private static NoteApplication reinstall(NoteApplication app) throws Exception {
        // onTerminate runs before the wipe and onCreate after it, so TestNoteApplication clears
        // the static state before the app starts on empty storage.
        app.onTerminate();
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        File prefsDir = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        // list() returns null when the folder does not exist; an empty array is then used instead.
        String[] files = prefsDir.list();
        for (String file : files == null ? new String[0] : files) {
            // Each preferences name is its file name without ".xml". Clearing through an editor
            // also empties preference instances already loaded in memory, which deleting the files
            // would not do.
            String name = file.replaceAll("\\.xml$", "");
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        app.onCreate();
        // The same application object is returned, now re-created on empty data.
        return app;
    }
}
