package com.baidu.inote.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.ui.camera.PhotoShadows;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ImageCorrector.correctImage: the four corners are put in order whatever handle holds which
 * point, and corners chosen on a turned picture are carried back to the stored file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCorrectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageCorrector corrector;
    private String picture;

    @Before
    public void setUp() throws Exception {
        assertTrue(OpenCVLoader.initDebug());
        corrector = new ImageCorrector((NoteApplication) RuntimeEnvironment.getApplication());
        // 400x200, white with a black top-left quarter
        File file = folder.newFile("picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PhotoShadows.jpeg(400, 200));
        }
        picture = file.getPath();
    }

    @Test
    public void cornersAreOrderedWhateverHandleHoldsThem() {
        // the same inner rectangle, once with the handles in place and once mixed up
        Bitmap inPlace = correct(quad(0, 20, 10, 20, 190, 380, 190, 380, 10), 0);
        Bitmap mixed = correct(quad(0, 380, 190, 380, 10, 20, 10, 20, 190), 0);
        for (Bitmap bitmap : new Bitmap[]{inPlace, mixed}) {
            assertEquals(360, bitmap.getWidth());
            assertEquals(180, bitmap.getHeight());
            assertTrue(dark(bitmap.getPixel(20, 20)) && !dark(bitmap.getPixel(340, 20))
                    && !dark(bitmap.getPixel(20, 160)));
        }
    }

    @Test
    public void cornersChosenOnTheTurnedPictureAreCarriedBack() {
        // shown turned a quarter clockwise (200x400), the black quarter is at the top right
        Bitmap turned = correct(quad(90, 10, 20, 10, 380, 190, 380, 190, 20), 90);
        assertEquals(180, turned.getWidth());
        assertEquals(360, turned.getHeight());
        assertTrue(dark(turned.getPixel(160, 20)) && !dark(turned.getPixel(20, 20))
                && !dark(turned.getPixel(160, 340)));
    }

    /** Handles topLeft, bottomLeft, bottomRight, topRight at the given view points, scale 1. */
    private static CropQuad quad(int rotation, double... xy) {
        CropQuad quad = new CropQuad(rotation);
        quad.setRect(new Point(0, 0), 0, 0, 1f);
        quad.topLeft = new Point(xy[0], xy[1]);
        quad.bottomLeft = new Point(xy[2], xy[3]);
        quad.bottomRight = new Point(xy[4], xy[5]);
        quad.topRight = new Point(xy[6], xy[7]);
        return quad;
    }

    private Bitmap correct(CropQuad quad, int flip) {
        String result = corrector.correctImage(picture, 1, quad, flip);
        assertTrue(!result.equals(picture) && new File(result).exists());
        return BitmapFactory.decodeFile(result);
    }

    private static boolean dark(int pixel) {
        return Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }
}
