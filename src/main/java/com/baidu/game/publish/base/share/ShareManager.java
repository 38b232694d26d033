package com.baidu.game.publish.base.share;

import android.app.Activity;

/**
 * Share platforms and content types carried as intent extras, and the handler for a platform.
 */
public class ShareManager {

    /**
     * No constants: platform can only be null, and createHandler never reads it.
     */
    public enum SharePlatform {
    }

    public enum ShareType {
        Link, Photo
    }

    /**
     * No platform has a handler of its own, so every share goes to the DefaultShareHandler.
     */
    public static ShareHandler createHandler(Activity activity, SharePlatform platform, ShareCallback callback) {
        return new DefaultShareHandler(activity, callback);
    }
}
