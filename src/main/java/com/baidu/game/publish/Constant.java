/*
 * Fixed SDK switches: account type 1, splash off, identity check at login and at payment, and the
 * QQ info endpoint.
 */
package com.baidu.game.publish;

/**
 * SDK各种配置
 */
public class Constant {

    public static final int ACCOUNT_TYPE = 1;

    public static final boolean IS_SHOW_SPLASH = false;
    public static final boolean IS_LOGIN_CHECK_AUTHENTICATE = true;
    public static final boolean IS_PAY_CHECK_AUTHENTICATE = true;
    public static final String QQINFO_URL = "https://game-pub.example/union/getQQInfo";
}
