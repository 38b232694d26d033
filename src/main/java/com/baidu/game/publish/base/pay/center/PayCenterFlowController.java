/*
 * Drives the pay-center session: on a fresh resume it records a cashier event, creates the payment
 * submitter and the channel model, and starts fetching channels. Its primary and secondary child
 * controllers are both PayCenterHomeView on the same body layout, differing only in the alt-layout
 * flag. The order and callback info are supplied from outside through setters and read back by the
 * views for the title and amount. Payment goes out through payWithGroup, and onDestory cancels any
 * running flow and clears the order state.
 */
package com.baidu.game.publish.base.pay.center;

import android.os.Bundle;

import com.baidu.game.publish.base.pay.channel.list.ChannelModel;
import com.baidu.game.publish.base.pay.channel.session.PaySubmitter;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.paycenter.channel.flow.PayFlowManager;
import com.baidu.game.publish.base.pay.support.PriceFormatter;
import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ChildController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.List;

public class PayCenterFlowController extends PayCenterController {

    private ViewControllerManager hostContext;
    private PayFlowManager payFlowCenter;
    private PaySubmitter payLoader;
    private ChannelModel channelModel;
    /**
     * Null unless assigned elsewhere; the orientation handler skips the loop while it is null.
     */
    private List<OrientationListener> orientationListeners;
    private PayRequest payOrder;
    private PayCallbackInfo payChannel;

    public PayCenterFlowController(ViewControllerManager vcContext) {
        super(vcContext);
        hostContext = vcContext;

    }

    private long getOrderTimestamp() {
        // Returns the order's total price in cents, which getFormattedAmount formats; setPayOrder
        // must have been called first.
        return payOrder.getTotalPriceCent();
    }

    @Override
    protected ChildController createSecondaryController(ViewControllerManager vcContext) {
        PayCenterHomeView home = new PayCenterHomeView(vcContext, this);
        home.setUseAltLayout(true);
        home.onPayStateChanged(ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_view_fix_account_new"));
        home.setBodyLayoutId(ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_view_fix_account_new"));
        return home;
    }

    @Override
    protected ChildController createPrimaryController(ViewControllerManager vcContext) {
        PayCenterHomeView home = new PayCenterHomeView(vcContext, this);
        home.setUseAltLayout(false);
        home.onPayStateChanged(ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_view_fix_account_new"));
        home.setBodyLayoutId(ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_view_fix_account_new"));
        return home;
    }

    @Override
    public void onRetry() {
        // Relies on channelModel, which exists only after a fresh onResume.
        channelModel.fetchChannels();
    }

    /**
     * 初始化流程
     */
    @Override
    protected void startPayFlow() {
        // Passing null still dispatches an event and sets dataReady, which is what the frame views
        // wait for before loading their content.
        onDataLoaded(null);
        // The flow manager is created once and kept across restartPay calls until onDestory clears
        // it.
        if (payFlowCenter == null) {
            payFlowCenter = new PayFlowManager();
            payFlowCenter.setUiDispatcher(this);
        }
    }

    public ChannelModel getChannelModel() {
        return channelModel;
    }

    public String getOrderTitle() {
        // Needs setPayOrder to have been called first.
        return payOrder.getProductName();
    }

    public PayFlowManager getPayFlowCenter() {
        return payFlowCenter;
    }

    /**
     * 支付订单
     */
    public PayRequest getPayOrder() {
        return payOrder;
    }

    public PayCallbackInfo getPayChannel() {
        return payChannel;
    }

    public String getFormattedAmount() {
        return PriceFormatter.formatFen(getOrderTimestamp());
    }

    public void restartPay() {
        startPayFlow();
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        if (payFlowCenter != null) {
            Logger.debug("onDestory mPayFlowCenter " + payFlowCenter);
            // Any flow still running is cancelled before the reference is dropped, so a later
            // startPayFlow builds a new manager.
            payFlowCenter.cancelCurrentFlow();
            payFlowCenter = null;
        }
        payOrder = null;
        payChannel = null;
        // channelModel is created only on a fresh resume, so this line expects one to have
        // happened.
        channelModel.reset();
    }

    @Override
    protected void onResume(boolean fresh, Bundle bundle) {
        super.onResume(fresh, bundle);
        // A fresh start loads the channels. Any later resume exits with code 9998.
        if (fresh) {
            StatManager.getInstance(getContext()).trackEvent("cashier");
            // Submitter and channel model are rebuilt on every fresh resume, replacing any from an
            // earlier one.
            payLoader = new PaySubmitter(this, hostContext);
            channelModel = new ChannelModel(this);
            channelModel.fetchChannels();
        } else {
            exitWithCode(9998);
        }
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (orientationListeners != null) {
            for (OrientationListener l : orientationListeners) {
                l.onOrientationChanged();
            }
        }
    }

    public void payWithGroup(PaymentChannel group) {
        // payLoader is set only on a fresh resume; the group may be null if no channel was
        // selected.
        payLoader.submit(group);
    }

    public void exitWithCode(int code) {
        // The exit code goes through the same index dispatch as the status indexes; in
        // PayCenterContentView only 0 and 1 change the view.
        dispatchIndex(code);
    }

    public void setPayOrder(PayRequest payOrder) {
        this.payOrder = payOrder;
    }

    public void setPayChannel(PayCallbackInfo payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayUser(PayUser payUser) {
    }

    public interface OrientationListener {
        void onOrientationChanged();
    }
}
