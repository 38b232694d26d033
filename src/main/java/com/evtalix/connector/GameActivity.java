/*
 * Hosts an H5 game in a full-screen web view and connects it to BDGameSDK. onCreate starts SDK
 * setup, which reports success or failure to the page by loading javascript: URLs that call global
 * functions named with the BDGameSDK prefix. It then builds a black status-bar spacer above a
 * container holding BrowserView, and loads the game URL, preferring one stored under "game_url"
 * over the bundled resource. Lifecycle calls are passed on to the web view, system bars are hidden
 * again on focus and on every touch, and back either moves through page history or asks before
 * ending the process.
 */
package com.evtalix.connector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.utils.SoftKeyboardAdjuster;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.webview.BrowserView;

public class GameActivity extends Activity {

    /**
     * Prefix for page-side callback names, taken from GameApplication in the constructor; with
     * "BDGameSDK" the success callback becomes BDGameSDKInitSDKCallbackInitFinishedSuccess().
     */
    private final String SDK_PREFIX;
    private final String HEAD_JAVASCRIPT = "javascript:";
    private BrowserView browserView;
    /**
     * Container for browserView; onCreate makes it public and almost transparent, so the window
     * background bitmap shows through while its alpha stays at 0.01.
     */
    public LinearLayout bvF;

    public GameActivity() {
        SDK_PREFIX = GameApplication.getJavascriptPrefix();
    }

    private void initSDK() {
        H5GameLog.showLogD(SDK_PREFIX + ".initSDK");

        // When GameApplication already records the SDK as initialised, init is not repeated; a set
        // isInitCallback flag makes the page get the success callback once, and the flag is then
        // cleared so later calls stay silent.
        if (GameApplication.isInitSDK){
            if (GameApplication.isInitCallback){
                browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedSuccess()");
                GameApplication.isInitCallback = false;
            }
            return;
        }

        BDGameSDKSetting setting = newSdkSetting();
        // The response arrives asynchronously; result code 0 calls the page's success function and
        // any other code calls the fail function, so the page must define both
        // InitSDKCallbackInitFinished functions under the prefix.
        BDGameSDK.init(GameActivity.this, setting, new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                H5GameLog.showLogD(SDK_PREFIX + ".init" + " IResponse.onResponse() -> code:" + resultCode + " msg:" + resultDesc);
                if (resultCode != 0) {
                    browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedFail()");
                } else {
                    browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedSuccess()");
                }
            }
        });

        // 设置防沉迷回调
        BDGameSDK.setAntiAddictionListener(antiAddictionListener(GameActivity.this));
    }

    /**
     * The setting the SDK starts with; EgretActivity starts it the same way.
     */
    static BDGameSDKSetting newSdkSetting() {
        // Builds a new setting object on each call, so a caller can adjust its copy without
        // affecting others.
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(0);
        setting.setAppKey("YOUR_APP_KEY");
        setting.setEnableAds(false);  // 如果不需要使用广告功能，请设置为false
        setting.setGrayMode(false);  // 如何需要使用灰度环境，请设置为true
        setting.setShowSplash(true);  // 如果不需要显示闪屏，请设置为false

        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);

        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        return setting;
    }

    /**
     * 防沉迷回调 over the given host activity; EgretActivity registers the same one.
     */
    static IResponse<Long> antiAddictionListener(final Activity activity) {
        // Only codes 1 and 0 act: 1 opens the forced real-name dialog over the given activity and
        // 0 closes it; every other code is ignored, and the listener keeps a reference to that
        // activity.
        return new IResponse<Long>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Long extraData) {
                // 此回调处理防沉迷相关结果，请勿在此回调函数处理其他工作
                switch (resultCode){
                    // 需要显示实名认证，开发者需要使用无法关闭的强提示框显示该弹窗，游戏必须暂停并无法继续
                    case 1:
                        BDGameSDK.forceRealNameDialog(activity);
                        break;
                    // 关闭强提示弹窗
                    case 0:
                        BDGameSDK.forceCloseDialog(activity);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK setup is requested before any view exists; the window and layout are configured
        // after it.
        initSDK();

        //加载动画方式
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        //背景透明
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //虚拟按键之上
            this.getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.black));
        }

        View decorView = this.getWindow().getDecorView();
        //全屏显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //for android 4.0
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
        } else { //for android 4.4
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // A translucent status bar lets content draw under it, which is why a black header as tall
        // as the status bar is added to the layout below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //能够绘制系统的函数
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //软键弹出后覆盖代码区域
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //解决锁屏或者黑屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window background is a screen-sized bitmap, so it is visible behind the nearly
        // transparent web container.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), makeGameMainBackgroundBitmap()));

        // From API 28, short-edges cutout mode lets the window extend into a notch on the short
        // screen edges instead of being letterboxed.
        if (Build.VERSION.SDK_INT >= 28) {//挖孔或刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        LinearLayout root = new LinearLayout(this);
        (root).setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View headerView = new View(this);
        headerView.setBackgroundColor(0xff000000);
        // Black spacer as tall as the status bar; if the platform dimension lookup fails, its
        // height is 0 and the game starts at the top edge.
        root.addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));

        bvF = new LinearLayout(this);
        bvF.setOrientation(LinearLayout.VERTICAL);
        this.browserView = new BrowserView(GameActivity.this);
        bvF.addView(browserView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Weight 1 with WRAP_CONTENT makes this container take all the height left under the
        // spacer.
        root.addView(bvF, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        // An alpha of 0.01 keeps the web view laid out and drawing while it is almost invisible.
        bvF.setAlpha(0.01f);

        //软键盘兼容
        SoftKeyboardAdjuster.attach(GameActivity.this);

        // A URL saved by GameApplication's background request wins over the bundled
        // R.string.game_url; that request runs on its own thread at app start, so a URL fetched in
        // this run may not be stored yet, and then the bundled or an earlier saved URL is loaded.
        String gameUrl = SharedPrefsStore.getInstance(this).getString("game_url");
        if(TextUtils.isEmpty(gameUrl)) {
            gameUrl = getResources().getString(R.string.game_url);
            H5GameLog.showLogI("GameActivity -> loadUrl : getResources GameUrl : " + gameUrl);
        }
        else {
            H5GameLog.showLogI("GameActivity -> loadUrl : SharedPreferences GameUrl : " + gameUrl);
        }
        browserView.loadUrl(gameUrl);
        H5GameLog.showLogI("GameActivity -> loadUrl GameUrl : " + gameUrl);
        H5GameLog.Toast(getBaseContext(), "H5 Game Url : " + gameUrl);
    }

    /**
     * Makes a screen-sized RGB_565 bitmap filled with black, with the raw main_bg image scaled to
     * the screen width at its own aspect ratio. Example: a screen 1080 wide and a 750x1334 image
     * give iH = 1080*1334/750 ≈ 1920.96, and the image is drawn from y = status bar height to iH
     * minus that height, e.g. 48 to 1872.96 for a 48-pixel bar.
     */
    private Bitmap makeGameMainBackgroundBitmap() {
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> widthPixels:" + widthPixels + " heightPixels:" + heightPixels);
        //bitmap dst
        Bitmap bmp = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0xff000000);

        //bitmap src
        Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.main_bg));
        int boxW = icon.getWidth();
        int boxH = icon.getHeight();
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> " + R.raw.main_bg + " -> width:" + boxW + " height:" + boxH );
        Rect rectSrc = new Rect(0, 0, boxW, boxH);
        // scale the image to the screen width, keeping its aspect ratio
        float iW = widthPixels;
        float iH = (iW * boxH) / boxW;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> iW:" + widthPixels + " iH:" + iH);
        RectF rectDst = new RectF(0, getStatusBarHeight(this), iW, iH - getStatusBarHeight(this));

        canvas.drawBitmap(icon, rectSrc, rectDst, paint);

        return bmp;
    }

    /**
     * Variant that centres the image vertically: iC is the width scale, and move turns half of the
     * scaled height's overflow past the screen back into source pixels, shifting the source window
     * down. Example: a 1080x1920 screen and a 750x1500 image give iC = 1.44, iH = 2160 and move =
     * (2160-1920)/2/1.44 ≈ 83, so drawing starts at source row 83. The draw filter adds bitmap
     * filtering and anti-aliasing to every draw on this canvas.
     */
    private Bitmap makeGameMainBackgroundBitmap2() {
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> widthPixels:" + widthPixels + " heightPixels:" + heightPixels);
        //bitmap dst
        Bitmap bmp = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.drawColor(0xff000000);

        //bitmap src
        Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.main_bg));
        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> iconWidth:" + iconWidth + " iconHeight:" + iconHeight);

        float iT = getStatusBarHeight(this);
        float iC = widthPixels / (iconWidth * 1.0f);
        float iH = iconHeight * iC;

        float move = (iH - heightPixels) / 2.0f / iC;
        Rect rectSrc = new Rect(0, (int)move, iconWidth, (int)(iconHeight + move));
        RectF rectDst = new RectF(0, iT, widthPixels, iH - iT);

        canvas.drawBitmap(icon, rectSrc, rectDst, paint);

        return bmp;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view resumes with the activity, and the union reporter records an app start on
        // every resume, not only the first.
        if (browserView != null) {
            browserView.onResume();
        }
        BDUnionSDK.getReporter().onStartApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the page is paused whenever the activity leaves the foreground.
        if (browserView != null) {
            browserView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (browserView != null) {
            browserView.onDestroy();
        }
        // After the web view is destroyed, the whole process is killed, so static state such as
        // GameApplication's flags starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can show the bars again while focus is elsewhere, so they are hidden each
        // time the window regains focus.
        if (hasFocus) {
            hideSystemUi(getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        if (browserView != null) {
            // The result of goBack decides whether page history consumes the back press; if it
            // does not, an exit confirmation appears.
            handled = browserView.goBack();
        }

        if (!handled) {
            // 提示对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.game_name);
            builder.setMessage(R.string.exitgame_tip_text);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK finishes the activity and then exits the VM; cancel only dismisses the
                    // dialog.
                    GameActivity.this.finish();
                    System.exit(0);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Bars are hidden again before every touch is dispatched, covering a swipe that revealed
        // them; the event itself is passed on unchanged.
        hideSystemUi(getWindow());
        return super.dispatchTouchEvent(event);
    }

    /**
     * A null window is ignored. From KitKat on, immersive sticky mode keeps the bars hidden and
     * lets a swipe show them for a moment; older versions hide navigation and dim the bars with
     * low profile, and both keep a stable layout so content does not jump.
     */
    public void hideSystemUi(Window w) {
        if (w == null) {
            return;
        }

        w.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * is not found, so callers get no spacing rather than an error.
     */
    public int getStatusBarHeight(Context ctx) {
        int height = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            height = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }
}
