/*
 * Resolves and creates the app's storage directories. It prefers the mounted external storage root
 * and falls back to the parent of the app's files directory. Directories newly created under that
 * internal root are set to 755 through a shell chmod, along with their parents up to a given
 * limit. Other helpers check free space, copy files, and probe writability with a throwaway file;
 * the probe's result is cached in two static fields.
 */
package com.baidu.inote.mob.util;

import android.os.Environment;
import android.os.StatFs;

import com.baidu.inote.mob.AMApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk-related operations
 * 
 */

public class FileUtils {

    /**
     * Window within which canWriteDir returns the cached canWriteFlag instead of probing again.
     */
    private final static long TIMEOUT = 10000L;// 10 seconds
    
    /** Result of the last write check */
    private static boolean canWriteFlag = false;

    /** Time of the last write check */
    private static long lastWriteCheckTime = 0l;

    public static String getImageDir(AMApplication app) {
        return getAppDirectory(app, "img");
    }

    /**
     * Resolves root/channel/name and creates it if absent. For an internal path like
     * <data>/ch/img, chmod755 gets <data>/ch as its limit, so img and ch become 755 and the walk
     * stops at <data>. Returns null when no root is found.
     */
    public static String getAppDirectory(AMApplication app, String name) {
        String text = app.getChannelName() + File.separator + name;
        String path = getPreferredRootPath();
        if (path != null) {
            path += File.separator + text;
        } else {
            path = getInternalRootPath();
            if (path != null)
                path += File.separator + text;
        }

        if (path != null) {
            File dirs = new File(path);
            if (!dirs.exists()) {
                dirs.mkdirs();
                if (isInternalPath(path)) {
                    String rootPath = getInternalRootPath() + File.separator + app.getChannelName();
                    chmod755(path, rootPath);
                }
            }
        }
        return path;
    }

    /**
     * Directory directly under the storage root
     * 
     * @param app
     * @param name
     * @return
     */
    public static String getRootDirectory(AMApplication app, String name) {
        // Same resolution as getAppDirectory without the channel level. Here the chmod limit
        // equals the created path itself, so only that directory gets 755 and its parents are left
        // unchanged.
        String path = getPreferredRootPath();
        if (path != null) {
            path += File.separator + name;
        } else {
            path = getInternalRootPath();
            if (path != null)
                path += File.separator + name;
        }

        if (path != null) {
            File dirs = new File(path);
            if (!dirs.exists()) {
                dirs.mkdirs();
                if (isInternalPath(path)) {
                    String rootPath = getInternalRootPath() + File.separator + name;
                    chmod755(path, rootPath);
                }
            }
        }
        return path;
    }

    /**
     * Get cropped directory
     * 
     * @param app
     * @return
     */
    public static String getCropDir(AMApplication app) {
        return getAppDirectory(app, "crop");
    }

    /**
     * Audio directory
     * 
     * @param app
     * @return
     */
    public static String getAudioDir(AMApplication app) {
        return getAppDirectory(app, "audio");
    }

    /**
     * External root when mounted, otherwise the internal root; null if neither is available.
     */
    public static String getPreferredRootPath() {
        String rootPath = getExternalRootPath();
        if (rootPath == null)
            rootPath = getInternalRootPath();
        return rootPath;
    }

    /**
     * SD card directories
     */
    public static String getExternalRootPath() {
        String ret = null;

        // Returns the external storage directory only when its state is MEDIA_MOUNTED and the
        // directory exists or mkdirs succeeds; otherwise null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (externalStorage.exists()) {
                File dirs = new File(externalStorage.getAbsolutePath());
                if (dirs.exists() || dirs.mkdirs())
                    ret = dirs.getAbsolutePath();
            }
        }
        return ret;
    }

    /**
     * Internal storage directory
     */
    public static String getInternalRootPath() {
        AMApplication app = AMApplication.getInstance();
        String ret = null;
        File file = app.getFilesDir();
        if (file.exists()) {
            // The parent of the files directory, the app's private data directory, serves as the
            // internal root.
            ret = file.getParent();
        }

        return ret;
    }

    public static boolean isInternalPath(String path) {
        String roots = getInternalRootPath();
        // A plain prefix test on the path strings, false when either is null.
        return path != null && roots != null && path.startsWith(roots);
    }

    public static boolean isSpaceLow(String sdcard, long space) {
        boolean isLow = false;
        if (sdcard != null) {
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Free space is block size times available blocks; a null path is never reported as
            // low.
            isLow = blockSize * availableBlocks < space;
        }
        return isLow;
    }

    /**
     * Check whether a file can be created next to the given path; the result is cached for 10 seconds
     * @param rootPath
     * @return
     */
    public static boolean canWriteDir(String rootPath) {
        // An empty path returns false without probing and without touching the cache.
        if (StringUtils.isEmpty(rootPath)) {
        } else if (System.currentTimeMillis() - lastWriteCheckTime < TIMEOUT) {
            return canWriteFlag;
        } else {
            lastWriteCheckTime = System.currentTimeMillis();
            File file = null;
            try {
                String testFilePath;
                // A path ending in a separator is taken as a directory; otherwise the last segment
                // is dropped, so /a/b/c.txt probes /a/b/testFile. A path with no separator makes
                // substring throw, which is caught and reported as false.
                if (rootPath.endsWith(File.separator)) {
                    testFilePath = rootPath + "testFile";
                } else {
                    int beginIndex = rootPath.lastIndexOf(File.separator);
                    testFilePath = rootPath.substring(0, beginIndex) + File.separator + "testFile";
                }

                file = new File(testFilePath);
                // An existing probe file counts as writable if it can be deleted; otherwise
                // creating it must succeed.
                if (file.exists()) {
                    canWriteFlag = file.delete();
                } else {
                    canWriteFlag = file.createNewFile();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                canWriteFlag = false;
            } finally {
                // Removes the probe file if it is still there, whatever the outcome above.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            return canWriteFlag;
        }
        return false;
    }

    public static boolean hasEnoughSpace(int needSpaceInKb) {
        // Checks the same root that getPreferredRootPath would choose.
        String internalPath = getExternalRootPath();
        if (internalPath == null) {
            internalPath = getInternalRootPath();
        }
        // Adds a 10 MiB reserve: needing 512 KB means 10,485,760 + 524,288 = 11,010,048 bytes must
        // be free. If no root is found, isSpaceLow gets null and this returns true.
        long needSpaceInByte = 10 * 1024 * 1024 + needSpaceInKb * 1024L;
        boolean fileSpaceLow = isSpaceLow(internalPath, needSpaceInByte);
        return !fileSpaceLow;
    }

    public static void setPermission(String target, String perms) {
        try {
            StringBuilder sb = new StringBuilder();
            // Runs "chmod perms target || busybox chmod perms target" through sh -c, so busybox is
            // tried only when the first chmod fails. The process is not waited for, and its exit
            // status is ignored.
            sb.append("chmod ").append(perms).append(" ").append(target);
            sb.append(" || ");
            sb.append("busybox chmod ").append(perms).append(" ").append(target);
            String cmd = sb.toString();
            Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void chmod755(String target, String root) {
        chmodParents(target, "755", root);
    }

    public static void chmodParents(String target, String perms, String root) {
        try {
            setPermission(target, perms);
            File froot = null;
            if (root != null && root.trim().length() > 0)
                froot = new File(root);

            File parent = new File(target).getParentFile();
            // Walks upward from the target's parent, setting perms on each ancestor whose absolute
            // path contains the root's path, and stops at the first that does not. With a null or
            // blank root, every ancestor up to the filesystem root is changed.
            while (parent != null) {
                if (froot == null || parent.getAbsolutePath().contains(froot.getAbsolutePath()))
                    setPermission(parent.getAbsolutePath(), perms);
                else
                    break;
                parent = parent.getParentFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void copyFile(String src, String dst) throws Exception {

        FileInputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Copies in 2048-byte chunks until read returns -1.
            byte[] buf = new byte[2048];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Any IOException is rethrown as a plain Exception with no message or cause.
            throw new Exception();
        } finally {
            // Output is closed first so its buffered bytes are flushed; failures while closing are
            // printed, not thrown.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
