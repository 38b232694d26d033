/*
 * Base controller for the pay-center screen that holds the loading status, the cancel-payment
 * dialog and a main-thread handler used by its views. Subclasses call onDataLoaded to broadcast
 * data and mark it ready, and the frame view checks that flag before it starts the pay flow.
 * showLoadingStatus stores a status text and a one-shot pending flag, then dispatches index 0,
 * which the content view turns into a retry error; consumeStatusFlag and getStatusText read those
 * values back.
 */
package com.baidu.game.publish.base.pay.center;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.baidu.game.publish.base.payment.widget.AbstractPayDialog;
import com.baidu.game.publish.base.payment.widget.PayCancelDialog;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.SwitchController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class PayCenterController extends SwitchController {

    private AbstractPayDialog tipDialog;
    private PayCancelDialog cashierDialog;
    private Handler handler;
    private Activity activity;
    private boolean dataReady = false;
    /**
     * Set by showLoadingStatus and cleared by the first consumeStatusFlag call.
     */
    private boolean pendingStatus = false;
    private String statusText;

    public PayCenterController(ViewControllerManager vcManager) {
        super(vcManager);
        activity = vcManager.getActivity();
        initHandler();
    }

    private void initHandler() {
        // Bound to the main looper, so tasks given to postOnMain run on the UI thread whichever
        // thread posts them.
        handler = new Handler(getContext().getMainLooper());
    }

    /**
     * Dispatches before setting dataReady, so listeners that run during the dispatch still see the
     * data as not ready.
     */
    protected synchronized <T> void onDataLoaded(T data) {
        dispatchEvent(data);
        dataReady = true;
    }

    public boolean consumeStatusFlag() {
        boolean value = pendingStatus;
        pendingStatus = false;
        return value;
    }

    public final boolean isDataReady() {
        return dataReady;
    }

    public void showTipsLoading() {
        loadStatusShow(
                ResourceUtils.getStringByName(activity, "bdp_dialog_loading_paycenter_tips"));
    }

    public void showCashierDialog() {
        // The dialog and its listeners are built only on the first call and reused afterwards.
        if (cashierDialog == null) {
            View.OnClickListener cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cashierDialog.dismiss();
                }
            };
            View.OnClickListener ensureListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming records the close event, finishes the activity, then dismisses
                    // the dialog; cancelling only dismisses it.
                    StatManager.getInstance(getContext()).trackEvent("cashier_close");
                    finishActivityFromController();
                    cashierDialog.dismiss();
                }
            };
            cashierDialog = new PayCancelDialog.Builder(activity).setEnsureListener(ensureListener)
                    .setCancelListener(cancelListener).build();
        }
        cashierDialog.show();
    }

    protected abstract void startPayFlow();

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Only dialogs currently showing are re-laid out for the new orientation.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.updateLayout();
        }
        if (cashierDialog != null && cashierDialog.isShowing()) {
            cashierDialog.updateLayout();
        }
    }

    public void postOnMain(Runnable task) {
        handler.post(task);
    }

    public void hideLoadingStatus() {
        // Posting lets worker threads request the hide without touching views off the UI thread.
        postOnMain(new Runnable() {
            @Override
            public void run() {
                loadStatusHide();
            }
        });
    }

    public void onRetry() {

    }

    public String getStatusText() {
        return statusText;
    }

    public void showLoadingStatus(String text) {
        // The flag and text are stored before the dispatch so a content view that is not yet ready
        // can show the error later in onReady.
        pendingStatus = true;
        statusText = text;
        dispatchIndex(0);
    }

}
