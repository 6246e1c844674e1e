package com.baidu.inote.event;

import android.text.TextUtils;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ImageUtils;
import com.baidu.inote.ui.camera.GalleryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存相册图片到本地
 */
public final class PhotoSaver {

    /**
     * Does nothing for a null or empty list, so no event is posted then. An image that fails any
     * stage below is simply left out of the result.
     */
    public static void savePhotos(List<GalleryManager.GalleryImage> images) {
        if (images != null && images.size() > 0) {
            rx.Observable.from(images) // emit each gallery image of the batch
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<GalleryManager.GalleryImage, String>() { // transform each gallery image into its source path
                        @Override
                        public String call(GalleryManager.GalleryImage info) {
                            return info.src;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .filter(new rx.functions.Func1<String, Boolean>() { // keep only paths of existing files
                        @Override
                        public Boolean call(String src) {
                            if (TextUtils.isEmpty(src)) {
                                return false;
                            } else {
                                File file = new File(src);
                                // A directory at the path also fails this check and is skipped.
                                return file.exists() && file.isFile();
                            }
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<String, File>() { // 从本地存储中获取到源图片
                        @Override
                        public File call(String gallerySrc) {
                            return new File(gallerySrc);
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<File, String>() { // 处理保存图片到本地的逻辑
                        @Override
                        public String call(File file) {
                            try {
                                String fileDir = FileUtils.getImageDir(AMApplication.getInstance());
                                File dir = new File(fileDir);
                                if (!dir.exists()) {
                                    dir.mkdir();
                                }
                                return copyToDir(file, dir);
                            } catch (RuntimeException e) {
                                // this image is left out; the rest of the batch goes on
                                return null;
                            }
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .filter(new rx.functions.Func1<String, Boolean>() { // 判断是否真正地保存到本地成功
                        @Override
                        public Boolean call(String destImagePath) {
                            // drop the images whose copy failed
                            return destImagePath != null;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SaveSubscriber());
        }
    }

    /**
     * stores the src file into the given directory under a timestamped name
     *
     * @param src the file to store
     * @param dir the target directory
     * @return the path of the stored image
     */
    private static String copyToDir(File src, File dir) {
        // The name comes from the current milliseconds, e.g. a time of 1234 gives 1234.jpg, with a
        // suffix such as 1234_1.jpg when that name is already taken.
        // The source name and format are not used.
        long time = System.currentTimeMillis();
        String name = String.valueOf(time) + ".jpg";
        File destFile = new File(dir, name);
        for (int i = 1; destFile.exists(); i++) {
            destFile = new File(dir, time + "_" + i + ".jpg");
        }
        // Whatever this returns, including null, becomes the stored path. Null is dropped by the
        // filter that follows.
        return ImageUtils.compressAndRotate(src.getPath(), destFile.getPath());
    }

    /**
     * Collects the stored paths and posts them together, not one by one.
     */
    private static class SaveSubscriber extends rx.Subscriber<String> {

        private final List<String> results = new ArrayList<>();

        /**
         * The array may be empty when every image was filtered out or failed to copy.
         */
        @Override
        public void onCompleted() {
            // all images handled: pass the paths of the stored ones on at once
            EventPoster.postStringArray(results.toArray(new String[0]));
        }

        @Override
        public void onNext(String src) {
            // collect each stored image path
            results.add(src);
        }

        @Override
        public void onError(Throwable e) {
            // pass on the paths of the images stored before the error
            EventPoster.postStringArray(results.toArray(new String[0]));
        }
    }
}
