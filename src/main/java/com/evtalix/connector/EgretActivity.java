package com.evtalix.connector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.webview.SDKFunction2;

import org.egret.runtime.launcherInterface.NativePlayer;

/**
 * Hosts the Egret game in the Egret runtime's player; SDKFunction2 registers the interfaces the
 * game's script calls, and replies reach the script through callExternalInterface, named with
 * SDK_PREFIX.
 */
public class EgretActivity extends Activity {

    /**
     * The prefix is read once per activity. Every log tag and every reply name to the script
     * starts with it.
     */
    private final String SDK_PREFIX;
    /**
     * The Egret runtime's player; SDKFunction2 registers its interfaces on it.
     */
    public NativePlayer nativeAndroid;
    /**
     * The game's view; SDKFunction2 makes it fully visible on login.
     */
    public View contentView;

    public EgretActivity() {
        SDK_PREFIX = GameApplication.getJavascriptPrefix();
    }

    /**
     * The script always gets one init reply. Code 0 sends the Success name and any other code
     * sends the Fail name, both with an empty message.
     */
    private void initSDK() {
        H5GameLog.showLogD(SDK_PREFIX + ".initSDK");

        BDGameSDKSetting setting = GameActivity.newSdkSetting();
        BDGameSDK.init(EgretActivity.this, setting, new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                H5GameLog.showLogD(SDK_PREFIX + ".init" + " IResponse.onResponse() -> code:" + resultCode + " msg:" + resultDesc);
                if (resultCode != 0) {
                    callExternalInterface(SDK_PREFIX + "InitSDKCallbackInitFinishedFail", "");
                } else {
                    callExternalInterface(SDK_PREFIX + "InitSDKCallbackInitFinishedSuccess", "");
                }
            }
        });

        // 设置防沉迷回调
        BDGameSDK.setAntiAddictionListener(GameActivity.antiAddictionListener(EgretActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player and the content view must exist before SDKFunction2 registers on them.
        // initSDK runs last, so its reply has a player to reach.
        nativeAndroid = new NativePlayer();
        contentView = new FrameLayout(this);
        setContentView(contentView);
        // The instance is not kept here. It works through the activity passed to it.
        new SDKFunction2(this);

        initSDK();
    }

    /**
     * Passes a reply to the game's script.
     */
    public void callExternalInterface(String name, String message) {
        // Usable only after onCreate; before that nativeAndroid is null.
        nativeAndroid.callExternalInterface(name, message);
    }
}
