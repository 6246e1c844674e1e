/*
 * Image picker screen built around a GalleryManager presenter, which holds the selected images,
 * the current directory and the directory list. The presenter reports selection changes through
 * onSelectionChanged, which updates the add and preview buttons. A directory drawer flips the
 * preview button and the category label as it opens and closes. Back handling first closes the
 * drawer, then returns to the all-images directory, and only after that leaves the screen. Adding
 * images requests write permission; onLoadRequested then shows the spinner and asks the presenter
 * to save, and any StringArrayHolder posted on the event bus closes the screen.
 */
package com.baidu.inote.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.model.StringArrayHolder;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.base.BaseActivity;
import com.baidu.inote.ui.widget.VerDrawerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends BaseActivity implements GalleryManager.OnSelectionChangedListener {
    @BindView(R.id.gallery_view)
    protected GalleryView galleryView;
    @BindView(R.id.gallery_add)
    protected Button addBtn;
    @BindView(R.id.gallery_back)
    protected ImageButton backBtn;
    @BindView(R.id.gallery_loading)
    protected View loading;
    @BindView(R.id.nav_drawer)
    GalleryDirListView navDrawer;
    @BindView(R.id.drawer_layout)
    VerDrawerLayout drawerLayout;
    @BindView(R.id.preview)
    TextView preview;
    @BindView(R.id.file_category)
    TextView fileCategory;
    protected GalleryManager presenter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before setContentView. GalleryDirListView, inflated from this
        // layout, reads this activity's presenter field in its constructor and registers itself as
        // a data listener.
        presenter = new GalleryManager(this);
        setContentView(R.layout.gallery);
        unbinder = ButterKnife.bind(this);
        presenter.onCreate(savedInstanceState);
        presenter.setSelectionListener(this);

        // 1: locked closed
        drawerLayout.setDrawerLockMode(1);
        drawerLayout.setDrawerListener(new VerDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open, preview is blocked. On close, preview is re-enabled
                // only if something is selected, matching onSelectionChanged, which leaves preview
                // alone while the drawer is open.
                preview.setEnabled(false);
                fileCategory.setSelected(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                preview.setEnabled(presenter.selectedImages.size() > 0);
                fileCategory.setSelected(false);
            }
        });

        drawerLayout.initDrawer(navDrawer);
        // The outcome of this request comes back through onRequestPermissionsResult, which passes
        // it to the same helper.
        GalleryPermissionHelper.requestReadStorage(this);
        EventPoster.register(this);
    }

    @Override
    protected void onDestroy() {
        // The unbinder is null if onCreate failed before binding, so it is checked before use.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @OnClick({R.id.gallery_back, R.id.gallery_add, R.id.preview, R.id.file_category})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_back:
                // A back tap inside a sub-directory only switches to the all-images directory and
                // keeps the screen open. The analytics event and finish happen only from the
                // all-images view.
                if (!onSelectionCleared()) {
                    StatApiManager.sendEvent(this, 130002);
                    finish();
                }

                break;
            case R.id.gallery_add:
                // Nothing happens with an empty selection. The button is disabled so repeated taps
                // cannot start several permission requests or saves.
                if (presenter.selectedImages.size() > 0) {
                    GalleryPermissionHelper.requestWriteStorage(this);
                    addBtn.setEnabled(false);
                }

                break;
            case R.id.preview:
                StatApiManager.sendEvent(this, 130005);
                // The preview receives a copy, so its check-box edits do not touch the presenter's
                // selection until a result is delivered to onActivityResult.
                IntentNavigator.openGalleryPreview(this,
                        new ArrayList<GalleryManager.GalleryImage>(presenter.selectedImages));
                break;
            case R.id.file_category:
                if (drawerLayout.isDrawerOpen(navDrawer)) {
                    drawerLayout.closeDrawer(navDrawer);
                } else {
                    drawerLayout.openDrawer(navDrawer);
                }

                break;
        }
    }

    /**
     * Shows the spinner and starts the save. The screen is closed by handleAddImageOver when the
     * StringArrayHolder event arrives, not here.
     */
    private void showLoading() {
        StatApiManager.sendEvent(this, 130001);
        loading.setVisibility(View.VISIBLE);
        presenter.saveSelection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is handled in order: close the drawer, then leave a sub-directory, then
        // default handling. The analytics event is sent only on the first key-down, not on
        // auto-repeats.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            result = super.onKeyDown(keyCode, event);
        } else if (drawerLayout.isDrawerOpen(navDrawer)) {
            drawerLayout.closeDrawer(navDrawer);
            result = true;
        } else if (onSelectionCleared()) {
            result = true;
        } else {
            if (event.getRepeatCount() == 0) {
                StatApiManager.sendEvent(this, 130002);
                result = super.onKeyDown(keyCode, event);
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    // Switches back to the "all images" directory when another one is shown.
    private boolean onSelectionCleared() {
        // True tells the caller that the back action was used up by the directory switch.
        boolean result = false;

        if (!GalleryManager.isEmptyDir(presenter.currentDir)) {
            presenter.switchDir(GalleryManager.ImageDir.allImages);
            result = true;
        }

        return result;
    }

    @Override
    public void onSelectionChanged(int count) {
        // An empty selection restores the plain label and disables the button. Otherwise the label
        // is formatted with the count and 9; for example, count 3 fills gallery_add_more with 3
        // and 9.
        if (count == 0) {
            addBtn.setEnabled(false);
            addBtn.setText(R.string.gallery_add);
        } else {
            addBtn.setEnabled(true);
            String text = getString(R.string.gallery_add_more, count, 9);
            addBtn.setText(text);
        }

        // Preview is left alone while the drawer is open; the drawer's close callback recomputes
        // it from the selection size.
        if (!drawerLayout.isDrawerOpen(navDrawer)) {
            preview.setEnabled(count > 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GalleryPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void refreshGallery() {
        presenter.loadImages();
    }

    void onStorageDenied() {
        finishOnStorageDenied();
    }

    void onCameraDenied() {
        finishOnCameraDenied();
    }

    void onLoadRequested() {
        showLoading();
    }

    void onStorageDeniedWithSelection() {
        finishOnStorageDenied();

        if (presenter.selectedImages.size() > 0) {
            addBtn.setEnabled(true);
        }
    }

    void onCameraDeniedWithSelection() {
        finishOnCameraDenied();

        if (presenter.selectedImages.size() > 0) {
            addBtn.setEnabled(true);
        }
    }

    private void finishOnStorageDenied() {
        Toast.makeText(this, R.string.denied_storage_permission, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void finishOnCameraDenied() {
        Toast.makeText(this, R.string.denied_storage_permission, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddImageOver(StringArrayHolder holder) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 is handled here. A RESULT_OK carrying a non-null
        // "selected_pictures" list replaces the presenter's selection, while any other result
        // keeps the current selection.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                List<GalleryManager.GalleryImage> pictures = (List<GalleryManager.GalleryImage>)data.getSerializableExtra("selected_pictures");
                if (pictures != null) {
                    presenter.setSelectedImages(pictures);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
