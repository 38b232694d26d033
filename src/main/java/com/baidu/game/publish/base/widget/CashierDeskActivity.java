/*
 * Runs the payment flow for the order passed in the intent. onCreate reads the order and the
 * callback extra, and records a pay-cancel result that carries the order. It finishes at once if
 * there is no order. Otherwise it builds a PayFlow from PayFlowFactory, gives it the
 * ViewControllerManager as its page and starts it. Window size follows orientation and is
 * reapplied on each configuration change, and finishing sends a close broadcast shortly after.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.pay.PayFlow;
import com.baidu.game.publish.base.pay.PayFlowFactory;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class CashierDeskActivity extends LoginAwareActivity {
    private ViewControllerManager mPresenter;
    private PayFlow mPayController;
    /**
     * Set from the intent in onCreate and echoed back as the extradata of the cancel result.
     */
    private PayOrderInfo mOrder;

    private void unregisterLoginListener() {
        Intent intent = new Intent();
        // -3001 with the pay-cancel text is what the caller gets unless a later setResult replaces
        // it.
        intent.putExtra("intent_key_callback_result_code", -3001);
        intent.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(this, "bdp_passport_pay_cancel")));
        intent.putExtra("intent_key_callback_extradata", mOrder);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!mPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowLayout(newConfig);
        mPresenter.resumeCurrent();
    }

    @Override
    public void finish() {
        super.finish();
        // Posted on a Handler so the H5 close broadcast goes out 300 ms after super.finish() has
        // been called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                sendBroadcast(intent);
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On Lollipop and later, the system bars are hidden with sticky immersive mode. On
            // Jelly Bean up to Lollipop, only the status bar is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"), null);
        setContentView(view);
        // Gravity starts at the bottom. The landscape branch of adjustWindowLayout later moves it
        // to the left.
        getWindow().setGravity(Gravity.BOTTOM);

        mOrder = getIntent().getParcelableExtra("order");
        PayCallbackInfo callbackInfo = new PayCallbackInfo();
        callbackInfo.setCallbackExtra(getIntent().getStringExtra("callback_extra"));
        if (mOrder != null) {
            callbackInfo.setExtInfo(mOrder.getExtInfo());
        }

        // Called after mOrder is read, so the cancel result already carries the order, or null,
        // before the early finish below.
        unregisterLoginListener();
        if (mOrder == null) {
            finish();
            return;
        }

        // Created only once an order exists, so after the early finish above mPresenter stays
        // null.
        mPresenter = ViewControllerManager.create(this, (ViewGroup) view);

        // For the special account type, the GLOBAL flow starts with no order, goods or window
        // sizing set here. Otherwise the CN flow gets the window sized now, plus the order
        // converted to a PayRequest and the callback info.
        if (AccountHelper.isSpecialAccountType()) {
            mPayController = PayFlowFactory.getInstance().create(PayFlowFactory.PayFlowType.GLOBAL);
        } else {
            adjustWindowLayout(getResources().getConfiguration());
            mPayController = PayFlowFactory.getInstance().create(PayFlowFactory.PayFlowType.CN);
            mPayController.setOrder(PayRequest.fromPayOrderInfo((PayOrderInfo) mOrder));
            mPayController.setGoods(callbackInfo);
        }

        mPayController.setPayPage(mPresenter);
        mPayController.start();
    }

    private void adjustWindowLayout(Configuration configuration) {
        // In landscape the window is a panel 360 dp wide, as tall as the shorter screen side, and
        // pinned to the left. On a 2340 x 1080 px screen that is 360 dp by 1080 px.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = DisplayUtils.getScreenWidth(this);
            int height = DisplayUtils.getScreenHeight(this);

            int min = width < height ? width : height;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int w = DisplayUtils.dpToPx(this, 360);
            int h = min;
            if (params == null) {
                params = new WindowManager.LayoutParams(w, h);
            } else {
                params.width = w;
                params.height = h;
            }
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.LEFT);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int w = DisplayUtils.getScreenWidth(this);
            int h = DisplayUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(
                    ResourceUtils.getDimenId(this, "bdp_paycenter_activity_height_padding"));
            if (params == null) {
                params = new WindowManager.LayoutParams(w, h);
            } else {
                params.width = w;
                params.height = h;
            }

            getWindow().setAttributes(params);
        }
    }

    @Override
    public ViewControllerManager getSession() {
        return mPresenter;
    }
}
