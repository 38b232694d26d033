/*
 * Implements the IActionReporter callbacks as a reporter that only logs. Each override builds one
 * string from the "[ActionReporter]" prefix and the event name, adds some or all of its arguments
 * joined by spaces, and passes it to UnionLogger.d. UnionLogger.d writes to the Android debug log
 * under the BDUnionSDK tag only while BDUnionSDK.getInstance().isDebug() is true, so with debug
 * off these calls leave no trace. No method keeps state or returns a value, so callers may use
 * them in any order and any number of times. Only the three-argument onRegister and onLogin call
 * another method here.
 */
package com.baidu.bdunion;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Has no fields, so nothing carries over between calls and any instance behaves like any other.
 */
public class DefaultActionReporter implements IActionReporter {
    @Override
    public void init(Application application) {
        // The application argument is not read; the only effect is one fixed line in the debug
        // log.
        UnionLogger.d("[ActionReporter] init");
    }

    @Override
    public void logEvent(final String eventName, final JSONObject jsonObject) {
        // jsonObject is concatenated rather than dereferenced, so a null jsonObject logs
        // "null"; eventName is printed before it.
        UnionLogger.d("[ActionReporter] logEvent " + eventName + " " + jsonObject);
    }

    @Override
    public void onStartApp() {
        UnionLogger.d("[ActionReporter] onStartApp");
    }

    @Override
    public void onRegister(final String registerType, final boolean success) {
        // Two spaces follow the prefix in this message, unlike most others, so a log filter on
        // "[ActionReporter] onRegister" with a single space will not match it.
        UnionLogger.d("[ActionReporter]  onRegister " + registerType + " " + success);
    }

    @Override
    public void onRegister(final String registerType, final boolean success, String customerId) {
        // Logs the customer id after a double space, then delegates to the two-argument overload,
        // so one call writes two debug lines. Example: onRegister("phone", true, "c1") logs
        // "...onRegister phone true  c1" and then "...onRegister phone true".
        UnionLogger.d("[ActionReporter]  onRegister " + registerType + " " + success
                + "  " + customerId);
        onRegister(registerType, success);
    }

    @Override
    public void onPurchase(final String orderId, final String productType,
                           final String productId,
                           final int realPrice,
                           final String realPriceCurrencyUnit,
                           final String paymentType,
                           final int paymentAmount, final boolean success) {
        // Example: orderId "o1", productType "coin", realPrice 600, unit "CNY", paymentType "wx",
        // paymentAmount 600 and success true give "[ActionReporter]  onPurchase o1 coin 600 CNY wx
        // 600 true".
        UnionLogger.d("[ActionReporter]  onPurchase "
                + orderId + " "
                + productType + " "
                + realPrice + " "
                + realPriceCurrencyUnit + " "
                + paymentType + " "
                + paymentAmount + " "
                + success);
    }

    @Override
    public void onPause(final Activity activity) {
        // activity.toString() is called explicitly, so a null activity throws NullPointerException
        // here instead of logging "null" the way plain string concatenation would.
        UnionLogger.d("[ActionReporter] onPause " + activity.toString());
    }

    @Override
    public void onResume(final Activity activity) {
        // Same as onPause: a null activity throws rather than being logged.
        UnionLogger.d("[ActionReporter] onResume " + activity.toString());
    }

    @Override
    public void setUserUniqueId(String userId) {
        UnionLogger.d("[ActionReporter] setUserUniqueId " + userId);
    }

    @Override
    public void onAdButtonClick(String adTitle, String adUrl, String converId, String creativeId,
                                String appId) {
        UnionLogger.d("[ActionReporter] onAdButtonClick "
                + adTitle + " "
                + adUrl + " "
                + converId + " "
                + creativeId + " "
                + appId);
    }

    @Override
    public void onAdShow(String appId, String converId, String adTitle, String adUrl,
                         String creativeId,
                         String urlType) {
        UnionLogger.d("[ActionReporter] onAdShow "
                + appId + " "
                + converId + " "
                + adTitle + " "
                + adUrl + " "
                + creativeId + " "
                + urlType);
    }

    @Override
    public void onAdShowEnd(String appId, String converId, String adTitle, String adUrl,
                            String creativeId,
                            String urlType) {
        UnionLogger.d("[ActionReporter] onAdShowEnd "
                + appId + " "
                + converId + " "
                + adTitle + " "
                + adUrl + " "
                + creativeId + " "
                + urlType);
    }

    @Override
    public void onAdClick(String appId, String converId, String adTitle, String adUrl,
                          String creativeId) {
        UnionLogger.d("[ActionReporter] onAdClick "
                + appId + " "
                + converId + " "
                + adTitle + " "
                + adUrl);
    }

    @Override
    public void onLevelUp(int beforeLevel, int afterLevel, String gameId, int gameAge) {
        // The ints are concatenated as decimal text and nothing compares them, so a level drop or
        // an unchanged level is logged exactly as passed.
        UnionLogger.d("[ActionReporter] onLevelUp "
                + beforeLevel + " "
                + afterLevel + " "
                + gameId + " "
                + gameAge);
    }

    @Override
    public void onStartPlay(String gameId) {
        UnionLogger.d("[ActionReporter] onStartPlay " + gameId);
    }

    @Override
    public void onEndPlay(String gameId, boolean isSuccess, int timeCost) {
        UnionLogger.d("[ActionReporter] onEndPlay "
                + gameId + " " + isSuccess + " " + timeCost);
    }

    @Override
    public void onGetCoins(String gameId, String type, int amount) {
        UnionLogger.d("[ActionReporter] onGetCoins "
                + gameId + " " + type + " " + amount);
    }

    @Override
    public void onCostCoins(String gameId, String type, int amount) {
        UnionLogger.d("[ActionReporter] onCostCoins "
                + gameId + " " + type + " " + amount);
    }

    @Override
    public void onGameInitInfo(int isSegmentBackRequest, String segmentBackRequestDuration,
                               int isSegmentBackSuccess) {
        // The two int flags are written as raw numbers and are not turned into booleans, so the
        // log shows whatever values the caller used.
        UnionLogger.d("[ActionReporter] onGameInitInfo "
                + isSegmentBackRequest + " "
                + segmentBackRequestDuration + " "
                + isSegmentBackSuccess);
    }

    @Override
    public void onAccessAccount(String accountType, boolean isSuccess) {
        UnionLogger.d("[ActionReporter] onAccessAccount "
                + accountType + " " + isSuccess);
    }

    @Override
    public void onAddPaymentChannel(String addChannel, boolean isSuccess) {
        UnionLogger.d("[ActionReporter] onAddPaymentChannel "
                + addChannel + " " + isSuccess);
    }

    @Override
    public void onCreateRole(String gameId, String gameName) {
        UnionLogger.d("[ActionReporter] onCreateRole "
                + gameId + " " + gameName);
    }

    @Override
    public void onLogin(final String loginType, final boolean success) {
        UnionLogger.d("[ActionReporter] onLogin " + loginType + " " + success);
    }

    @Override
    public void onLogin(final String loginType, final boolean success, String customerId) {
        // Mirrors the three-argument onRegister. It logs the customer id after a double space and
        // then calls the two-argument onLogin, which writes a second line without the id.
        UnionLogger.d("[ActionReporter] onLogin " + loginType + " " + success + "  "
                + customerId);
        onLogin(loginType, success);
    }

    @Override
    public void onQuestFinish(String questId,
                              String questName,
                              String osPlatform,
                              int timeCost,
                              String ext,
                              boolean isSuccess) {
        UnionLogger.d("[ActionReporter] onQuestFinish "
                + questId + " "
                + questName + " "
                + osPlatform + " "
                + timeCost + " "
                + ext + " "
                + isSuccess);
    }

    @Override
    public void onAddToCart(String productId, String productType, String productSku,
                            int productAmount, boolean isSuccess) {
        // productSku is printed first, ahead of productId and productType, so the logged order
        // differs from the parameter order.
        UnionLogger.d("[ActionReporter] onAddToCart "
                + productSku + " "
                + productId + " "
                + productType + " "
                + productAmount + " "
                + isSuccess);
    }

    @Override
    public void onShare(final String platform, final boolean success) {
        UnionLogger.d("[ActionReporter] onShare " + platform + " " + success);
    }


    @Override
    public void onViewContent(final String title, final String category, final String url) {
        UnionLogger.d("[ActionReporter] onViewContent " + title + " " + category + " "
                + url);
    }

    @Override
    public void onAddToFavorite(final String title, final String category,
                                final String productId,
                                final int realPrice,
                                final boolean shouldBeDouble,
                                final String realPriceCurrencyUnit,
                                final boolean success,
                                final String url,
                                final boolean effective) {
        // The order here is not the parameter order. success is printed after url and just before
        // effective, so readers of the log should not map fields by position in the signature.
        UnionLogger.d("[ActionReporter] onAddToFavorite "
                + title + " "
                + category + " "
                + productId + " "
                + shouldBeDouble + " "
                + realPriceCurrencyUnit + " "
                + url + " "
                + success + " "
                + effective);
    }

    @Override
    public void onCheckout(String orderId, String productType,
                           String productDetailId,
                           int productPrice,
                           boolean shouldBeDouble,
                           String productPriceCurrencyUnit,
                           String productDescription,
                           int productCount,
                           boolean success) {
        // shouldBeDouble follows productDetailId directly, and productCount and success end the
        // line.
        UnionLogger.d("[ActionReporter] onCheckout "
                + orderId + " "
                + productType + " "
                + productDetailId + " "
                + shouldBeDouble + " "
                + productPriceCurrencyUnit + " "
                + productDescription + " "
                + productCount + " "
                + success);
    }

    @Override
    public void onRateApp(final float maxRating) {
        // maxRating is accepted but not included, so every call logs the same fixed text whatever
        // rating scale is passed.
        UnionLogger.d("[ActionReporter] onRateApp");
    }

    @Override
    public void onPageView() {
        UnionLogger.d("[ActionReporter] onPageView");
    }

    @Override
    public void onConsult() {
        UnionLogger.d("[ActionReporter] onConsult");
    }

    @Override
    public void onSearch() {
        UnionLogger.d("[ActionReporter] onSearch");
    }

    @Override
    public void onInitiateCheckout() {
        UnionLogger.d("[ActionReporter] onInitiateCheckout");
    }

    @Override
    public void onDownloadApp() {
        UnionLogger.d("[ActionReporter] onDownloadApp");
    }

    @Override
    public void onReservation() {
        UnionLogger.d("[ActionReporter] onReservation");
    }

    @Override
    public void onApply() {
        UnionLogger.d("[ActionReporter] onApply");
    }

    @Override
    public void onClaimOffer() {
        UnionLogger.d("[ActionReporter] onClaimOffer");
    }

    @Override
    public void onNavigate() {
        UnionLogger.d("[ActionReporter] onNavigate");
    }

    @Override
    public void onProductRecommend() {
        UnionLogger.d("[ActionReporter] onProductRecommend");
    }

    @Override
    public void onNextDayStay() {
        UnionLogger.d("[ActionReporter] onNextDayStay");
    }

    @Override
    public void onWeekStay() {
        UnionLogger.d("[ActionReporter] onWeekStay");
    }

    @Override
    public void onFormSubmit() {
        UnionLogger.d("[ActionReporter] onFormSubmit");
    }

    @Override
    public void onCashOut() {
        UnionLogger.d("[ActionReporter] onCashOut");
    }

    @Override
    public void onAuthorizationTrust() {
        UnionLogger.d("[ActionReporter] onAuthorizationTrust");
    }

    @Override
    public void onPageResume() {
        UnionLogger.d("[ActionReporter] onPageResume");
    }

    @Override
    public void onPagePause() {
        // A trailing space follows the event name here and in onExit. Exact-match log searches
        // have to allow for it.
        UnionLogger.d("[ActionReporter] onPagePause ");
    }

    @Override
    public void onRequestPermissionResult(final int requestCode,
                                          final String permissions[],
                                          final int[] grantResults) {
        // Arrays.toString renders each array as "[a, b]" and a null array as "null", so a null
        // permissions or grantResults argument is logged rather than throwing.
        UnionLogger.d("[ActionReporter] onRequestPermissionResult "
                + requestCode + " "
                + Arrays.toString(permissions) + " "
                + Arrays.toString(grantResults));
    }

    @Override
    public void setPrivacyStatus(int status) {
        // status is logged as its raw int, and no range check is applied.
        UnionLogger.d("[ActionReporter] setPrivacyStatus " + status);
    }

    @Override
    public void onExit() {
        UnionLogger.d("[ActionReporter] onExit ");
    }
}
