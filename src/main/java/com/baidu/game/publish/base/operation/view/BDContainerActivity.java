/*
 * Hosts the operation panels (a floating web view or an announcement view) inside one full-screen
 * container layout. onCreate sets orientation and system UI, registers itself with the task
 * manager, and opens the panel chosen by the launch intent. Panels are shown through attachView,
 * which pushes them onto viewStack, and the back key or a back-to-last-view operation reveals the
 * previous panel. Lifecycle callbacks are forwarded to currentView. Picked or captured images come
 * back through onActivityResult and are downscaled and written to a cache file.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.operation.FailureType;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.OperationModule;
import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;

public class BDContainerActivity extends Activity implements OperationModule {

    private static String closeAction = "com.baidu.platform.close";
    /**
     * Resolved once, when the class loads, from DisplayUtils.cachePath; saved images go into this
     * directory.
     */
    private static final File cacheDir = new File(DisplayUtils.cachePath);
    private RelativeLayout containerLayout;
    /**
     * Shared by both request paths: request code 0 reads it as the capture target, and
     * saveCompressedImage reassigns it to the saved output file.
     */
    private File tempFile;
    private Bitmap bitmap;
    private StubReceiver stubReceiver;
    private CloseReceiver closeReceiver;

    /**
     * The top entry is the panel last attached; clearViews empties the stack on destroy.
     */
    private Stack<OperationPanel> viewStack; // 打开操作界面的入栈，返回时出栈
    private OperationPanel currentView = null;

    /**
     * Returns null on an empty stack instead of letting Stack throw.
     */
    private OperationPanel getTopView() {
        if (viewStack.size() > 0) {
            return viewStack.get(viewStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Needs at least two entries, since the previous panel sits one below the top; otherwise
     * returns null.
     */
    private OperationPanel getPreviousView() {
        if (viewStack.size() > 1) {
            return viewStack.get(viewStack.size() - 2);
        } else {
            return null;
        }
    }

    private void popView() {
        viewStack.pop();
    }

    private void registerCloseReceiver() {
        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(closeAction);
        registerReceiver(closeReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        if (stubReceiver != null) {
            unregisterReceiver(stubReceiver);
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    /**
     * Any broadcast matching closeAction ends the activity, which in turn sends the close
     * broadcast from finish().
     */
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    public class StubReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * A back-to-last-view request is handled here by swapping in the previous panel's view and
     * popping the top; every other failure type goes to the task manager. With a single panel on
     * the stack, getPreviousView is null and nothing changes.
     */
    public void handleOperation(ViewType viewType, FailureType failureType, Object data,
                                int sessionId) {
        if (FailureType.ET_BackToLastView == failureType) {
            Logger.log(viewStack.toString());
            OperationPanel lastView = getPreviousView();
            if (lastView != null) {
                containerLayout.removeAllViews();
                View view = lastView.getView();
                containerLayout.addView(view);
                popView();
            }
            Logger.log(viewStack.toString());
        } else {
            OperationManager.getInstance().getTaskManager()
                    .dispatchEvent(viewType, failureType, data, sessionId);
        }
    }

    /**
     * Only acts when some view holds focus, because the window token comes from that view; called
     * from both onPause and onStop.
     */
    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition; it must follow
        // super.finish() to take effect.
        overridePendingTransition(0, 0);
        sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE"));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored, so intent may be null only on that path.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 1 takes the image Uri from the returned intent.
            case 1:
                Uri uri = intent.getData();
                if (uri != null) {
                    saveCompressedImage(uri);
                }
                break;
            // Request code 0 has no Uri in the result and reads tempFile instead.
            case 0:
                if (tempFile != null) {
                    Uri uri1 = Uri.fromFile(tempFile);
                    saveCompressedImage(uri1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("BDContainerActivity", "onCreate");
        // Devices whose brand starts with "motorola" get no requested orientation at all.
        if (Build.BRAND != null && Build.BRAND.startsWith("motorola")) {
            Logger.log("motorola");
        } else {
            // Android 8.0 上透明或浮动窗口不设置屏幕方向
            if (OperationManager.getInstance().isLandscape()
                    && OperationConfig.screenLandscapeFlag == Configuration.ORIENTATION_PORTRAIT) {
                // On Android 8.0, requesting an orientation from a translucent or floating
                // activity throws IllegalStateException, so that case is skipped.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                        || !ActivityUtils.isTranslucentOrFloating(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                        || !ActivityUtils.isTranslucentOrFloating(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lollipop and later get sticky immersive mode that hides status and navigation bars;
            // Jelly Bean to KitKat only hide the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            } else {
                int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
        this.setContentView(ResourceUtils.getLayout(this, "bdp_container"));
        containerLayout = findViewById(ResourceUtils.getId(this, "bdp_view_container"));

        // Created before any showView call, since attachView pushes onto it.
        viewStack = new Stack<OperationPanel>();
        // 适配刘海屏（适配P）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 内容延伸到刘海区域
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
            // 布局延伸到状态栏下
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // setSystemUiVisibility replaces the whole flag set, so on P and later only these two
            // layout flags remain after this call.
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
        // Registers this activity with the task manager; onDestroy clears it again.
        OperationManager.getInstance().getTaskManager().setContainerActivity(this);
        int sdkViewCode = getIntent().getIntExtra("sdk_view_id", 0);
        getIntent().getIntExtra("auto_login_state", 0);
        // The launch extra picks the panel; an id that matches neither type opens no panel.
        if (ViewType.VT_FloatView.getValue() == sdkViewCode) {
            String operateUrl = getIntent().getStringExtra("bdp_operate_url");
            showView(ViewType.VT_FloatView, operateUrl);
        } else if (ViewType.VT_AnnounceView.getValue() == sdkViewCode) {
            showView(ViewType.VT_AnnounceView, null);
        }
        // Registered last, after the first panel is attached.
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered here so none outlives the activity.
        unregisterReceivers();
        if (currentView != null) {
            currentView.onDestroy();
        }
        clearViews();
        OperationManager.getInstance().getTaskManager().setContainerActivity(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Float and announce panels always consume the back key and handle their own
            // navigation.
            if (currentView instanceof BDFloatWebView) {
                ((BDFloatWebView) currentView).goBackOrClose();
                return true;
            } else if (currentView instanceof BDAnnounceView) {
                ((BDAnnounceView) currentView).goBack();
                return true;
            } else {
                // For other panels, back goes one panel down the stack; with one panel or none the
                // default handling runs, which normally finishes the activity.
                if (viewStack.size() > 1) {
                    OperationPanel topView = getTopView();
                    handleOperation(topView.getOperation(), FailureType.ET_BackToLastView, null,
                            topView.getViewId());
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        if (currentView != null) {
            currentView.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentView != null) {
            currentView.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentView != null) {
            currentView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentView != null) {
            currentView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentView != null) {
            currentView.onStop();
        }
        hideKeyboard();
    }

    /**
     * Any other type leaves currentView unchanged, so the existing panel is re-attached if there
     * is one.
     */
    public void showView(ViewType type, Object data) {
        switch (type) {
            case VT_FloatView:
                currentView = new BDFloatWebView(this);
                break;
            case VT_AnnounceView:
                currentView = new BDAnnounceView(this);
                break;
            default:
                break;
        }
        if (currentView != null) {
            attachView(data, currentView);
        }
    }

    /**
     * The panel is pushed even when it has no view and finish() has been called, so the stack
     * always records every attach.
     */
    public void attachView(Object data, OperationPanel panel) {
        panel.bindData(data);
        containerLayout.removeAllViews();
        if (panel.getView() != null) {
            containerLayout.addView(panel.getView());
        } else {
            finish();
        }
        pushView(panel);
    }

    private void pushView(OperationPanel view) {
        viewStack.push(view);
    }

    public void clearViews() {
        while (viewStack.isEmpty() == false) {
            viewStack.pop();
        }
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes with a sample
     * size picked from that size. Any exception is swallowed, and onImageSaved runs only when the
     * second decode returns a bitmap.
     */
    private void saveCompressedImage(Uri uri) {
        try {
            // Only decodes bounds
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight; the stream is reopened for the second pass.
            bitmap =
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
            int picWidth = opts.outWidth;
            int picHeight = opts.outHeight;
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            opts.inSampleSize = 1;
            // Pixel count in thousands: a 1000x800 image gives 800.
            int size = (picWidth * picHeight) / 1000;
            // Example: a 4000x3000 landscape image on a 1080-wide screen gives 4 * (4000 / 1080) =
            // 4 * 3 = 12. A 1000x800 image on that screen is narrower than the screen, but its
            // size of 800 is over 500, so it gets 4. Square images match neither branch and keep
            // 1.
            if (picWidth > picHeight) {
                if (picWidth > screenWidth) {
                    opts.inSampleSize = 4 * (picWidth / screenWidth);
                } else {
                    if (size > 500) {
                        opts.inSampleSize = 4;
                    }
                }
            } else if (picWidth < picHeight) {
                if (picHeight > screenHeight) {
                    opts.inSampleSize = 4 * (picWidth / screenWidth);
                } else {
                    if (size > 500) {
                        opts.inSampleSize = 4;
                    }
                }
            }
            opts.inJustDecodeBounds = false;
            bitmap =
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opts);
            System.gc();
            if (bitmap != null) {
                // mkdir creates only the last directory level and does nothing if it already
                // exists.
                cacheDir.mkdir();
                tempFile = new File(cacheDir, "tmp.jpg");
                // The old file is deleted first so each save starts from an empty tmp.jpg.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
                onImageSaved();
            }
        } catch (Exception e) {
        }
    }

    private void onImageSaved() {
    }
}
