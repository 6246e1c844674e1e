/*
 * Opens feedback from the main screen's drawer item, finds the menu on the screen's toolbar, and
 * checks that the commit action follows the content field: disabled while the field is empty,
 * enabled once text is typed. After the commit it waits for the activity to finish and reads what
 * the class's LocalServer received. Only entries starting with the test's own prefix are counted,
 * so feedback that other tests sent to the same server does not affect the count.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;

import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Feedback from the drawer reaches the server with its text and contact; the commit action
 * stays disabled while the text is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Test
    public void feedbackWithTextAndContactReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.feed_back).performClick();
        final FeedbackActivity feedback = SettingsTest.follow(main, FeedbackActivity.class);
        Menu menu = null;
        for (View view : AppTestSupport.views(feedback.getWindow().getDecorView())) {
            // The menu of the last toolbar found is used; if no toolbar exists, menu stays null
            // and the first assertion throws.
            if (view instanceof Toolbar) {
                menu = ((Toolbar) view).getMenu();
            }
        }
        // Drains pending main-thread work before the menu is first read.
        ShadowLooper.idleMainLooper();

        // empty text: the commit action is disabled and sends nothing
        assertFalse(menu.findItem(R.id.menu_toolbar_commit).isEnabled());
        menu.performIdentifierAction(R.id.menu_toolbar_commit, 0);

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("j-feedback: the list is slow");
        ((EditText) feedback.findViewById(R.id.feedback_qq)).setText("10001");
        // Advances the main looper by 100 ms, so updates that were delayed after typing have run
        // before the enabled state is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(menu.findItem(R.id.menu_toolbar_commit).isEnabled());
        menu.performIdentifierAction(R.id.menu_toolbar_commit, 0);

        // Polls until the activity finishes, which happens only after the commit has been handled.
        AppTestSupport.waitFor(feedback::isFinishing);
        List<JsonObject> sent = new ArrayList<>();
        for (JsonObject item : server.getFeedback()) {
            // The server keeps feedback from every test that used it, so entries are filtered by
            // this test's prefix.
            if (item.get("text").getAsString().startsWith("j-feedback")) {
                sent.add(item);
            }
        }
        // Exactly one matching entry means the enabled press sent the text once, together with the
        // contact from the second field.
        assertEquals(1, sent.size());
        assertEquals("j-feedback: the list is slow", sent.get(0).get("text").getAsString());
        assertEquals("10001", sent.get(0).get("contact").getAsString());
    }
}
