/*
 * Holds an editable four-corner crop outline in view pixels over a displayed image, with a handle
 * at each corner and at each edge midpoint. setRect or setCorners places the corners, pickCorner
 * chooses the handle nearest a touch, and drag moves that handle or edge while clampPoint keeps
 * moved points inside the image box given by origin, width and height. applyRotation remaps the
 * corners when the image turns and is resized, and draw shades everything outside the outline.
 * Every corner change is followed by updateMidpoints so the edge handles stay at edge centers.
 */
package com.baidu.inote.ocr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.util.FileUtils;

import java.io.File;
import java.util.List;

import org.opencv.core.Point;

/**
 * Corners and origin start null, so setRect must run before any other method reads them.
 */
public class CropQuad {

    public Point topRight;
    public Point bottomRight;
    /**
     * Handle chosen by the last pickCorner: 0 top-left, 1 bottom-left, 2 bottom-right, 3
     * top-right, 4 top edge, 5 bottom edge, 6 right edge, 7 left edge.
     */
    public int cornerIndex;
    /**
     * Factor from image pixels to view pixels; applyRotation divides the new factor by this one to
     * rescale corners.
     */
    public float scale;
    public int width;
    public int height;
    public Point origin;
    public int rotation;
    /**
     * The very Point object of the picked corner, so drag moves that corner in place; setRect,
     * setCorners and applyRotation allocate new corners, so pickCorner must run again after them.
     */
    private Point activePoint;
    private Bitmap cornerBitmap;
    /**
     * Summed movement past which drag locks an edge drag to one axis.
     */
    private int touchSlop = 5;
    private float dragX;
    private float dragY;
    /**
     * 0 while undecided, 1 once the drag is mostly vertical, 2 once mostly horizontal.
     */
    public int dragAxis;
    public Point bottomMid;
    public Point topMid;
    public Point leftMid;
    public Point rightMid;
    public Point topLeft;
    public Point bottomLeft;

    public CropQuad(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @param originPoint origin point of source image
     * @param width crop width
     * @param height crop height
     */
    public void setRect(Point originPoint, int width, int height, float scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        origin = originPoint;

        // The outline starts as the full box: origin (10,20), width 300 and height 400 give
        // top-left (10,20) and bottom-right (310,420).
        topLeft = new Point(origin.x, origin.y);
        bottomLeft = new Point(origin.x, origin.y + height);
        topRight = new Point(origin.x + width, origin.y);
        bottomRight = new Point(origin.x + width, origin.y + height);

        updateMidpoints();
    }

    /**
     * An unchanged rotation does nothing, so a resize without a turn leaves corners and box as
     * they were.
     */
    public void applyRotation(int rotation, Point originPoint, int width, int height, float scale) {
        if (rotation != this.rotation) {
            int diff = 0;
            // A 90-degree step, or 270 across the wrap between 0 and 270, sets diff to +1
            // (clockwise) or -1 (counterclockwise); a half turn leaves 0 and takes the last
            // branch. Example: 270 to 0 is clockwise, 0 to 270 counterclockwise.
            if (Math.abs(this.rotation - rotation) == 90 || Math.abs(this.rotation - rotation) == 270) {
                if (rotation - this.rotation == 90 || (rotation == 0 && this.rotation == 270)) {
                    diff = 1;
                } else {
                    diff = -1;
                }
            }

            this.rotation = rotation;

            // Converts distances in the old box to the new one; the old origin and scale fields
            // are read by the branches below and replaced only after them.
            float offset = scale / this.scale;

            Point temp4 = new Point(originPoint.x + width, originPoint.y + height);
            // Maps a point at (rx, ry) from the old origin to (width - ry*offset, rx*offset) from
            // the new one, so old bottom-left becomes top-left. Example: old box 100 by 200, new
            // 200 by 100, offset 1: old bottom-left (0,200) lands at (0,0), old top-left (0,0) at
            // (200,0), the new top-right.
            if (diff > 0) { // clockwise
                // topLeft is overwritten first but still needed for the new topRight.
                Point temp0 = new Point(topLeft.x, topLeft.y);

                temp4.x = temp4.x - (bottomLeft.y - origin.y) * offset;
                temp4.y = originPoint.y + (bottomLeft.x - origin.x) * offset;
                topLeft = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = temp4.x - (bottomRight.y - origin.y) * offset;
                temp4.y = originPoint.y + (bottomRight.x - origin.x) * offset;
                bottomLeft = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = temp4.x - (topRight.y - origin.y) * offset;
                temp4.y = originPoint.y + (topRight.x - origin.x) * offset;
                bottomRight = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = temp4.x - (temp0.y - origin.y) * offset;
                temp4.y = originPoint.y + (temp0.x - origin.x) * offset;
                topRight = temp4;
            } else if (diff < 0) { // counterClockwise
                Point temp0 = new Point(topLeft.x, topLeft.y);

                temp4.x = originPoint.x + (topRight.y - origin.y) * offset;
                temp4.y = temp4.y - (topRight.x - origin.x) * offset;
                topLeft = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = originPoint.x + (bottomRight.y - origin.y) * offset;
                temp4.y = temp4.y - (bottomRight.x - origin.x) * offset;
                topRight = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = originPoint.x + (bottomLeft.y - origin.y) * offset;
                temp4.y = temp4.y - (bottomLeft.x - origin.x) * offset;
                bottomRight = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = originPoint.x + (temp0.y - origin.y) * offset;
                temp4.y = temp4.y - (temp0.x - origin.x) * offset;
                bottomLeft = temp4;
            } else {
                // A half turn swaps each corner with its opposite one, measured back from the far
                // corner of the new box.
                Point temp0 = new Point(topLeft.x, topLeft.y);

                temp4.x = temp4.x - bottomRight.x + originPoint.x;
                temp4.y = temp4.y - bottomRight.y + originPoint.y;
                topLeft = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = temp4.x - (temp0.x - origin.x);
                temp4.y = temp4.y - (temp0.y - origin.y);
                bottomRight = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                // topRight is overwritten before bottomLeft reads it.
                Point temp1 = new Point(topRight.x, topRight.y);

                temp4.x = temp4.x - (bottomLeft.x - origin.x);
                temp4.y = temp4.y - (bottomLeft.y - origin.y);
                topRight = temp4;
                temp4 = new Point(originPoint.x + width, originPoint.y + height);

                temp4.x = temp4.x - (temp1.x - origin.x);
                temp4.y = temp4.y - (temp1.y - origin.y);
                bottomLeft = temp4;
            }

            this.width = width;
            this.height = height;
            this.scale = scale;
            this.origin = originPoint;

            updateMidpoints();
        }
    }

    /**
     * Expects image-pixel corners ordered top-left, bottom-left, bottom-right, top-right, at least
     * four of them; null leaves the outline as is. Example: origin (10,20) and scale 0.5 map
     * (100,40) to (60,40).
     */
    public void setCorners(List<Point> corners) {
        if (corners != null) {
            Point a = corners.get(0), b = corners.get(1), c = corners.get(2), d = corners.get(3);
            topLeft = new Point(origin.x + a.x * scale, origin.y + a.y * scale);
            bottomLeft = new Point(origin.x + b.x * scale, origin.y + b.y * scale);
            bottomRight = new Point(origin.x + c.x * scale, origin.y + c.y * scale);
            topRight = new Point(origin.x + d.x * scale, origin.y + d.y * scale);
            updateMidpoints();
        }
    }

    /**
     * Builds new midpoint objects, so edge drags move the corners and rebuild midpoints rather
     * than moving activePoint.
     */
    private void updateMidpoints() {
        topMid = new Point((topLeft.x + topRight.x) / 2, (topLeft.y + topRight.y) / 2);
        bottomMid = new Point((bottomLeft.x + bottomRight.x) / 2, (bottomLeft.y + bottomRight.y) / 2);
        leftMid = new Point((topLeft.x + bottomLeft.x) / 2, (topLeft.y + bottomLeft.y) / 2);
        rightMid = new Point((topRight.x + bottomRight.x) / 2, (topRight.y + bottomRight.y) / 2);
    }

    /**
     * cornerIndex keeps its value, so a later drag with index 4 to 7 still moves that edge.
     */
    public void reset() {
        activePoint = null;
        dragAxis = 0;
    }

    /**
     * Picks the nearest of eight handles, with leftTDist as the running minimum. The first test
     * uses <, so a top-left/bottom-left tie goes to bottom-left; later tests use >, so ties keep
     * the earlier handle. Drag sums and axis reset for the new gesture.
     */
    public Point pickCorner(float x, float y) {
        dragX = 0;
        dragY = 0;
        dragAxis = 0;
        Point p = new Point(x, y);
        double leftTDist = distance(p, topLeft);
        double leftBDist = distance(p, bottomLeft);
        double rightTDist = distance(p, topRight);
        double rightBDist = distance(p, bottomRight);

        double topDist = distance(p, topMid);
        double bottomDist = distance(p, bottomMid);
        double leftDist = distance(p, leftMid);
        double rightDist = distance(p, rightMid);

        if (leftTDist < leftBDist) {
            activePoint = topLeft;
            cornerIndex = 0;
        } else {
            leftTDist = leftBDist;
            activePoint = bottomLeft;
            cornerIndex = 1;
        }

        if (leftTDist > rightTDist) {
            leftTDist = rightTDist;
            activePoint = topRight;
            cornerIndex = 3;
        }

        if (leftTDist > rightBDist) {
            leftTDist = rightBDist;
            activePoint = bottomRight;
            cornerIndex = 2;
        }

        if (leftTDist > topDist) {
            leftTDist = topDist;
            activePoint = topMid;
            cornerIndex = 4;
        }

        if (leftTDist > bottomDist) {
            leftTDist = bottomDist;
            activePoint = bottomMid;
            cornerIndex = 5;
        }

        if (leftTDist > leftDist) {
            leftTDist = leftDist;
            activePoint = leftMid;
            cornerIndex = 7;
        }

        if (leftTDist > rightDist) {
            activePoint = rightMid;
            cornerIndex = 6;
        }

        return activePoint;
    }

    public int getActiveCorner() {
        return cornerIndex;
    }

    private double distance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Appends a weighted sum of truncated corner coordinates (weights 1 to 4) to the source name,
     * so equal outlines give equal paths. Example: corners (10,20), (10,220), (110,220), (110,20)
     * sum to 30 + 460 + 990 + 520 = 2000, so photo.jpg yields photo.jpg2000.jpg in the crop
     * directory.
     */
    public String getCropImagePath(String originPath) {
        int rx = (int) topLeft.x + (int) topLeft.y +
                (int) bottomLeft.x * 2 + (int) bottomLeft.y * 2 +
                (int) bottomRight.x * 3 + (int) bottomRight.y * 3 +
                (int) topRight.x * 4 + (int) topRight.y * 4;

        String filePath = "";
        // If reading the name throws, only the sum and extension remain.
        try {
            filePath = new File(originPath).getName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String fileName = filePath + rx + ".jpg";
        return FileUtils.getCropDir(AMApplication.getInstance()) + File.separator + fileName;
    }

    void drag(float byX, float byY) {
        dragX += byX;
        dragY += byY;
        // The axis is set once per gesture, when a summed component first passes touchSlop: moves
        // (2,3) then (1,4) sum to (3,7); 7 exceeds 5 and 3 < 7, so dragAxis becomes 1.
        if (dragAxis == 0 && (Math.abs(dragX) > touchSlop || Math.abs(dragY) > touchSlop)) {
            if (Math.abs(dragX) < Math.abs(dragY)) {
                dragAxis = 1;
            } else {
                dragAxis = 2;
            }
        }

        // An edge moves both its corners along the locked axis; while undecided it takes the
        // horizontal branch and moves by byX only.
        if (cornerIndex == 4) {  // top
            if (dragAxis == 1) {
                topLeft.y += byY;
                topRight.y += byY;
            } else {
                topLeft.x += byX;
                topRight.x += byX;
            }

            clampPoint(topLeft);
            clampPoint(topRight);
            updateMidpoints();
        } else if (cornerIndex == 5) { // bottom
            if (dragAxis == 1) {
                bottomRight.y += byY;
                bottomLeft.y += byY;
            } else {
                bottomRight.x += byX;
                bottomLeft.x += byX;
            }

            clampPoint(bottomRight);
            clampPoint(bottomLeft);
            updateMidpoints();
        } else if (cornerIndex == 6) { // right
            if (dragAxis == 1) {
                topRight.y += byY;
                bottomRight.y += byY;
            } else {
                topRight.x += byX;
                bottomRight.x += byX;
            }

            clampPoint(topRight);
            clampPoint(bottomRight);
            updateMidpoints();
        } else if (cornerIndex == 7) { // left
            if (dragAxis == 1) {
                topLeft.y += byY;
                bottomLeft.y += byY;
            } else {
                topLeft.x += byX;
                bottomLeft.x += byX;
            }

            clampPoint(topLeft);
            clampPoint(bottomLeft);
            updateMidpoints();
        } else if (activePoint != null) {
            activePoint.x += byX;
            activePoint.y += byY;
            clampPoint(activePoint);
            updateMidpoints();
        }
    }

    /**
     * With origin (10,20), width 300 and height 400, (-5,500) becomes (10,420).
     */
    private void clampPoint(Point point) {
        if (point.x < origin.x) {
            point.x = origin.x;
        }
        if (point.x > origin.x + width) {
            point.x = origin.x + width;
        }
        if (point.y < origin.y) {
            point.y = origin.y;
        }
        if (point.y > origin.y + height) {
            point.y = origin.y + height;
        }
    }

    /**
     * Averages the left (a to b) and right (d to c) vertical spans: a (0,0), b (0,100), c
     * (50,110), d (50,10) give (100 + 100) / 2 = 100.
     */
    public int estimateHeight(List<Point> corners) {
        Point a = corners.get(0);
        Point b = corners.get(1);
        Point c = corners.get(2);
        Point d = corners.get(3);
        return (int) ((Math.abs(a.y - b.y) + Math.abs(d.y - c.y)) / 2);
    }

    /**
     * Averages the top (a to d) and bottom (b to c) horizontal spans; the points above give 50.
     */
    public int estimateWidth(List<Point> corners) {
        Point a = corners.get(0);
        Point b = corners.get(1);
        Point c = corners.get(2);
        Point d = corners.get(3);
        return (int) ((Math.abs(a.x - d.x) + Math.abs(b.x - c.x)) / 2);
    }

    /**
     * The path passes all eight handles so the midpoints lie on it.
     */
    public void draw(Canvas canvas) {
        Path clip = new Path();
        clip.moveTo((float) topLeft.x, (float) topLeft.y);
        clip.lineTo((float) leftMid.x, (float) leftMid.y);
        clip.lineTo((float) bottomLeft.x, (float) bottomLeft.y);
        clip.lineTo((float) bottomMid.x, (float) bottomMid.y);
        clip.lineTo((float) bottomRight.x, (float) bottomRight.y);
        clip.lineTo((float) rightMid.x, (float) rightMid.y);
        clip.lineTo((float) topRight.x, (float) topRight.y);
        clip.lineTo((float) topMid.x, (float) topMid.y);
        clip.lineTo((float) topLeft.x, (float) topLeft.y);

        Resources resources = AMApplication.getInstance().getResources();
        Paint paint = new Paint();
        paint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.ocr_crop_line_width));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // DIFFERENCE limits the fill to outside the outline; save and restore keep that clip off
        // the stroke and handles.
        canvas.save();
        canvas.clipPath(clip, Region.Op.DIFFERENCE);
        canvas.drawColor(resources.getColor(R.color.ocr_crop_bg));
        canvas.restore();
        paint.setColor(resources.getColor(R.color.ocr_crop_line_color));
        canvas.drawPath(clip, paint);
        // Decoded again after recycle, so draw keeps working.
        if (cornerBitmap == null || cornerBitmap.isRecycled()) {
            cornerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ocr_corp_corner);
        }
        drawCorner(canvas, topLeft, cornerBitmap);
        drawCorner(canvas, leftMid, cornerBitmap);
        drawCorner(canvas, bottomLeft, cornerBitmap);
        drawCorner(canvas, bottomMid, cornerBitmap);
        drawCorner(canvas, bottomRight, cornerBitmap);
        drawCorner(canvas, rightMid, cornerBitmap);
        drawCorner(canvas, topRight, cornerBitmap);
        drawCorner(canvas, topMid, cornerBitmap);
    }

    private void drawCorner(Canvas canvas, Point point, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, (float) (point.x - bitmap.getWidth() / 2),
                (float) (point.y - bitmap.getHeight() / 2), null);
    }

    public void recycle() {
        if (cornerBitmap != null && !cornerBitmap.isRecycled()) {
            cornerBitmap.recycle();
        }
    }
}
