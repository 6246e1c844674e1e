/*
 * Static launch helpers that build explicit Intents for the app's screens, pack the inputs as
 * extras under string keys, and start them. Each target activity must read the same keys, so
 * renaming a key here needs the matching change in the target. Helpers that take an Application or
 * a plain Context add FLAG_ACTIVITY_NEW_TASK, because those contexts are not activities. The
 * Activity-based helpers start the screen inside the caller's task. Editor launches that go
 * through openEditorWithAnim share one static timestamp and drop any call made within a second of
 * the last accepted one.
 */
package com.baidu.inote.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.inote.R;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.MainAnimLocationInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.base.ThirdPartyWebActivity;
import com.baidu.inote.ui.camera.GalleryManager;
import com.baidu.inote.ui.camera.GalleryPreviewActivity;
import com.baidu.inote.ui.editor.EditorActivity;
import com.baidu.inote.ui.favorite.FavoriteDetailActivity;

import java.util.ArrayList;

public final class IntentNavigator {

    /**
     * Time in milliseconds of the last editor launch accepted by openEditorWithAnim. It starts at
     * 0, so the first call always passes, and it is shared by every caller in the process.
     */
    private static long sLastLaunchTime;

    public static void openThirdPartyWeb(Activity sourceActivity, String webUrl, String pageTitle) {
        Intent intent = new Intent(sourceActivity, ThirdPartyWebActivity.class);
        intent.putExtra("url", webUrl);
        intent.putExtra("title", pageTitle);
        sourceActivity.startActivity(intent);
    }

    public static void openPhotoPreview(
            Activity sourceActivity,
            long noteId,
            NoteListItemInfo noteListItemInfo,
            ArrayList<ImageItem> imagePaths,
            String selectImage
    ) {
        // Returns without launching when the selected image is empty, is "undefined" in any letter
        // case, or names one of the two theme placeholder images, so a placeholder never opens a
        // preview.
        if (TextUtils.isEmpty(selectImage) || "undefined".equals(selectImage.toLowerCase())||selectImage.contains("themes/default_img.png")||selectImage.contains("themes/empty_img.png")) {
            return;
        }
        Intent intent = new Intent(sourceActivity, PhotoPreviewActivity.class);
        intent.putExtra("note_id", noteId);
        intent.putExtra("note_info", noteListItemInfo);
        intent.putExtra("pictures", imagePaths);
        intent.putExtra("select_image", selectImage);
        sourceActivity.startActivity(intent);
    }

    public static void openEditor(Activity sourceActivity, int editMode) {
        // Opens the editor with no note and a note-from type of 0, through the debounced path.
        openEditor(sourceActivity, editMode, null, 0);
    }

    public static void openEditor(Activity sourceActivity, int editMode, NoteListItemInfo noteFromList, int noteFrom) {
        openEditorWithAnim(sourceActivity, editMode, noteFromList, null, noteFrom);
    }

    public static void openEditorWithAnim(Activity sourceActivity, int editMode, NoteListItemInfo noteFromList,
            MainAnimLocationInfo animLocationInfo, int noteFrom) {
        long currentTime = System.currentTimeMillis();
        // With a last launch at 10000 ms, a call at 10800 (gap 800) or at exactly 11000 (gap 1000)
        // is dropped silently. A call at 11001 launches and becomes the new reference time.
        if ((currentTime - sLastLaunchTime) > 1000L) { // 时差超过1秒
            sLastLaunchTime = currentTime;
            Intent intent = new Intent(sourceActivity, EditorActivity.class);
            intent.putExtra("note_input_type", editMode);
            if (noteFromList != null) {
                intent.putExtra("note_info", noteFromList);
            }

            intent.putExtra("note_from_type", noteFrom);
            if (animLocationInfo != null) {
                intent.putExtra("note_view_anim_info", animLocationInfo);
            }
            sourceActivity.startActivity(intent);
            // Passing 0 for both animations turns off the default activity transition; the
            // note_view_anim_info extra is left for the editor to animate from.
            sourceActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Unlike openEditorWithAnim, this launch is not debounced; input type 3 is sent together with
     * the picture array.
     */
    public static void openEditorWithPictures(Activity sourceActivity, String[] pictures) {
        Intent intent = new Intent(sourceActivity, EditorActivity.class);
        intent.putExtra("pictures", pictures);
        intent.putExtra("note_input_type", 3);
        sourceActivity.startActivity(intent);
    }

    public static void startActivityForResult(Activity sourceActivity, Class<?> targetCls, int requestCode) {
        Intent intent = new Intent(sourceActivity, targetCls);
        sourceActivity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity sourceActivity, Class<?> targetCls) {
        Intent intent = new Intent(sourceActivity, targetCls);
        sourceActivity.startActivity(intent);
    }

    public static void startActivityFromApp(Application app, Class<?> targetCls) {
        Intent intent = new Intent(app, targetCls);
        // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to work from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public static void openOcrLoading(Context context, String ocrImagePath, int ocrImageRotation) {
        Intent intent = new Intent(context, OcrLoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ocr_image_path", ocrImagePath);
        intent.putExtra("ocr_image_rotation", ocrImageRotation);
        context.startActivity(intent);
    }

    public static void openGalleryPreview(Activity sourceActivity, ArrayList<GalleryManager.GalleryImage> mCheckedPictures) {
        Intent intent = new Intent(sourceActivity, GalleryPreviewActivity.class);
        intent.putExtra("pictures", mCheckedPictures);
        // The result comes back to the caller's onActivityResult under request code 10, which the
        // caller must check for.
        sourceActivity.startActivityForResult(intent, 10);
    }

    public static void openLongPicShare(Activity sourceActivity, String noteText, String qrImage) {
        Intent intent = new Intent(sourceActivity, LongPicShareActivity.class);
        intent.putExtra("content", noteText);
        intent.putExtra("qr_image", qrImage);
        sourceActivity.startActivity(intent);
    }

    public static void openOcrCrop(Context context, String ocrImagePath, NoteListItemInfo noteListItemInfo, int ocrImageRotation) {
        Intent intent = new Intent(context, OcrCropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ocr_image_path", ocrImagePath);
        intent.putExtra("note_info", noteListItemInfo);
        intent.putExtra("ocr_image_rotation", ocrImageRotation);
        context.startActivity(intent);
    }

    public static void openPhotoCrop(Context context, int imageIndex, String imagePath, NoteListItemInfo noteListItemInfo, int imageRotation) {
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("photo_crop_image_index", imageIndex);
        intent.putExtra("photo_crop_image_path", imagePath);
        intent.putExtra("note_info", noteListItemInfo);
        intent.putExtra("photo_crop_image_rotation", imageRotation);
        context.startActivity(intent);
    }

    public static void openTagAdd(Activity activity, long noteId) {
        Intent intent = new Intent(activity, TagAddActivity.class);
        intent.putExtra("note_id", noteId);
        activity.startActivity(intent);
    }

    public static void openTagNote(Activity activity, long noteId, String tagName) {
        Intent intent = new Intent(activity, TagNoteActivity.class);
        // The noteId parameter is sent under the "tag_id" key, which TagNoteActivity reads as the
        // tag id.
        intent.putExtra("tag_id", noteId);
        intent.putExtra("tag_name", tagName);
        activity.startActivity(intent);
    }

    public static void openFavoriteDetail(Activity sourceActivity, NoteListItemInfo noteListItemInfo, long favoriteId,
                                          int fromType) {
        Intent intent = new Intent(sourceActivity, FavoriteDetailActivity.class);
        intent.putExtra("note_info", noteListItemInfo);
        intent.putExtra("favorite_id", favoriteId);
        intent.putExtra("favorite_from_type", fromType);
        sourceActivity.startActivity(intent);
    }

    public static void openBrowser(Activity sourceActivity, String url) {
        // An empty url never reaches an intent; a toast reports the error instead.
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(sourceActivity, sourceActivity.getString(R.string.favorite_outside_browser_url_error), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Checks that at least one activity can handle the VIEW intent before starting it,
            // since starting an intent that nothing handles throws ActivityNotFoundException. If
            // none is found, a toast is shown instead.
            if (sourceActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                sourceActivity.startActivity(intent);
            } else {
                Toast.makeText(sourceActivity, sourceActivity.getString(R.string.favorite_outside_browser_not_install),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
