/*
 * Builds the shared pay-center frame: a root layout with a title bar, loading view, close and back
 * buttons, and a content area that subclasses fill. onCreateView inflates the frame and a title
 * layout chosen by orientation, and onInitView binds the views and either starts the pay flow,
 * when the controller already has data, or calls onReady. Content is built once, on the first data
 * event, by clearing the content area, inflating the main or alt layout, and handing it to the
 * subclass. The back and close buttons both route to the controller's cancel-payment dialog or the
 * manager's back handling.
 */
package com.baidu.game.publish.base.pay.center;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BDPlatformSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.payment.widget.PayCenterLoadingView;
import com.baidu.game.publish.base.payment.widget.ScreenSizeObRelativeLayout;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ChildController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class PayCenterFrameView extends ChildController {

    protected PayCenterLoadingView loadingView;
    protected View closeButton;
    protected View backButton;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected Handler handler;
    protected View rootView;
    private TextView titleView;
    private FrameLayout titleFrame;
    private LinearLayout contentLayout;
    private boolean useAltLayout;
    private String titleText;
    private boolean contentLoaded = false;
    private PayCenterController controller;

    public PayCenterFrameView(ViewControllerManager vcManager, PayCenterController controller) {
        super(vcManager, controller);
        activity = vcManager.getActivity();
        // Main-thread handler used by setClickableDelayed.
        handler = new Handler(activity.getMainLooper());
        this.controller = controller;
    }

    protected abstract void setupViews();

    protected abstract void setupContent(ViewGroup bodyHolder);

    protected abstract void beforeInflate();

    private void updateTitle() {
        String finalTitle = "";
        // A null or empty title leaves only the debug suffix, or an empty string.
        if (!TextUtils.isEmpty(titleText)) {
            finalTitle += titleText;
        }
        if (Constant.sDomain == BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG) {
            finalTitle += "(DEBUG)";
        }
        // setTitle can run before bindViews; then only titleText is kept, and bindViews calls this
        // again to apply it.
        if (titleView != null) {
            this.titleView.setText(finalTitle);
        }
    }


    protected abstract int getAltLayoutId();

    protected abstract int getLayoutId();

    private void removeContentViews() {
        contentLayout.removeAllViews();
    }

    private void addContentView() {
        // The flag picks which subclass layout fills the content area; it should be set through
        // setUseAltLayout before content is loaded.
        int layoutId = isUseAltLayout() ? getAltLayoutId() : getLayoutId();
        ViewGroup newContent = (ViewGroup) inflater.inflate(layoutId, null);
        contentLayout.addView(newContent,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void refreshContent() {
        // Steps run in this order so setupContent finds the freshly inflated layout and setupViews
        // runs after the body is bound.
        removeContentViews();
        beforeInflate();
        addContentView();
        setupContent(contentLayout);
        setupViews();
    }

    private void bindViews() {
        loadingView = (PayCenterLoadingView) rootView
                .findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView
                .findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_layout_content"));
        titleView = (TextView) rootView
                .findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_tv_title"));
        updateTitle();
        backButton = rootView.findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_btn_back"));
        closeButton = rootView.findViewById(ResourceUtils.getIdByName(activity, "bdp_paycenter_iv_close"));
        // The close button starts hidden, so at first only the back button reaches the cancel
        // dialog.
        closeButton.setVisibility(View.INVISIBLE);
        ButtonClickListener listener = new ButtonClickListener();
        backButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        // Loading stays visible until loadContentOnce dismisses it.
        loadingView.showLoading();
    }

    protected boolean isUseAltLayout() {
        return useAltLayout;
    }

    /**
     * Synchronized together with the flag so two data events cannot build the content twice; later
     * events leave the content as it is.
     */
    protected synchronized void loadContentOnce() {
        if (!contentLoaded) {
            refreshContent();
            loadingView.dismissLoading();
            contentLoaded = true;
        }
    }

    protected void onReady() {

    }

    @Override
    protected View onCreateView(Activity activity) {
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater
                .inflate(ResourceUtils.getLayoutIdByName(activity, "bdp_paycenter_main_frame"), null);
        ScreenSizeObRelativeLayout mainFrame = (ScreenSizeObRelativeLayout) rootView
                .findViewById(ResourceUtils.getIdByName(this.activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = (FrameLayout) rootView
                .findViewById(ResourceUtils.getIdByName(this.activity, "bdp_paycenter_title_frame"));
        // Uses the land title layout when DisplayUtils.getOrientation returns 1, otherwise the
        // default one.
        int titleLayoutId = DisplayUtils.getOrientation(getContext()) == 1 ?
                ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_title_land")
                :ResourceUtils.getLayoutIdByName(getContext(), "bdp_paycenter_title");
        // This local view only fills the title frame; the titleView field is looked up later from
        // rootView in bindViews.
        View titleView = inflater.inflate(titleLayoutId, null);
        titleFrame.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View currentView) {
        bindViews();
        // When data is already ready the flow is started again, which re-dispatches data and so
        // reaches loadContentOnce; otherwise onReady lets subclasses show any pending status.
        if (controller.isDataReady()) {
            controller.startPayFlow();
        } else {
            onReady();
        }
    }



    @Override
    protected <T> void onDataChanged(T data) {
        super.onDataChanged(data);
        // Every data event lands here, but only the first one builds the content.
        loadContentOnce();
    }

    protected void setClickableDelayed(final View mView) {
        // Blocks repeat taps for 1000 ms, then re-enables the view on the main thread.
        mView.setClickable(false);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mView.setClickable(true);
            }
        }, 1000);
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons, told apart by comparing the clicked view with the
            // bound fields.
            if (v == closeButton) {
                controller.showCashierDialog();
            } else if (v == backButton) {
                handleBack();
            }
        }

    }

    public void handleBack() {
        // The keyboard is hidden first so it does not stay open over the cancel dialog or the
        // previous screen.
        getViewControllerManager().hideKeyboard();
        if (hasCustomBack()) {
            controller.showCashierDialog();
        } else {
            getViewControllerManager().onBackPressed();
        }
    }

    protected boolean hasCustomBack() {
        return false;
    }

    public void setUseAltLayout(boolean newAlt) {
        useAltLayout = newAlt;
    }

    protected void setTitle(String title) {
        titleText = title;
        updateTitle();
    }

}
