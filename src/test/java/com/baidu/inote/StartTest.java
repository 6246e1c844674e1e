/*
 * Boots the application from the manifest and brings MainActivity up to visible, with native
 * graphics. It waits until the note list adapter has items, then prints the visible texts and the
 * resource names of the shown views that have ids. It draws the window into target/main-screen.png
 * and checks that the drawer menu view exists.
 */
package com.baidu.inote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.inote.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host: the application from the manifest, then the home screen
 * created, started, resumed and visible. Prints what the screen shows and writes
 * target/main-screen.png. This is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's server settings at the local server before the home screen starts any
        // network work.
        AppTestSupport.server();
    }

    @Test
    public void homeScreenShowsTheNoteList() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NoteApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Items arrive in the background, so the adapter is polled rather than read right after
        // setup.
        AppTestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });

        View window = activity.getWindow().getDecorView();
        System.out.println("== home screen: " + AppTestSupport.visibleTexts(window));
        for (View view : AppTestSupport.views(window)) {
            // Only shown views with an id are printed, because getResourceEntryName needs a real
            // resource id.
            if (view.isShown() && view.getId() != View.NO_ID) {
                System.out.println("   " + view.getClass().getSimpleName() + " "
                        + activity.getResources().getResourceEntryName(view.getId()));
            }
        }
        writePng(window, new File("target/main-screen.png"));
        assertTrue(activity.findViewById(R.id.main_drawer_menu) != null);
    }

    private static void writePng(View window, File file) {
        try {
            // The decor view is measured and laid out at exactly 720 by 1280 so that the drawing
            // below has a fixed, non-zero size that matches the bitmap.
            window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screen image on this machine: " + e);
        }
    }
}
