/*
 * Robolectric tests check the statistics posts that the local server received, counting only those
 * after the list size noted at the start of each test. records filters the posts by logtype, which
 * the tests treat as 1 for launches, 2 for visits and 3 for events. Sessions are steered by
 * StatApi.setSessionTimeout and by the preference store's last active time. Sending is made to
 * fail by pointing the host system property at an address that gets no posts. The tests then check
 * that the records wait in the event store and go out with the next start.
 */
package com.dorvevo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;
import com.baidu.inote.ui.MainActivity;
import com.baidu.inote.ui.SearchActivity;
import com.dorvevo.statistics.core.StatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Launch, visit and event records reach the statistics endpoint from the app's own screens;
 * the session rule; records kept in hiapk_stat while the collector is down.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void launchVisitAndEventReachTheCollector() throws Exception {
        // Posts before this index belong to earlier tests.
        int before = server.getStatsReceived().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the toolbar's search button sends event 140007 and opens the search screen
        main.get().findViewById(R.id.main_toolbar_search).performClick();
        main.pause();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        search.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // a return after the session timeout sends the finished visit
        StatApi.setSessionTimeout(0);
        Thread.sleep(5);
        main.resume();
        // Waits for a visit post, an event post and a second launch post, which the new session
        // after the timeout sends.
        AppTestSupport.waitFor(() -> records(before, 2).size() > 0 && records(before, 3).size() > 0
                && records(before, 1).size() > 1);

        JsonObject launch = records(before, 1).get(0);
        assertEquals("com.baidu.inote", launch.get("packagename").getAsString());
        assertEquals("1", launch.get("clientmark").getAsString());
        assertTrue(launch.has("cuid") && launch.has("clientvcode") && launch.has("channel"));
        JsonObject event = firstEntry(records(before, 3), "actionid", "140007");
        assertTrue(String.valueOf(records(before, 3)), event != null);
        // The visit is the first entry in the loglist of the first visit post.
        JsonObject visit = records(before, 2).get(0).getAsJsonArray("loglist").get(0).getAsJsonObject();
        assertTrue(visit.toString(), visit.has("starttime") && visit.has("endtime"));
    }

    @Test
    public void aPauseLongerThanTheTimeoutStartsANewSession() throws Exception {
        int before = server.getStatsReceived().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start sends exactly one launch.
        AppTestSupport.waitFor(() -> records(before, 1).size() == 1);
        // A pause and resume within the timeout must send neither a second launch nor a visit; the
        // 300 ms sleep gives a late post time to show up.
        main.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(1, records(before, 1).size());
        assertEquals(0, records(before, 2).size());

        main.pause();
        // Moving the last active time 31 s back makes the next resume look like a return after a
        // long pause, so one more launch and one visit follow.
        StatManager.getServiceLocator().getPreferenceStore()
                .setLastActiveTime(System.currentTimeMillis() - 31000);
        main.resume();
        AppTestSupport.waitFor(() -> records(before, 1).size() == 2 && records(before, 2).size() == 1);
    }

    @Test
    public void recordsAreKeptWhileTheCollectorIsDownAndSentOnTheNextStart() throws Exception {
        // The host is remembered and restored in the finally block, so later posts reach the local
        // server again.
        String host = System.getProperty("dorvevo.statistics.host");
        int before = server.getStatsReceived().size();
        // Port 1 on loopback is used as a collector address the local server never sees.
        System.setProperty("dorvevo.statistics.host", "127.0.0.1:1/stats/api.do");
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.main_toolbar_search).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            final com.dorvevo.statistics.db.StatisticsDao store = StatManager.getServiceLocator().getEventStore();
            // Records are kept in the local store even though sending fails; the test polls until
            // a launch and an event are there.
            AppTestSupport.waitFor(() -> store.queryLaunches().size() > 0 && store.queryEvents().size() > 0);
            main.pause();
        } finally {
            System.setProperty("dorvevo.statistics.host", host);
        }
        // Nothing reached the server while the collector was down.
        assertEquals(before, server.getStatsReceived().size());

        // the next start: a new launch and a new event take the kept ones along
        StatManager.getServiceLocator().getPreferenceStore().setLastActiveTime(0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_toolbar_search).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppTestSupport.waitFor(() -> records(before, 1).size() > 0 && records(before, 3).size() > 0);
        // Each post carries the kept entry plus the new one: two launches, and event 140007 twice.
        assertEquals(2, records(before, 1).get(0).getAsJsonArray("loglist").size());
        assertEquals(2, count(records(before, 3).get(0), "actionid", "140007"));
        final com.dorvevo.statistics.db.StatisticsDao store = StatManager.getServiceLocator().getEventStore();
        // After a successful send the store is emptied.
        AppTestSupport.waitFor(() -> store.queryLaunches().isEmpty() && store.queryEvents().isEmpty());
    }

    /** Posts from index from on of the given log type. */
    static List<JsonObject> records(int from, int logType) {
        List<JsonObject> all = server.getStatsReceived();
        List<JsonObject> found = new ArrayList<>();
        // Math.min keeps subList valid when from exceeds the list size; e.g. from 5 with 3 posts
        // gives an empty range.
        for (JsonObject o : all.subList(Math.min(from, all.size()), all.size())) {
            // Posts without a logtype are skipped.
            if (o.has("logtype") && o.get("logtype").getAsInt() == logType) {
                found.add(o);
            }
        }
        return found;
    }

    static int count(JsonObject post, String key, String value) {
        // Counts the entries in the post's loglist whose key, read as a string, equals value; the
        // post must have a loglist.
        int n = 0;
        for (JsonElement e : post.getAsJsonArray("loglist")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has(key) && value.equals(entry.get(key).getAsString())) {
                n++;
            }
        }
        return n;
    }

    static JsonObject firstEntry(List<JsonObject> posts, String key, String value) {
        // Searches the posts in the order received and returns the first matching entry, or null
        // when none matches.
        for (JsonObject post : posts) {
            for (JsonElement e : post.getAsJsonArray("loglist")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.has(key) && value.equals(entry.get(key).getAsString())) {
                    return entry;
                }
            }
        }
        return null;
    }
}
