/*
 * Full-screen, transparent activity that shows a page in a WebView under a title bar with back and
 * close buttons, both of which finish it. onCreate reads the TITLE and URL extras, builds the
 * title bar, puts the WebView into the content frame and then schedules the page load. The title
 * and URL stay empty strings when the extras are missing or empty. A configuration change rebuilds
 * the title bar with the same title.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.SoftKeyboardAdjuster;
import com.baidu.game.publish.base.utils.UrlUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.LoginAwareActivity;

public class WebActivity extends LoginAwareActivity implements View.OnClickListener {

    protected LayoutInflater inflater;
    private FrameLayout titleContainer;
    private FrameLayout contentContainer;
    private WebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleText;
    private String title = "";
    private String url = "";

    private void registerLoginListener() {
        // This runs before setupTitleBar because the title bar copies the title field into its
        // text view when it is built.
        String mTitle = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(mTitle)) {
            this.title = mTitle;
        }
        String mUrl = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(mUrl)) {
            this.url = mUrl;
        }
        Logger.debug("WebActivity", "mTitle :" + this.title + " ,mUrl :" + this.url);
    }

    private void onLoginSuccess() {
        // The load is posted 50 ms ahead on the main looper, so it runs after onCreate has
        // returned and the WebView is already in its frame. The URL first goes through
        // UrlUtils.buildUrl.
        new Handler(getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("WebActivity", "load url :" + url);
                        webView.loadUrl(UrlUtils.buildUrl(WebActivity.this, url));
                    }
                }, 50);
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        } else if (view == backButton) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding re-inflates the title views, so the button fields and their click listeners
        // are set again.
        setupTitleBar(DisplayUtils.getOrientation(getBaseContext()) );
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        getWindow().setBackgroundDrawableResource(ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent" ));
        // This must come before the findViewById calls below, which look for the frames inside
        // this layout.
        setContentView(ResourceUtils.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame" ));

        SoftKeyboardAdjuster.attach(this);

        this.inflater = LayoutInflater.from(this);

        this.titleContainer = (FrameLayout) findViewById(ResourceUtils.getId(this, "bdp_paycenter_title_frame" ));
        this.webView = new WebView(this);
        this.registerLoginListener();

        setupTitleBar(DisplayUtils.getOrientation(getBaseContext()) );

        this.unregisterLoginListener();
        this.onLoginSuccess();

        // -1 is MATCH_PARENT, so the window fills the screen both ways; zero transition resources
        // turn off the opening animation.
        getWindow().setLayout(-1, -1);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinishing();
    }

    private void setupTitleBar(int titleType ) {
        int titleId = ResourceUtils.getLayoutId(this , "bdp_paycenter_title_web" );
        // The old title views are removed first, so repeated calls replace the bar instead of
        // stacking copies.
        this.titleContainer.removeAllViews();

        View contentView = this.inflater.inflate(titleId, null);

        // Full width (-1) and wrap-content height (-2).
        this.titleContainer.addView(contentView, new FrameLayout.LayoutParams(-1, -2));

        // These are looked up through the activity, which finds them because the inflated bar is
        // now in the content view.
        this.backButton = (ImageView) findViewById(ResourceUtils.getId(this.getBaseContext(), "bdp_paycenter_btn_back" ));
        this.closeButton = (ImageView) findViewById(ResourceUtils.getId(this.getBaseContext(), "bdp_paycenter_iv_close" ));
        this.titleText = (TextView) findViewById(ResourceUtils.getId(this.getBaseContext(), "bdp_paycenter_tv_title" ));
        this.titleText.setText(title);

        this.backButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    private void unregisterLoginListener() {
        contentContainer = (FrameLayout) findViewById(ResourceUtils.getId(this.getBaseContext(), "bdp_paycenter_content_frame"));
        // The WebView fills the content frame in both directions.
        contentContainer.addView(webView, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public ViewControllerManager getSession() {
        return null;
    }
}
