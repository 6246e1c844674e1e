/*
 * Describes a line segment with endpoints in a fixed order, plus slope, intercept and angle in
 * degrees, for grouping and comparing lines.
 */
package com.baidu.inote.ocr;

public class LineSegment {
    public int startX = 0;
    public int startY = 0;
    public int endX = 0;
    public int endY = 0;
    public double slope;
    public double intercept;
    public boolean vertical;
    public double angle;
    public double angleTolerance = 10;

    public LineSegment(int sx, int sy, int ex, int ey) {
        // Steep segments start at the larger-y end, shallow ones at the smaller-x end, so a
        // segment given in either direction gets the same fields.
        if (Math.abs(ey - sy) - Math.abs(ex - sx) > 0) {
            if (ey > sy) {
                startX = ex;
                startY = ey;
                endX = sx;
                endY = sy;
            } else {
                startX = sx;
                startY = sy;
                endX = ex;
                endY = ey;
            }
        } else {
            if (ex > sx) {
                startX = sx;
                startY = sy;
                endX = ex;
                endY = ey;
            } else {
                startX = ex;
                startY = ey;
                endX = sx;
                endY = sy;
            }
        }
        slope = (endY - startY) / (double) (endX - startX);
        // A zero run gives 90 directly; otherwise atan(slope) in degrees, between -90 and 90. Past
        // 85 either way the line is vertical and intercept stays 0.
        if (endX - startX == 0) {
            angle = 90.0;
        } else {
            double halfTurns = Math.atan(slope) / Math.PI;
            angle = 180.0 * halfTurns;
        }
        if (angle > 85 || angle < -85) {
            vertical = true;
        } else {
            intercept = startY - slope * startX;
        }
    }

    public boolean isNotDiagonal() {
        // False within angleTolerance of 45 either way, e.g. 40 or -52.
        return !(Math.abs(Math.abs(angle) - 45) < angleTolerance);
    }

    public boolean isSameLine(LineSegment other) {
        if (Math.abs(angle - other.angle) > 1) {
            return false;
        }
        if (!vertical && !other.vertical) {
            return Math.abs(intercept - other.intercept) <= 20;
        }
        // Compares sums of end x values, each twice the midpoint x, so midpoints may differ by up
        // to 10.
        return Math.abs(Math.abs(endX + startX) - Math.abs(other.endX + other.startX)) <= 20;
    }
}
