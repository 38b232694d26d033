/*
 * Static entry points for account flows: password, token and guest auto-login, phone binding, SMS
 * codes, password changes and identity checks. Each sending method builds one request and sends it
 * one of two ways. The Cancelable methods wrap the request in a TaskCallback, start an
 * AccountFlowTask and return it so the caller can cancel it. Most boolean senders instead dispatch
 * through a fresh HttpExecutor with the callback wrapped by MainThreadCallback.wrap. Several
 * methods read the current user or access token from the AccountManager singleton, and a sender's
 * true only means a request went out; the outcome reaches the callback.
 */
package com.baidu.game.publish.base.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.passport.AutoLoginRequest;
import com.baidu.game.publish.base.account.passport.ChangePasswordRequest;
import com.baidu.game.publish.base.account.passport.GuestAutoLoginRequest;
import com.baidu.game.publish.base.account.passport.IdentityVerifyRequest;
import com.baidu.game.publish.base.account.passport.LoginRequest;
import com.baidu.game.publish.base.account.passport.MobileBindRequest;
import com.baidu.game.publish.base.account.passport.MobileVerifyRequest;
import com.baidu.game.publish.base.account.passport.RealNameAuthRequest;
import com.baidu.game.publish.base.account.passport.SmsCodeRequest;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.async.AccountFlowTask;
import com.baidu.game.publish.base.async.CallableTask;
import com.baidu.game.publish.base.async.Cancelable;
import com.baidu.game.publish.base.async.TaskCallback;
import com.baidu.game.publish.base.operation.authenticate.api.AccessTokenRequest;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class AccountHelper {

    /**
     * Copied once from Constant.getAccountType() when the class is initialized. The type checks
     * below compare this public, reassignable copy, so they follow later assignments to it but not
     * a later change inside Constant.
     */
    public static int accountType = Constant.getAccountType();

    /**
     * Starts an AccountFlowTask directly on the request, with no TaskCallback in between, and
     * returns the running task.
     */
    public static <T> Cancelable runTask(Context context, AccountRequest request) {
        AccountFlowTask task = new AccountFlowTask(context, request);
        task.start();
        return task;
    }

    /**
     * Builds a GuestAutoLoginRequest from the access token and saved login token and pairs it with
     * the caller's callback in a TaskCallback. It then starts it on an AccountFlowTask and returns
     * that task.
     */
    public static Cancelable autoLogin(Context context, String accessToken, AutoLoginToken loginToken,
                                       Callback<Object> callback) {
        GuestAutoLoginRequest request = GuestAutoLoginRequest.create(context, accessToken, loginToken);
        TaskCallback<Object> taskCallback = new TaskCallback<Object>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return flowTask;
    }

    /**
     * True only for account types 2 and 4; type 1, which isGuestAccount tests, gives false here.
     */
    public static boolean isSpecialAccountType() {
        return (accountType == 2) ||
                (accountType == 4);
    }

    public static boolean isGuestAccount() {
        return accountType == 1;
    }

    /**
     * Worked path: loginByPhoneSms(ctx, p, "1234", 3, cb) becomes bindPhoneToAccountType(ctx,
     * "+86", p, "1234", 3, cb), which returns false and sends nothing when no access token is
     * stored.
     */
    public static boolean loginByPhoneSms(Context context, String phoneNumber, String smsCode, int verifyType, Callback<Object> callback) {
        // The country code is fixed to "+86". The smsCode is passed in the password position, and
        // verifyType becomes the bind type. Returns the result of the bind call.
        return bindPhoneToAccountType(context, "+86", phoneNumber, smsCode, verifyType, callback);
    }

    /**
     * Like loginByPhoneSms but does not set the request's verifyType; it also returns false when
     * no access token is stored.
     */
    public static boolean loginByPhonePassword(Context context, String phoneNumber, String password, Callback<Object> callback) {
        // Country code is fixed to "+86". Returns the result of the bind call.
        return bindPhoneToAccount(context, "+86", phoneNumber, password, callback);
    }

    /**
     * Requests an SMS code through SmsCodeRequest.newInstanceForMobile and returns true as soon as
     * it is dispatched.
     */
    public static boolean verifyUserInfo(Context context, String mobile, String countryCode, Callback<Void> callback) {
        SmsCodeRequest request = SmsCodeRequest.newInstanceForMobile(context, "", mobile, countryCode);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static int getAccountType() {
        return accountType;
    }

    /**
     * Same flow as autoLogin, but the AutoLoginRequest is keyed by account name instead of an
     * access token.
     */
    public static Cancelable loginWithToken(Context context, String accountName, AutoLoginToken loginToken, Callback<Object> callback) {
        AutoLoginRequest request = AutoLoginRequest.create(context, accountName, loginToken);
        TaskCallback<Object> taskCallback = new TaskCallback<Object>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return flowTask;
    }

    public static Cancelable authenticateIdentity(Context context, String realName, String idCode, int money, Callback<AuthResult> callback) {
        com.baidu.game.publish.base.operation.authenticate.api.AccessTokenRequest request = AccessTokenRequest.create(context, realName, idCode);
        // money is set after create and before the task starts, so the request already holds it
        // when the flow runs.
        request.money = money;
        TaskCallback<AuthResult> taskCallback = new TaskCallback<AuthResult>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return flowTask;
    }

    /**
     * Variant of authenticateIdentity that sets no money value and uses the authenticate api's
     * RealNameAuthRequest, a different class from the passport RealNameAuthRequest used by
     * loginWithAccessToken.
     */
    public static Cancelable authenticateIdentityNoCode(Context context, String realName, String idCode, Callback<AuthResult> callback) {
        com.baidu.game.publish.base.operation.authenticate.api.RealNameAuthRequest request =
                com.baidu.game.publish.base.operation.authenticate.api.RealNameAuthRequest.create(context, realName, idCode);
        TaskCallback<AuthResult> taskCallback = new TaskCallback<AuthResult>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return flowTask;
    }

    public static boolean clearLoginUser(Context context) {
        return AccountManager.getInstance().clearLoginUser(context);
    }

    /**
     * A user counts as verified only when one is logged in and has a phone number.
     */
    public static boolean isUserVerified() {
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if(loginUser == null) {
            return false;
        }
        return loginUser.hasPhoneNum();
    }

    public static boolean sendHeartbeat(Context context) {
        return AccountManager.getInstance().sendHeartbeat(context);
    }

    /**
     * Runs AccountManager.findBestAccount inside a CallableTask and hands its result to the
     * wrapped callback; the caller gets nothing back directly.
     */
    public static void getAccountInfo(final Context context, Callback<Passport> callback) {
        CallableTask<Passport> task = new CallableTask<Passport>(new Callable<Passport>() {
            @Override
            public Passport call() throws Exception {
                return AccountManager.getInstance().findBestAccount(context);
            }
        }, MainThreadCallback.wrap(callback));
        task.execute();
    }

    /**
     * The CallableTask gets a null callback, so nothing reports back to the caller when updateUser
     * finishes or throws.
     */
    public static void saveLoginUser(final Context context, final LoginUser loginUser) {
        CallableTask<Void> task = new CallableTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AccountManager.getInstance().updateUser(context, loginUser);
                return null;
            }
        }, null);
        task.execute();
    }

    /**
     * Same SMS-code dispatch as verifyUserInfo, but through SmsCodeRequest.newInstance with an
     * explicit smsCodeType.
     */
    public static boolean bindAccount(Context context, String mobile, String countryCode, String smsCodeType, Callback<Void> callback) {
        SmsCodeRequest request = SmsCodeRequest.newInstance(context, "", mobile, countryCode, smsCodeType);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Reads no access token, so unlike submitVerificationForAccount it is sent even when nobody is
     * logged in.
     */
    public static boolean submitVerification(Context context, String mobile, String smsCode, Integer appid, String countryCode, Callback<Void> callback) {
        MobileBindRequest request = MobileBindRequest.create(context, "", mobile, smsCode, appid, countryCode);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Sends the phone number and SMS code as userPhoneNo and smsCode in a ChangePasswordRequest
     * built for apiVer.
     */
    public static boolean loginByPhoneSmsCode(Activity activity, String mobile, String smsCode, int apiVer, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userPhoneNo", mobile);
        params.put("smsCode", smsCode);
        ChangePasswordRequest request = ChangePasswordRequest.create(activity, apiVer, params);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Runs a LoginRequest on an AccountFlowTask but does not return the task, so this call cannot
     * be cancelled and true only means the task was started.
     */
    public static boolean loginWithPassword(Context context, String username, String password, Callback<Object> callback) {
        LoginRequest request = LoginRequest.newInstance(context, username, password);
        TaskCallback<Object> taskCallback = new TaskCallback<Object>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return true;
    }

    /**
     * Identical to loginWithPassword except that loginType is stored in verifyState before the
     * task starts.
     */
    public static boolean loginWithPasswordType(Context context, String username, String password, int loginType, Callback<Object> callback) {
        LoginRequest request = LoginRequest.newInstance(context, username, password);
        request.verifyState = loginType;
        TaskCallback<Object> taskCallback = new TaskCallback<Object>(context, request, callback);
        AccountFlowTask flowTask = new AccountFlowTask(context, taskCallback);
        flowTask.start();
        return true;
    }

    /**
     * A null or empty access token makes this return false with no request sent. Otherwise a
     * MobileVerifyRequest with the token, country code, phone and password is dispatched.
     */
    public static boolean bindPhoneToAccount(Context context, String countryCode, String phoneNumber, String password, Callback<Object> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }
        MobileVerifyRequest request = MobileVerifyRequest.create(context, accessToken, countryCode, phoneNumber, password);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static boolean bindPhoneToAccountType(Context context, String countryCode, String phoneNumber, String password, int bindType, Callback<Object> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }
        MobileVerifyRequest request = MobileVerifyRequest.create(context, accessToken, countryCode, phoneNumber, password);
        // The only difference from bindPhoneToAccount is that bindType is set on verifyType before
        // dispatch.
        request.verifyType = bindType;
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Same request as submitVerification but carrying the stored access token; returns false and
     * sends nothing when the token is null or empty.
     */
    public static boolean submitVerificationForAccount(Context context, String mobile, String smsCode, Integer appid, String countryCode, Callback<Void> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }
        MobileBindRequest request = MobileBindRequest.create(context, accessToken, mobile, smsCode, appid, countryCode);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Sends userName, userPhoneNo and newPwd. The same ChangePasswordRequest class serves
     * changePassword and loginByPhoneSmsCode, which differ only in the keys they put in the map.
     */
    public static boolean resetPassword(Activity activity, String username, String mobile, String newPassword, int apiVer, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userName", username);
        params.put("userPhoneNo", mobile);
        params.put("newPwd", newPassword);
        ChangePasswordRequest request = ChangePasswordRequest.create(activity, apiVer, params);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static boolean changePassword(Activity activity, String oldPassword, String newPassword, int apiVer, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldPwd", oldPassword);
        params.put("newPwd", newPassword);
        ChangePasswordRequest request = ChangePasswordRequest.create(activity, apiVer, params);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static boolean verifyIdentifyCode(Activity activity, String bdUid, String identifyCode, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bdUid", bdUid);
        params.put("idVerifyCode", identifyCode);
        IdentityVerifyRequest request = IdentityVerifyRequest.newInstance(activity, params);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Sends the stored access token under the key accessToken and returns false when there is no
     * token to send.
     */
    public static boolean loginWithAccessToken(Activity activity, Callback<String> callback) {
        String accessToken = AccountManager.getInstance().getAccessToken();
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        RealNameAuthRequest request = RealNameAuthRequest.create(activity, params);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(request, MainThreadCallback.wrap(callback));
        return true;
    }
}
