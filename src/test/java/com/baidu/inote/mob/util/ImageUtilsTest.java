/*
 * Each test writes generated JPEGs into a temporary folder, passes them through
 * ImageUtils.compressAndRotate and decodes the output to check its size and where its dark pixels
 * landed. Sizes are read by decoding bounds only. Rotation is checked twice: directly through
 * getExifRotation on tagged files, then by finding which corner holds the black block after
 * compression.
 */
package com.baidu.inote.mob.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.baidu.inote.ui.camera.PhotoShadows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ImageUtils.compressAndRotate: pictures are halved until their longer side is at most 1920, and
 * turned upright by their EXIF orientation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /**
     * The rule gives a new folder for each test, so the input files and the out- copies of one
     * test never meet those of another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scalesDownByHalvesUntilTheLongerSideFits() throws Exception {
        // 4000x3000 halves to 2000x1500, still over 1920, then halves again to 1000x750.
        assertSize(1000, 750, compress(PhotoShadows.jpeg(4000, 3000)));
        // exactly 1920 is kept as it is
        assertSize(1920, 1080, compress(PhotoShadows.jpeg(1920, 1080)));
        // 1960 is just over 1920, so one halving gives 980x540 even though that lands well below
        // the limit.
        assertSize(980, 540, compress(PhotoShadows.jpeg(1960, 1080)));
    }

    @Test
    public void turnsUprightByTheExifOrientation() throws Exception {
        byte[] jpeg = PhotoShadows.jpeg(400, 200);
        // EXIF orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270.
        assertEquals(90, ImageUtils.getExifRotation(write(PhotoShadows.exif(jpeg, 6)).getPath()));
        assertEquals(180, ImageUtils.getExifRotation(write(PhotoShadows.exif(jpeg, 3)).getPath()));
        assertEquals(270, ImageUtils.getExifRotation(write(PhotoShadows.exif(jpeg, 8)).getPath()));
        // A JPEG with no orientation tag reads as 0.
        assertEquals(0, ImageUtils.getExifRotation(write(jpeg).getPath()));

        // the black block of the top-left quarter: a quarter turn clockwise puts it top-right,
        // a quarter turn counter-clockwise bottom-left
        Bitmap clockwise = BitmapFactory.decodeFile(compress(PhotoShadows.exif(jpeg, 6)));
        // Turning the 400x200 picture a quarter swaps its sides to 200x400.
        assertEquals(200, clockwise.getWidth());
        assertEquals(400, clockwise.getHeight());
        // The block covers x 0-200, y 0-100 before the turn; clockwise it covers x 100-200, y
        // 0-200, so (150, 50) is dark and (50, 50) is not.
        assertTrue(dark(clockwise.getPixel(150, 50)) && !dark(clockwise.getPixel(50, 50)));
        Bitmap counter = BitmapFactory.decodeFile(compress(PhotoShadows.exif(jpeg, 8)));
        // Counter-clockwise the block covers x 0-100, y 200-400, so (50, 350) is dark.
        assertTrue(dark(counter.getPixel(50, 350)) && !dark(counter.getPixel(50, 50)));
    }

    /**
     * Writes the bytes, compresses into out-<name> beside the source, and requires
     * compressAndRotate to return exactly that destination path.
     */
    private String compress(byte[] jpeg) throws Exception {
        File src = write(jpeg);
        String dest = new File(folder.getRoot(), "out-" + src.getName()).getPath();
        assertEquals(dest, ImageUtils.compressAndRotate(src.getPath(), dest));
        return dest;
    }

    private File write(byte[] bytes) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are decoded.
     */
    private static void assertSize(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    /**
     * Each channel under 80 counts as dark, which leaves room for JPEG noise near black.
     */
    private static boolean dark(int pixel) {
        return Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }
}
