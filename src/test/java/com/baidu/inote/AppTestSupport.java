package com.baidu.inote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.inote.account.LoginActivity;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the job tests: the local stand-in server with the settings that point the app
 * at it, a login through the sign-in form, waiting for background work, reading a screen.
 */
public final class AppTestSupport {

    private static LocalServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in server once and points the app's server settings at it. */
    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            server = new LocalServer(0).start();
        }
        // Set on every call: each Robolectric sandbox has its own server, the JVM one set of properties.
        System.setProperty("inote.server.url", server.getNoteApiBaseUrl());
        System.setProperty("inote.pcs.url", server.getPcsBaseUrl());
        System.setProperty("dorvevo.statistics.host", server.getStatsHost());
        return server;
    }

    /** Signs in by typing the user name into the sign-in form of LoginActivity. */
    public static void login(String userName) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (View view : views(form)) {
            if (view instanceof EditText) {
                ((EditText) view).setText(userName);
            }
        }
        for (View view : views(form)) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Every view of the tree, parents first. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(views(group.getChildAt(i)));
            }
        }
        return all;
    }

    /** The texts of the visible text views of the tree. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Drops the app's components (TestNoteApplication keeps them per application), so the next use
     * builds them again, e.g. on a changed server setting.
     */
    public static void resetComponents() throws Exception {
        ((TestNoteApplication) org.robolectric.RuntimeEnvironment.getApplication()).dropComponents();
    }

    /**
     * Drops app singletons (their static field "instance") that still hold the previous test's
     * application, so the next getInstance builds them on this test's application.
     */
    public static void resetSingletons(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
