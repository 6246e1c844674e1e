/*
 * Robolectric tests of the client update flow against the shared local server, whose offered
 * update each test sets with setClientUpdate and which is cleared after every test. Activities and
 * services the code starts are read from the application shadow. ClientUpdateDialog shows the
 * offer, and DownloadService runs the download, started by hand from the captured intent.
 * Progress, success and failure show up as notifications on the shadow NotificationManager. The
 * cases cover a full offer, download and install, which versions count as newer, an MD5 mismatch,
 * and removing a leftover download of the installed version.
 */
package com.baidu.inote.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.service.bean.ClientUpdateInfo;
import com.baidu.inote.ui.ClientUpdateDialog;
import com.baidu.inote.ui.LoginGuideActivity;
import com.baidu.inote.ui.MainActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The update the server offers, from the check at start through the dialog, the download
 * with its MD5 check and notifications to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {

    /**
     * Shared for the class; tests change the offered update through it.
     */
    private static LocalServer server;

    private NoteApplication app;

    /**
     * Shadow of the notification manager; notifications are looked up by ids from R.id.
     */
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void freshSingletons() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
        // Only the application and the notification shadow are fetched again; UpdateManager is not
        // reset here.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void noUpdate() {
        // Removes the offered update after each test, so the next test starts with none.
        server.clearClientUpdate();
    }

    private int installed() {
        // The app's own version code; tests offer installed() + 1 as newer, and installed() or
        // less as not newer.
        return app.getConfig().getVersionCode();
    }

    /** The started activities, up to the first of the given class; null when none. */
    private Intent started(Class<?> type) {
        Intent intent;
        // The queue of started activities is drained as it is read, so intents before the match
        // are gone for later calls; null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The started services, up to the first DownloadService; null when none. */
    private Intent startedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each started service must carry a component, since its class name is read without a
            // null test; non-matching services are discarded from the queue.
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the home screen; the update check follows the return from the login guide. */
    private void startMain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen first starts the login guide; waiting for that start and then pausing
        // and resuming MainActivity stands for the return from it.
        AppTestSupport.waitFor(() -> started(LoginGuideActivity.class) != null);
        main.pause().resume();
    }

    /** Runs the download the code asked for, as the system runs a started service. */
    private void runStartedDownload() {
        Intent start = startedService();
        assertNotNull(start);
        // Robolectric does not run started services, so DownloadService is built from the captured
        // intent and given one start command with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "j-update apk of version 2.0".getBytes(StandardCharsets.UTF_8);
        // A known apk body is offered under version code installed() + 1, so the download can be
        // compared byte for byte.
        server.setClientUpdate("iNote", "2.0", installed() + 1, "Faster sync", "com.baidu.inote", apk);
        startMain();
        AppTestSupport.waitFor(() -> UpdateManager.getInstance(app).hasNewVersion());
        // Idling lets the dialog start once the check has reported a new version.
        ShadowLooper.idleMainLooper();
        Intent offer = started(ClientUpdateDialog.class);
        ClientUpdateDialog dialog = Robolectric.buildActivity(ClientUpdateDialog.class, offer).setup().get();
        assertEquals("Faster sync", ((TextView) dialog.findViewById(R.id.describe)).getText().toString());
        assertEquals(dialog.getString(R.string.ota_version, "2.0"),
                ((TextView) dialog.findViewById(R.id.version)).getText().toString());

        // accepting asks for the storage permission; the user grants it
        dialog.findViewById(R.id.ok).performClick();
        // The permission result is delivered by hand, using the request's own code and
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        runStartedDownload();
        // The downloading notification exists right after the service starts, while the
        // update-info one appears only when the download is done, so that one is polled.
        assertNotNull(notifications.getNotification(R.id.notify_client_downloading));
        AppTestSupport.waitFor(() -> notifications.getNotification(R.id.notify_client_update_info) != null);
        // The downloaded file is named from the package name, a hyphen, the offered version code
        // and ".apk"; with installed() at 5 it ends in "-6.apk".
        File file = new File(UpdateManager.getInstance(app).getDownloadDir(), "com.baidu.inote-" + (installed() + 1) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // the done notification's action hands the file to the package installer
        Notification done = notifications.getNotification(R.id.notify_client_update_info);
        // Sending the PendingIntent acts like a tap; the VIEW intent it starts carries the file
        // URI and the apk MIME type.
        done.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void onlyANewerVersionWithFileAndMd5IsOffered() throws Exception {
        byte[] apk = "j-update apk".getBytes(StandardCharsets.UTF_8);
        startMain();
        // Three not-newer cases: the same version, one lower, and -1 as a marker for no update at
        // all.
        int[] notNewer = {installed(), installed() - 1, -1};
        for (int vcode : notNewer) {
            if (vcode < 0) {
                server.clearClientUpdate(); // empty durl and md5
            } else {
                server.setClientUpdate("iNote", "x", vcode, "old", "com.baidu.inote", apk);
            }
            // A one-element array lets the anonymous callback set the flag; success and failure
            // both count as answered.
            final boolean[] answered = {false};
            UpdateManager.getInstance(app).setCheckCallback(new UpdateManager.AutoCheckCallback(false) {
                @Override
                public void onCheckSuccess(ClientUpdateInfo updateInfo) {
                    // Calls super so the callback's usual success handling still runs before the
                    // flag is set.
                    super.onCheckSuccess(updateInfo);
                    answered[0] = true;
                }

                @Override
                public void onCheckFailed(int code, String msg, Throwable e) {
                    answered[0] = true;
                }
            });
            AppTestSupport.waitFor(() -> answered[0]);
            ShadowLooper.idleMainLooper();
            // After each answer there must be no new-version flag, no dialog and no download
            // service; started() drains the queues, so each round sees only its own starts.
            assertFalse(UpdateManager.getInstance(app).hasNewVersion());
            assertNull("offered vcode " + vcode, started(ClientUpdateDialog.class));
            assertNull(startedService());
        }
        // A newer version through the same callback path shows that the negative results above did
        // not come from a check that never ran.
        server.setClientUpdate("iNote", "2.0", installed() + 1, "new", "com.baidu.inote", apk);
        UpdateManager.getInstance(app).setCheckCallback(new UpdateManager.AutoCheckCallback(false));
        AppTestSupport.waitFor(() -> UpdateManager.getInstance(app).hasNewVersion());
        ShadowLooper.idleMainLooper();
        assertNotNull(started(ClientUpdateDialog.class));
    }

    @Test
    public void md5MismatchDeletesTheFileAndReportsFailure() throws Exception {
        // The check announces the MD5 of this first body.
        server.setClientUpdate("iNote", "2.0", installed() + 1, "new", "com.baidu.inote",
                "j-update the announced apk".getBytes(StandardCharsets.UTF_8));
        UpdateManager.getInstance(app).setCheckCallback(new UpdateManager.AutoCheckCallback(false));
        AppTestSupport.waitFor(() -> UpdateManager.getInstance(app).hasNewVersion());
        // the file on the server changes after the check announced its md5
        server.setClientUpdate("iNote", "2.0", installed() + 1, "new", "com.baidu.inote",
                "j-update another apk".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download is started directly, without the dialog, and its service is then run by
        // hand.
        UpdateManager.getInstance(app).downloadLatest(true);
        runStartedDownload();
        // On a mismatch a failure notification appears, the file is removed, and no update-info
        // notification is posted.
        AppTestSupport.waitFor(() -> notifications.getNotification(R.id.notify_client_update_failed) != null);
        File file = new File(UpdateManager.getInstance(app).getDownloadDir(), "com.baidu.inote-" + (installed() + 1) + ".apk");
        assertFalse(file.exists());
        assertNull(notifications.getNotification(R.id.notify_client_update_info));
    }

    @Test
    public void downloadOfTheInstalledVersionIsDeletedAtStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download directory is created and filled with two files: one named for the installed
        // version and one for the next version.
        File dir = new File(UpdateManager.getInstance(app).getDownloadDir());
        dir.mkdirs();
        File installedApk = new File(dir, "com.baidu.inote-" + installed() + ".apk");
        File otherApk = new File(dir, "com.baidu.inote-" + (installed() + 1) + ".apk");
        // The installed-version file is a copy of the app's own package file; the newer one holds
        // only text.
        Files.copy(new File(app.getPackageResourcePath()).toPath(), installedApk.toPath());
        Files.write(otherApk.toPath(), "j-update a newer apk".getBytes(StandardCharsets.UTF_8));

        UpdateManager.getInstance(app).deleteOldApk();
        // The deletion runs asynchronously, so it is polled; the file for the newer version must
        // remain.
        AppTestSupport.waitFor(() -> !installedApk.exists());
        assertTrue(otherApk.exists());
    }
}
