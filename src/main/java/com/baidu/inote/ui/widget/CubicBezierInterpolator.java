package com.baidu.inote.ui.widget;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 贝塞尔曲线插值器
 */
public class CubicBezierInterpolator implements Interpolator {

    private int lastIndex = 0;
    // 控制点
    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    /**
     * 构造器
     * 
     * @param controlPoint1x
     *            控制点1的x坐标值
     * @param controlPoint1y
     *            控制点1的y坐标值
     * @param controlPoint2x
     *            控制点2的x坐标值
     * @param controlPoint2y
     *            控制点2的y坐标值
     */
    public CubicBezierInterpolator(float controlPoint1x, float controlPoint1y, float controlPoint2x, float controlPoint2y) {
        this.controlPoint1.x = controlPoint1x;
        this.controlPoint1.y = controlPoint1y;
        this.controlPoint2.x = controlPoint2x;
        this.controlPoint2.y = controlPoint2y;
    }

    /**
     * 插值计算
     */
    @Override
    public float getInterpolation(float input) {
        float interpolation = 1;

        int i = lastIndex;
        if (i > 0 && bezier((i - 1) / 4096f, 0, controlPoint1.x, controlPoint2.x, 1) >= input) {
            i = 0;
        }

        float t = input;
        double s = 0;

        // Scans t in 4096 steps of 1/4096 for the first point whose x reaches input, starting at
        // the index found last time, or at 0 if input has moved back. For example, i = 2048 gives t = 0.5.
        while (i < 4096) {
            t = 1 * (0 + i * 1) / 4096f;
            s = bezier(t, 0, controlPoint1.x, controlPoint2.x, 1);

            if (s >= input) {
                lastIndex = i;
                break;
            }
            i++;
        }

        // The y value at that t is the result, with endpoints fixed at 0 and 1.
        s = bezier(t, 0, controlPoint1.y, controlPoint2.y, 1);

        // Near the end the output snaps to exactly 1, and the next call scans again from index 0.
        if (s > 0.999) {
            lastIndex = 0;
            s = 1;
        }

        interpolation = (float) s;

        return interpolation;
    }

    /**
     * 计算贝塞尔曲线上的点
     * 
     * @param t
     *            时间
     */
    public double bezier(double t, double p0, double p1, double p2, double p3) {
        double E = (1 - t);
        double F = E * E * E * p0 + 3 * E * E * t * p1 + 3 * E * t * t * p2 + t * t * t * p3;
        return F;
    }
}
