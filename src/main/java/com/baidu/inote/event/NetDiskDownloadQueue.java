/*
 * Downloads net-disk files one at a time. enqueue adds an item that has both paths set and is not
 * already pending, then calls processNext if nothing is running. processNext downloads the head
 * item on the io scheduler. Back on the main thread, dequeue removes that item and starts the next
 * one, so downloads never overlap. After each successful emission the item's local path is posted
 * through EventPoster.postTextHolder.
 */
package com.baidu.inote.event;

import android.content.Context;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.editor.NoteUtil;

import java.io.BufferedOutputStream;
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

public class NetDiskDownloadQueue {

    private NoteApplication app;

    /**
     * Set while a download is in flight; enqueue checks it so a second download is not started
     * alongside the current one.
     */
    private boolean downloading = false;

    /**
     * FIFO of pending items whose head is the one being downloaded; the duplicate check relies on
     * NetDiskDownloadItem.equals.
     */
    private List<NetDiskDownloadItem> pendingItems = new ArrayList<NetDiskDownloadItem>();

    public NetDiskDownloadQueue(Context context) {
        app = (NoteApplication) context.getApplicationContext();
    }

    /**
     * Returns the item it was given in every case. A null item or an empty path skips the network
     * entirely, and network or file errors are printed and swallowed, so onNext still fires after
     * a failed download.
     */
    private NetDiskDownloadItem downloadItem(NetDiskDownloadItem item) {
        if (item == null
                || StringUtils.isEmpty(item.netDiskPath)
                || StringUtils.isEmpty(item.localPath)) {
            return item;
        }

        HttpURLConnection conn = null;

        try {
            URL url = new URL(item.netDiskPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so a stalled connect or read gives up after 5
            // seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // The request carries the account cookie that NoteUtil.buildCookie builds from
            // getBduss.
            String cookie = AccountManager.getInstance(app).getBduss();
            cookie = NoteUtil.buildCookie(cookie);
            conn.setRequestProperty("Cookie", cookie);

            int responseCode = conn.getResponseCode();

            // HttpURLConnection does not follow redirects that change protocol, such as http to
            // https, so a 302 can reach here despite setInstanceFollowRedirects(true). The
            // Location URL is then opened with openStream, which sends no cookie. Other response
            // codes write nothing.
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
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on every path, including after a
            // caught exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return item;
    }

    /**
     * Copies the stream into localPath in 8192-byte chunks, replacing any existing file, and lets
     * IOException reach downloadItem. The nested finally closes the output even if closing the
     * input throws.
     */
    private void writeStreamToFile(InputStream inputStream, NetDiskDownloadItem item)
            throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream =
                    new BufferedOutputStream(new FileOutputStream(item.localPath), 8192);

            byte[] data = new byte[8192];
            int total = -1;
            // read returns -1 at end of stream, and each write uses total so only the bytes
            // actually read are written.
            while ((total = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, total);
            }

            outputStream.flush();
        } finally {
            try {
                inputStream.close();
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    /**
     * A null item or one missing a path is not queued, but the call still starts processing if the
     * queue is idle.
     */
    public void enqueue(NetDiskDownloadItem item) {
        if (item != null) {
            if (!StringUtils.isEmpty(item.localPath)
                    && !StringUtils.isEmpty(item.netDiskPath)) {
                if (!pendingItems.contains(item)) {
                    pendingItems.add(item);
                }
            }
        }

        if (!downloading) {
            processNext();
        }
    }

    private void dequeue(NetDiskDownloadItem item) {
        pendingItems.remove(item);
        if (pendingItems.isEmpty()) {
            downloading = false;
        } else {
            processNext();
        }
    }

    /**
     * Clears the flag when the list is empty; otherwise it sets the flag before the asynchronous
     * work starts, so a concurrent enqueue sees the queue as busy.
     */
    private void processNext() {
        if (pendingItems.isEmpty()) {
            downloading = false;
        } else {
            downloading = true;
            Observable.just(pendingItems.get(0)).map(new Func1<NetDiskDownloadItem, NetDiskDownloadItem>() {
                @Override
                public NetDiskDownloadItem call(NetDiskDownloadItem netDiskDownloadItem) {
                    // Downloads whatever sits at the head of pendingItems.
                    return downloadItem(pendingItems.get(0));
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NetDiskDownloadItem>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On error the head item is removed so the queue keeps moving; no
                            // event is posted for it.
                            dequeue(pendingItems.get(0));
                        }

                        @Override
                        public void onNext(NetDiskDownloadItem downloadItem) {
                            // dequeue runs before the post, so the next download has already been
                            // started when subscribers hear about this one.
                            dequeue(downloadItem);
                            EventPoster.postTextHolder(downloadItem.localPath);
                        }
                    });
        }
    }
}
