package com.baidu.inote.ocr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * CropQuad geometry: corners found in picture pixels placed on the view, turns of the shown picture
 * carrying the corners along, and the size of the straightened quad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropQuadTest {

    @Test
    public void cornersInPicturePixelsArePlacedOnTheShownPicture() {
        CropQuad quad = new CropQuad(0);
        quad.setRect(new Point(10, 20), 100, 50, 0.5f);
        quad.setCorners(Arrays.asList(new Point(0, 0), new Point(0, 100), new Point(200, 100), new Point(200, 0)));
        assertPoint(10, 20, quad.topLeft);
        assertPoint(10, 70, quad.bottomLeft);
        assertPoint(110, 70, quad.bottomRight);
        assertPoint(110, 20, quad.topRight);

        List<Point> trapezoid = Arrays.asList(new Point(0, 0), new Point(2, 100), new Point(98, 102), new Point(100, 0));
        assertEquals(98, quad.estimateWidth(trapezoid));
        assertEquals(101, quad.estimateHeight(trapezoid));
    }

    @Test
    public void aQuarterTurnCarriesTheCornersAndTurningBackRestoresThem() {
        CropQuad quad = new CropQuad(0);
        quad.setRect(new Point(0, 0), 200, 100, 1f);
        quad.topLeft = new Point(20, 10);

        quad.applyRotation(90, new Point(0, 0), 100, 200, 1f);
        // clockwise: (x, y) goes to (old height - y, x); the old top-left corner is now top-right
        assertPoint(90, 20, quad.topRight);
        assertPoint(0, 0, quad.topLeft);
        assertPoint(100, 200, quad.bottomRight);
        assertPoint(0, 200, quad.bottomLeft);

        quad.applyRotation(0, new Point(0, 0), 200, 100, 1f);
        assertPoint(20, 10, quad.topLeft);
        assertPoint(200, 100, quad.bottomRight);
    }

    private static void assertPoint(double x, double y, Point point) {
        assertEquals(x, point.x, 0.001);
        assertEquals(y, point.y, 0.001);
    }
}
