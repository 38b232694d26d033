/*
 * Fills the pay-center content area with two swappable panels: the account summary with its two
 * quick pay-mode rows, and the full channel list. bindBody creates both panels when the body is
 * inflated, replaces the frame's back handler, and shows the account panel first. Choosing the
 * more row in the account panel calls showPayModeSelect, which swaps the container to the channel
 * list with the current choice preselected; showFixAccountView swaps back and marks a given
 * channel. Back always opens the controller's cancel-payment dialog.
 */
package com.baidu.game.publish.base.pay.center;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.pay.channel.list.ChannelView;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class PayCenterHomeView extends PayCenterContentView {

    private PayCenterFlowController flowController;
    /**
     * Holds whichever panel is showing; each switch empties it before adding the other panel.
     */
    private ViewGroup container;
    private PayFixAccountView fixAccountView;
    private ChannelView payModeList;
    private Context context;

    public PayCenterHomeView(ViewControllerManager vcManager, PayCenterFlowController controller) {
        super(vcManager, controller);
        flowController = controller;
        context = vcManager.getActivity();
    }

    private void refreshBody() {
    }


    @Override
    protected void bindExtra(ViewGroup contentHolder) {
    }

    @Override
    protected void beforeInflate() {
    }

    @Override
    protected boolean hasCustomBack() {
        // Always true, so both handleBack in the frame and onBackPressed here open the cancel
        // dialog.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (hasCustomBack()) {
            flowController.showCashierDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestory() {
        super.onDestory();
    }

    @Override
    protected void onResume(boolean fresh, Bundle bundle) {
        super.onResume(fresh, bundle);
    }

    public void showFixAccountView(PaymentChannel group) {
        if (group != null) {
            // A null group keeps the account panel's current selection.
            fixAccountView.setmCurrentGroup(group);
        }
        setTitle(ResourceUtils.getStringByName(context, "bdp_paycenter_title"));
        container.removeAllViews();
        container.addView(fixAccountView.getView());
    }

    @Override
    protected void bindBody(ViewGroup contentHolder) {
        container = contentHolder;
        // The account panel's listener is what the more row triggers, and it switches this view to
        // the channel list.
        fixAccountView = new PayFixAccountView(getActivity().getBaseContext(), this, flowController,
                new PayModeSelectListener() {
                    @Override
                    public void onPayModeSelected(PaymentChannel group) {
                        showPayModeSelect(group);
                    }
                });
        // Selections made in the list do not notify back through this listener.
        payModeList = new ChannelView(this, flowController.getChannelModel(), new PayModeSelectListener() {
            @Override
            public void onPayModeSelected(PaymentChannel group) {

            }
        });
        // Replaces the frame's shared listener on back, so back now goes through onBackPressed
        // here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts on the account panel without changing the selection set while it was built.
        showFixAccountView(null);
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void onSecondaryIndexChanged(int index) {
        super.onSecondaryIndexChanged(index);
        onIndexChanged(index);
    }

    @Override
    protected void onIndexChanged(int index) {
        super.onIndexChanged(index);
        ViewGroup currentContainer = container;
    }

    @Override
    protected void setupViews() {
        refreshHeader();
        refreshBody();
    }

    private void refreshHeader() {
    }

    @Override
    protected int getAltLayoutId() {
        // Returns the same layout as getLayoutId, so the alt-layout flag does not change which
        // layout is inflated.
        return ResourceUtils.getLayoutIdByName(context, "bdp_paycenter_pay_body_home");
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutIdByName(context, "bdp_paycenter_pay_body_home");
    }

    public void showPayModeSelect(PaymentChannel group) {
        setTitle(
                ResourceUtils.getStringByName(context, "bdp_paycenter_pay_mode_select"));
        // The list opens with the group chosen in the account panel already selected.
        payModeList.setSelected(group);
        container.removeAllViews();
        container.addView(payModeList.getRootView());
    }

    public interface PayModeSelectListener {
        void onPayModeSelected(PaymentChannel group);
    }
}
