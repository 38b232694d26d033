/*
 * Holds process-wide settings as mutable static fields: two service URLs, a mode value and a
 * landscape flag.
 */
package com.baidu.game.publish.base.operation;

public class OperationConfig {

    public static volatile String callUrl = "https://api.example/op/game/call";
    public static volatile String profileUrl = "https://api.example/static/profile.html";

    public static int mode = 1;

    /**
     * 运营配置返回的横屏标记
     */
    public static int screenLandscapeFlag;

    public OperationConfig() {
    }
}
