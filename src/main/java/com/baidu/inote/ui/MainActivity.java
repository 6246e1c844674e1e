/*
 * Hosts the home screen, made of a toolbar, a drawer menu, a batch-action bar and the note list
 * fragment. When the stored compatibility version is older than the app's version code, onCreate
 * shows a blocking progress dialog and passes the old version to app.notifyUpdateProgress, and the
 * screen is built only once an EmptyModelE event arrives; otherwise it is built at once. Building
 * the screen sizes the drawer, checks the login state and adds the note fragment. Event-bus
 * handlers keep the drawer and toolbar current, and camera permission and scan results are relayed
 * to CameraPermissionHelper and QrLoginHelper.
 */
package com.baidu.inote.ui;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.account.b.AccountEvent;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.event.SettingSyncManager;
import com.baidu.inote.fragment.MainNoteFragment;
import com.baidu.inote.model.EmptyModelD;
import com.baidu.inote.model.EmptyModelE;
import com.baidu.inote.model.EmptyModelF;
import com.baidu.inote.model.LongIdHolder;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.ui.main.DrawerMenuView;
import com.baidu.inote.ui.main.MainToolBar;
import com.baidu.inote.ui.main.QrLoginHelper;
import com.baidu.inote.ui.widget.BatchView;
import com.baidu.inote.update.UpdateManager;
import com.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PermissionRequestActivity {

    @BindView(R.id.main_toolbar)
    MainToolBar mainToolBarView;

    @BindView(R.id.main_drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.main_drawer_menu)
    DrawerMenuView drawerMenu;

    @BindView(R.id.main_batch)
    BatchView mainBatchView;

    /**
     * Tag of the fragment shown in main_frame; it is set only by addNoteFragment and read by
     * onBackPressed.
     */
    private String currentFragmentTag;

    /**
     * Created in setupContent, so it stays null until the screen content has been set up.
     */
    private QrLoginHelper presenter;

    private FragmentManager fragmentManager;

    ProgressDialog progressDialog;

    /**
     * Set when the login guide is opened instead of an update check, so the check runs in onResume
     * once the user comes back.
     */
    private boolean pendingUpdateCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered before the version check so that the event ending the upgrade path cannot be
        // missed.
        EventPoster.register(this);
        AnalyticsManager.start(this);
        int preVersion = app.getAppPreferences().getNoteCompatClientVersion();
        if (preVersion < app.getConfig().getVersionCode()) {
            // Non-cancelable (last argument false), so the user waits until
            // handleDataBaseUpdateEvent closes it.
            progressDialog = ProgressDialog.show(this, null,
                    "程序启动中", true, false);
            app.notifyUpdateProgress(preVersion);
        } else {
            setupContent();
        }
    }

    /**
     * prepare app content
     */
    private void setupContent() {
        initBaseView();
        // setup drawer menu
        ViewGroup.LayoutParams layoutParams = drawerMenu.getLayoutParams();
        // 84% of the screen width, e.g. 907 px on a 1080 px wide screen.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(this) * 0.84);
        drawerMenu.setLayoutParams(layoutParams);
        drawerMenu.setDrawerLayout(drawerLayout);
        // The panels are refreshed each time the drawer finishes opening.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerMenu.refreshPanels();
            }
        });
        // set toolbar drawer layout
        mainToolBarView.setDrawerLayout(drawerLayout);

        // init qr login presenter
        presenter = new QrLoginHelper(this);
        // check login state
        checkLoginState();

        // init fragment manager
        fragmentManager = getSupportFragmentManager();
        addNoteFragment();
    }

    /**
     * Like ToolbarActivity's screens, the home screen asks for the storage permission of
     * PermissionRequestActivity when its content is set up.
     */
    private void initBaseView() {
        requestStoragePermission();
    }

    /**
     * add note fragment to main activity
     */
    private void addNoteFragment() {
        // Reuses the fragment already held under this tag, so a recreated activity does not build
        // a second one; either way the fragment gets this activity's batch view.
        MainNoteFragment mainNoteFragment = (MainNoteFragment) fragmentManager
                .findFragmentByTag("fragment_note");
        if (mainNoteFragment == null) {
            mainNoteFragment = new MainNoteFragment();
        }
        mainNoteFragment.setBatchView(mainBatchView);
        currentFragmentTag = "fragment_note";
        fragmentManager.beginTransaction().replace(R.id.main_frame, mainNoteFragment,
                "fragment_note").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainToolBarView != null) {
            mainToolBarView.updateUserCenterHint();
        }

        /*
         * update check after login activity finished
         */
        if (pendingUpdateCheck) {
            // The flag is cleared so that later resumes do not start another check.
            UpdateManager.getInstance(this).setCheckCallback(new UpdateManager.AutoCheckCallback(false));
            pendingUpdateCheck = false;
        }
    }

    /**
     * check current user login state
     */
    private void checkLoginState() {
        // When logged out with a network and the guide enabled, the guide opens and the update
        // check waits for onResume; otherwise the update check starts now. When logged in,
        // settings sync is released instead. Tag sync and the pending upload queue run in every
        // case.
        if (!AccountManager.getInstance(this).isLoggedIn()) {
            if (NetworkUtils.isNetworkConnected((Application) app) && app.getAppPreferences().shouldShowLoginGuide()) {
                IntentNavigator.startActivity(this, LoginGuideActivity.class);
                pendingUpdateCheck = true;
            } else {
                UpdateManager.getInstance(this).setCheckCallback(new UpdateManager.AutoCheckCallback(false));
            }
        } else {
            SettingSyncManager.getInstance().release(true);
        }
        app.getTagInitializer().syncTags();
        app.getResUploadQueue().loadPendingResources();
    }

    @Override
    protected void onDestroy() {
        if (drawerMenu != null) {
            drawerMenu.releasePortrait();
        }
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginStatusChange(AccountEvent event) {
        drawerMenu.onAccountChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteSizeEvent(LongIdHolder event) {
        mainToolBarView.setNoteSize(event.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataBaseUpdateEvent(EmptyModelE event) {
        // The dialog exists only on the upgrade path, but each arrival of this event runs
        // setupContent whether or not the dialog was shown.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        setupContent();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: first an open drawer is closed, then the note fragment leaves
        // batch mode, and only otherwise does the default behaviour apply.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (mainBatchView.getVisibility() == View.VISIBLE && currentFragmentTag == "fragment_note") {
            MainNoteFragment fragment = (MainNoteFragment) fragmentManager.findFragmentByTag("fragment_note");
            if (fragment != null) {
                fragment.exitBatchMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * request the camera permission before scanning
     */
    public void registerActivityHelper() {
        CameraPermissionHelper.requestCameraPermission(this);
    }

    /**
     * open capture activity
     */
    public void startCaptureActivity() {
        // Its result reaches onActivityResult, which passes every result on to the presenter.
        startActivityForResult(new Intent(this, CaptureActivity.class),
                1001);
    }

    /**
     * hands the permission request to the presenter
     *
     * @param request permission request
     */
    void handleMenuAction(permissions.dispatcher.PermissionRequest request) {
        presenter.showCameraPermissionDialog(request);
    }

    /**
     * called when the camera permission is denied
     */
    void presenterStart() {
        presenter.onCameraPermissionDenied();
    }

    /**
     * called when the camera permission is denied for good
     */
    void presenterStop() {
        presenter.onCameraPermissionDeniedForever();
    }

    @Override
    public void onRequestPermissionsResult(int id, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(id, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, id, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUpdateResult(EmptyModelD event) {
        // The version mark is only ever added here; a result with no new version leaves the drawer
        // unchanged.
        if (UpdateManager.getInstance(this).hasNewVersion()) {
            drawerMenu.showVersionMark();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 0 and non-null data opens the editor with the
        // "pictures" array; the presenter still receives every result afterwards.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            IntentNavigator.openEditorWithPictures(this, data.getStringArrayExtra("pictures"));
        }
        presenter.onActivityResult(requestCode, resultCode, data);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(EmptyModelF event) {
        // Refreshes only when the drawer menu is open and the network is now connected; other
        // changes are ignored here, and the drawer refreshes itself again whenever it next opens.
        if (drawerMenu != null && drawerLayout.isDrawerOpen(drawerMenu)
                && NetworkUtils.isNetworkConnected(getApplication())) {
            drawerMenu.refreshPanels();
        }

    }
}
