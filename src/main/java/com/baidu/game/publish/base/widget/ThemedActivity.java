package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.game.publish.base.utils.ActivityUtils;

/**
 * Base of the SDK's screens: each takes the game's orientation before its window is made.
 */
public class ThemedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent or floating subclasses on Android 8.0 get no fixed orientation from this
        // call.
        ActivityUtils.requestOrientation(this);
        super.onCreate(savedInstanceState);
    }
}
