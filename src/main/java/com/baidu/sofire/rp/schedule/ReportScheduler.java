/*
 * Queues report entries in a local database and uploads them in size-capped JSON batches, with all
 * work run as messages on one looper thread. start registers a broadcast receiver and posts
 * message 5, which sets an alarm or low data mode and then posts message 10, which picks an upload
 * by network type. uploadReports loads entries, applies a daily reset and a traffic cap kept in
 * ConfigStore preferences, packs entries up to a per-send byte limit and deletes sent rows on
 * success. processReports and reportSingle turn configured items into entries, with per-day and
 * per-item markers in the same preferences.
 */
package com.baidu.sofire.rp.schedule;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.sofire.rp.config.ConfigStore;
import com.baidu.sofire.rp.config.ReportItem;
import com.baidu.sofire.rp.db.ReportDatabase;
import com.baidu.sofire.rp.model.ReportEntry;
import com.baidu.sofire.rp.net.upload.Uploader;
import com.baidu.sofire.rp.util.AlarmScheduler;
import com.baidu.sofire.rp.util.LooperProvider;
import com.baidu.sofire.rp.util.ReportUtils;
import com.baidu.sofire.rp.util.StringCodec;
import com.baidu.sofire.rp.receiver.Receiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportScheduler {
    private Context context;
    private EventHandler handler;
    /**
     * Holds the counters, timestamps and thresholds read below; each editor write is followed by
     * commit.
     */
    private ConfigStore prefs;
    private Uploader uploader;

    private Receiver receiver;

    // 1: periodic alarm, 2: low data mode
    public static int mode = 1;
    /**
     * Set by message 5: false when mode is 1, true when mode is 2.
     */
    public static boolean lowDataMode = false;

    /**
     * The application context is kept, so the scheduler holds no shorter-lived context; the
     * handler runs every message on LooperProvider's looper, so the cases below never run
     * concurrently.
     */
    public ReportScheduler(Context context) {
        this.context = context.getApplicationContext();
        handler = new EventHandler(LooperProvider.getLooper());
        prefs = new ConfigStore(this.context);
        uploader = new Uploader(this.context);
    }

    /**
     * Sends everything once at least 24 hours (86,400,000 ms) have passed since the stored send
     * time, then stores now. With the default 0 the first call always sends; a call 23 hours after
     * a send does nothing.
     */
    private void checkDailyUpload() {
        if ((System.currentTimeMillis() - prefs.preferences.getLong("", 0l)) >= 86400*1000l) {
            uploader.sendAll(context);
            prefs.editor.putLong("", System.currentTimeMillis());
            prefs.editor.commit();
        }
    }

    private final class EventHandler extends Handler {
        public EventHandler(Looper loop) {
            super(loop);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Any Throwable from a case is logged and dropped, so later messages are still
            // handled.
            try {
                switch (msg.what) {
                case 0:
                    processReports();
                    break;
                // Message 10 is posted after the insert so the network-based upload check sees the
                // new entry.
                case 1:
                    ReportEntry entry = (ReportEntry) msg.obj;
                    ReportDatabase.getInstance(context).insert(entry);
                    Message m = new Message();
                    m.what = 10;
                    sendMessage(m);
                    break;
                // Daily send first, then today's items are queued, then an upload by current
                // network type.
                case 2:
                    checkDailyUpload();
                    processReports();
                    uploadReports(0, ReportUtils.getNetworkType(context));
                    break;
                case 3:
                {
                    ReportItem item = (ReportItem) msg.obj;
                    if (item != null) {
                        reportSingle(item);
                    }
                    break;
                }
                case 4:
                {
                    // A null obj becomes the text "null", which is not empty and is therefore
                    // stored.
                    String pkg = String.valueOf(msg.obj);
                    if (!TextUtils.isEmpty(pkg)) {
                        ReportDatabase.getInstance(context).insert(StringCodec.encode(pkg));
                    }
                    break;
                }
                case 5:
                {
                    checkDailyUpload();
                    // This local store shadows the field for the rest of the case.
                    ConfigStore prefs = new ConfigStore(context);
                    //read configuration
                    if (mode == 1) {
                        // The hour value is converted to milliseconds for the alarm; the default 3
                        // gives 10,800,000 ms.
                        int hour = prefs.preferences.getInt("", 3);
                        String s = "" + Integer.toString(hour);
                        lowDataMode = false;
                        AlarmScheduler.schedule(context, hour*3600*1000);
                    } else if (mode == 2) {
                        lowDataMode = true;
                        String s = "" + Integer.toString(prefs.preferences.getInt("", 8));
                    }

                    // Posted for either mode, so startup always ends with an upload check.
                    Message m1 = new Message();
                    m1.what = 10;
                    sendMessage(m1);
                    break;
                }
                case 6:
                    uploadReports(1, ReportUtils.getNetworkType(context));
                    break;
                case 7:
                {
                    processReports();
                    uploadReports(1, ReportUtils.getNetworkType(context));
                    break;
                }
                case 8:
                {
                    uploadReports(3, ReportUtils.getNetworkType(context));
                    break;
                }
                // Forces network type 2 whatever the device is actually on.
                case 9:
                    uploadReports(0, 2);
                    break;
                case 10:
                {
                    // Only types 1 and 2 upload; any other type leaves entries stored. On type 2,
                    // 60 pending entries against the default threshold of 50 uploads at once and
                    // the break skips the second check; fewer pending entries upload only if the
                    // filtered load finds any.
                    int networkType = ReportUtils.getNetworkType(context);
                    if (2 == networkType) {
                        List<ReportEntry> priorities = ReportDatabase.getInstance(context).loadPending();
                        if (priorities != null) {
                            ConfigStore s = new ConfigStore(context);
                            int batch = s.preferences.getInt("", 50);
                            if (priorities.size() >= batch) {
                                uploadReports(0, networkType);
                                break;
                            }
                        }
                        List<ReportEntry> lows = ReportDatabase.getInstance(context).load(true, networkType);
                        String l = "" + lows.size();
                        if (lows != null && lows.size() > 0) {
                            uploadReports(0, networkType);
                        }
                    } else if (1 == networkType) {
                        uploadReports(4, networkType);
                    }

                    break;
                }
                default:
                    break;
                }
            } catch (Throwable th) {
                ReportUtils.logError();
            }
        }
    }

    /**
     * The receiver object is reused across calls, but it is registered again on each call.
     */
    public final void start() {
        if (receiver == null) {
            receiver = new Receiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("");
        filter.addAction("");
        filter.addAction("");
        context.getApplicationContext().registerReceiver(receiver, filter);

        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    /**
     * Message 7 queues today's items and then uploads every stored entry.
     */
    public final void requestUpload() {
        Message message = new Message();
        message.what = 7;
        handler.sendMessage(message);
    }

    /**
     * The caller's what selects the case; obj must match it, a ReportEntry for 1 and a ReportItem
     * for 3.
     */
    public final void dispatch(Message message) {
        handler.sendMessage(message);
    }

    // priority selects the entries to load: 1 all, 3 and 4 filtered loads, anything else by network type
    private void uploadReports(int priority, int networkType){
        List<ReportEntry> entries = null;

        // Network type 0 returns before any load or preference change.
        if (networkType == 0) {
            return;
        }

        if (priority == 1) {
            entries = ReportDatabase.getInstance(context).loadAll();
            if (1 == networkType) {
                String s = "" + entries.size();
            }
        } else if (priority == 3) {
            entries = ReportDatabase.getInstance(context).load(false, networkType);
        } else if (priority == 4) {
            entries = ReportDatabase.getInstance(context).load(true, networkType);
            String l = "" + entries.size();
        } else {
            entries = ReportDatabase.getInstance(context).load(networkType);
        }

        // With nothing to send, no counter or timestamp is touched.
        if (entries == null || entries.size() <= 0) {
            return;
        }

        long tMonth = 0l;
        long tToday = 0l;
        long tTime = 0l;
        int limit = 0;

        // Reads the accumulated sent total, the last reset time and the cap in megabytes (default
        // 50).
        tMonth = prefs.preferences.getLong("", 0l);
        tToday = System.currentTimeMillis();
        tTime = prefs.preferences.getLong("", 0l);
        limit = prefs.preferences.getInt("", 50);

        // On the first run the 24-hour window starts now.
        if (tTime == 0l) {
            prefs.editor.putLong("", tToday);
            prefs.editor.commit();
            tTime = tToday;
        }
        String ts = "" + tToday;
        String tm = "" + tMonth;
        ReportEntry createFlag = null;
        // When the window is over, the total and window start are reset, the priority-3 counter is
        // cleared, and a freshly built report is appended to this batch.
        if ((tToday - tTime) >= 86400*1000l) {
            prefs.editor.putLong("", 0l);
            prefs.editor.commit();
            prefs.editor.putLong("", tToday);
            prefs.editor.commit();
            if (priority == 3) {
                prefs.editor.putInt("", 0);
                prefs.editor.commit();
            }

            createFlag = new ReportEntry();
            createFlag.key = "";
            createFlag.attempts = 0;
            createFlag.type = 1;
            createFlag.timestamp = System.currentTimeMillis();
            createFlag.state = 1;
            createFlag.data = ReportUtils.buildReport(context, "").toString();
            entries.add(createFlag);
            String tag = "" + createFlag.data;
            prefs.editor.putInt("", 0);
            prefs.editor.commit();
        } else {
            String times = "" + priority;
            if (priority == 3) {
                int low = prefs.preferences.getInt("", 0);
                String l = "" + low;
                if (low >= 5) {
                    String t = "" + low;
                    return;
                }
                low++;
                prefs.editor.putInt("", low);
                prefs.editor.commit();
            }

            // With the default cap of 50 this stops once the total passes 52,428,800 bytes.
            if (tMonth > (1024*1024)*limit) {
                String ss = limit + "" + tMonth;
                return;
            }
        }

        // Counts characters of the rebuilt JSON accepted into this send.
        int total = 0;
        total_size:
        {
            // Per-send cap in megabytes; the default 5 allows under 5,242,880 characters.
            int batch = prefs.preferences.getInt("", 5);
            int dataSize = 0;
            JSONObject json = null;
            JSONArray array = new JSONArray();
            List<Integer> reports = new ArrayList<Integer>();

            boolean isBreak = false;
            // Each entry is parsed, rebuilt by buildJson and parsed again; an entry failing either
            // parse is skipped and stays stored.
            for (ReportEntry entry : entries) {
                try {
                    json = new JSONObject(entry.data);
                } catch (Exception exp) {
                    ReportUtils.logError();
                    continue;
                }
                String newData = ReportUtils.buildJson(context, json).toString();

                try {
                    json = new JSONObject(newData);
                } catch (Exception exp) {
                    ReportUtils.logError();
                    continue;
                }
                dataSize = newData.length();
                // Strictly less than: with 5,000,000 already taken, a 300,000-character entry ends
                // the loop and it and later entries wait for the next upload.
                if (total + dataSize < (1024*1024)*batch) {
                    total += dataSize;
                    reports.add(entry.id);
                    array.put(json);
                } else {
                    isBreak = true;
                    break;
                }
            }

            // When the cap cut the list short, a counter is bumped before the send; success
            // deletes only the sent ids, failure re-stores the appended daily report.
            if (isBreak) {
                String ss = batch + "" + (total+dataSize);
                int time = prefs.preferences.getInt("", 0);
                time++;
                prefs.editor.putInt("", time);
                prefs.editor.commit();
                if (uploader.send(array.toString())) {
                    ReportDatabase.getInstance(context).delete(reports);
                } else if (createFlag != null) {
                    ReportDatabase.getInstance(context).insert(createFlag);
                }
                // Leaves the block so the batch is not sent a second time.
                break total_size;
            }
            if (uploader.send(array.toString())) {
                ReportDatabase.getInstance(context).delete(reports);
            } else if (createFlag != null) {
                ReportDatabase.getInstance(context).insert(createFlag);
            }
        }

        // The total is added whether or not the send succeeded, and is not added on network type
        // 2, so that traffic never counts toward the cap.
        ReportDatabase.getInstance(context).cleanup();
        if (2 != networkType) {
            prefs.editor.putLong("", total + tMonth);
            prefs.editor.commit();
        }
    }

    /**
     * Stores a type 1 entry built from the item and its stored value, marks the item id in
     * preferences, and adds a second copy when the device-info marker is already in the database.
     */
    private void reportSingle(ReportItem item) {
        String oldDate = prefs.preferences.getString("" + item.id, "");
        ReportEntry item_entry = new ReportEntry();
        item_entry.key = item.id;
        item_entry.attempts = 0;
        item_entry.type = 1;
        item_entry.timestamp = System.currentTimeMillis();
        item_entry.state = 1;
        item_entry.data = ReportUtils.buildSingleItem(context, item, oldDate).toString();
        ReportDatabase.getInstance(context).insert(item_entry);
        prefs.editor.putBoolean("" + item.id, true);
        prefs.editor.commit();
        String flag = StringCodec.encode(ReportUtils.getDeviceInfo(context).toString());
        // The opposite test from processReports, which copies only while the marker is absent.
        if (ReportDatabase.getInstance(context).contains(flag)){
            // the same entry is stored again with the device report
            item_entry.key = "";
            item_entry.data = ReportUtils.buildItem(context, item).toString();
            ReportDatabase.getInstance(context).insert(item_entry);
            ReportDatabase.getInstance(context).insert(flag);
        }
    }

    /**
     * For each configured item that passes isAllowed and was not recorded today, stores a type 2
     * entry at priority 5 and then records today's date for it.
     */
    private void processReports() {
        List<ReportItem> items = prefs.loadItems();
        if (items != null) {
            for (ReportItem item : items) {
                // The allowed-package list is read again for each item.
                String customPkg = prefs.preferences.getString("", "");
                if (!isAllowed(customPkg, item.packageName)) {
                    continue;
                }

                String exist = prefs.preferences.getString("" + item.key, "");
                String today = ReportUtils.currentDay();
                // A second call on the same day inserts nothing for this item.
                if (exist.equals(today)) {
                    continue;
                }

                String oldDate = prefs.preferences.getString("" + item.key, "");
                ReportEntry item_entry = new ReportEntry();
                item_entry.key = item.key;
                item_entry.attempts = 0;
                item_entry.type = 2;
                item_entry.timestamp = System.currentTimeMillis();
                item_entry.state = 1;
                item_entry.priority = 5;
                item_entry.data = ReportUtils.buildItem(context, item, oldDate).toString();
                ReportDatabase.getInstance(context).insert(item_entry);

                String flag = StringCodec.encode(ReportUtils.getDeviceInfo(context).toString());
                if (!ReportDatabase.getInstance(context).contains(flag)){
                    // the first time only, the same entry is stored again with the device report
                    item_entry.key = "";
                    item_entry.priority = 0;
                    item_entry.data = ReportUtils.buildItem(context, item).toString();
                    ReportDatabase.getInstance(context).insert(item_entry);
                    ReportDatabase.getInstance(context).insert(flag);
                }

                // Written after the inserts; if an insert throws, the handler's catch ends the
                // loop before this, so the item is retried on the next call.
                prefs.editor.putString("" + item.key, today);
                prefs.editor.commit();
            }
        }
    }

    /**
     * Empty target is refused and the app's own package is always allowed. Otherwise pkgs must be
     * JSON array text: with ["x","y"] a target of y passes, while malformed text or a missing
     * match gives false.
     */
    private boolean isAllowed(String pkgs, String target){
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (target.equals(context.getPackageName())) {
            return true;
        }

        if (TextUtils.isEmpty(pkgs)) {
            return false;
        }

        boolean flag = false;

        try {
            JSONArray array = new JSONArray(pkgs);
            for (int i = 0; i < array.length(); i++){
                // Only string elements can match, since String.equals rejects other types.
                if (target.equals(array.get(i))) {
                    flag = true;
                    break;
                }
            }
        } catch (Exception exp){
            return false;
        }

        return flag;
    }
}
