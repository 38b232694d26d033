/*
 * Covers an area with either a progress indicator or a network-error panel with a retry button.
 * showLoading and showNetError switch which inner layout is visible and set the background.
 * isError records whether the error panel was last shown. Pressing retry clears the error state,
 * shows loading and then calls the registered RetryListener.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 自定义View，主要是用于显示加载中，网络出错等状态
 * 
 */
public class PayCenterLoadingView extends FrameLayout implements BaseCallback {

    // LoadingView加载框布局
    private LinearLayout mProgressLayout;
    // 显示网络错误布局
    private LinearLayout mNetErrorLayout;
    // 点击网络，重新加载的按钮
    private Button mRetryBtn;
    // 显示网络错误的图片
    private ImageView mErrorImg;
    // 显示网络错误的文本
    private TextView mErrorTv;
    // 所属的context
    private Context mContxt;
    // 重试的监听者
    private RetryListener mRetryListener;
    /**
     * Set by showNetError and cleared only by the retry button; calling showLoading alone does not
     * reset it.
     */
    private boolean isError = false;

    private int mDefaultErrorMsgResId;
    private int mDefaultErrorBtnResId;

    public PayCenterLoadingView(Context context) {
        super(context);
        init(context);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 点击重试后会在main线程回调
     * 
     */
    public interface RetryListener {
        public void onRetry();
    }

    private void init(Context context) {
        mContxt = context;
        // Inflated with attachToRoot true, so the layout's views become children of this view.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(mContxt, "bdp_paycenter_loading_view"), this, true);
        mProgressLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(mContxt,
                "bdp_paycenter_layout_progress"));
        mNetErrorLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(mContxt,
                "bdp_paycenter_layout_net_error"));
        mRetryBtn = (Button) view.findViewById(ResourceUtils.getViewId(mContxt, "bdp_paycenter_btn_retry"));
        mErrorImg = (ImageView) view.findViewById(ResourceUtils.getViewId(mContxt,
                "bdp_paycenter_iv_network_error"));
        mErrorTv = (TextView) view.findViewById(ResourceUtils.getViewId(mContxt,
                "bdp_paycenter_tv_network_error"));
        mDefaultErrorMsgResId = ResourceUtils.getStringId(mContxt, "bdp_paycenter_tip_payment_network_error");
        mDefaultErrorBtnResId = ResourceUtils.getStringId(mContxt, "bdp_paycenter_retry");

        mRetryBtn.setOnClickListener(new RetryClickListener());

        // Setting even a null listener marks the view clickable, so the overlay consumes taps
        // instead of passing them to views behind it.
        setOnClickListener(null);
        setVisibility(View.VISIBLE);
    }


    /**
     * 关闭loading框
     */
    public void dismissLoading() {
        setVisibility(View.GONE);
    }

    public boolean isError() {
        return isError;
    }

    /**
     * 内部重试按钮的点击监听事件
     * 
     */
    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isError = false;
            // Loading is shown before the callback, so the listener can call showNetError right
            // away without that being overwritten.
            showLoading();
            // 点击了重试后回调
            if (null != mRetryListener) {
                mRetryListener.onRetry();
            }
        }

    }
    
    public void setBtnText(String text) {
        if (mRetryBtn == null) {
            return;
        }
        // text must not be null. Blank or whitespace-only text falls back to the default retry
        // label.
        if (TextUtils.isEmpty(text.trim())) {
            mRetryBtn.setText(mDefaultErrorBtnResId);
        } else {
            mRetryBtn.setText(text);
        }
    }

    public void setErrorImg(int resId) {
        mErrorImg.setImageResource(resId);
    }

    /**
     * 设置重试的监听事件
     * 
     */
    public void setOnRetryListener(RetryListener retryListener) {
        mRetryListener = retryListener;
    }

    /**
     * 显示Loading
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        mNetErrorLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        // Transparent while loading and white on error, so only the error state hides what lies
        // underneath.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 显示网络错误
     */
    public void showNetError() {
        isError = true;
        setVisibility(View.VISIBLE);
        mNetErrorLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        setBackgroundColor(ResourceUtils.getColorByName(mContxt, "bdp_white"));
    }

    public void showNetError(String errorMsg) {
        showNetError();
        // Null, empty or whitespace-only messages fall back to the default network-error string.
        // The panel is shown first either way.
        if (errorMsg == null || TextUtils.isEmpty(errorMsg.trim())) {
            mErrorTv.setText(mDefaultErrorMsgResId);
        } else {
            mErrorTv.setText(errorMsg);
        }
    }
}
