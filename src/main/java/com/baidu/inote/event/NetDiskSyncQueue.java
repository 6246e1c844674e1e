package com.baidu.inote.event;

import android.content.Context;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ImageUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.editor.NoteUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class NetDiskSyncQueue {

    private NoteApplication app;

    /**
     * Set while an item is being processed; enqueue checks it so only one item runs at a time.
     */
    private boolean syncing = false;

    /**
     * FIFO of pending items; the head is the item in progress, and duplicates are detected through
     * equals.
     */
    private List<NetDiskDownloadItem> pendingItems = new ArrayList<NetDiskDownloadItem>();

    public NetDiskSyncQueue(Context context) {
        app = (NoteApplication) context.getApplicationContext();
    }

    /**
     * Returns the same item in every case. Failures are printed and swallowed, so the return value
     * does not tell success from failure.
     */
    private NetDiskDownloadItem syncItem(NetDiskDownloadItem item) {
        if (item == null
                || StringUtils.isEmpty(item.netDiskPath)
                || StringUtils.isEmpty(item.localPath)) {
            return item;
        }

        String srcFile = item.netDiskPath.replaceFirst("file://", "");
        String destFile = item.localPath.replaceFirst("file://", "");
        File f = new File(srcFile);
        // local case
        if (f.exists()) {
            // no need to download anything
            if (srcFile.equals(destFile)) {
                // already at the destination
            } else {
                try {
                    FileUtils.copyFile(srcFile, destFile);
                    // Compresses and rotates the copy in place, using the destination as both
                    // input and output.
                    ImageUtils.compressAndRotate(destFile, destFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning here keeps a local source from reaching the network branch.
            return item;
        }
        // download source resources
        HttpURLConnection conn = null;

        try {
            // The URL is built from the untrimmed netDiskPath, since only a path with no matching
            // local file gets this far.
            URL url = new URL(item.netDiskPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            String cookie = AccountManager.getInstance(app).getBduss();
            cookie = NoteUtil.buildCookie(cookie);
            conn.setRequestProperty("Cookie", cookie);

            int responseCode = conn.getResponseCode();

            // A protocol-changing redirect is not followed automatically, so it can arrive as a
            // 302. The Location target is opened without the cookie.
            if (responseCode == 302) {
                String location = conn.getHeaderField("Location");
                if (!StringUtils.isEmpty(location)) {
                    url = new URL(location);
                    InputStream inputStream = url.openStream();
                    writeStreamToFile(inputStream, item);
                }
            } else if (responseCode == 200) {
                InputStream inputStream = conn.getInputStream();
                writeStreamToFile(inputStream, item);
            }
            // Runs after the response is handled, whichever branch was taken.
            ImageUtils.compressAndRotate(destFile, destFile);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private void writeStreamToFile(InputStream inputStream, NetDiskDownloadItem item) {
        OutputStream outputStream = null;
        try {
            outputStream =
                    new BufferedOutputStream(new FileOutputStream(item.localPath.replaceFirst("file://", "")), 8192);

            byte[] data = new byte[8192];
            int total = -1;
            while ((total = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, total);
            }

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * An item is queued only if both paths are set and no equal item is pending; an idle queue is
     * started even when nothing was added.
     */
    public void enqueue(NetDiskDownloadItem item) {
        if (item != null) {
            if (!StringUtils.isEmpty(item.localPath)
                    && !StringUtils.isEmpty(item.netDiskPath)
                    && !pendingItems.contains(item)) {
                pendingItems.add(item);
            }
        }

        if (!syncing) {
            processNext();
        }
    }

    private void dequeue(NetDiskDownloadItem item) {
        pendingItems.remove(item);
        if (pendingItems.isEmpty()) {
            syncing = false;
        } else {
            processNext();
        }
    }

    private void processNext() {
        if (pendingItems.isEmpty()) {
            syncing = false;
        } else {
            syncing = true;
            Observable.just(pendingItems.get(0))
                    .map(new Func1<NetDiskDownloadItem, NetDiskDownloadItem>() {
                        @Override
                        public NetDiskDownloadItem call(NetDiskDownloadItem netDiskDownloadItem) {
                            return syncItem(pendingItems.get(0));
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NetDiskDownloadItem>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On error the head item is still removed and its paths posted, so
                            // listeners hear about every item that leaves the queue.
                            NetDiskDownloadItem failed = NetDiskSyncQueue.this.pendingItems.get(0);
                            NetDiskSyncQueue.this.dequeue(failed);
                            EventPoster.postPathPair(failed);
                        }

                        @Override
                        public void onNext(NetDiskDownloadItem item) {
                            // dequeue runs first, so the next item is already being processed when
                            // the path pair is posted.
                            NetDiskSyncQueue.this.dequeue(item);
                            EventPoster.postPathPair(item);
                        }
                    });
        }
    }

}
