/*
 * Classifies payment result codes: -1 means cancel, and both -1 and -2 mean abort.
 */
package com.baidu.game.publish.base.pay.support;

public class PayResultCodes {
    public static boolean isNotAbortCode(int code) {
        return code != -1 && code != -2;
    }

    public static boolean isCancelCode(int code) {
        return code == -1;
    }
}
