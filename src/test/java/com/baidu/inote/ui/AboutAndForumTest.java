/*
 * Drives the About screen and the drawer's forum item through Robolectric and checks the
 * ThirdPartyWebActivity that each one starts. Each path clicks a view and takes the intent that
 * the current activity's shadow recorded as next started. openPage then replays that intent into a
 * freshly built web activity and reads back the URL its WebView last loaded and its toolbar title.
 * The forum test also takes the JavaScript bridge off the WebView and feeds it callbacks directly,
 * idling the main looper after each one so posted work runs before the checks.
 */
package com.baidu.inote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.R;
import com.baidu.inote.ui.base.ThirdPartyWebActivity;
import com.quararex.JsCallbackReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * About shows the version and opens the terms page, the drawer's forum item opens
 * the forum, both in ThirdPartyWebActivity, whose page opens links and closes through its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndForumTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class through @BeforeClass; the returned server is not kept, because no
        // check in this class reads from it.
        AppTestSupport.server();
    }

    /** The page ThirdPartyWebActivity loads for the intent, and its toolbar title. */
    private static String[] openPage(Intent intent) {
        // setup() takes the activity through create, start and resume, so the views and any page
        // load requested during those steps exist before the view tree is walked.
        ThirdPartyWebActivity web = Robolectric.buildActivity(ThirdPartyWebActivity.class, intent).setup().get();
        String url = null;
        String title = null;
        // Walks the whole decor view tree; if there were several WebViews or Toolbars the last one
        // found would win, and a missing one leaves its slot null.
        for (View view : AppTestSupport.views(web.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                // The shadow only records the URL last passed to the WebView, so the test can
                // compare it without any page being fetched.
                url = shadowOf((WebView) view).getLastLoadedUrl();
            } else if (view instanceof Toolbar) {
                // String.valueOf turns a missing title into the text "null" rather than throwing.
                title = String.valueOf(((Toolbar) view).getTitle());
            }
        }
        // Index 0 holds the URL and index 1 the title, which is how both tests read the result.
        return new String[]{url, title};
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's settings entry; follow is handed the clicking activity and the expected
        // screen class, and its result is used as that screen.
        main.findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = SettingsTest.follow(main, SettingActivity.class);
        settings.findViewById(R.id.about_layout).performClick();
        AboutActivity about = SettingsTest.follow(settings, AboutActivity.class);
        // The label is compared as plain text, so any change in how the version is formatted
        // breaks this check.
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_ver)).getText().toString());

        about.findViewById(R.id.about_service).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return the next intent, or null.
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(ThirdPartyWebActivity.class.getName(), terms.getComponent().getClassName());
        String[] page = openPage(terms);
        assertEquals("https://service.example/static/service-terms.html", page[0]);
        assertEquals(about.getString(R.string.about_the_service), page[1]);
    }

    @Test
    public void drawerForumItemOpensTheForum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.community).performClick();
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertEquals(ThirdPartyWebActivity.class.getName(), forum.getComponent().getClassName());
        // Only the URL slot of openPage's result is checked here; the forum title is not.
        assertEquals("https://community.example/forum.php?forumlist=1&mobile=2", openPage(forum)[0]);

        // the page's bridge: open a link in a new page, then close
        ThirdPartyWebActivity web = Robolectric.buildActivity(ThirdPartyWebActivity.class, forum).setup().get();
        // Stays null if no WebView is found, and then the first executeCallback below throws a
        // NullPointerException.
        JsCallbackReceiver bridge = null;
        for (View view : AppTestSupport.views(web.getWindow().getDecorView())) {
            if (view instanceof WebView) {
                // The name must match the one the activity registered for its page; the shadow
                // returns null for an unknown name.
                bridge = (JsCallbackReceiver) shadowOf((WebView) view).getJavascriptInterface("nativeCallbackHandler");
            }
        }
        // The payload is comma-separated: the link to open followed by two flags, of which only
        // the opened URL is checked.
        bridge.executeCallback("callback-goto-page", "https://community.example/thread-1.html,true,false");
        // Lets any work the bridge posted to the main looper run before the shadow is asked for
        // the started intent.
        ShadowLooper.idleMainLooper();
        Intent link = shadowOf(web).getNextStartedActivity();
        // The new page gets its link through the "url" extra.
        assertEquals("https://community.example/thread-1.html", link.getStringExtra("url"));
        bridge.executeCallback("callback-back-command", "false");
        ShadowLooper.idleMainLooper();
        // The back command with "false" ends in the activity finishing, which is checked after the
        // looper has drained.
        assertTrue(web.isFinishing());
    }
}
