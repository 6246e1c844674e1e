/*
 * Loads the device's image library through a LoaderManager cursor, groups the rows by parent
 * folder, and keeps the state the gallery screen shows. That state is the image list for the
 * current folder, the folder list, and an ordered selection capped at nine images. onCreate must
 * run before loadImages, because the loader manager is fetched there. Cursor rows are read and
 * filtered on a computation thread; ImageLoadCallback then rebuilds the lists on the main thread
 * and notifies each registered data listener. switchDir swaps the shown list to one folder,
 * dropping files that have vanished, while toggleSelection and setSelectedImages change the
 * selection and redraw the grid.
 */
package com.baidu.inote.ui.camera;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.event.PhotoSaver;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.ImageDirItem;
import com.baidu.inote.service.bean.ImageItem;

import rx.Subscriber;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GalleryManager {

    /**
     * Columns are later looked up by name with getColumnIndex, so their order in this array does
     * not matter.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE};

    /**
     * GalleryView's adapter reads this list directly, so it is always refilled in place with clear
     * and addAll and never replaced.
     */
    final List<GalleryImage> images = new ArrayList<>();

    final List<ImageDir> dirs = new ArrayList<>();

    /**
     * Null until the first load completes; after that it holds the all-images entry or a folder
     * picked through switchDir.
     */
    ImageDir currentDir;

    /**
     * Insertion order matters: a thumbnail's badge shows its index here plus one.
     */
    final List<GalleryImage> selectedImages = new ArrayList<>();

    /**
     * Holds the shared allImages entry as well as one entry per folder; getDirImages prunes these
     * lists in place.
     */
    private final Map<ImageDir, List<GalleryImage>> dirImages = new HashMap<>();

    /**
     * A HashSet, so a listener added twice is still notified only once per change.
     */
    private final Set<OnDataChangedListener> dataListeners = new HashSet<>();

    private GalleryActivity activity;

    /**
     * Both paths are matched as substrings in isValidImage, to keep the app's own saved and
     * cropped pictures out of the gallery.
     */
    private final String appCacheDir;
    private final String cropCacheDir;

    private LoaderManager loaderManager;

    private OnSelectionChangedListener selectionListener;

    public GalleryManager(GalleryActivity activity) {
        this.activity = activity;
        NoteApplication app = (NoteApplication) NoteApplication.getInstance();
        appCacheDir = FileUtils.getImageDir(app);
        cropCacheDir = FileUtils.getAppDirectory(app, "crop");
    }

    // skips the app's own image and crop files as well as missing or empty files
    private boolean isValidImage(String src) {
        // This runs on a computation thread for each image, so the file existence and length
        // checks stay off the main thread.
        boolean valid = !StringUtils.isEmpty(src) && !src.contains(appCacheDir) && !src.contains(cropCacheDir);
        if (valid) {
            File imgFile = new File(src);
            valid = imgFile.exists() && imgFile.length() > 0;
        }

        return valid;
    }

    /**
     * loadImages calls initLoader on this field, so calling it before onCreate throws a
     * NullPointerException.
     */
    public void onCreate(Bundle state) {
        loaderManager = activity.getLoaderManager();
    }

    public void loadImages() {
        // Loader id 0 is reused if it already exists, in which case the last cursor can be
        // delivered again instead of running a fresh query.
        loaderManager.initLoader(0, null, loaderCallbacks);
    }

    public void addDataListener(OnDataChangedListener listener) {
        dataListeners.add(listener);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        if (this.selectionListener != listener) {
            this.selectionListener = listener;
        }
    }

    /**
     * With nine images already selected, tapping a tenth shows a toast and leaves the selection
     * unchanged, yet the grid still redraws and the listener still receives 9.
     */
    public void toggleSelection(GalleryImage image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);

        } else {
            if (selectedImages.size() < 9) {
                selectedImages.add(image);

            } else {
                Toast.makeText(activity, R.string.gallery_add_too_more, Toast.LENGTH_SHORT).show();
            }
        }

        // A failure while redrawing is printed and swallowed, so the selection listener below is
        // still told the new size.
        try {
            activity.galleryView.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedImages.size());
        }
    }

    public void setSelectedImages(List<GalleryImage> list) {
        // A list longer than nine is rejected whole, not truncated: the selection stays as it was,
        // and neither the grid nor the listener is updated.
        if (list.size() > 9) {
            Toast.makeText(activity, R.string.gallery_add_too_more, Toast.LENGTH_SHORT).show();

        } else {
            selectedImages.clear();
            selectedImages.addAll(list);

            try {
                activity.galleryView.onDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedImages.size());
            }
        }
    }

    public void switchDir(ImageDir dir) {
        // Picking the current folder again skips the reload but still closes the drawer; a null
        // folder clears currentDir and notifies no listener.
        if (currentDir == null || !currentDir.equals(dir)) {
            currentDir = dir;
            if (dir != null) {
                List<GalleryImage> images = getDirImages(dir);
                // An empty result means every file in the folder has vanished since loading,
                // because getDirImages has already pruned missing files.
                if (images.size() > 0) {
                    GalleryManager.this.images.clear();
                    GalleryManager.this.images.addAll(images);

                    if (!ImageDir.allImages.equals(dir)) {
                        activity.fileCategory.setText(dir.imgDir.getName());

                    } else {
                        activity.fileCategory.setText(R.string.gallery_dir_all);
                    }

                } else {
                    // A real folder that has emptied is removed from both the map and the folder
                    // list; the all-images entry is never removed, and the view falls back to it.
                    if (!ImageDir.allImages.equals(dir)) {
                        dirImages.remove(dir);
                        dirs.remove(dir);
                        Toast.makeText(activity, R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
                    }

                    currentDir = ImageDir.allImages;
                    List<GalleryImage> allImages = getDirImages(ImageDir.allImages);
                    GalleryManager.this.images.clear();
                    GalleryManager.this.images.addAll(allImages);

                    activity.fileCategory.setText(R.string.gallery_dir_all);
                }

                for (OnDataChangedListener listener : dataListeners) {
                    try {
                        listener.onDataChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        activity.drawerLayout.closeDrawer(Gravity.BOTTOM);
    }

    public boolean isCurrentDir(ImageDir imageDir) {
        // Returns false for null even while currentDir is itself still null.
        return imageDir == null ? false : imageDir.equals(currentDir);
    }

    /**
     * The stored list itself is returned and pruned, so the cached folder contents shrink too; an
     * unknown or null folder yields a new empty list.
     */
    private List<GalleryImage> getDirImages(ImageDir dir) {
        List<GalleryImage> images = null;
        if (dir != null) {
            images = dirImages.get(dir);
        }

        if (images == null) {
            images = new ArrayList<>();
        }

        removeMissingImages(images);
        return images;
    }

    private void removeMissingImages(List<GalleryImage> images) {
        // Walking backwards keeps removals at index i from shifting entries that have not been
        // visited yet.
        for (int i = images.size() - 1; i >= 0; i--) {
            GalleryImage image = images.get(i);
            if (!StringUtils.isEmpty(image.src)) {
                File imgFile = new File(image.src);
                if (!imgFile.exists()) {
                    images.remove(i);
                    // A vanished file is also dropped from the selection, so the badges and the
                    // size reported to the listener do not count it.
                    selectedImages.remove(image);
                }
            } else {
                images.remove(i);
                selectedImages.remove(image);
            }
        }
    }

    public static boolean isEmptyDir(ImageDir dir) {
        // True for null or for an entry with no directory file attached.
        return dir == null || dir.imgDir == null;
    }

    public void saveSelection() {
        PhotoSaver.savePhotos(selectedImages);
    }

    public interface OnDataChangedListener {
        /**
         * Each caller catches and prints what a listener throws, so one failing listener does not
         * stop the rest from being notified.
         */
        void onDataChanged() throws Exception;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int size);
    }

    /**
     * A new instance is subscribed for each cursor, so its buffers start empty. onNext runs on the
     * main thread because of observeOn, and the results are published only in onCompleted.
     */
    private class ImageLoadCallback extends Subscriber<GalleryImage> {

        private List<GalleryImage> images = new ArrayList<>();

        /**
         * LinkedHashMap keeps folders in first-seen order. Since rows arrive newest first, folders
         * are ordered by their newest image, and each folder's first entry is its newest picture.
         */
        private Map<File, List<GalleryImage>> imagesByDir = new LinkedHashMap<>();

        @Override
        public void onCompleted() {
           GalleryManager.this.images.clear();
            GalleryManager.this.images.addAll(images);

            GalleryManager.this.dirImages.clear();
            GalleryManager.this.dirs.clear();

            for (File dirFile : imagesByDir.keySet()) {
                ImageDir dir = new ImageDir();
                dir.imgDir = dirFile;
                List<GalleryImage> galleryImages = imagesByDir.get(dirFile);
                dir.imgCount = galleryImages.size();
                // get(0) cannot fail, because a folder's list is created only in onNext, right
                // before its first image is added.
                dir.imgItem = galleryImages.get(0);
                GalleryManager.this.dirImages.put(dir, galleryImages);
                GalleryManager.this.dirs.add(dir);
            }

            // allImages is one static shared entry whose count and cover are overwritten on every
            // load. With zero images, for example, imgCount is 0 and the cover becomes EMPTY.
            ImageDir allImagesDir = ImageDir.allImages;
            allImagesDir.imgCount = images.size();
            if (allImagesDir.imgCount > 0) {
                allImagesDir.imgItem = images.get(0);

            } else {
                allImagesDir.imgItem = GalleryImage.EMPTY;
            }
            GalleryManager.this.dirImages.put(allImagesDir, images);
            // Inserted at index 0, so the all-images entry always heads the folder list, ahead of
            // the real folders.
            GalleryManager.this.dirs.add(0, allImagesDir);

            // Every completed load resets the view to all images; the previously chosen folder is
            // not restored.
            GalleryManager.this.currentDir = allImagesDir;

            for (OnDataChangedListener listener : dataListeners) {
                try {
                    listener.onDataChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (images.size() <= 0) {
                Toast.makeText(activity, R.string.gallery_no_img_found, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(GalleryImage image) {
            File imgFile = new File(image.src);
            List<GalleryImage> dirImages;

            // Images are grouped by their parent directory File, so two images share a folder only
            // when their parent paths are equal.
            if (imagesByDir.containsKey(imgFile.getParentFile())) {
                dirImages = imagesByDir.get(imgFile.getParentFile());

            } else {
                dirImages = new ArrayList<>();
                imagesByDir.put(imgFile.getParentFile(), dirImages);
            }
            dirImages.add(image);

            images.add(image);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries external image media, leaving out GIFs and sorting the newest added first.
            return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, MediaStore.MediaColumns.MIME_TYPE + "!= ? ",
                    new String[]{"image/gif"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            loadCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        // reads the cursor and filters the images off the main thread, then delivers them on the main thread
        public void loadCursor(Loader<Cursor> loader, Cursor cursor) {
            // Cleared at once on the main thread, so until onCompleted rebuilds the map, switchDir
            // finds no images for any folder.
            dirImages.clear();

            rx.Observable.just(cursor)
                    .filter(new rx.functions.Func1<Cursor, Boolean>() {
                        @Override
                        public Boolean call(Cursor cursor) {
                            // A null, closed or empty cursor emits nothing, but the stream still
                            // completes, so onCompleted clears every list and shows the no-images
                            // toast.
                            return  cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.computation())
                    .flatMap(new rx.functions.Func1<Cursor, rx.Observable<GalleryImage>>() {

                        @Override
                        public rx.Observable<GalleryImage> call(Cursor cursor) {
                            List<GalleryImage> images = new ArrayList<>();

                            // moveToNext starts from wherever the cursor currently is, which is
                            // why the position is rewound to -1 afterwards for the next time this
                            // cursor is delivered.
                            while (cursor.moveToNext()) {
                                String src = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                                GalleryImage image = new GalleryImage(src, size);
                                image.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                                image.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                                image.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                                images.add(image);
                            }
                            cursor.moveToPosition(-1);
                            return rx.Observable.from(images);
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.computation())
                    .filter(new rx.functions.Func1<GalleryImage, Boolean>() {

                        @Override
                        public Boolean call(GalleryImage image) {
                            return isValidImage(image.src);
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.computation())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ImageLoadCallback());
        }
    };

    public static class GalleryImage extends ImageItem implements Serializable {

        /**
         * Used as the all-images cover when nothing was found; its src is null.
         */
        public static final GalleryImage EMPTY = new GalleryImage(null, 0);

        public long size;
        public int orientation;
        public String mimeType;
        public long dateModified;

        GalleryImage(String src, long size) {
            super(src);
            this.size = size;
        }
    }

    public static class ImageDir extends ImageDirItem<GalleryImage> {

        /**
         * One shared instance serves every GalleryManager, so its fields keep the values from the
         * latest load.
         */
        public static final ImageDir allImages = new ImageDir();
    }
}
