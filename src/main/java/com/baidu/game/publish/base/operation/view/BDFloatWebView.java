/*
 * Builds and runs an in-app web panel. bindData must run first: it inflates a landscape or
 * portrait layout, wires the header, loading, error and retry views, sets up a WebView with
 * JavaScript, DOM storage and an extended user agent, and loads the referer URL. Pages call native
 * code through JSBridge, registered as "BaiduMobileGameJsBridge", for payment, account actions,
 * toasts, clipboard, dialing and launching apps. Bridge calls reach the UI through uiHandler or
 * runOnUiThread. Page-started APK downloads go through DownloadManager, and the id and file name
 * are saved in shared preferences. DownloadCompleteReceiver, registered in the constructor and
 * unregistered in onDestroy, then opens the installer when the matching download finishes.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.ParamTransformer;
import com.baidu.game.publish.base.operation.ProgressDialog;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;
import com.baidu.game.publish.base.operation.json.OperationJsonBuilder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.AgreementUtils;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BDFloatWebView extends OperationPanel {
    private static final String TAG = "BDFloatWebView";
    // 1 / 0 show or hide the back button, 2 shows the network error view
    Handler uiHandler = new Handler() {

        // Message 2 clears the WebView cache and hides the WebView before showing the error view;
        // the retry button undoes this. The no-argument Handler binds to the looper of the thread
        // that builds this panel, so bridge calls arriving on the WebView's JavaScript thread have
        // their view changes run there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 0 && backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }
                if (netErrorView != null && netErrorView.getVisibility() != View.VISIBLE) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Used to inflate views, reach system services and start activities; the two-argument JSBridge
     * constructor can replace it.
     */
    Activity activity;
    WebView webView;
    TextView titleView;
    DownloadCompleteReceiver downloadReceiver;
    /**
     * Set by onNetError and reloaded when the retry button is pressed; null means there is nothing
     * to retry.
     */
    String failedUrl = null;
    View netErrorView = null;
    private LinearLayout headerLayout;
    /**
     * Finishes the container activity held by the operation task manager; any exception from that
     * chain is printed and the panel stays open.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                OperationManager.getInstance().getTaskManager().getContainerActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ImageView closeButton;
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBackOrClose();
        }

    };
    private ImageView backButton;
    /**
     * Created lazily by showProgressView, then reused for every later progress display.
     */
    private ProgressDialog progressDialog = null;
    private LayoutInflater layoutInflater;
    /**
     * Inflated once in bindData with no parent, so it can become the progress dialog's content
     * view.
     */
    private View progressView = null;
    private TextView progressTitleView = null;
    private TextView toastTextView;
    /**
     * One Toast is kept and reused, so a new message replaces the text of the shared custom view
     * instead of stacking toasts.
     */
    private Toast toast;
    private View loadingView;
    private Button retryButton;
    private View customToastView;
    /**
     * While true, onProgressChanged will not reveal the WebView, so the error view stays in front
     * after a failed load.
     */
    boolean loadFailed = false;
    /**
     * User-info JSON built and passed through ParamTransformer in bindData; getPublicParameter
     * hands it to the page.
     */
    private String publicParameter;
    private String uploadCallbackUrl;
    /**
     * URL taken from bindData's data argument; it is loaded first and also sent as its own Referer
     * header.
     */
    String referer;
    /**
     * Height of the visible window frame at the last layout change that counted; 0 until the first
     * layout records a baseline.
     */
    private int lastWindowHeight;

    /**
     * The download receiver is registered here, before any view exists, so each panel must get
     * onDestroy to release it.
     */
    public BDFloatWebView(Activity activity) {
        super(activity);
        this.activity = activity;
        Context context = activity;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        registerDownloadReceiver();
    }

    /**
     * Listens for every ACTION_DOWNLOAD_COMPLETE broadcast; DownloadCompleteReceiver drops the
     * ones whose id does not match the saved download.
     */
    private void registerDownloadReceiver() {
        if (activity != null) {
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            activity.registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null && activity != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Drops the dialog reference without dismissing it, then unregisters the download receiver.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        unregisterDownloadReceiver();
    }

    /**
     * Passes the pause to the panel only once bindData has created the WebView; both outcomes of
     * the certification URL check lead to the same call.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("certification")) {
                super.onPause();
            } else {
                super.onPause();
            }
        }
    }

    /**
     * Walks back through the WebView history first; at the start of the history it clicks the
     * close button, which finishes the container activity. It does nothing before bindData.
     */
    public void goBackOrClose() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    /**
     * Looks up a static method on BDGameSDK that takes a single Context and calls it with the
     * activity. Reflection failures are only printed, so a missing class or method leaves the page
     * with no effect.
     */
    private void invokeGameSdkMethod(String methodName) {
        try {
            Class<?> facadeClass = Class.forName("com.baidu.game.publish.BDGameSDK");
            Method method = facadeClass.getDeclaredMethod(methodName, Context.class);
            method.invoke(null, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether bindData chose the landscape layout; the keyboard listener uses it to pick
     * height thresholds and margin resources.
     */
    private boolean landscape = true;

    /**
     * Scans every installed package for either QQ package name, ignoring case; returns false when
     * the list is null or nothing matches.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo info = installedPackages.get(i);
                String packageName = info.packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite")
                        || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The data argument must be a String or null, since it is cast directly. Views, listeners and
     * the first page load are all set up here, so no bridge call or button works before this runs.
     */
    @Override
    public void bindData(Object data) {
        if (null != data) {
            referer = (String) data;
        }
        // The public parameter is rebuilt on every bind, so it reflects the user that is logged in
        // at bind time.
        publicParameter = OperationJsonBuilder.getInstance().buildUserInfoJson();
        ParamTransformer transformer = new ParamTransformer();
        publicParameter = transformer.transform(publicParameter);
        // The landscape layout needs both a landscape screen and the config flag equal to 1; a
        // landscape screen with any other flag gets the portrait layout.
        boolean useLandscapeLayout = OperationManager.getInstance().isLandscape()
                && OperationConfig.screenLandscapeFlag == 1;
        if (useLandscapeLayout) {
            this.container = (ViewGroup) View.inflate(activity,
                    ResourceUtils.getLayoutId(activity, "bdp_floatview_landscape_h5"), null);
        } else {
            this.container = (ViewGroup) View.inflate(activity,
                    ResourceUtils.getLayoutId(activity, "bdp_floatview_h5"), null);
        }

        this.landscape = useLandscapeLayout;
        // Detects the soft keyboard from changes in the visible frame height and moves the
        // header's top margin. Changes of 200 px or less are ignored and do not update the
        // baseline, so small steps add up until one passes 200 against the stored height.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                container.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // The first layout only records the baseline; without it the first real height
                // would be compared against 0.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = height;
                    return;
                }
                if (lastWindowHeight == height) {
                    return;
                }
                // Example: portrait, baseline 1800, new height 900. The drop of 900 exceeds 200
                // and 900 < 1000, so the keyboard top margin applies. At height 1000 the margin
                // stays unchanged, but the baseline still becomes 1000.
                if (lastWindowHeight - height > 200) {
                    if ((landscape && height < 600) || (!landscape && height < 1000)) {
                        try {
                            LinearLayout headerLayout = (LinearLayout) container
                                    .findViewById(ResourceUtils.getId(activity,
                                            "bd_layout_prefecture_header"));
                            LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout
                                    .getLayoutParams();
                            headerLayoutParams.topMargin = (int) (landscape ? activity
                                    .getResources()
                                    .getDimension(ResourceUtils.getDimenId(activity,
                                            "bd_op_land_margin_keyboard_top"))
                                    : activity
                                    .getResources()
                                    .getDimension(ResourceUtils.getDimenId(activity,
                                            "bd_op_portrait_keyboard_top")));
                            headerLayout.setLayoutParams(headerLayoutParams);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                    // The baseline moves even when the margin was not changed, so the next
                    // comparison starts from the shrunk height.
                    lastWindowHeight = height;
                } else if (height - lastWindowHeight > 200) {

                    // A rise of more than 200 px is taken as the keyboard closing. The normal top
                    // margin is restored with no absolute height check.
                    try {
                        LinearLayout headerLayout = (LinearLayout) container
                                .findViewById(ResourceUtils.getId(activity,
                                        "bd_layout_prefecture_header"));
                        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout
                                .getLayoutParams();
                        headerLayoutParams.topMargin = (int) (landscape ? activity
                                .getResources().getDimension(
                                        ResourceUtils.getDimenId(activity, "bd_op_land_margin_top"))
                                : activity
                                .getResources()
                                .getDimension(
                                        ResourceUtils.getDimenId(activity, "bd_op_portrait_top")));
                        headerLayout.setLayoutParams(headerLayoutParams);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    lastWindowHeight = height;
                }
            }
        });
        // These ids are looked up by resource name; both the landscape and portrait layouts must
        // contain them, or the following calls fail on a null view.
        headerLayout = (LinearLayout) findChildView(ResourceUtils.getId(activity,
                "bd_layout_prefecture_header"));
        titleView = (TextView) headerLayout.findViewById(ResourceUtils.getId(activity,
                "bd_tv_title"));
        // This is the default title; onReceivedTitle and the bridge's setTitle replace it later.
        titleView.setText(getString("bdp_float_view_title"));
        closeButton = (ImageView) headerLayout.findViewById(ResourceUtils.getId(activity,
                "bd_web_iv_close"));
        closeButton.setOnClickListener(closeClickListener);
        backButton = (ImageView) headerLayout.findViewById(ResourceUtils.getId(activity,
                "bd_iv_web_back"));
        backButton.setOnClickListener(backClickListener);
        loadingView = findChildView(ResourceUtils.getId(activity, "float_web_view_loading"));
        progressView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity,
                "bdp_common_progress_small"), null);
        progressTitleView = (TextView) progressView.findViewById(ResourceUtils
                .getId(activity, "tv_progress_small_title"));
        ScrollView scrollView = (ScrollView) findChildView(ResourceUtils.getId(activity,
                "bd_scrollview"));
        // Inflated once and reused as the content of the bridge's custom toast.
        customToastView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity,
                "bdp_floatview_custom_toast"), null);
        toastTextView = (TextView) customToastView.findViewById(ResourceUtils
                .getId(activity, "textView"));
        netErrorView = (LinearLayout) findChildView(ResourceUtils.getId(activity,
                "bd_layout_net_error"));
        retryButton = (Button) findChildView(ResourceUtils.getId(activity,
                "bd_btn_retry"));
        // Hides the error view and clears loadFailed so the next full progress reveals the WebView
        // again. With no recorded failedUrl it only hides the error view.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                loadFailed = false;
                if (failedUrl != null) {
                    webView.loadUrl(failedUrl);
                }
            }
        });
        webView = (WebView) findChildView(ResourceUtils.getId(activity,
                "float_web_view"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Fixes text zoom at 100 percent so page text does not follow the system font-size
        // setting.
        settings.setTextZoom(100);
        String userAgent = settings.getUserAgentString();
        // Appends " BaiduMgame/" plus the SDK version to the default user agent, so served pages
        // can tell they run inside this SDK.
        String newUserAgent = new StringBuffer(userAgent).append(" BaiduMgame/" + Constant.sdkVersionName).toString();
        settings.setUserAgentString(newUserAgent);
        userAgent = settings.getUserAgentString();
        JSBridge mInJs = new JSBridge();
        // Pages call this object as window.BaiduMobileGameJsBridge; on current Android only its
        // @JavascriptInterface methods are reachable from script.
        this.webView.addJavascriptInterface(mInJs, "BaiduMobileGameJsBridge");
        this.webView.setDownloadListener(new DownloadStartListener());
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // The first page loads only when a referer was given. In gray mode a "Gray: 1" header is
        // added, and load failures are only printed.
        if (!TextUtils.isEmpty(referer)) {
            try {
                Map<String, String> loadHeader = new HashMap<String, String>();
                loadHeader.put("Referer", referer);
                if (SdkConfig.getInstance().isGrayMode()) {
                    loadHeader.put("Gray", "1");
                }
                webView.loadUrl(referer, loadHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading placeholder goes away once progress passes 85, before the page has
                // fully finished.
                if (newProgress > 85 && loadingView != null
                        && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                // The WebView is shown only at 100 percent and only if no network error was
                // reported for this load.
                if (newProgress == 100 && webView != null && webView.getVisibility() != View.VISIBLE && !loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView wv, String title) {
                super.onReceivedTitle(wv, title);
                if (title != null) {
                    titleView.setText(title);
                }
            }

        });

        // PageWebViewClient keeps this panel; the timeout and not-installed runnables reach the
        // activity through it.
        this.webView.setWebViewClient(new PageWebViewClient(this));
    }

    /**
     * Views are built in bindData instead, because the layout choice depends on orientation and
     * config at bind time.
     */
    @Override
    protected void initViews() {
    }

    public void guideInstall() {
    }

    public class JSBridge implements BaseCallback {

        public JSBridge() {
        }

        /**
         * This constructor also replaces the panel's handler and activity, so later view messages
         * and intents use the ones passed in.
         */
        public JSBridge(Handler uihandler, Activity activity) {
            BDFloatWebView.this.uiHandler = uihandler;
            BDFloatWebView.this.activity = activity;
        }

        /**
         * Shows the bind-phone result code followed directly by its message in a long toast.
         */
        private void onBindPhoneResult(int resultCode, String msg, Void resultObject) {
            Toast.makeText(activity, "绑定手机号结果：" + resultCode + msg, Toast.LENGTH_LONG).show();
        }

        private void onChangePhoneResult(int resultCode, String msg, Void resultObject) {
            Toast.makeText(activity, "换绑手机号结果：" + resultCode + msg, Toast.LENGTH_LONG).show();
        }

        /**
         * Opens the user agreement through the reflective BDGameSDK call; readAgreement schedules
         * it on the main thread.
         */
        private void showUserAgreement() {
            invokeGameSdkMethod("readAgreement");
        }

        private void showMinorAgreement() {
            invokeGameSdkMethod("readMinorAgreement");
        }

        /**
         * Unlike the close button's listener, this call has no exception guard.
         */
        @JavascriptInterface
        public void closeFloatView() {
            OperationManager.getInstance().getTaskManager().getContainerActivity().finish();
        }

        /**
         * Dismisses only a dialog that was created and is showing while the activity is alive;
         * errors from dismiss are swallowed.
         */
        @JavascriptInterface
        public void closeProgressView() {
            if (activity != null && !activity.isFinishing() && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        }

        @JavascriptInterface
        public void showProgressView(String title) {
            activity.runOnUiThread(() -> {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setContentView(progressView);
                }
                if (progressTitleView != null && !TextUtils.isEmpty(title)) {
                    progressTitleView.setText(title);
                }
                progressDialog.show();
            });
        }

        @JavascriptInterface
        public synchronized void downloadGame(String gameId, String gameInfo, String gameName,
                                              String isAutoInstall, String clientpreName, String size, String md5) {

        }

        @JavascriptInterface
        public synchronized int getDownLoadNum() {
            return 0;
        }

        @JavascriptInterface
        public void sessionFailedCallBack() {
        }

        @JavascriptInterface
        public void h5GuideInstall() {
            guideInstall();
        }

        /**
         * Parses the gameId argument as a URI and opens it with ACTION_VIEW; an empty value is
         * ignored.
         */
        @JavascriptInterface
        public synchronized void startH5Game(String gameId) {
            if (!TextUtils.isEmpty(gameId)) {
                Uri uri = Uri.parse(gameId);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }

        /**
         * Empty titles are ignored, so the page cannot blank the header through this call.
         */
        @JavascriptInterface
        public void setTitle(String title) {
            activity.runOnUiThread(() -> {
                if (!TextUtils.isEmpty(title)) {
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public synchronized void enterDownLoadManager() {

        }

        /**
         * Returns the transformed value cached by bindData; before bindData it builds fresh
         * user-info JSON without the transform.
         */
        @JavascriptInterface
        public String getPublicParameter() {
            if (publicParameter != null) {
                return publicParameter;
            }
            return OperationJsonBuilder.getInstance().buildUserInfoJson();
        }

        /**
         * Opens a QQ chat with the given number through the mqqwpa scheme when either QQ package
         * is installed; otherwise it shows a resource message through showToast.
         */
        @JavascriptInterface
        public void openQQ(String qq) {
            if (isQqInstalled(activity)) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else {
                showToast(activity.getResources().getString(
                        ResourceUtils.getStringId(activity, "bd_opertioan_no_qq")));
            }
        }

        /**
         * totalPriceCent must parse as a long; a bad value throws NumberFormatException into the
         * outer catch, so no payment starts and the page gets no callback. The ratio is fixed at
         * 1, and the session token is sent as the CP uid.
         */
        @JavascriptInterface
        public synchronized void pay(String cooperatorOrderSerial, String productName, String totalPriceCent,
                                     String extInfo, boolean isPurchaseBaiduGoods) {
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            try {
                payOrderInfo.setCooperatorOrderSerial(cooperatorOrderSerial);
                payOrderInfo.setProductName(productName);
                payOrderInfo.setTotalPriceCent(Long.parseLong(totalPriceCent));
                payOrderInfo.setRatio(1);
                payOrderInfo.setExtInfo(extInfo);
                payOrderInfo.setCpUid(SdkFacade.getInstance().getSessionToken());
                if (isPurchaseBaiduGoods) {
                    payOrderInfo.isPurchaseBaiduGoods = "true";
                }
                SdkFacade.getInstance().pay(
                        activity,
                        payOrderInfo,
                        null,
                        new Callback<PayOrderInfo>() {
                            @Override
                            public void onResult(int resultCode, String resultDesc,
                                                 PayOrderInfo resultObj) {
                                String msg = "";
                                // Example: a cancelled payment returns -30, so the toast shows the
                                // cancel text and the page receives androidPayCallback(-30). Any
                                // code other than 0, -30 or -31 shows the unknown-result text.
                                switch (resultCode) {
                                    case 0:
                                        msg = ResourceUtils.getStringByName(activity, "bdp_pay_success") + resultDesc;
                                        break;
                                    case -30:
                                        msg = ResourceUtils.getStringByName(activity, "bdp_pay_canceled");
                                        break;
                                    case -31:
                                        msg = ResourceUtils.getStringByName(activity, "bdp_pay_failed") + resultDesc;
                                        break;
                                    default:
                                        msg = ResourceUtils.getStringByName(activity, "bdp_pay_unknown");
                                        break;
                                }
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
                            }
                        });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @JavascriptInterface
        public void refreshUnReadMessage(int unReadMessageNum) {
            // Passes the page's unread count on to the floating suspend window.
            OPlatform.refreshSuspendWindowMessage(unReadMessageNum);
        }

        /**
         * Packages that are missing or have no launcher entry give a null intent, and nothing is
         * started.
         */
        @JavascriptInterface
        public void startApp(String packageName) {
            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (null != intent) {
                activity.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.launch(activity, url);
        }

        /**
         * The extra true argument asks FullWebViewActivity for a portrait full-screen view;
         * openFullWebView leaves it out.
         */
        @JavascriptInterface
        public void openFullPortraitWebView(String url) {
            FullWebViewActivity.launch(activity, url, true);
        }

        /**
         * Empty messages are dropped before reaching the UI thread. Every toast is short and
         * centered, and its text is set on the shared custom view.
         */
        @JavascriptInterface
        public void showToast(String msg) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (toast == null) {
                    toast = new Toast(activity);
                    toastTextView.setText(msg);
                    toast.setView(customToastView);
                } else {
                    toastTextView.setText(msg);
                }
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            });
        }

        @JavascriptInterface
        public void readAgreement() {
            // Runs on the main thread through AgreementUtils, since the reflective SDK call may
            // show UI.
            AgreementUtils.runOnMainThread(() -> showUserAgreement());
        }

        @JavascriptInterface
        public void readMinorAgreement() {
            AgreementUtils.runOnMainThread(() -> showMinorAgreement());
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return SdkConfig.getInstance().isGrayMode();
        }

        @JavascriptInterface
        public String getAccessToken() {
            // The page gets the SDK facade's user id under the access-token name.
            return SdkFacade.getInstance().getUserId();
        }

        /**
         * The container activity is finished before the change-user listener is told, with a state
         * JSON built from code 2005 and no other fields.
         */
        @JavascriptInterface
        public void changeAccount() {
            OperationManager.getInstance().getTaskManager().getContainerActivity().finish();
            BDProCallbackListener.onSuspendWindowChangeUser(
                    OperationJsonBuilder.getInstance().buildStateUserJson(2005, null, null,
                            null));
        }

        @JavascriptInterface
        public void copy(String content) {
            ClipboardManager clipboardManager = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the content as plain text with the clip label "text".
            ClipData data = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(data);
        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
         * call.
         */
        @JavascriptInterface
        public void dial(String phoneNum) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void showBackButton(boolean isShow) {
            // Sends message 1 to show the back button and 0 to hide it, so the view change runs on
            // the handler's thread.
            uiHandler.sendEmptyMessage(isShow ? 1 : 0);
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return Constant.sdkVersionName;
        }

        /**
         * A user without a bound phone goes through the login flow with bind-result toasts; a user
         * who has one goes through the change-phone flow.
         */
        @JavascriptInterface
        public synchronized void guestToFullMember() {
            Logger.d(TAG, "guestToFullMember");
            // 如果没绑定手机号
            if (!SdkFacade.getInstance().isPhoneBound()) {
                SdkFacade.getInstance().login(activity, (code, msg, data) -> onBindPhoneResult(code, msg, data));
            } else {
                SdkFacade.getInstance().changeBindPhone(activity, (code, msg, data) -> onChangePhoneResult(code, msg, data));
            }

        }

        @JavascriptInterface
        public synchronized boolean isInstall(String packageName) {
            PackageInfo packageInfo = null;
            boolean isInstall = false;

            try {
                packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (packageInfo != null) {
                isInstall = true;
            }

            return isInstall;
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            return OperationManager.getInstance().isLandscape();
        }

        /**
         * The URL is stored even when it is not http(s), but only http and https URLs mark the
         * load failed and raise the error view. For example, "about:blank" becomes the retry
         * target without showing the error view.
         */
        @JavascriptInterface
        public void onNetError(String url) {
            failedUrl = url;
            if (!failedUrl.startsWith("http") && !failedUrl.startsWith("https")) {
                return;
            } else {
                loadFailed = true;
                uiHandler.sendEmptyMessage(2);
            }
        }

        @JavascriptInterface
        public boolean hasBindPhoneNum() {
            try {
                return SdkFacade.getInstance().isPhoneBound();
            } catch (Exception e) {
            }
            return false;
        }

        @JavascriptInterface
        public synchronized boolean isGuest() {
            // Get the platform user
            BDPlatformUser pugc = SdkFacade.getInstance().getPlatformUser(webView.getContext());

            // Check if the platform user is not null and is a guest
            return pugc != null && pugc.isGuest();
        }

        @JavascriptInterface
        public synchronized void updatePassword() {
            SdkFacade.getInstance().changePassword(activity, new Callback<Void>() {
                @Override
                public void onResult(int resultCode, String resultDesc, Void resultObj) {
                    if (resultCode == 0) {
                        Logger.log("change password success!!");
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTag(String eventId) {
            StatManager.getInstance(activity).trackEvent(eventId);
        }

        /**
         * Only ResultCode "0" is acted on. The JSON, plus the current realNameAuthVer, is stored
         * under the BaiduOauthID, and the logged-in user's auth type and anti-addiction time are
         * updated. AuthResult is parsed from the original string, not the one with the version
         * added.
         */
        @JavascriptInterface
        public void onRealNameAuthResult(String jsonResult) {
            try {
                JSONObject resultObj = new JSONObject(jsonResult);
                String resultCode = resultObj.getString("ResultCode");
                if (resultCode.equals("0")) {
                    String oauthId = resultObj.getString("BaiduOauthID");
                    resultObj.put("realNameAuthVer", BdpPrefs.getAuthenticateVersion(activity));
                    BdpPrefs.setAuthenticateState(activity, oauthId, resultObj.toString());
                    AuthResult result = AuthResult.fromJson(jsonResult);
                    LoginUser user = AccountManager.getInstance().getLoginUser();
                    if (user != null) {
                        user.setRealNameAuthType(Integer.parseInt(result.getIsRealNameAuth()));
                        if (!TextUtils.isEmpty(result.getAntiAddictionTime())) {
                            user.setAntiAddictionTime(Long.parseLong(result.getAntiAddictionTime()));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public synchronized void uploadImage(String url, String paramJson, String callback) {
            uploadCallbackUrl = callback;
            Intent intent = new Intent();
            intent.setAction("com.duoku.uploadimg");
            intent.putExtra("upload_url", url);
            intent.putExtra("json", paramJson);
            OperationManager.getInstance().getContext().sendBroadcast(intent);
        }
    }

    /**
     * Turns page-started downloads into DownloadManager requests saved under the download
     * directory; an APK already present there is opened at once instead.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            if (activity == null || url == null) {
                return;
            }
            try {
                DownloadManager downloadManager = (DownloadManager) activity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                String path = null;
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_MOBILE
                                | DownloadManager.Request.NETWORK_WIFI);
                // The second call overrides the first, so the notification stays visible after the
                // download completes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_VISIBLE);
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The MIME type is forced to APK whatever the server reported.
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);

                File file = new File(DisplayUtils.downloadPath);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }

                int index = url.lastIndexOf("apk");
                int pathIndex = 0;
                if (index != -1) {
                    path = url.substring(0, index + 3);
                    pathIndex = path.lastIndexOf('/');
                }
                String nameString = null;
                // When the cut path has no '/', this branch is skipped and the whole cut path is
                // used as the destination name.
                if (pathIndex != -1 && path != null) {
                    if (index != -1 && index > pathIndex) {
                        nameString = path.substring(pathIndex + 1, index + 3);
                    } else {
                        nameString = path.substring(pathIndex + 1);
                    }
                    if (nameString != null) {
                        // A file with that name already in the download directory goes straight to
                        // the installer, and no new download is enqueued.
                        File apkFile = new File(DisplayUtils.downloadPath + nameString);
                        if (apkFile != null && apkFile.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile),
                                    "application/vnd.android.package-archive");
                            activity.startActivity(intent);
                            return;
                        }
                        request.setDestinationInExternalPublicDir(DisplayUtils.downloadDirName, nameString);
                    }
                } else {
                    if (path == null) {
                        path = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    }
                    request.setDestinationInExternalPublicDir(DisplayUtils.downloadDirName, path);
                }
                // Only the latest download is tracked: each enqueue overwrites the saved id and
                // the "id#name" entry. For example, id 42 saves "42#game.apk", and a null name
                // saves "42#null". Any failure here is discarded silently.
                long downloadId = downloadManager.enqueue(request);
                SharedPreferences preference = activity.getSharedPreferences(
                        "download_id_list", Context.MODE_PRIVATE);
                preference.edit().putLong("download_id", downloadId).commit();
                StringBuffer buffer = new StringBuffer();
                buffer.append(downloadId).append("#").append(nameString);
                preference.edit().putString("download_install", buffer.toString().trim())
                        .commit();

            } catch (Exception e) {
            }
        }
    }

    /**
     * APK下载结束广播Receier
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * A missing id extra reads as -1 and a missing saved id as 0, so broadcasts for other
         * downloads fail the equality test and are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences preference = context.getSharedPreferences(
                    "download_id_list", Context.MODE_PRIVATE);
            long startDownloadId = preference.getLong("download_id", 0L);
            if (startDownloadId == completeDownloadId) {
                DownloadManager downloadManager;
                try {
                    String installString = preference.getString(
                            "download_install", null);
                    if (installString != null) {
                        // The entry must split into exactly an id and a name, and its id must
                        // match the saved id, before the named file is tried.
                        String[] splits = installString.split("#");
                        if (splits != null && splits.length == 2) {
                            String downloadIdString = splits[0];
                            String nameString = splits[1];
                            if (nameString != null
                                    && downloadIdString
                                    .equals(String.valueOf(startDownloadId))) {

                                File apkFile = new File(DisplayUtils.downloadPath
                                        + nameString);
                                if (apkFile != null && apkFile.exists()) {
                                    Intent installIntent = new Intent();
                                    installIntent
                                            .setAction(Intent.ACTION_VIEW);
                                    installIntent
                                            .setDataAndType(
                                                    Uri.fromFile(apkFile),
                                                    "application/vnd.android.package-archive");
                                    // The named file is opened through the panel's activity; when
                                    // it is absent (for example the "null" name), the code falls
                                    // through to the DownloadManager URI below.
                                    activity.startActivity(installIntent);
                                    return;
                                }

                            }
                        }
                    }
                    // Fallback: asks DownloadManager for the finished file's URI and starts the
                    // installer from the receiver's context. That context may not be an activity,
                    // which is why FLAG_ACTIVITY_NEW_TASK is added.
                    downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(startDownloadId);
                    install.setDataAndType(downloadFileUri,
                            "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
