/*
 * Fills a fake media store, backed by an in-memory SQLite table, with two JPEG rows and a GIF row.
 * It then opens the gallery from a loaded editor, selects the first two grid items and adds them.
 * setUp empties the script record, grants storage permissions and registers MediaProvider under
 * the MediaStore authority, so content resolver calls reach its table. The inserted HTML is read
 * back from the recorded scripts. Each stored copy must lie in the image folder with a numeric
 * name. The turned 4000x2000 photo must come out 500x1000, while the 300x200 one keeps its size.
 */
package com.baidu.inote.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.ui.editor.EditorActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * From the editor's image button, two pictures picked in the gallery (a GIF is left out) are
 * copied, scaled and turned upright into the image folder and inserted in the note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhotoShadows.ScriptRecorder.class})
public class GalleryTest {

    // Calls AppTestSupport.server() once before any test of the class; its return value is
    // dropped.
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        PhotoShadows.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every resolver call on media URIs, addRow's inserts and the gallery's queries alike, now
        // lands in MediaProvider, whose onCreate builds a new empty table for this test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void twoPickedPicturesAreStoredUprightAndInserted() throws Exception {
        // The DCIM folder may not exist yet, so mkdirs creates it before the files are written.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // a 4000x2000 photo taken turned (EXIF orientation 6: rotate 90), a 300x200 one, and a GIF
        File turned = write(new File(dcim, "turned.jpg"), PhotoShadows.exif(bitmapJpeg(4000, 2000), 6));
        File small = write(new File(dcim, "small.jpg"), bitmapJpeg(300, 200));
        // The GIF file actually holds JPEG bytes; only its name and its mime_type row mark it as a
        // GIF.
        File gif = write(new File(dcim, "anim.gif"), bitmapJpeg(50, 50));
        // The distinct date values 3, 2 and 1 give the rows a fixed order by date, with the turned
        // photo newest.
        addRow(turned, "image/jpeg", 3);
        addRow(small, "image/jpeg", 2);
        addRow(gif, "image/gif", 1);

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        CameraTest.pageLoaded(editor);
        editor.findViewById(R.id.format_bar_button_image).performClick();
        Intent galleryIntent = shadowOf(editor).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().visible().get();
        // Polls until the presenter lists any images, then requires exactly two, so a listed GIF
        // would fail the test.
        AppTestSupport.waitFor(() -> gallery.presenter.images.size() > 0);
        assertEquals(2, gallery.presenter.images.size());

        // The grid is taken as galleryView's first child.
        GridView grid = (GridView) gallery.galleryView.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            // getView with a null convertView builds a fresh item view to pass along with position
            // i; the id is 0 for both clicks.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        }
        // Adding copies the chosen pictures and sends one setImgHtml script; the wait allows for
        // the time the copy takes.
        gallery.findViewById(R.id.gallery_add).performClick();
        AppTestSupport.waitFor(() -> PhotoShadows.ScriptRecorder.scriptsWith("Umeditor.setImgHtml").size() == 1);
        assertTrue(gallery.isFinishing());

        // htmlOf takes the quoted argument of the last setImgHtml call and unescapes it twice,
        // leaving plain HTML with real paths.
        String html = PhotoShadows.ScriptRecorder.htmlOf("Umeditor.setImgHtml");
        String imageDir = FileUtils.getImageDir((NoteApplication) RuntimeEnvironment.getApplication());
        // Pattern.quote keeps any regex characters in the folder path literal; matches come back
        // in the HTML's order, so index 0 is the first inserted picture.
        Matcher matcher = Pattern.compile(Pattern.quote(imageDir) + "/[0-9]+\\.jpg").matcher(html);
        List<BitmapFactory.Options> stored = new ArrayList<>();
        while (matcher.find()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(matcher.group(), options);
            stored.add(options);
        }
        assertEquals(2, stored.size());
        // the turned photo: sampled down to 1000x500, then stood upright
        assertEquals(500, stored.get(0).outWidth);
        // Worked example: 4000/4 = 1000 and 2000/4 = 500; a 90 degree turn swaps these to 500 wide
        // by 1000 high.
        assertEquals(1000, stored.get(0).outHeight);
        // The 300x200 photo is stored at its own size.
        assertEquals(300, stored.get(1).outWidth);
        assertEquals(200, stored.get(1).outHeight);
    }

    // Delegates to PhotoShadows.jpeg: a white frame with a black top-left quarter, compressed at
    // quality 90.
    static byte[] bitmapJpeg(int width, int height) {
        return PhotoShadows.jpeg(width, height);
    }

    // try-with-resources closes the stream even if the write throws; the same file is returned so
    // it can feed addRow.
    private static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static void addRow(File file, String mimeType, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The size comes from the file just written, so it matches the bytes on disk.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateAdded);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // The column says 0, so the turn can only come from the EXIF tag written into the file.
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // The insert goes through the resolver into MediaProvider's table; the returned URI is not
        // used.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's media store: one table of image rows, queried with the caller's selection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, opened in onCreate.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database with no cursor factory, so its rows last
            // only as long as this provider.
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore keys addRow puts, so the ContentValues map
            // straight onto them.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " date_modified INTEGER, date_added INTEGER, orientation INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every query reads the one images table, with no grouping and the
            // caller's own sort order.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, and that number becomes the
            // URI's last segment.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows; getType reports no type.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
