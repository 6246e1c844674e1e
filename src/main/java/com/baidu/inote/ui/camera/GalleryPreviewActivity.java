/*
 * Full-screen pager over the pictures passed in the "pictures" extra. All pictures start selected,
 * and the check box adds or removes the current page's picture from that selection. The back
 * button and the back key return the selection as "selected_pictures" with RESULT_OK. The add
 * button requests write permission, onSaveRequested hands the selection to PhotoSaver, and a
 * StringArrayHolder event closes the screen. Page views are cached by position, created in
 * instantiateItem and dropped in destroyItem.
 */
package com.baidu.inote.ui.camera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.event.PhotoSaver;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.model.StringArrayHolder;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.ui.base.BaseActivity;
import com.baidu.inote.ui.widget.WidgetViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryPreviewActivity extends BaseActivity {
    @BindView(R.id.gallery_preview_pager)
    WidgetViewPager galleryPreviewPager;
    @BindView(R.id.add_button)
    TextView addButton;
    @BindView(R.id.check_box)
    CheckBox checkBox;
    @BindView(R.id.gallery_preview_back)
    ImageView galleryPreviewBack;
    @BindView(R.id.gallery_preview_title)
    TextView galleryPreviewTitle;

    private ArrayList<GalleryManager.GalleryImage> pictures;
    /**
     * Keeps the order in which pictures were selected; it starts as a full copy of pictures.
     */
    private final ArrayList<GalleryManager.GalleryImage> selectedPictures = new ArrayList<GalleryManager.GalleryImage>();
    /**
     * Holds one view per live page position, so a page built again before destroyItem reuses its
     * view.
     */
    private final SparseArray<AutoRotatePhotoView> photoViews = new SparseArray<AutoRotatePhotoView>();
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Each page change refreshes the "n of total" title and shows whether that page's picture
        // is selected.
        @Override
        public void onPageSelected(int position) {
            updateTitle(position);
            updateCheckBox(position);
        }
    };
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictures = (ArrayList<GalleryManager.GalleryImage>)getIntent().getSerializableExtra("pictures");
        // A missing or empty list cancels and returns before binding, which is why onDestroy
        // checks unbinder for null.
        if (pictures == null || pictures.size() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        selectedPictures.clear();
        selectedPictures.addAll(pictures);

        // On Lollipop and later, content is laid out behind a status bar the window draws itself.
        // On KitKat, the translucent status flag gives a similar effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_gallery_preview);
        unbinder = ButterKnife.bind(this);
        galleryPreviewPager.setAdapter(new PreviewPagerAdapter());
        galleryPreviewPager.addOnPageChangeListener(pageListener);
        updateTitle(galleryPreviewPager.getCurrentItem());
        updateAddButton();

        EventPoster.register(this);
    }

    private void updateTitle(int position) {
        // Positions are zero-based; for example, page 0 of 5 fills the title with 1 and 5.
        String title = getString(R.string.photo_preview_title, position + 1, pictures.size());
        galleryPreviewTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        EventPoster.unregister(this);
    }

    private void updateCheckBox(int position) {
        GalleryManager.GalleryImage image = pictures.get(position);
        // contains relies on GalleryImage equality, so the selection matches pictures by equals
        // rather than by position.
        boolean selected = selectedPictures.contains(image);
        checkBox.setChecked(selected);
    }

    @OnClick({R.id.gallery_preview_back, R.id.add_button, R.id.check_box})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gallery_preview_back:
                finishWithResult();
                break;
            case R.id.add_button:
                // The button is disabled after the request so further taps cannot start a second
                // save.
                if (selectedPictures.size() > 0) {
                    PreviewPermissionHelper.requestWriteStorage(this);
                    view.setEnabled(false);
                }

                break;
            case R.id.check_box:
                onCheckChanged((CheckBox)view);
                break;
        }
    }

    private void onCheckChanged(CheckBox checkBox) {
        GalleryManager.GalleryImage image = pictures.get(galleryPreviewPager.getCurrentItem());
        // By the time the click arrives, the check box has already toggled, so isChecked is the
        // new state. The contains check prevents the same picture being added twice.
        boolean checked = checkBox.isChecked();

        if (checked) {
            if (!selectedPictures.contains(image)) {
                selectedPictures.add(image);
            }
        } else {
            selectedPictures.remove(image);
        }

        updateAddButton();
        StatApiManager.sendEvent(this, 130006, checked ? "1" : "0");
    }

    private void updateAddButton() {
        int count = selectedPictures.size();

        if (count == 0) {
            addButton.setText(R.string.gallery_add);
        } else {
            // For example, 4 selected pictures fill gallery_add_more with 4 and 9. With 0 the
            // button shows the plain label and is disabled.
            String text = getString(R.string.gallery_add_more, count, 9);
            addButton.setText(text);
        }

        addButton.setEnabled(count > 0);
    }

    private void saveSelection() {
        PhotoSaver.savePhotos(selectedPictures);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is always consumed and returns the selection, so the caller gets RESULT_OK
        // even when nothing changed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            result = super.onKeyDown(keyCode, event);
        } else {
            finishWithResult();
            result = true;
        }

        return result;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The ArrayList travels as a Serializable extra under the key that GalleryActivity reads
        // on result.
        intent.putExtra("selected_pictures", selectedPictures);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddImageOver(StringArrayHolder holder) {
        finish();
    }

    void onSaveRequested() {
        saveSelection();
    }

    private class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view gets its photo item and image load again, because the picture may need
            // re-binding after the view left the container.
            AutoRotatePhotoView cachedView = photoViews.get(position);

            if (cachedView == null) {
                cachedView = new AutoRotatePhotoView(GalleryPreviewActivity.this);
                cachedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cachedView.setBackgroundColor(0xFF000000);
                photoViews.put(position, cachedView);
            }

            GalleryManager.GalleryImage picture = pictures.get(position);
            cachedView.setPhotoItem(picture);
            ImageLoader.getInstance().loadCameraThumbnail(GalleryPreviewActivity.this, picture,
                    cachedView);
            container.addView(cachedView);//添加页卡

            // The page view itself is the key object, which is what lets isViewFromObject compare
            // by identity.
            return cachedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView cachedView = photoViews.get(position);

            if (cachedView != null) {
                container.removeView(cachedView);
            }

            // The entry is dropped from the cache either way, so the next instantiateItem for this
            // position builds a fresh view.
            photoViews.remove(position);
        }
    }

}
