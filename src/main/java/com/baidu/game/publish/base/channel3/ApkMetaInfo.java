/*
 * Holds the key-value parameters that ApkMetaReader reads from an APK, with the "channel" entry
 * already removed.
 */
package com.baidu.game.publish.base.channel3;

import java.util.Map;

public class ApkMetaInfo {
    private final Map<String, String> params;


    public ApkMetaInfo(String channel, Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
