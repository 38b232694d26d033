/*
 * Supplies the pay-center page body and its network-error states. setupContent inflates the layout
 * given to setBodyLayoutId into the body holder and passes it to the subclass through bindBody and
 * bindExtra. Index changes and the controller's pending-status flag decide which error state the
 * loading view shows: index 0 or a pending status offers a retry, and index 1 offers a back button
 * that closes the activity.
 */
package com.baidu.game.publish.base.pay.center;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.game.publish.base.payment.widget.PayCenterLoadingView;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class PayCenterContentView extends PayCenterFrameView {

    /**
     * Layout inflated by addBodyView; it must be set before content setup runs.
     */
    private int bodyLayoutId;
    private PayCenterController controller2;

    public PayCenterContentView( ViewControllerManager vcManager, PayCenterController controller) {
        super(vcManager, controller);
        controller2=controller;
        // The title views are not bound yet, so the text is only stored and is applied when the
        // frame binds its views.
        setTitle(ResourceUtils.getStringByName(activity,"bdp_paycenter_title"));
    }

    @Override
    protected void onSecondaryIndexChanged(int index) {
        super.onSecondaryIndexChanged(index);
        onIndexChanged(index);
    }

    public void setBodyLayoutId(int id) {
        bodyLayoutId = id;
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);

    }

    @Override
    protected void onReady() {
        super.onReady();
        // consumeStatusFlag clears the flag as it reads it, so a status posted by
        // showLoadingStatus before this view was ready produces the error once.
        if(controller2.consumeStatusFlag()){
            showNetErrorWithRetry();
        }
    }

    @Override
    protected void setupContent(ViewGroup contentHolder) {
        LinearLayout bodyHolder = (LinearLayout) contentHolder
                .findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_layout_paycontent"));
        addBodyView(bodyHolder, contentHolder);
        bindExtra(contentHolder);
    }

    private void addBodyView(LinearLayout bodyHolder, ViewGroup contentHolder) {
        ViewGroup bodyView = (ViewGroup) inflater.inflate(bodyLayoutId, null);
        if (bodyView != null) {
            bindBody(bodyView);
            bodyHolder.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    @Override
    protected void onIndexChanged(int index) {
        super.onIndexChanged(index);
        // showLoadingStatus dispatches index 0; any index other than 0 or 1 changes nothing here.
        switch (index) {
            case 0:
                showNetErrorWithRetry();
                break;
            case 1:
                showNetErrorWithBack();
                break;
        }
    }

    private void showNetErrorWithBack() {
        loadingView.showNetError(controller2.getStatusText());
        // Relabels the button as back, and pressing it finishes the activity instead of retrying.
        loadingView.setBtnText(ResourceUtils.getStringByName(activity, "bdp_paycenter_tips_back"));
        loadingView.setOnRetryListener(new PayCenterLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                controller2.finishActivityFromController();
            }
        });
    }

    private void showNetErrorWithRetry() {
        loadingView.showNetError(controller2.getStatusText());
        loadingView.setOnRetryListener(new PayCenterLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // In PayCenterFlowController this fetches the channel list again.
                controller2.onRetry();
            }
        });
    }

    protected abstract void bindBody(ViewGroup bodyHolder);

    protected abstract void bindExtra(ViewGroup contentHolder);

    public void onPayStateChanged(int id) {
    }

}
