/*
 * Cuts a jigsaw-shaped gap at a random place in the right half of the picture this ImageView
 * shows, and draws a copy of that piece that the caller slides sideways through
 * setCurrentSwipeValue. createCaptcha builds the outline path and a view-sized bitmap that holds
 * only the piece. If the view has no size yet, it sets pending and returns, and onSizeChanged
 * posts a retry. onDraw shades the gap and draws the piece shifted by the swipe value, and
 * matchCaptcha compares that value with the gap's x to choose the callback.
 */
package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * 滑动拼图验证码: 在图片右半边随机挖出一块拼图, 拼图块随滑动值从左边移过来, 松手时比较位置.
 */
public class SwipeCaptchaView extends ImageView {

    private final Random random = new Random();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path captchaPath;
    private Bitmap pieceBitmap;
    private int captchaSize;
    /**
     * Left x of the gap's square body, in view pixels; the swipe value must come near it for a
     * match.
     */
    private int captchaX;
    /**
     * Left x at which the piece is drawn; 0 puts the piece at the view's left edge.
     */
    private int swipeValue;
    private boolean pending;
    private OnCaptchaMatchCallback onCaptchaMatchCallback;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black, painted over the gap so it shows as a shadow.
        shadowPaint.setColor(0x88000000);
    }

    public interface OnCaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    public SwipeCaptchaView setOnCaptchaMatchCallback(OnCaptchaMatchCallback onCaptchaMatchCallback) {
        this.onCaptchaMatchCallback = onCaptchaMatchCallback;
        return this;
    }

    /**
     * 生成验证码缺口和拼图块; 控件还没有尺寸时等到布局完成再生成.
     */
    public void createCaptcha() {
        if (getDrawable() == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            pending = true;
            return;
        }
        pending = false;
        // Worked case for a 600x300 view: size is 100, bump is ceil(16.67) = 17, and captchaX
        // falls in 300..482, so even the right bump ends by x 599. Math.max keeps nextInt's bound
        // positive on narrow views, which puts the gap at width/2.
        captchaSize = Math.min(width, height) / 3;
        int bump = (int) Math.ceil(captchaSize / 6f);
        captchaX = width / 2 + random.nextInt(Math.max(1, width / 2 - captchaSize - bump));
        // 缺口只落在图片实际画出的范围内, 不落到控件下方的空白
        RectF picture = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(picture);
        // The bump is added because the top bump rises above captchaY. The random range keeps the
        // body's bottom, captchaY + captchaSize, at most one pixel above the picture's bottom.
        int captchaY = getPaddingTop() + (int) picture.top + bump
                + random.nextInt(Math.max(1, (int) picture.height() - captchaSize - bump));

        // 上边和右边各有一个半圆凸起
        float third = captchaSize / 3f;
        captchaPath = new Path();
        captchaPath.moveTo(captchaX, captchaY);
        captchaPath.lineTo(captchaX + third, captchaY);
        BezierPathHelper.drawCurve(new PointF(captchaX + third, captchaY),
                new PointF(captchaX + 2 * third, captchaY), captchaPath, true);
        captchaPath.lineTo(captchaX + captchaSize, captchaY);
        captchaPath.lineTo(captchaX + captchaSize, captchaY + third);
        BezierPathHelper.drawCurve(new PointF(captchaX + captchaSize, captchaY + third),
                new PointF(captchaX + captchaSize, captchaY + 2 * third), captchaPath, true);
        captchaPath.lineTo(captchaX + captchaSize, captchaY + captchaSize);
        captchaPath.lineTo(captchaX, captchaY + captchaSize);
        captchaPath.close();

        // 把当前画面按拼图路径抠出来
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas fullCanvas = new Canvas(full);
        fullCanvas.translate(getPaddingLeft(), getPaddingTop());
        fullCanvas.concat(getImageMatrix());
        getDrawable().draw(fullCanvas);
        pieceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas pieceCanvas = new Canvas(pieceBitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path is painted opaque first; SRC_IN then keeps picture pixels only inside that
        // shape and leaves the rest of the bitmap transparent.
        pieceCanvas.drawPath(captchaPath, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        pieceCanvas.drawBitmap(full, 0, 0, maskPaint);
        full.recycle();

        swipeValue = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pending) {
            // ImageView 在 onSizeChanged 之后才设置图片的边界和矩阵, 所以等这次布局完成再生成
            post(this::createCaptcha);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (captchaPath == null) {
            return;
        }
        canvas.drawPath(captchaPath, shadowPaint);
        // 拼图块从左边出发, 随滑动值右移
        canvas.drawBitmap(pieceBitmap, swipeValue - captchaX, 0, null);
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    public int getMaxSwipeValue() {
        // The largest value that keeps the piece's square body inside the view; it is 0 while the
        // view has no width.
        return Math.max(0, getWidth() - captchaSize);
    }

    /**
     * 拼图块与缺口的距离小于拼图边长的 1/10 算匹配成功.
     */
    public void matchCaptcha() {
        if (onCaptchaMatchCallback == null || captchaPath == null) {
            return;
        }
        // The tolerance is inclusive. For captchaSize 100 it is 10 px, and for pieces under 10 px
        // it is 1 px.
        if (Math.abs(swipeValue - captchaX) <= Math.max(1, captchaSize / 10)) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    /**
     * Keeps the same gap and piece bitmap and only moves the piece back to the left edge.
     */
    public void resetCaptcha() {
        swipeValue = 0;
        invalidate();
    }
}
