/*
 * Bridges a web game page to BDGameSDK. The page calls native code by navigating to URLs whose
 * scheme is the configured JavaScript prefix, and native code answers by loading javascript: URLs
 * that call page functions named with that same prefix. shouldOverrideUrlLoading parses each such
 * URL, picks an action by its authority and reads the arguments from query parameters. Each action
 * posts its work onto the web view's queue, and SDK callbacks are posted again through postHandle
 * before they call back into the page.
 */
package com.evtalix.connector.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.util.H5GameLog;

/**
 * Holds no state beyond the prefix and the two references, so each command is handled on its own
 * and results reach the page only through page function calls.
 */
public class SDKFunction {

    /**
     * Prefix that makes WebView.loadUrl run the rest as script in the loaded page instead of
     * navigating.
     */
    private final String HEAD_JAVASCRIPT = "javascript:";
    /**
     * Read once from GameApplication. It is lowercased as the URL scheme to intercept, and used
     * unchanged as the start of every page callback name. So a prefix with capitals matches
     * lowercase schemes yet calls mixed-case function names.
     */
    private final String SDK_PREFIX;
    private final H5WebView mWebView;
    private final GameActivity mAct;

    /**
     * Package-private. It keeps the activity for SDK calls and intents, and the view for posting
     * work and calling into the page.
     */
    SDKFunction(GameActivity activity, H5WebView webView) {
        SDK_PREFIX = GameApplication.getJavascriptPrefix();
        mAct = activity;
        mWebView = webView;
    }

    /**
     * Returns true to claim a URL as an SDK command and false to let the web view handle it
     * normally. Once scheme and authority pass, the result is true even for an unknown authority.
     * That case only logs a failure message back to the page, so such URLs are never loaded as
     * pages.
     */
    boolean shouldOverrideUrlLoading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Cheap case-sensitive pre-filter before parsing, so the start of the URL must already be
        // lowercase.
        if (!url.startsWith(SDK_PREFIX.toLowerCase())) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        // The exact scheme check is still needed. A URL beginning with the prefix plus extra
        // letters passes startsWith but parses to a longer scheme, and it is rejected here.
        if (!SDK_PREFIX.toLowerCase().equals(scheme)) {
            return false;
        }

        String authority = uri.getAuthority();
        if (authority == null || TextUtils.isEmpty(authority)) {
            return false;
        }
        String debugInfo = "shouldOverrideUrlLoading ->  uri.getScheme():" + scheme + " uri.getAuthority():" + authority;
        H5GameLog.showLogD(debugInfo);
        switch (authority) {
            case "transparentWebViewAlpha":
                transparentWebViewAlpha();
                break;
            case "transparentWebViewAlphaCallback":
                transparentWebViewAlphaCallback();
                break;
            case "recoveryWebViewAlpha":
                recoveryWebViewAlpha();
                break;
            case "gameExit":
                gameExit();
                break;
            case "login":
                login();
                break;
            case "isLogined":
                isLogined();
                break;
            case "logout":
                logout();
                break;
            case "pay":
                // Missing query parameters come back as null and are passed on as such; pay turns
                // bad numbers and flags into defaults.
                String account_id = uri.getQueryParameter("account_id");
                String cp_uid = uri.getQueryParameter("cp_uid");
                String can_pay = uri.getQueryParameter("can_pay");
                String product_id = uri.getQueryParameter("product_id");
                String product_name = uri.getQueryParameter("product_name");
                String purchase_token = uri.getQueryParameter("purchase_token");
                String total_price_cent = uri.getQueryParameter("total_price_cent");
                String currency_code = uri.getQueryParameter("currency_code");
                String ratio = uri.getQueryParameter("ratio");
                String cooperator_order_serial = uri.getQueryParameter("cooperator_order_serial");
                String ext_info = uri.getQueryParameter("ext_info");
                String debug_callback_url = uri.getQueryParameter("debug_callback_url");
                pay(account_id, cp_uid, can_pay, product_id, product_name, purchase_token, total_price_cent, currency_code, ratio, cooperator_order_serial, ext_info, debug_callback_url);
                break;
            case "updateGameCharacter":
                String game_role_name = uri.getQueryParameter("game_role_name");
                String game_role_id = uri.getQueryParameter("game_role_id");
                String game_region = uri.getQueryParameter("game_region");
                String game_region_id = uri.getQueryParameter("game_region_id");
                String game_role_level = uri.getQueryParameter("game_role_level");
                String game_vip = uri.getQueryParameter("game_vip");
                String isFirstCreate = uri.getQueryParameter("isFirstCreate");
                updateGameCharacter(game_role_name, game_role_id, game_region, game_region_id, game_role_level, game_vip, isFirstCreate);
                break;
            case "openLinks":
                String pageUrlBase64 = uri.getQueryParameter("pageUrlBase64");
                openLinks(pageUrlBase64);
                break;
            case "replaceMainUrl":
                consoleLog("executed replaceMainUrl");
                // The new address arrives Base64-encoded. It is decoded with the platform default
                // charset and trimmed, then checkLink decides whether the main web view loads it.
                String newMainUrlBase64 = uri.getQueryParameter("newMainUrlBase64");
                String newMainUrl = new String(Base64.decode(newMainUrlBase64, Base64.DEFAULT)).trim();
                consoleLog("newMainUrl -> " + newMainUrl);
                if (checkLink(newMainUrl)) {
                    mWebView.loadUrl(newMainUrl);
                    consoleLog("loadUrl -> " + newMainUrl);
                } else {
                    consoleLog("replaceMainUrl checkLink failed");
                }
                break;
            // Unknown commands are still consumed, and the page receives a failure line through
            // consoleLog.
            default:
                consoleLog("!!! The call interface failed. Please check!");
                break;
        }
        return true;
    }

    /**
     * 仅允许http协议或者https协议
     */
    private boolean checkLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int httpsIndex = url.indexOf("https://");
        int httpIndex = url.indexOf("http://");
        if (httpsIndex == 0 || httpIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Posts the change onto the view's queue. Alpha 0.01 leaves the views nearly invisible rather
     * than fully transparent.
     */
    public void transparentWebViewAlpha() {
        H5GameLog.showLogD(SDK_PREFIX + ".transparentWebViewAlpha");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                float fpa = 0.01f;
                mWebView.setAlpha(fpa);
                try {
                    // The activity's bvF view gets the same alpha; any exception there is
                    // swallowed so the web view change still holds.
                    mAct.bvF.setAlpha(fpa);
                } catch (Exception e) {
                }
                consoleLog("executed transparentWebViewAlpha");
            }
        });
    }

    /**
     * Same fade as transparentWebViewAlpha, then tells the page it finished by calling
     * TransparentWebViewAlphaComplete only after both alphas are set.
     */
    public void transparentWebViewAlphaCallback() {
        H5GameLog.showLogD(SDK_PREFIX + ".transparentWebViewAlphaCallback");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                float fpa = 0.01f;
                mWebView.setAlpha(fpa);
                try {
                    mAct.bvF.setAlpha(fpa);
                } catch (Exception e) {
                }
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "TransparentWebViewAlphaComplete()");
                consoleLog("executed transparentWebViewAlphaCallback");
            }
        });
    }

    /**
     * Undoes either fade by setting full opacity 1 on the same two views.
     */
    public void recoveryWebViewAlpha() {
        H5GameLog.showLogD(SDK_PREFIX + ".recoveryWebViewAlpha");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                float fpa = 1;
                mWebView.setAlpha(fpa);
                try {
                    mAct.bvF.setAlpha(fpa);
                } catch (Exception e) {
                }
                consoleLog("executed recoveryWebViewAlpha");
            }
        });
    }

    /**
     * Runs the SDK login after 18 * 16 = 288 ms on the web view's queue.
     */
    public void login() {
        H5GameLog.showLogD(SDK_PREFIX + ".login");

        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One response object serves both login and account change, so a switched account
                // reaches the page through the same success, cancel or failure calls.
                IResponse<Void> commonIRes = getBDGameSDKLoginIResponse();
                BDGameSDK.setChangeAccountListener(mAct, commonIRes);
                BDGameSDK.setSessionInvalidListener(getBDGameSDKLoginSessionIResponse());
                BDGameSDK.login(mAct, commonIRes);
                consoleLog("executed" + SDK_PREFIX + ".login");
            }
        }, 18 * 16);
    }

    /**
     * Maps login result codes to page calls: 0 is success, -20 is cancel, and any other code is
     * failure; msg is only logged.
     */
    private IResponse<Void> getBDGameSDKLoginIResponse() {
        return new IResponse<Void>() {
            @Override
            public void onResponse(final int code, final String msg, final Void unused) {
                H5GameLog.showLogD(SDK_PREFIX + ".login IResponse.onResponse() ->  code:" + code + " msg:" + msg + " unused:" + unused);
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 0:
                                // Uid and token are read only on success and passed into the page
                                // as two single-quoted string arguments.
                                String uid = BDGameSDK.getLoginUid();
                                String at = BDGameSDK.getLoginAccessToken();
                                //显示浮标
                                BDGameSDK.showFloatView(mAct);
                                //oaid获取
                                MdidSdkHelper.InitSdk(mAct.getApplicationContext(), true, new IIdentifierListener() {
                                    @Override
                                    public void OnSupport(boolean supported, IdSupplier supplier) {
                                        if (null != supplier) {
                                            if (supplier.isSupported()) {
                                                String oaid = supplier.getOAID();
                                                BDGameSDK.setOAID(oaid);
                                            }
                                        }
                                    }
                                });
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginIResponseSuccess('" + uid + "','" + at + "')");
                                break;
                            case -20:
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginIResponseCancel()");
                                break;
                            default:
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginIResponseFail()");
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Only code 0 reaches the page, as LoginSessionInvalid(). Any other code from the
     * session-invalid listener is dropped after logging.
     */
    private IResponse<Void> getBDGameSDKLoginSessionIResponse() {
        return new IResponse<Void>() {
            @Override
            public void onResponse(final int code, final String msg, final Void unused) {
                H5GameLog.showLogD(SDK_PREFIX + ".loginSession IResponse.onResponse() ->  code:" + code + " msg:" + msg + " unused:" + unused);
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 0:
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginSessionInvalid()");
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Logout errors are printed and ignored, and the page gets only the console message, with no
     * separate result call.
     */
    public void logout() {
        H5GameLog.showLogD(SDK_PREFIX + ".logout");

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BDGameSDK.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consoleLog("executed" + SDK_PREFIX + ".logout");
            }
        });
    }

    /**
     * Works in two hops. After the 288 ms delay, the login state is read in a further posted task.
     * So the console message reaches the page before its getIsLogined(true) or getIsLogined(false)
     * call.
     */
    public void isLogined() {
        H5GameLog.showLogD(SDK_PREFIX + ".isLogined");

        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLogined = BDGameSDK.isLogined();
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "getIsLogined(" + isLogined + ")");
                    }
                });
                consoleLog("executed" + SDK_PREFIX + ".isLogined");
            }
        }, 18 * 16);
    }

    /**
     * Every argument arrives as a string from the URL, and all parsing happens inside the posted
     * task.
     */
    public void pay(final String account_id, final String cp_uid, final String can_pay, final String product_id, final String product_name, final String purchase_token, final String total_price_cent, final String currency_code, final String ratio, final String cooperator_order_serial, final String ext_info, final String debug_callback_url) {
        H5GameLog.showLogD(SDK_PREFIX + ".pay account_id:" + account_id + " cp_uid:" + cp_uid + " can_pay:" + can_pay + " product_id:" + product_id + " product_name:" + product_name + " purchase_token:" + purchase_token + " total_price_cent:" + total_price_cent + " currency_code:" + currency_code + " ratio:" + ratio + " cooperator_order_serial:" + cooperator_order_serial + " ext_info:" + ext_info + " debug_callback_url:" + debug_callback_url);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                boolean canPay = false;
                try {
                    // Boolean.parseBoolean gives true only for true in any letter case, and false
                    // for null or anything else.
                    canPay = Boolean.parseBoolean(can_pay);
                } catch (Exception e) {
                }

                long totalPriceCent = 0;
                try {
                    // A missing or malformed amount stays 0 cents. For example, 12.50 fails
                    // Long.parseLong and leaves 0, and ratio falls back to 0 the same way with
                    // Integer.parseInt.
                    totalPriceCent = Long.parseLong(total_price_cent);
                } catch (Exception e) {
                }

                int r = 0;
                try {
                    r = Integer.parseInt(ratio);
                } catch (Exception e) {
                }

                PayOrderInfo payOrderInfo = new PayOrderInfo();
                payOrderInfo.setAccountId(account_id);// 支付的账户id
                payOrderInfo.setCpUid(cp_uid);// 开发者侧用户标识
                payOrderInfo.setCanPay(canPay);
                payOrderInfo.setProductId(product_id);// 商品id
                payOrderInfo.setProductName(product_name);// 商品名称
                payOrderInfo.setPurchaseToken(purchase_token);// 支付token
                payOrderInfo.setTotalPriceCent(totalPriceCent);// 支付总额,单位为分
                payOrderInfo.setCurrencyCode(currency_code);// 币种
                payOrderInfo.setRatio(r);// 游戏币比例
                payOrderInfo.setCooperatorOrderSerial(cooperator_order_serial);// 开发者订单号
                payOrderInfo.setExtInfo(ext_info);// 透传字段

                // debug_callback_url goes to the SDK unchanged and is null when the page omits it.
                BDGameSDK.pay(mAct, payOrderInfo, debug_callback_url, getBDGameSDKPayIResponse());

                consoleLog("executed" + SDK_PREFIX + ".pay");
            }
        });
    }

    /**
     * Only the code decides which page function runs. msg and the returned order are only logged,
     * and codes other than 0, -32 and -30 all report failure.
     */
    private IResponse<PayOrderInfo> getBDGameSDKPayIResponse() {
        return new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(final int code, final String msg, final PayOrderInfo PayOrderInfo) {
                H5GameLog.showLogD(SDK_PREFIX + ".pay IResponse.onResponse() ->  code:" + code + " msg:" + msg + " payOrderInfo:" + PayOrderInfo);
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 0:
                                // 支付成功
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayIResponseSuccess()");
                                break;
                            case -32:
                                // 支付请求已经提交
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayIResponseSubmitOrder()");
                                break;
                            case -30:
                                // 用户取消
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayIResponseCancel()");
                                break;
                            default:
                                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayIResponseFail()");
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * The role fields pass through as strings. Only isFirstCreate is parsed, defaulting to false,
     * and SDK exceptions are printed and ignored.
     */
    public void updateGameCharacter(final String game_role_name, final String game_role_id, final String game_region, final String game_region_id, final String game_role_level, final String game_vip, final String isFirstCreate) {
        H5GameLog.showLogD(SDK_PREFIX + ".updateGameCharacter ->  game_role_name:" + game_role_name + " game_role_id:" + game_role_id + " game_region:" + game_region + " game_region_id:" + game_region_id + " game_role_level:" + game_role_level + " game_vip:" + game_vip + " isFirstCreate:" + isFirstCreate);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                boolean isFirst = false;
                try {
                    isFirst = Boolean.parseBoolean(isFirstCreate);
                } catch (Exception e) {
                }

                try {
                    BDGameSDK.updateGameCharacter(mAct, game_role_name, game_role_id, game_region, game_region_id, game_role_level, game_vip, isFirst);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                consoleLog("executed" + SDK_PREFIX + ".updateGameCharacter");
            }
        });
    }

    /**
     * The page is not told anything here beyond the console line. It hears of the exit only when
     * the listener's onGameExit fires.
     */
    public void gameExit() {
        H5GameLog.showLogD(SDK_PREFIX + ".gameExit");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BDGameSDK.gameExit(mAct, getBDGameSDKGameExitOnGameExitListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                consoleLog("executed" + SDK_PREFIX + ".gameExit");
            }
        });
    }

    /**
     * Each call builds a new listener that forwards onGameExit to the page's
     * GameExitOnGameExitListenerOnGameExit function through postHandle.
     */
    private OnGameExitListener getBDGameSDKGameExitOnGameExitListener() {
        return new OnGameExitListener() {
            @Override
            public void onGameExit() {
                H5GameLog.showLogD(SDK_PREFIX + ".gameExit OnGameExitListener.onGameExit()");
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GameExitOnGameExitListenerOnGameExit()");
                    }
                });
            }
        };
    }

    /**
     * Decodes and trims the Base64 page address, then hands it to whatever activity handles
     * ACTION_VIEW for that URI. A failure to start one is printed and ignored.
     */
    public void openLinks(final String pageUrlBase64) {
        H5GameLog.showLogD(SDK_PREFIX + ".openLinks -> pageUrlBase64:" + pageUrlBase64);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String pageUrl = new String(Base64.decode(pageUrlBase64, Base64.DEFAULT)).trim();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(pageUrl);
                    intent.setData(uri);
                    mAct.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes to logcat, then mirrors the message into the page by calling its H5GameLog function
     * with the escaped text inside single quotes.
     */
    private void consoleLog(String msg) {
        H5GameLog.showLogD(msg);
        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "H5GameLog('" + escapeJsString(msg) + "')");
    }

    /**
     * Keeps letters, digits, space and the listed punctuation. Every other char becomes a
     * backslash, a u and four lowercase hex digits, so an apostrophe (0x27) becomes backslash, u,
     * 0027 and cannot end the single-quoted literal. Null gives an empty string.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == ':' || c == '-' || c == '_' || c == '/' || c == '!') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Null runnables are ignored. Others are queued on the web view, so SDK callbacks touch the
     * view and call loadUrl from the view's own thread whatever thread they arrive on.
     */
    private void postHandle(Runnable runnable) {
        if (null != runnable) {
            mWebView.post(runnable);
        }
    }

}
