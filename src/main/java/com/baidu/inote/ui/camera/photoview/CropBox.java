/*
 * Keeps an axis-aligned crop rectangle over a photo shown in a PhotoCropImageView. It stores the
 * rectangle as four corner Points plus four derived edge midpoints, all in view pixels and kept
 * inside a bounds box given by origin, width and height. setRect must run first, because it
 * creates the corners that the other methods read. A touch goes to selectHandle, which picks a
 * corner, an edge band or the whole box and stores that choice in dragMode; each following drag
 * call moves the matching corners, refuses moves that would shrink a side below minSize, and
 * clamps the corners to the bounds. rotateTo remaps the corners when the displayed photo turns,
 * mapToImageRect turns the box into bitmap coordinates using the image matrix values, and draw
 * paints the dimmed surround, outline, thirds grid and corner marks.
 */
package com.baidu.inote.ui.camera.photoview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.baidu.inote.R;
import com.baidu.inote.mob.AMApplication;

public class CropBox {
    /**
     * Separate mutable Points kept as an axis-aligned rectangle by moving shared coordinates
     * together, e.g. dragging the top edge changes both topLeft.y and topRight.y; the four mids
     * are rebuilt by updateMidPoints after each change, and origin is the top-left of the bounds,
     * not of the box.
     */
    public Point topLeft, bottomLeft, topRight, bottomRight, topMid, leftMid, bottomMid, rightMid, origin;
    /**
     * Drag modes: corner handles use 0 to 3, edge bands 4 to 7, WHOLE moves the box and NONE means
     * the touch hit nothing; selectHandle writes one into dragMode and drag branches on it.
     */
    public static final int HANDLE_TL = 0;
    public static final int HANDLE_BL = 1;
    public static final int HANDLE_BR = 2;
    public static final int HANDLE_TR = 3;
    public static final int WHOLE = 8;
    public static final int NONE = 9;
    public static final int DRAG_TOP = 4;
    public static final int DRAG_BOTTOM = 5;
    public static final int DRAG_LEFT = 7;
    public static final int DRAG_RIGHT = 6;
    public int dragMode;

    /**
     * Bounds of the displayed image in view pixels starting at origin; clampToBounds keeps every
     * corner within origin to origin plus width or height, both ends inclusive.
     */
    public int width, height;
    /**
     * Smallest side length, in view pixels, that a shrinking drag may leave.
     */
    public int minSize;
    /**
     * Display scale of the current bounds; rotateTo divides the new scale by it to rescale corner
     * offsets.
     */
    public float scale;
    /**
     * Rotation in degrees, compared against 0, 90, 180 and 270 by rotationDelta and
     * mapToImageRect.
     */
    public int rotation;

    /**
     * Last hit from selectHandle: either the chosen corner object itself or a new Point at the
     * touch.
     */
    private Point selectedPoint;
    /**
     * Read only for its padding in mapToImageRect.
     */
    private PhotoCropImageView cropView;
    private int tolerance = 5;
    private Bitmap bitmap;
    private float offsetX, offsetY;

    /**
     * The box has no corners until setRect runs; minSize is raised to 150 if smaller, so 100 gives
     * 150 while 200 stays 200.
     */
    public CropBox(PhotoCropImageView parent, int minSquareSize, int rotation) {
        cropView = parent;
        minSize = Math.max(minSquareSize, 150);
        this.rotation = rotation;
    }

    /**
     * Starts the box as the full bounds, e.g. origin (10,20), width 300 and height 400 give
     * corners (10,20), (10,420), (310,20) and (310,420).
     */
    public void setRect(Point origin, int width, int height, float scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.origin = origin;
        topLeft = new Point(this.origin.x, this.origin.y);
        bottomLeft = new Point(this.origin.x, this.origin.y + height);
        topRight = new Point(this.origin.x + width, this.origin.y);
        bottomRight = new Point(this.origin.x + width, this.origin.y + height);
        updateMidPoints();
    }

    /**
     * Maps the current corners into new bounds after the photo turns. A step of plus 90 turns them
     * clockwise, each offset (x, y) from the old origin becoming (newWidth - y, x) times newScale
     * / scale, so the old bottom-left becomes the new top-left; minus 90 turns them the other way,
     * and any other change mirrors the box through both axes without scaling.
     */
    public void rotateTo(int newRotation, Point newOrigin, int newWidth, int newHeight, float newScale) {
        // An unchanged rotation returns at once, so the bounds passed in are ignored in that case.
        if (newRotation == rotation) {
            return;
        }

        int nwise = rotationDelta(rotation, newRotation);
        rotation = newRotation;
        // Ratio of new to old scale, e.g. 0.5 / 1.0 halves every corner offset before it is placed
        // in the new bounds.
        float scaleRatio = newScale / scale;

        int xBound = newOrigin.x + newWidth;
        int yBound = newOrigin.y + newHeight;
        Point bound = new Point(xBound, yBound);

        // Clockwise example: old bounds at (0,0), 100 wide and 200 high, box covering them, scale
        // unchanged; new bounds 200 by 100 give bound (200,100), and old bottom-left (0,200)
        // becomes new top-left (200 - 200, 0 + 0) = (0,0).
        if (nwise > 0) {
            // topLeft is overwritten first but still needed for the last corner, so a copy is
            // kept; every other corner is read before it is replaced.
            Point oldTopLeft = new Point(topLeft.x, topLeft.y);
            topLeft = new Point(
                    bound.x - (int) ((bottomLeft.y - origin.y) * scaleRatio),
                    newOrigin.y + (int) ((bottomLeft.x - origin.x) * scaleRatio)
            );
            bottomLeft = new Point(
                    bound.x - (int) ((bottomRight.y - origin.y) * scaleRatio),
                    newOrigin.y + (int) ((bottomRight.x - origin.x) * scaleRatio)
            );
            bottomRight = new Point(
                    bound.x - (int) ((topRight.y - origin.y) * scaleRatio),
                    newOrigin.y + (int) ((topRight.x - origin.x) * scaleRatio)
            );
            topRight = new Point(
                    bound.x - (int) ((oldTopLeft.y - origin.y) * scaleRatio),
                    newOrigin.y + (int) ((oldTopLeft.x - origin.x) * scaleRatio)
            );
        } else if (nwise < 0) {
            Point oldTopLeft = new Point(topLeft.x, topLeft.y);
            topLeft = new Point(
                    newOrigin.x + (int) ((topRight.y - origin.y) * scaleRatio),
                    bound.y - (int) ((topRight.x - origin.x) * scaleRatio)
            );
            topRight = new Point(
                    newOrigin.x + (int) ((bottomRight.y - origin.y) * scaleRatio),
                    bound.y - (int) ((bottomRight.x - origin.x) * scaleRatio)
            );
            bottomRight = new Point(
                    newOrigin.x + (int) ((bottomLeft.y - origin.y) * scaleRatio),
                    bound.y - (int) ((bottomLeft.x - origin.x) * scaleRatio)
            );
            bottomLeft = new Point(
                    newOrigin.x + (int) ((oldTopLeft.y - origin.y) * scaleRatio),
                    bound.y - (int) ((oldTopLeft.x - origin.x) * scaleRatio)
            );
        } else {
            // Half turn: the pairs topLeft/bottomRight and topRight/bottomLeft swap, each
            // reflected as bound minus its old offset, and both overwritten originals are copied
            // first.
            Point oldTopLeft = new Point(topLeft.x, topLeft.y);
            topLeft = new Point(
                    bound.x - (bottomRight.x - origin.x),
                    bound.y - (bottomRight.y - origin.y)
            );
            bottomRight = new Point(
                    bound.x - (oldTopLeft.x - origin.x),
                    bound.y - (oldTopLeft.y - origin.y)
            );
            Point oldTopRight = new Point(topRight.x, topRight.y);
            topRight = new Point(
                    bound.x - (bottomLeft.x - origin.x),
                    bound.y - (bottomLeft.y - origin.y)
            );
            bottomLeft = new Point(
                    bound.x - (oldTopRight.x - origin.x),
                    bound.y - (oldTopRight.y - origin.y)
            );
        }
        // Bounds are replaced only after all corners are built, because the formulas above read
        // the old origin.
        width = newWidth;
        height = newHeight;
        scale = newScale;
        origin = newOrigin;
        updateMidPoints();
    }

    /**
     * Returns 1 for a quarter turn forward, -1 for a quarter turn back and 0 otherwise: 90 to 180
     * and 270 to 0 give 1, 0 to 270 and 180 to 90 give -1, and 0 to 180 gives 0.
     */
    private int rotationDelta(int from, int to) {
        int nwise = 0;
        if (Math.abs(from - to) == 90 || Math.abs(from - to) == 270) {
            if (to - from == 90 || (to == 0 && from == 270)) {
                nwise = 1;
            } else {
                nwise = -1;
            }
        }
        return nwise;
    }

    /**
     * Integer division sets the mids, so a top edge from x 10 to x 15 gives topMid.x 12; draw
     * builds its outline through these points, so they must follow every corner change.
     */
    private void updateMidPoints() {
        topMid = new Point((topLeft.x + topRight.x) / 2, (topLeft.y + topRight.y) / 2);
        bottomMid = new Point((bottomLeft.x + bottomRight.x) / 2, (bottomLeft.y + bottomRight.y) / 2);
        leftMid = new Point((topLeft.x + bottomLeft.x) / 2, (topLeft.y + bottomLeft.y) / 2);
        rightMid = new Point((topRight.x + bottomRight.x) / 2, (topRight.y + bottomRight.y) / 2);
    }

    /**
     * Clears only the last hit; dragMode keeps its value.
     */
    public void reset() {
        selectedPoint = null;
    }

    /**
     * Hit-tests a touch in view pixels and sets dragMode; the returned Point is the nearest corner
     * when that corner is under 60 px away, otherwise the touch itself.
     */
    public Point selectHandle(float x, float y) {
        offsetX = 0;
        offsetY = 0;
        Point touch = new Point((int) x, (int) y);

        double dist;
        double minDist;
        // The nearest corner wins; on equal distance bottomLeft beats topLeft, while a later
        // corner must be strictly closer to replace an earlier one.
        if ((minDist = distance(touch, topLeft)) < (dist = distance(touch, bottomLeft))) {
            selectedPoint = topLeft;
            dragMode = HANDLE_TL;
        } else {
            minDist = dist;
            selectedPoint = bottomLeft;
            dragMode = HANDLE_BL;
        }
        if (minDist > (dist = distance(touch, topRight))) {
            minDist = dist;
            selectedPoint = topRight;
            dragMode = HANDLE_TR;
        }
        if (minDist > (dist = distance(touch, bottomRight))) {
            minDist = dist;
            selectedPoint = bottomRight;
            dragMode = HANDLE_BR;
        }

        // touch range around corners and edges, in pixels
        if (minDist < 60.0) {
            return selectedPoint;
        } else {
            // Away from the corners, the touch is tested against a band 60 px either side of the
            // outline: outer grows the box by 60 and inner shrinks it by 60. Rect.contains treats
            // right and bottom as exclusive and returns false for an empty rect, so a box 120 px
            // or less across has no inner area.
            dragMode = NONE;
            Rect outer = new Rect(
                    topLeft.x - 60,
                    topLeft.y - 60,
                    bottomRight.x + 60,
                    bottomRight.y + 60);
            Rect inner = new Rect(
                    topLeft.x + 60,
                    topLeft.y + 60,
                    bottomRight.x - 60,
                    bottomRight.y - 60);
            boolean inOuter = outer.contains(touch.x, touch.y);
            boolean inInner = inner.contains(touch.x, touch.y);
            selectedPoint = touch;

            // The edge tests run in order and a later match overwrites an earlier one, so a touch
            // within 60 px of both the top and the right lines becomes DRAG_RIGHT; a band touch
            // that is near no line keeps NONE.
            if (inOuter && !inInner) {
                if (Math.abs(touch.y - topLeft.y) < 60) {
                    dragMode = DRAG_TOP;
                }

                if (Math.abs(touch.y - bottomRight.y) < 60) {
                    dragMode = DRAG_BOTTOM;
                }

                if (Math.abs(touch.x - topLeft.x) < 60) {
                    dragMode = DRAG_LEFT;
                }

                if (Math.abs(touch.x - bottomRight.x) < 60) {
                    dragMode = DRAG_RIGHT;
                }
            }

            // A press moves the whole box only inside the inner rect.
            if (inInner && minDist > 60.0) {
                dragMode = WHOLE;
            }
            return selectedPoint;
        }
    }

    private double distance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Applies one move step, in view pixels, to the corners that dragMode selects. Returns true
     * for every mode except NONE or an unknown value, even when the step is refused or clamped.
     */
    boolean drag(float dx, float dy) {
        boolean ret = true;
        offsetX += dx;
        offsetY += dy;

        if (dragMode == WHOLE) {
            if (!exceedsBounds(dx, dy)) {
                // Adding a float to an int field truncates toward zero, so from x 100 a step of
                // 0.7 leaves 100 while a step of -0.7 gives 99.
                topLeft.x += dx;
                topLeft.y += dy;
                bottomLeft.x += dx;
                bottomLeft.y += dy;
                bottomRight.x += dx;
                bottomRight.y += dy;
                topRight.x += dx;
                topRight.y += dy;
            } else if (!exceedsBounds(0.0f, dy)) {
                topLeft.y += dy;
                bottomLeft.y += dy;
                bottomRight.y += dy;
                topRight.y += dy;
            } else if (!exceedsBounds(dx, 0.0f)) {
                topLeft.x += dx;
                bottomLeft.x += dx;
                bottomRight.x += dx;
                topRight.x += dx;
            }
            clampToBounds(topLeft);
            clampToBounds(bottomLeft);
            clampToBounds(bottomRight);
            clampToBounds(topRight);
            updateMidPoints();
        } else if (dragMode == DRAG_TOP) {
            // 是否超过最小尺寸
            if ((bottomLeft.y - topLeft.y - dy < minSize) && dy > 0) {
                // A shrinking step that would leave the height under minSize is dropped whole
                // rather than cut to minSize: height 160, minSize 150 and dy 20 give 140, so
                // nothing moves; growing steps are limited only by clamping.
                return ret;
            }
            topLeft.y += dy;
            topRight.y += dy;
            clampToBounds(topLeft);
            clampToBounds(topRight);
            updateMidPoints();
        } else if (dragMode == DRAG_BOTTOM) {
            // The bottom, left and right bands mirror the top rule: only a step that shrinks that
            // side below minSize is refused.
            if ((bottomLeft.y - topLeft.y + dy < minSize) && dy < 0) {
                return ret;
            }
            bottomRight.y += dy;
            bottomLeft.y += dy;
            clampToBounds(bottomRight);
            clampToBounds(bottomLeft);
            updateMidPoints();
        } else if (dragMode == DRAG_LEFT) {
            if ((topRight.x - topLeft.x - dx < minSize) && dx > 0) {
                return ret;
            }
            topLeft.x += dx;
            bottomLeft.x += dx;
            clampToBounds(topLeft);
            clampToBounds(bottomLeft);
            updateMidPoints();
        } else if (dragMode == DRAG_RIGHT) {
            if ((topRight.x - topLeft.x + dx < minSize) && dx < 0) {
                return ret;
            }
            topRight.x += dx;
            bottomRight.x += dx;
            clampToBounds(topRight);
            clampToBounds(bottomRight);
            updateMidPoints();
        } else if (dragMode == HANDLE_TL) {
            // A corner step is split when one axis would shrink below minSize: that axis is
            // dropped, and the other moves only if its resulting side stays strictly over minSize.
            // With minSize 150, width 155 and height 300, dx 10 and dy 5 make the width 145, so
            // only the top moves, leaving a height of 295.
            if ((topRight.x - topLeft.x - dx < minSize) && dx > 0) {
                if (bottomLeft.y - topLeft.y - dy > minSize) {
                    topLeft.y += dy;
                    topRight.y += dy;
                }
            } else {
                if ((bottomLeft.y - topLeft.y - dy < minSize) && dy > 0) {
                    if (topRight.x - topLeft.x - dx > minSize) {
                        topLeft.x += dx;
                        bottomLeft.x += dx;
                    }
                } else {
                    // Moving topLeft drags its neighbours on the shared lines: bottomLeft takes
                    // its x, topRight takes its y, and bottomRight stays fixed.
                    topLeft.x += dx;
                    topLeft.y += dy;
                    bottomLeft.x += dx;
                    topRight.y += dy;
                }
            }
            clampToBounds(topLeft);
            clampToBounds(bottomLeft);
            clampToBounds(topRight);
            updateMidPoints();
        } else if (dragMode == HANDLE_BL) {
            // The bottom-left, bottom-right and top-right handles follow the same split rule, with
            // signs set for the direction in which each corner shrinks the box.
            if ((topRight.x - topLeft.x - dx < minSize) && dx > 0) {
                if (bottomLeft.y - topLeft.y + dy > minSize) {
                    bottomLeft.y += dy;
                    bottomRight.y += dy;
                }
            } else {
                if ((bottomLeft.y - topLeft.y + dy < minSize) && dy < 0) {
                    if (topRight.x - topLeft.x - dx > minSize) {
                        bottomLeft.x += dx;
                        topLeft.x += dx;
                    }
                } else {
                    bottomLeft.x += dx;
                    bottomLeft.y += dy;
                    topLeft.x += dx;
                    bottomRight.y += dy;
                }
            }
            clampToBounds(bottomLeft);
            clampToBounds(topLeft);
            clampToBounds(bottomRight);
            updateMidPoints();
        } else if (dragMode == HANDLE_BR) {
            if ((bottomRight.x - bottomLeft.x + dx < minSize) && dx < 0) {
                if (bottomRight.y - topRight.y + dy > minSize) {
                    bottomRight.y += dy;
                    bottomLeft.y += dy;
                }
            } else {
                if ((bottomRight.y - topRight.y + dy < minSize) && dy < 0) {
                    if (bottomRight.x - bottomLeft.x + dx > minSize) {
                        bottomRight.x += dx;
                        topRight.x += dx;
                    }
                } else {
                    bottomRight.x += dx;
                    bottomRight.y += dy;
                    topRight.x += dx;
                    bottomLeft.y += dy;
                }
            }
            clampToBounds(bottomRight);
            clampToBounds(bottomLeft);
            clampToBounds(topRight);
            updateMidPoints();
        } else if (dragMode == HANDLE_TR) {
            if ((topRight.x - topLeft.x + dx < minSize) && dx < 0) {
                if (bottomRight.y - topRight.y - dy > minSize) {
                    topRight.y += dy;
                    topLeft.y += dy;
                }
            } else {
                if ((bottomRight.y - topRight.y - dy < minSize) && dy > 0) {
                    if (topRight.x - topLeft.x + dx > minSize) {
                        topRight.x += dx;
                        bottomRight.x += dx;
                    }
                } else {
                    topRight.x += dx;
                    topRight.y += dy;
                    bottomRight.x += dx;
                    topLeft.y += dy;
                }
            }
            clampToBounds(topRight);
            clampToBounds(bottomRight);
            clampToBounds(topLeft);
            updateMidPoints();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Tests the shifted corners on throwaway Points, so clampToBounds only reports a collision and
     * the real corners are untouched; the || chain stops at the first corner found outside.
     */
    private boolean exceedsBounds(float dx, float dy) {
        return clampToBounds(new Point((int) (topLeft.x + dx), (int) (topLeft.y + dy))) ||
               clampToBounds(new Point((int) (bottomLeft.x + dx), (int) (bottomLeft.y + dy))) ||
               clampToBounds(new Point((int) (bottomRight.x + dx), (int) (bottomRight.y + dy))) ||
               clampToBounds(new Point((int) (topRight.x + dx), (int) (topRight.y + dy)));

    }

    /**
     * Pulls p into the bounds in place and reports whether any coordinate had to change; with
     * origin (0,0) and width 300, x 310 becomes 300 and the method returns true.
     */
    private boolean clampToBounds(Point p) {
        boolean collided = false;
        if (p.x < origin.x) {
            p.x = origin.x;
            collided = true;
        }
        if (p.x > origin.x + width) {
            p.x = origin.x + width;
            collided = true;
        }
        if (p.y < origin.y) {
            p.y = origin.y;
            collided = true;
        }
        if (p.y > origin.y + height) {
            p.y = origin.y + height;
            collided = true;
        }

        return collided;
    }

    /**
     * Converts the box to a RectF in bitmap pixels from the nine values of the image matrix, in
     * the layout that Matrix.getValues fills, reading only the translation and scale entries. At
     * rotation 0 each edge is (view position - padding - translation) / scale: left 110, padding
     * 10, transX 20 and scaleX 0.5 give 160.
     */
    public RectF mapToImageRect(float[] matrixValues) {
        RectF rect;

        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        if (rotation == 0) {
            Point tl = new Point((int) (topLeft.x), (int) (topLeft.y));
            Point br = new Point((int) (bottomRight.x), (int) (bottomRight.y));

            rect = new RectF((float) ((tl.x - cropView.getPaddingLeft() - transX) / scaleX),
                    (float) ((tl.y - cropView.getPaddingTop() - transY) / scaleY),
                    (float) ((br.x - cropView.getPaddingLeft() - transX) / scaleX),
                    (float) ((br.y - cropView.getPaddingTop() - transY) / scaleY));
        } else {
            // Other rotations are turned back toward 0: rotationDelta gives -1 for 90 and 1 for
            // 270, and any other value, such as 180, takes the last branch.
            int nwise = rotationDelta(rotation, 0);
            if (nwise < 0) {
                // At 90 the bitmap's top-left comes from the box's top-right with the axes
                // swapped, x from its y and y from width minus its x, so padding top and
                // translation Y go with the x edge.
                Point tl = new Point((int) (topRight.y), (int) (width - topRight.x));
                Point br = new Point((int) (bottomLeft.y), (int) (width - bottomLeft.x));

                rect = new RectF(
                        (float) ((tl.x - cropView.getPaddingTop() - transY) / scaleX),
                        (float) ((tl.y + cropView.getPaddingLeft() + transX) / scaleY) ,
                        (float) ((br.x - cropView.getPaddingTop() - transY) / scaleX),
                        (float) ((br.y + cropView.getPaddingLeft() + transX) / scaleY)
                );
            } else if (nwise > 0) {
                // At 270 the bitmap's top-left comes from the box's bottom-left: x from height
                // minus its y, and y from its x.
                Point tl = new Point((int) (height - bottomLeft.y), (int) (bottomLeft.x));
                Point br = new Point((int) (height - topRight.y), (int) (topRight.x));

                rect = new RectF(
                        (float) ((tl.x + cropView.getPaddingTop() + transY) / scaleX),
                        (float) ((tl.y - cropView.getPaddingLeft() - transX) / scaleY),
                        (float) ((br.x + cropView.getPaddingTop() + transY) / scaleX),
                        (float) ((br.y - cropView.getPaddingLeft() - transX) / scaleY)
                );
            } else {
                // Otherwise the box is mirrored through both axes, taking the bitmap's top-left
                // from bottomRight and its bottom-right from topLeft.
                Point tl = new Point((int) (width - bottomRight.x), (int) (height - bottomRight.y));
                Point br = new Point((int) (width - topLeft.x), (int) (height - topLeft.y));

                rect = new RectF(
                        (float) ((tl.x + cropView.getPaddingLeft() + transX) / scaleX),
                        (float) ((tl.y + cropView.getPaddingTop() + transY) / scaleY),
                        (float) ((br.x + cropView.getPaddingLeft() + transX) / scaleX),
                        (float) ((br.y + cropView.getPaddingTop() + transY) / scaleY)
                );
            }
        }

        return rect;
    }

    /**
     * Draws in view pixels in four layers; colours and sizes are read from app resources on each
     * call, and one Paint is reconfigured between layers.
     */
    public void draw(Canvas canvas) {
        // outer background
        Path path = new Path();
        // The outline also passes through the midpoints, so it is a closed eight-point path along
        // the box edges.
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(leftMid.x, leftMid.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomMid.x, bottomMid.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(rightMid.x, rightMid.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(topMid.x, topMid.y);
        path.lineTo(topLeft.x, topLeft.y);

        Resources res = AMApplication.getInstance().getResources();
        Paint p = new Paint();
        p.setStrokeWidth(res.getDimensionPixelSize(R.dimen.photo_crop_line_width));
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        // Clipping with DIFFERENCE limits the fill to everything outside the path, which dims the
        // photo around the box; save and restore keep the clip from affecting the strokes drawn
        // next.
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(res.getColor(R.color.ocr_crop_bg));
        canvas.restore();

        // 裁剪线
        p.setColor(res.getColor(R.color.photo_crop_line_color));
        canvas.drawPath(path, p);

        // 九宫格
        p.setColor(res.getColor(R.color.photo_crop_nine_line_color));
        // Grid lines split the box into thirds both ways; the first helper draws lines running top
        // to bottom, and the second draws lines running left to right.
        drawHorizontalGrid(canvas, topLeft, topRight, bottomLeft, bottomRight, p);
        drawVerticalGrid(canvas, topLeft, bottomLeft, topRight, bottomRight, p);

        // 裁剪框 4个角
        int cropWidth = res.getDimensionPixelSize(R.dimen.photo_crop_corner_width);
        int cornerLength = res.getDimensionPixelSize(R.dimen.photo_crop_corner_length);
        p.setStrokeWidth(cropWidth);
        p.setColor(res.getColor(R.color.photo_crop_corner_color));

        // Corner marks are pushed outward from the outline: a corner width of 8 gives offset 3 and
        // offset2 7, so the top-left horizontal mark runs at y - 3 from x - 7 to x + cornerLength
        // and overlaps the vertical mark where the two meet.
        int offset = cropWidth / 2 - 1;
        int offset2 = offset + cropWidth / 2;
        // top left corner
        drawHorizontalCorner(canvas, topLeft, -offset2, cornerLength, -offset, p);
        drawVerticalCorner(canvas, topLeft, -offset2, cornerLength, -offset, p);
        // bottom left corner
        drawHorizontalCorner(canvas, bottomLeft, -offset2, cornerLength, offset, p);
        // Each corner flips the signs, so both of its marks reach into the box along its two sides
        // while sitting just outside them.
        drawVerticalCorner(canvas, bottomLeft, offset2, -cornerLength, -offset, p);

        // bottom right corner
        drawHorizontalCorner(canvas, bottomRight, offset2, -cornerLength, offset, p);
        drawVerticalCorner(canvas, bottomRight, offset2, -cornerLength, offset, p);
        // top right corner
        drawHorizontalCorner(canvas, topRight, offset2, -cornerLength, -offset, p);
        drawVerticalCorner(canvas, topRight, -offset2, cornerLength, offset, p);
    }

    // 画九宫格 横向, 描2条
    private void drawHorizontalGrid(Canvas canvas, Point topLeft, Point topRight,
                                    Point bottomLeft, Point bottomRight, Paint paint) {
        // Integer division places the lines: a width of 100 gives x offsets 33 and 66, because 100
        // / 3 * 2 is 33 * 2. The top and bottom offsets are worked out separately but match for an
        // axis-aligned box.
        Point line1Start = new Point(topLeft.x + (topRight.x - topLeft.x) / 3, topLeft.y);
        Point line1End = new Point(bottomLeft.x + (bottomRight.x - bottomLeft.x) / 3, bottomLeft.y);
        Point line2Start = new Point(topLeft.x + (topRight.x - topLeft.x) / 3 * 2, topLeft.y);
        Point line2End = new Point(bottomLeft.x + (bottomRight.x - bottomLeft.x) / 3 * 2, bottomLeft.y);
        // 画线
        canvas.drawLine(line1Start.x, line1Start.y, line1End.x, line1End.y, paint);
        canvas.drawLine(line2Start.x, line2Start.y, line2End.x, line2End.y, paint);
    }

    // 画九宫格 纵向, 描2条
    private void drawVerticalGrid(Canvas canvas, Point topLeft, Point bottomLeft,
                                  Point topRight, Point bottomRight, Paint paint) {
        // Applies the same thirds rule down the height, with each line running from the left side
        // to the right side.
        Point line1Start = new Point(topLeft.x, topLeft.y + (bottomLeft.y - topLeft.y) / 3);
        Point line1End = new Point(topRight.x, topRight.y + (bottomRight.y - topRight.y) / 3);
        Point line2Start = new Point(topLeft.x, topLeft.y + (bottomLeft.y - topLeft.y) / 3 * 2);
        Point line2End = new Point(topRight.x, topRight.y + (bottomRight.y - topRight.y) / 3 * 2);
        // 画线
        canvas.drawLine(line1Start.x, line1Start.y, line1End.x, line1End.y, paint);
        canvas.drawLine(line2Start.x, line2Start.y, line2End.x, line2End.y, paint);
    }

    /**
     * Draws a mark along x from corner.x + start to corner.x + end, at height corner.y + offset.
     */
    private void drawHorizontalCorner(Canvas canvas, Point corner, int start, int end, int offset, Paint p) {
        canvas.drawLine((float) start + corner.x, (float) offset + corner.y,
                (float) end + corner.x, (float) offset + corner.y, p
        );
    }

    /**
     * Draws a mark along y from corner.y + start to corner.y + end, at x position corner.x +
     * offset.
     */
    private void drawVerticalCorner(Canvas canvas, Point corner, int start, int end, int offset, Paint p) {
        canvas.drawLine(
                (float) offset + corner.x, (float) start + corner.y,
                (float) offset + corner.x, (float) end + corner.y, p
        );
    }

    /**
     * Frees the held bitmap only if one is set and not already recycled, so repeated calls do
     * nothing more.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
