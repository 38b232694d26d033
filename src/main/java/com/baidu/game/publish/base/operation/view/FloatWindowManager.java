/*
 * Process-wide holder that creates and caches a single float window. createFloatWindow loads the
 * BDFloatWindow class by name and builds it with the given Activity, falling back to
 * DefaultFloatWindow when that fails. Later calls return the cached window until reset() clears
 * it.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class FloatWindowManager {

    private volatile static FloatWindowManager instance;

    private BaseFloatWindow floatWindow;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                instance = new FloatWindowManager();
            }
        }

        return instance;
    }

    public BaseFloatWindow createFloatWindow(Activity activity) {
        if (floatWindow != null) {
            return floatWindow;
        }

        try {
            Class mClass = Class.forName("com.baidu.game.publish.operation.BDFloatWindow");
            Constructor mConstructor = mClass.getDeclaredConstructor(Activity.class);
            floatWindow = (BaseFloatWindow) mConstructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached with null when any step of the class lookup or construction threw, so
        // createFloatWindow never returns null.
        if (floatWindow == null) {
            floatWindow = new DefaultFloatWindow(activity) ;
        }

        return floatWindow;
    }

    public void reset() {
        floatWindow = null;
    }
}
