/*
 * Full-screen pager over one note's images, received as "pictures"; the image whose src matches
 * "select_image" opens first. Each page is an AutoRotatePhotoView cached by position in
 * photoViews, and the title, the OCR button and the rotation follow the selected page. Buttons
 * delete, rotate, crop, start OCR or go back; delete and rotate post events with noteId and a
 * position instead of editing the note here. Events coming back update the list. An ImageTask
 * replaces an item's source and size after a crop, and a finished, non-empty OCR result for this
 * note closes the screen.
 */
package com.baidu.inote.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.glide.ImageLoader;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.model.ImageTask;
import com.baidu.inote.model.OcrResultHolder;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.service.bean.OcrImageInfo;
import com.baidu.inote.service.bean.OcrInfo;
import com.baidu.inote.ui.camera.AutoRotatePhotoView;
import com.baidu.inote.editor.NoteHtmlUtil;

import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.photo_preview_title)
    protected TextView titleView;
    @BindView(R.id.photo_preview_page)
    protected ViewPager viewPager;

    @BindView(R.id.photo_preview_deleted)
    View deleteButton;
    @BindView(R.id.photo_preview_rotat)
    View rotateButton;
    @BindView(R.id.photo_preview_crop)
    View cropButton;
    @BindView(R.id.photo_preview_ocr)
    View ocrButton;

    private NoteApplication app;
    private PhotoPagerAdapter adapter;
    /**
     * Keyed by pager position; entries are added in instantiateItem and removed in destroyItem, so
     * a lookup returns null for pages the pager has not built.
     */
    private SparseArray<AutoRotatePhotoView> photoViews = new SparseArray<>();
    private long noteId;
    /**
     * Replaced by the intent's list in onCreate and shared with the adapter; its indices are the
     * positions carried in posted events.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    private Unbinder unbinder;
    private NoteListItemInfo noteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);

        app = (NoteApplication) getApplicationContext();

        noteInfo = (NoteListItemInfo) getIntent().getSerializableExtra("note_info");

        setContentView(R.layout.photo_preview);

        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        // Defaults to 0 when absent; incoming events are matched against this id.
        noteId = intent.getLongExtra("note_id", 0);
        String selectImageSrc = intent.getStringExtra("select_image");
        imageItems = (ArrayList<ImageItem>) intent.getSerializableExtra("pictures");

        // With nothing to show, the screen closes before the adapter is created.
        if (imageItems == null || imageItems.isEmpty()) {
            finish();
            return;
        }

        int firstSelectedIndex = 0;
        // The first matching src wins; with no match the pager starts at index 0.
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = imageItems.get(i);
            if (imageItem.src.equals(selectImageSrc)) {
                firstSelectedIndex = i;
                break;
            }
        }

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener is set before setCurrentItem so that moving to a nonzero index updates the
        // title's page, the OCR button and the rotation through onPageSelected(position).
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(firstSelectedIndex);
        // setCurrentItem(0) on a new pager fires no onPageSelected because the item does not
        // change, so the OCR button is updated by hand here.
        if (firstSelectedIndex == 0) {
            updateOcrButton(firstSelectedIndex);
        }
        // The title shows a one-based page and the total; e.g. index 2 of 5 items gives 3 and 5.
        showTitle(getString(R.string.photo_preview_title, (firstSelectedIndex + 1), imageItems.size()));
        EventPoster.register(this);
    }

    private void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        EventPoster.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showTitle(getString(R.string.photo_preview_title, (position + 1), imageItems.size()));
        updateOcrButton(position);

        // Reapplies the item's stored rotation to the cached view of the newly selected page.
        refreshRotation(position);
    }

    // OCR is offered only for local or cropped images whose shorter side exceeds 90 pixels
    private void updateOcrButton(int position) {
        // The checks run in order: remote http sources are always disabled, bundled assets always
        // enabled, and local or crop paths need both sides above 90, e.g. 1200x80 stays disabled.
        ImageItem imageItem = imageItems.get(position);

        if (imageItem == null) {
            ocrButton.setEnabled(false);
        } else if (imageItem.src.startsWith("http")) {
            ocrButton.setEnabled(false);
        } else if (imageItem.src.startsWith("file:///android_asset/")) {
            ocrButton.setEnabled(true);
        } else if (NoteHtmlUtil.isLocalMediaUrl(imageItem.src) || imageItem.src.toLowerCase().contains("ExampleMemo/crop".toLowerCase())) {
            ocrButton.setEnabled(Math.min(imageItem.height, imageItem.width) > 90);
        } else {
            ocrButton.setEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void deleteImage(int currIndex, String currentImagePath) {
        if (currentImagePath != null) {
            if (currentImagePath.startsWith("file://")) {
                currentImagePath = currentImagePath.replace("file://", "");
            }
        }
        // Posted before removal, so currIndex is the image's position in the list before the
        // delete.
        EventPoster.postDeletePhoto(noteId, currIndex, currentImagePath);

        imageItems.remove(currIndex);
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its pages
        // from the shortened list.
        adapter.notifyDataSetChanged();
        showTitle(getString(R.string.photo_preview_title, viewPager.getCurrentItem() + 1, imageItems.size()));
        if (imageItems.size() == 0) {
            finish();
        } else {
            // Clamps to the new last index, e.g. deleting index 2 of 3 items updates the button
            // for index 1.
            int updatePosition = currIndex > imageItems.size() - 1 ? imageItems.size() - 1 : currIndex;
            updateOcrButton(updatePosition);
        }
    }

    private void rotateImage(int currentItem) {
        ImageItem imageItem = imageItems.get(currentItem);

        // The rotation cycles 0, 90, 180, 270 and back to 0.
        imageItem.imageRotation = (imageItem.imageRotation + 90) % 360;
        AutoRotatePhotoView photoView = photoViews.get(currentItem);
        // The new angle is always stored on the item, but the view is updated and the event posted
        // only when that page's view exists.
        if(photoView != null) {
            photoView.setPhotoViewRatation(imageItem.imageRotation);
            EventPoster.postImageRotate(noteId, currentItem, imageItem.imageRotation);
        }
    }

    private void refreshRotation(int position){
        ImageItem imageItem = imageItems.get(position);

        AutoRotatePhotoView photoView = photoViews.get(position);
        if(photoView != null) {
            photoView.setPhotoViewRatation(imageItem.imageRotation);
        }
    }

    private void startOcr(int position) {
        ImageItem imageItem = imageItems.get(position);
         // Only when the OCR service accepts this source is the OCR event posted and the crop
         // screen opened with the current rotation.
         if(app.getOcrService().canRecognize(this, imageItem.src)) {
             EventPoster.postPhotoOcr(noteId, imageItem.src, position);
             IntentNavigator.openOcrCrop(this, imageItem.src, noteInfo, imageItem.imageRotation);
        }
    }

    @OnClick({R.id.photo_preview_deleted, R.id.photo_preview_back, R.id.photo_preview_rotat, R.id.photo_preview_ocr, R.id.photo_preview_crop})
    public void onClick(View v) {
        // The page and item are read once before the switch and used by the crop and delete cases.
        int currentItem = viewPager.getCurrentItem();
        ImageItem imageItem = imageItems.get(currentItem);
        switch (v.getId()) {
            case R.id.photo_preview_back:
                StatApiManager.sendEvent(this, 150102);
                Intent intent = new Intent();
                // The list, with any rotations and deletions, is returned as RESULT_CANCELED data.
                intent.putExtra("pictures", imageItems);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.photo_preview_rotat:
                StatApiManager.sendEvent(this, 150101);
                rotateImage(viewPager.getCurrentItem());
                break;
            case R.id.photo_preview_crop:
                StatApiManager.sendEvent(this, 150108);
                IntentNavigator.openPhotoCrop(this, currentItem, imageItem.src, noteInfo, imageItem.imageRotation);
                break;
            case R.id.photo_preview_ocr:
                StatApiManager.sendEvent(this, 150104);
                startOcr(viewPager.getCurrentItem());
                break;
            case R.id.photo_preview_deleted:
                StatApiManager.sendEvent(this, 150103);
                deleteImage(currentItem, imageItem.src);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatApiManager.sendEvent(this, 150102);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOcrResultEvent(OcrResultHolder holder) {

        Set<OcrImageInfo> ocrImages = holder.images;
        boolean match = false;
        // Any image in the result that belongs to this note counts as a match; the loop keeps
        // going after the first match without changing it.
        if (ocrImages != null) {
            for (OcrImageInfo image : ocrImages) {
                if (!match && image.mNoteId == noteId) {
                    match = true;
                }
            }
        }

        // The screen closes only when the OCR state is FINISH and the content is non-empty; the
        // toast still shows because it is not tied to this activity's window.
        if (match && holder.ocrInfo != null && holder.ocrInfo.state == OcrInfo.OcrState.FINISH) {
            if (!TextUtils.isEmpty(holder.ocrInfo.content)) {
                finish();
                Toast.makeText(this, R.string.ocr_success_text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhotoCropEvent(ImageTask task){
        // Tasks for other notes, and positions past the end of the list, are ignored.
        if(noteId == task.id && task.position < imageItems.size()){
            ImageItem imageItem = imageItems.get(task.position);
            imageItem.src = task.src;
            imageItem.width = task.width;
            imageItem.height = task.height;
            // Rebuilds the pages so the cropped source is loaded, then rechecks OCR eligibility
            // with the new size.
            adapter.notifyDataSetChanged();
            updateOcrButton(task.position);
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        // Forces every page to be recreated when the data set changes
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE.
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cached view means the next instantiateItem for this position builds a
            // new one.
            container.removeView(photoViews.get(position));
            photoViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageItem imageItem = imageItems.get(position);
            // A cached view is reused when present, but the image is loaded into it again every
            // time.
            AutoRotatePhotoView photo = photoViews.get(position);
            if (photo == null) {
                photo = new AutoRotatePhotoView(PhotoPreviewActivity.this, imageItem);
                photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photo.setBackgroundColor(Color.BLACK);
                photoViews.put(position, photo);
            }

            ImageLoader.getInstance().loadImage(PhotoPreviewActivity.this, imageItem.getImagePath(), photo);
            container.addView(photo);
            return photo;
        }
    }
}
