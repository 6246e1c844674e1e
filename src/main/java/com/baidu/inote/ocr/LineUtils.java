/*
 * Geometry helpers for finding a quadrilateral from line segments: selectBoundaryLines keeps one
 * outermost line per side and orientation around a center point, intersect finds where two lines
 * cross, and normalizeCorners keeps the four crossings nearest the image center, clamps them into
 * the image and orders them top-left, bottom-left, bottom-right, top-right. The two static maps
 * hold the lines chosen by the latest selectBoundaryLines call.
 */
package com.baidu.inote.ocr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.core.Point;

public class LineUtils {
    public static HashMap<Integer, LineSegment> positiveSideLines = new HashMap<Integer, LineSegment>();
    public static HashMap<Integer, LineSegment> negativeSideLines = new HashMap<Integer, LineSegment>();

    /**
     * Always returns four lines, since both maps end with keys 0 and 1; order follows the maps'
     * key iteration.
     */
    public static List<LineSegment> selectBoundaryLines(final int cx, final int cy, List<LineSegment> lines,
                                                        Point topLeft, Point bottomRight) {
        positiveSideLines = new HashMap<Integer, LineSegment>();
        negativeSideLines = new HashMap<Integer, LineSegment>();
        List<LineSegment> allLines = new ArrayList<LineSegment>();
        int orientation;
        for (LineSegment line : lines) {
            // Angle shifted into 0 to 180; 0 means steep (strictly between 45 and 135), 1 shallow.
            // Example: -80 becomes 100, orientation 0; 30 gives orientation 1.
            orientation = (line.angle + 180) % 180 > 45 && (line.angle + 180) % 180 < 135 ? 0 : 1;
            // keep the line farthest from the point for each side and orientation
            if (isAbovePoint(cx, cy, line)) {
                if (!positiveSideLines.containsKey(orientation)) {
                    positiveSideLines.put(orientation, line);
                } else if (distanceToPoint(cx, cy, line) > distanceToPoint(cx, cy, positiveSideLines.get(orientation))) {
                    positiveSideLines.put(orientation, line);
                }
            } else if (!negativeSideLines.containsKey(orientation)) {
                negativeSideLines.put(orientation, line);
            } else if (distanceToPoint(cx, cy, line) > distanceToPoint(cx, cy, negativeSideLines.get(orientation))) {
                negativeSideLines.put(orientation, line);
            }
        }

        // Missing lines fall back to box edges: the positive side gets left (steep) and top
        // (shallow), the negative side right and bottom, which puts a center inside the box on the
        // matching side.
        if (positiveSideLines.get(0) == null) {
            positiveSideLines.put(0, new LineSegment((int) topLeft.x,
                    (int) topLeft.y, (int) topLeft.x, (int) bottomRight.y));
        }

        if (positiveSideLines.get(1) == null) {
            positiveSideLines.put(1, new LineSegment((int) topLeft.x,
                    (int) topLeft.y, (int) bottomRight.x, (int) topLeft.y));
        }

        if (negativeSideLines.get(0) == null) {
            negativeSideLines.put(0, new LineSegment((int) bottomRight.x,
                    (int) topLeft.y, (int) bottomRight.x, (int) bottomRight.y));
        }

        if (negativeSideLines.get(1) == null) {
            negativeSideLines.put(1, new LineSegment((int) topLeft.x,
                    (int) bottomRight.y, (int) bottomRight.x, (int) bottomRight.y));
        }

        for (Integer ikey : positiveSideLines.keySet()) {
            allLines.add(positiveSideLines.get(ikey));
        }

        for (Integer ikey : negativeSideLines.keySet()) {
            allLines.add(negativeSideLines.get(ikey));
        }
        return allLines;
    }

    /**
     * Sign of the 2D cross product of the start-to-end direction with the start-to-point vector; a
     * point on the line counts as above.
     */
    public static boolean isAbovePoint(final int x, final int y, final LineSegment line) {
        final double side = (line.startY - line.endY) * x + (line.endX - line.startX) * y
                + line.startX * line.endY - line.endX * line.startY;
        return side >= 0;
    }

    /**
     * Vertical lines use the gap to the midpoint x (integer halving); others use |slope*x - y +
     * intercept| / sqrt(slope^2 + 1). Example: slope 0, intercept 100, point (5,40) gives 60.
     */
    public static double distanceToPoint(final int x, final int y, final LineSegment line) {
        double result;
        if (line.vertical) {
            result = Math.abs(Math.abs(line.endX + line.startX) / 2 - x);
        } else {
            final double numerator = line.slope * x - y + line.intercept;
            result = Math.abs(numerator / Math.hypot(line.slope, 1));
        }
        return result;
    }

    /**
     * Crossing of the infinite lines through both segments; parallel lines make the denominator
     * zero, giving infinite or NaN coordinates.
     */
    public static Point intersect(LineSegment A, LineSegment B, int cx, int cy) {
        final double denominator = (A.endX - A.startX) * (B.startY - B.endY)
                - (B.endX - B.startX) * (A.startY - A.endY);
        final double x = (((double) B.startY * B.endX - (double) B.startX * B.endY) * (A.endX - A.startX)
                - ((double) A.startY * A.endX - (double) A.startX * A.endY) * (B.endX - B.startX)) / denominator;
        final double y = (((double) A.startY * A.endX - (double) A.startX * A.endY) * (B.startY - B.endY)
                - ((double) B.startY * B.endX - (double) B.startX * B.endY) * (A.startY - A.endY)) / denominator;
        return new Point(x, y);
    }

    /**
     * Needs at least four points; the input list and its points are changed in place.
     */
    public static List<Point> normalizeCorners(List<Point> intersections, int sw, int sh) {
        List<Double> distToCenter = new ArrayList<Double>();
        for (Point point : intersections) {
            // sw / 2 and sh / 2 use integer division.
            double d = Math.hypot(point.x - sw / 2, point.y - sh / 2);
            distToCenter.add(d);
        }

        List<Point> corners = sortByDistance(intersections, distToCenter);

        for (Point p : corners) {
            p.x = Math.max(p.x, 0);
            p.x = Math.min(p.x, sw);
            p.y = Math.max(p.y, 0);
            p.y = Math.min(p.y, sh);
        }

        return orderCornersByCorner(corners, sw, sh);
    }

    // order is top-left, bottom-left, bottom-right, top-right
    private static List<Point> orderCornersByCorner(List<Point> intersections, int sw, int sh) {
        List<Point> orderedCorners = new ArrayList<Point>();

        double distToOrigin = Double.MAX_VALUE;
        int removeIndex = 0;
        for (int i = 0; i < intersections.size(); i++) {
            Point point = intersections.get(i);
            double d = Math.hypot(point.x, point.y);
            if (d < distToOrigin) {
                distToOrigin = d;
                removeIndex = i;
            }
        }
        orderedCorners.add(intersections.remove(removeIndex));

        double distToScreenSW = Double.MAX_VALUE;
        removeIndex = 0;
        for (int i = 0; i < intersections.size(); i++) {
            Point point = intersections.get(i);
            double d = Math.hypot((double) point.x, (double) (point.y - sh));
            if (d < distToScreenSW) {
                distToScreenSW = d;
                removeIndex = i;
            }
        }
        orderedCorners.add(intersections.remove(removeIndex));

        double distToScreenSE = Double.MAX_VALUE;
        removeIndex = 0;
        for (int i = 0; i < intersections.size(); i++) {
            Point point = intersections.get(i);
            double d = Math.hypot((double) (point.x - sw), (double) (point.y - sh));
            if (d < distToScreenSE) {
                distToScreenSE = d;
                removeIndex = i;
            }
        }
        orderedCorners.add(intersections.remove(removeIndex));

        orderedCorners.add(intersections.remove(0));
        return orderedCorners;
    }

    /**
     * Keeps the four smallest distances, unsorted: it sets aside the last point, reduces the rest,
     * then carries that point through, swapping it into any slot with a larger distance; the
     * carried value only grows, so the largest is dropped. Example: slots 5, 9, 3, 7 with carried
     * 4 become 4, 5, 3, 7, dropping 9. Both lists lose tail entries and must stay aligned.
     */
    public static List<Point> sortByDistance(List<Point> points, List<Double> distToCenter) {
        if (points.size() > 4) {
            Point eliminatedPoint = points.remove(points.size() - 1);
            double eliminatedDist = distToCenter.remove(distToCenter.size() - 1);
            List<Point> sortedPoints = sortByDistance(points, distToCenter);
            for (int i = 0; i < sortedPoints.size(); i++) {
                Point point = sortedPoints.get(i);
                double d = distToCenter.get(i);
                if (eliminatedDist < d) {
                    sortedPoints.set(i, eliminatedPoint);
                    distToCenter.set(i, eliminatedDist);
                    eliminatedPoint = point;
                    eliminatedDist = d;
                }
            }
            points = sortedPoints;
        }
        return points;
    }
}
