/*
 * Declares every tracking call a reporter must accept: lifecycle hooks (app start, activity pause
 * and resume, page resume and pause, exit), account events, purchase and checkout events with
 * price, currency and success fields, ad impressions and clicks, game progress, and a run of
 * no-argument conversion markers. init takes the Application. logEvent is the free-form call,
 * taking any event name with a JSON payload. Every other method fixes its event and fields in its
 * signature.
 */
package com.baidu.bdunion;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

/**
 * The reporter BDUnionSDK forwards its events to; DefaultActionReporter only logs them.
 */
public interface IActionReporter {
    void init(Application application);
    void logEvent(String eventName, JSONObject jsonObject);
    void onStartApp();
    void onRegister(String registerType, boolean success);
    /**
     * Same as the two-argument onRegister but also carries a customerId; onLogin has the same pair
     * of overloads.
     */
    void onRegister(String registerType, boolean success, String customerId);
    /**
     * Prices and amounts are ints, with the currency unit passed as a separate string and success
     * reported in the same call.
     */
    void onPurchase(String orderId, String productType, String productId, int realPrice,
        String realPriceCurrencyUnit, String paymentType, int paymentAmount, boolean success);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void setUserUniqueId(String userId);
    void onAdButtonClick(String adTitle, String adUrl, String converId, String creativeId,
        String appId);
    /**
     * onAdShow and onAdShowEnd take the same six arguments in the same order, while
     * onAdButtonClick and onAdClick order their shared arguments differently, so check positions
     * when calling them.
     */
    void onAdShow(String appId, String converId, String adTitle, String adUrl, String creativeId,
        String urlType);
    void onAdShowEnd(String appId, String converId, String adTitle, String adUrl, String creativeId,
        String urlType);
    void onAdClick(String appId, String converId, String adTitle, String adUrl, String creativeId);
    void onLevelUp(int beforeLevel, int afterLevel, String gameId, int gameAge);
    void onStartPlay(String gameId);
    void onEndPlay(String gameId, boolean isSuccess, int timeCost);
    void onGetCoins(String gameId, String type, int amount);
    void onCostCoins(String gameId, String type, int amount);
    void onGameInitInfo(int isSegmentBackRequest, String segmentBackRequestDuration,
        int isSegmentBackSuccess);
    void onAccessAccount(String accountType, boolean isSuccess);
    void onAddPaymentChannel(String addChannel, boolean isSuccess);
    void onCreateRole(String gameId, String gameName);
    void onLogin(String loginType, boolean success);
    void onLogin(String loginType, boolean success, String customerId);
    void onQuestFinish(String questId, String questName, String osPlatform, int timeCost,
        String ext, boolean isSuccess);
    void onAddToCart(String productId, String productType, String productSku, int productAmount,
        boolean isSuccess);
    void onShare(String platform, boolean success);
    void onViewContent(String title, String category, String url);
    /**
     * Like onCheckout, this passes an int price together with a shouldBeDouble flag beside it.
     */
    void onAddToFavorite(String title, String category, String productId, int realPrice,
        boolean shouldBeDouble, String realPriceCurrencyUnit, boolean success, String url,
        boolean effective);
    void onCheckout(String orderId, String productType, String productDetailId, int productPrice,
        boolean shouldBeDouble, String productPriceCurrencyUnit, String productDescription,
        int productCount, boolean success);
    void onRateApp(float maxRating);
    void onPageView();
    void onConsult();
    void onSearch();
    void onInitiateCheckout();
    void onDownloadApp();
    void onReservation();
    void onApply();
    void onClaimOffer();
    void onNavigate();
    void onProductRecommend();
    void onNextDayStay();
    void onWeekStay();
    void onFormSubmit();
    void onCashOut();
    void onAuthorizationTrust();
    void onPageResume();
    void onPagePause();
    /**
     * Takes the same three arguments as the Activity permission-result callback.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    /**
     * The privacy status is a plain int, and this interface does not fix its accepted values.
     */
    void setPrivacyStatus(int status);
    void onExit();
}
