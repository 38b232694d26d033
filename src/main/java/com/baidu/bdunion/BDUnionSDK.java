/*
 * Lazily created singleton that starts the reporting layer. init reads the UNION_DEBUG manifest
 * flag, registers activity callbacks that forward resume and pause to the reporter, clears the
 * stored channel id, and then creates and initializes the reporter. getReporter loads
 * ActionReporter by class name and falls back to DefaultActionReporter. It caches whichever
 * reporter it gets in a static field shared by all callers.
 */
package com.baidu.bdunion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.baidu.bdunion.utils.ApkUtil;

import java.util.HashMap;

public final class BDUnionSDK {
    private static final String ACTION_REPORTER_CLASS_NAME = "com.baidu.bdunion.ActionReporter";
    private static final String DEBUG_KEY = "UNION_DEBUG";
    private static final String TAG = "BDUnionSDK";
    private static BDUnionSDK mInstance;
    /**
     * Static and filled by the first getReporter call; null until then.
     */
    private static IActionReporter mReporter;
    private boolean mHasInit = false;
    private boolean mIsDebug = false;

    private BDUnionSDK() {
    }

    public static BDUnionSDK getInstance() {
        if (mInstance == null) {
            mInstance = new BDUnionSDK();
        }

        return mInstance;
    }

    public void init(Application application) {
        // mHasInit is set before any work, so later calls return at once even if the first call
        // did not finish.
        if (mHasInit) {
            return;
        }

        mHasInit = true;
        HashMap<String, Object> values = ApkUtil.getManifestMetaData(application, DEBUG_KEY);
        // Debug stays off unless the meta-data value is a Boolean; values of other types are
        // ignored.
        if (values != null && values.get(DEBUG_KEY) instanceof Boolean) {
            mIsDebug = (Boolean) values.get(DEBUG_KEY);
        }

        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    BDUnionSDK.this.onResume((activity));
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    BDUnionSDK.this.onPause((activity));
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
        // The stored channel id is cleared before the reporter's init runs, so only a value that
        // ActionReporter.setChannelId writes during this start survives; putString with null
        // removes the key.
        setEmptyChannelId(application);
        getReporter().init(application);
    }

    private void setEmptyChannelId(Application application) {
        SharedPreferences sp =
            application.getSharedPreferences("channelid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("channelid", null);
        editor.commit();
    }

    private void onPause(Activity activity) {
        // Lifecycle events that arrive before getReporter has created a reporter are dropped.
        if (mReporter != null) {
            mReporter.onPause(activity);
        }
    }

    private void onResume(Activity activity) {
        if (mReporter != null) {
            mReporter.onResume(activity);
        }
    }

    public static IActionReporter getReporter() {
        if (mReporter != null) {
            return mReporter;
        }

        // Any failure here, whether a missing class, a failed constructor or a cast error, is
        // logged and handled by the fallback below.
        try {
            Class<?> clazz = Class.forName(ACTION_REPORTER_CLASS_NAME);
            mReporter = (IActionReporter) clazz.newInstance();
        } catch (Exception e) {
            Log.w(TAG, "get Reporter fail: " + e.toString());
        }

        if (mReporter == null) {
            mReporter = new DefaultActionReporter();
        }

        return mReporter;
    }

    public boolean isDebug() {
        return mIsDebug;
    }
}
