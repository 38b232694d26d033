/*
 * Infers whether the soft keyboard is showing from changes in this layout's measured height, and
 * reports the result through SoftInputListener on the main thread. onMeasure compares each height
 * with the previous one and flips isOpen on a large drop or rise. A short delayed message then
 * delivers the latest state.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.utils.DisplayUtils;

/**
 * 自定义RelativeLayout，通过监听onMeasure回调函数，来判断当前是否显示软键盘，因为在软键盘显示的情况下屏幕高度会变小
 * 
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout implements BaseCallback {

    public interface SoftInputListener {
        public void onSoftInputChanged(boolean isOpening);
    }

    private SoftInputListener mListener;
    private int lastMeasureHeight;
    private Handler mHandler;
    private boolean isOpen = false;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        // isOpen is read when the message is delivered, so the callback reports the state current
        // at that moment.
        mHandler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mListener != null) {
                    mListener.onSoftInputChanged(isOpen);
                }
            }

        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int screenOritation = DisplayUtils.getScreenOrientation(getContext());
        // Tracking happens only when getScreenOrientation returns 0; other values skip it and
        // leave lastMeasureHeight untouched.
        if (screenOritation == 0) {
            int currentMeasureHeight = getMeasuredHeight();
            // The first measure only records a baseline.
            if (lastMeasureHeight == 0) {
                lastMeasureHeight = currentMeasureHeight;
                return;
            }
            if (lastMeasureHeight < currentMeasureHeight) {
                // A change must exceed 100dp and run against the current state. Example where
                // dip2px gives 200 for 100dp: a drop from 1000 to 600 is 400, so a closed state
                // becomes open.
                if (currentMeasureHeight - lastMeasureHeight > DisplayUtils.dip2px(getContext(), 100f)
                        && isOpen) {
                    isOpen = false;
                    mHandler.removeMessages(0);
                    // Any pending report is dropped first, so several changes within 50 ms produce
                    // one callback.
                    mHandler.sendEmptyMessageDelayed(0, 50);
                }
            } else if (lastMeasureHeight > currentMeasureHeight) {
                if (lastMeasureHeight - currentMeasureHeight > DisplayUtils.dip2px(getContext(), 100f)
                        && !isOpen) {
                    isOpen = true;
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 50);
                }
            }
            // The baseline moves on every measure, so a change spread over steps each below the
            // threshold is never reported.
            lastMeasureHeight = currentMeasureHeight;
        }
    }

    public void setOnInputSoftModeListener(SoftInputListener listener) {
        mListener = listener;
    }

}
