/*
 * Appends a semicircle-like arc from srcPoint to dstPoint onto a Path as two cubic Bézier
 * segments. Each segment approximates a quarter circle whose radius is half the distance between
 * the points. dutyByHorizontal and the direction of travel choose the side the arc bulges toward.
 */
package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 贝塞尔曲线路径绘制工具
 */
public class BezierPathHelper {

    /**
     * cubicTo starts from the path's current point, so the caller must move the path to srcPoint
     * first; equal points give d = 0 and a zero-size curve.
     */
    public static void drawCurve(PointF srcPoint,
                                 PointF dstPoint,
                                 Path path,
                                 boolean dutyByHorizontal) {
        PointF middlePoint = new PointF(srcPoint.x + ((dstPoint.x - srcPoint.x) / 2f), srcPoint.y + ((dstPoint.y - srcPoint.y) / 2f));
        float d = (float) Math.sqrt(Math.pow(middlePoint.x - srcPoint.x, 2) + Math.pow(middlePoint.y - srcPoint.y, 2));
        //三次贝塞尔曲线近似圆弧的系数
        float cd = 0.55191505f * d;
        // Exact x equality picks the vertical case: with src (0,0), dst (0,20) and the flag true,
        // d = 10 and cd ≈ 5.52; the first segment ends at (10,10) and the second returns to
        // (0,20), bulging toward +x.
        if (srcPoint.x == dstPoint.x) {
            //竖直方向，按y增大或者变小考虑
            int positive = (dstPoint.y - srcPoint.y) > 0 ? 1 : -1;
            if (dutyByHorizontal) {
                path.cubicTo(srcPoint.x + cd * positive, srcPoint.y,
                        middlePoint.x + d * positive, middlePoint.y - cd * positive,
                        middlePoint.x + d * positive, middlePoint.y);
                path.cubicTo(middlePoint.x + d * positive, middlePoint.y + cd * positive,
                        dstPoint.x + cd * positive, dstPoint.y,
                        dstPoint.x, dstPoint.y);
            } else {
                path.cubicTo(srcPoint.x - cd * positive, srcPoint.y,
                        middlePoint.x - d * positive, middlePoint.y - cd * positive,
                        middlePoint.x - d * positive, middlePoint.y);
                path.cubicTo(middlePoint.x - d * positive, middlePoint.y + cd * positive,
                        dstPoint.x - cd * positive, dstPoint.y,
                        dstPoint.x, dstPoint.y);
            }
        } else {
            //x增大或者变小考虑
            int positive = (dstPoint.x - srcPoint.x) > 0 ? 1 : -1;
            // Every other pair is treated as a horizontal edge: src (0,0), dst (20,0) with the
            // flag true gives an apex at (10,-10), and false mirrors it to (10,10).
            if (dutyByHorizontal) {
                path.cubicTo(srcPoint.x, srcPoint.y - cd * positive,
                        middlePoint.x - cd * positive, middlePoint.y - d * positive,
                        middlePoint.x, middlePoint.y - d * positive);
                path.cubicTo(middlePoint.x + cd * positive, middlePoint.y - d * positive,
                        dstPoint.x, dstPoint.y - cd * positive,
                        dstPoint.x, dstPoint.y);
            } else {
                path.cubicTo(srcPoint.x, srcPoint.y + cd * positive,
                        middlePoint.x - cd * positive, middlePoint.y + d * positive,
                        middlePoint.x, middlePoint.y + d * positive);
                path.cubicTo(middlePoint.x + cd * positive, middlePoint.y + d * positive,
                        dstPoint.x, dstPoint.y + cd * positive,
                        dstPoint.x, dstPoint.y);
            }
        }
    }

}
