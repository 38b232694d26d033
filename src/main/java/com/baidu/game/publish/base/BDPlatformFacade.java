/*
 * Forwards the game's account, login, phone-binding, payment, role and event calls to the
 * SdkFacade singleton through static methods. Each call wraps the caller's IResponse in a small
 * private Callback adapter that turns the SDK's raw result codes into ResultCode values before
 * answering. A successful login, account change or logout with the Activity overload does not
 * answer the caller directly: it goes on to OPHelper.loadSuspendWindowWithResponse, which receives
 * the response. Payment can first pass through phone binding when the user is a guest and guest
 * payment is not allowed. PlatformSessionHandler links the SDK's invalid-login events to the
 * session layer.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.InvalidLoginListener;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public final class BDPlatformFacade {

	/**
	 * Bridges the SDK's invalid-login event to the Session contract; the context passed in here is
	 * kept only so resetSession can clear user data later.
	 */
	public static class PlatformSessionHandler implements Session, InvalidLoginListener {

		private Context context;
		private SessionFailureListener listener;

		public PlatformSessionHandler(Context context, SessionFailureListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onLoginInvalid(Context ctx, String message) {
			// The SDK's message is not forwarded; the listener gets the handler itself. With a
			// null listener the event is ignored.
			if (listener != null) {
				listener.onSessionInvalid(ctx, this);
			}
		}

		@Override
		public void register(boolean register) {
			// register(true) installs this handler as the SDK account listener so onLoginInvalid
			// starts firing, and register(false) detaches it again.
			if (register) {
				SdkFacade.getInstance().setAccountListener(this);
			} else {
				// The cast fixes which setAccountListener signature the null is passed to.
				SdkFacade.getInstance().setAccountListener((InvalidLoginListener) null);
			}
		}

		@Override
		public void resetSession() {
			SdkFacade.getInstance().clearUserData(context);
		}

		@Override
		public String getName() {
			return "BDPlatform";
		}
	}

	/**
	 * Builds a fresh BDPlatformSetting for every init: app id, key and mode are copied as they
	 * are, the SDK type comes from AccountHelper, and the token is the device id read through the
	 * context held by SessionManager.
	 */
	private static BDPlatformSetting buildSetting(BDGameSDKSetting gameSetting) {

		BDPlatformSetting platformSetting = new BDPlatformSetting();
		platformSetting.setAppId(gameSetting.getAppID());
		platformSetting.setAppKey(gameSetting.getAppKey());
		platformSetting.setMode(gameSetting.getMode());
		platformSetting.setSdkType(AccountHelper.getAccountType());

		String token = getChannelId(SessionManager.getInstance().getContext());
		platformSetting.setToken(token);

		// The constant is on the left, so a null domain does not throw and falls through to the
		// online domain, as does any value other than DEBUG.
		if (BDGameSDKSetting.Domain.DEBUG.equals(gameSetting.getDomain())) {
			platformSetting.setDomain(BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG);
		} else {
			platformSetting.setDomain(BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE);
		}

		// PORTRAIT maps to 1; landscape, null or any other value maps to 0, the same value as
		// Constant.default_orientation.
		if (BDGameSDKSetting.Orientation.PORTRAIT.equals(gameSetting.getOrientation())) {
			platformSetting.setScreenOrientation(1);
		} else {
			platformSetting.setScreenOrientation(0);
		}

		return platformSetting;
	}

	public static void changeAccount(final Activity activity, final IResponse<Void> response) {
		// LOGIN_CHANGE means any code other than 0 or -1001 reports LOGIN_CANCEL to the caller,
		// with no session clearing.
		SdkFacade.getInstance().changeAccount(activity, LoginChangeCallback.create(activity, LoginChangeCallback.LOGIN_CHANGE, response));
	}

	public static boolean isPhoneBound() {
		return SdkFacade.getInstance().isPhoneBound();

	}

	public static String getCuid(Context context) {
		return SdkFacade.getInstance().getCuid(context);
	}

	public static BDGameUser getCurrentUser(Context context) {
		return SdkFacade.getInstance().getGameUser(context);
	}

	public static boolean isAuthenticated(Context context) {
		return SdkFacade.getInstance().checkAuthState(context);
	}

	public static void clearSession(Context context) {
		SdkFacade.getInstance().clearUserData(context);
	}

	public static void logoutUser(Context context) {
		// This overload logs out through AccountManager; the Activity overload further down goes
		// through SdkFacade and its response is passed on only after a successful logout.
		AccountManager.getInstance().logout(context);
	}

	public static void changeBindPhone(Activity activity, final IResponse<Void> response) {
		SdkFacade.getInstance().changeBindPhone(activity, BindResultCallback.create(response));
	}

	public static boolean isUserLoggedIn() {
		return SdkFacade.getInstance().isUserLoggedIn();
	}

	public static boolean queryAntiAddiction(Activity activity, final IResponse<Long> response) {
		// The boolean is whatever the SDK returns for starting the query; the timestamp itself
		// arrives later in the response, with code, message and data passed through unchanged.
		return SdkFacade.getInstance().queryUserTimestamp(activity, new ResponseAdapter<Long>(response));
	}

	public static void logoutUser(Activity activity, final IResponse<Void> response) {
		SdkFacade.getInstance().logoutUser(OpHelperCallback.create(activity, response));
	}

	public static void changePassword(Activity activity, final IResponse<Void> response) {
		SdkFacade.getInstance().changePassword(activity, EmptyCallback.create(activity, response));
	}

	public static void loginLocal(Context context, final IResponse<Void> response) {
		SdkFacade.getInstance().loginLocal(context, LoginResultCallback.create(context, response));
	}

	public static String getChannelId(Context context) {
		// The device id returned here is also used as the token in buildSetting.
		return SdkFacade.getInstance().getDeviceId(context);
	}

	public static boolean queryAuthenticateState(Context context, final IResponse<Integer> response) {
		return SdkFacade.getInstance().queryAuthenticateStatus(context, ResponseAdapter.create(response));
	}

	public static String getAccountId(Context context) {
		return SdkFacade.getInstance().getUserName(context);
	}

	public static String getLoginUid() {
		// Returns the SDK session token, which submitRoleInfo also sends as account_id.
		return SdkFacade.getInstance().getSessionToken();
	}

	public static void initSdk(Application application) {
		SdkFacade.getInstance().initApplication(application);
	}

	public static void initWithSetting(Context context, BDGameSDKSetting gameSetting) {
		// Logs the SDK version before init so the version shows up even if init fails.
		Logger.info("OPlatform", "Version: " + SdkFacade.getInstance().getSdkVersion());
		SdkFacade.getInstance().init(context, buildSetting(gameSetting));
	}

	/**
	 * @param isCreate
	 *            true：创建角色 false: 选择角色
	 */
	public static void submitRoleInfo(Context context, String appId, String roleName, String roleId, String region,
			String regionId, String level, String vip, boolean isCreate) throws Exception {
		
		// Every put can throw JSONException, which leaves the method through its throws clause, so
		// no event is reported if one put fails.
		JSONObject extraInfo = new JSONObject();
		extraInfo.put("app_id", appId);
		extraInfo.put("account_id", getLoginUid());
		extraInfo.put("game_region", region);
		extraInfo.put("game_region_id", regionId);
		extraInfo.put("game_role_name", roleName);
		extraInfo.put("game_role_id", roleId);
		extraInfo.put("game_role_level", level);
		extraInfo.put("game_vip", vip);
	
		// Creating a role sends type "3" and selecting one sends type "5".
		if (isCreate) {
			extraInfo.put("type", "3");
		} else {
			extraInfo.put("type", "5");
		}
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// time uses the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		extraInfo.put("create_time", simpleDateFormat.format(new Date()));
		extraInfo.put("cuid", DisplayUtils.getCuid(context));
		extraInfo.put("channel", StatManager.channel);

		EventTag tag = EventTag.create(101).setExtra(extraInfo);

		// reportNow sends the tag immediately; no batching is involved.
		TagReporter.reportNow(context, tag);

	}
	
	public static void setOaid(String oaid) {
		// Writes a process-wide static, so later readers of Constant.oaid see the last value set.
		Constant.oaid = oaid;
	}

	public static void showLoginPanel(final Context context, final IResponse<Void> response) {
		SdkFacade.getInstance().login(context, LoginResultCallback.create(context, response));
	}

	public static void destroy(Context context) {
		SdkFacade.getInstance().destroy(context);
	}

	public static String getLoginAccessToken() {
		return SdkFacade.getInstance().getUserId();
	}

	public static void bindPhone(Activity activity, final IResponse<Void> response) {
		// Bind results here are mapped by SwitchAccountCallback: 0 gives BIND_SUCCESS, -40 gives
		// BIND_CANCEL, and any other code gives BIND_FAIL.
		SdkFacade.getInstance().bindPhone(activity, SwitchAccountCallback.create(response));
	}
	
	public static void exitGame(Activity activity, BDExitListener listener) {
		SdkFacade.getInstance().showExitDialog(activity, listener);
	}

	public static boolean pay(final Activity activity, PayOrderInfo payOrderInfo, String channelInfo,
			final IResponse<PayOrderInfo> response) {
		// The guest check needs all three conditions: allow-guest-pay must be the string "0", a
		// platform user must exist, and that user must be a guest. For example, a guest with the
		// setting "1" pays directly.
		BDPlatformUser platformUser = SdkFacade.getInstance().getPlatformUser(activity);
		if ("0".equals(SdkConfig.getInstance().getAllowGuestPay())
				&& platformUser != null
				&& platformUser.isGuest()) {
			// The order is held by PayCheckCallback and paid only after a bind returns 0; the
			// method returns true at once, before the bind or payment outcome is known.
			SdkFacade.getInstance().bindPhone(activity, PayCheckCallback.create(activity, channelInfo, payOrderInfo, response));
			return true;
		}
		
		// For non-guests, or when guest pay is allowed, the SDK's own return value is passed back,
		// and the raw codes are mapped by PayResultAdapter.
		return SdkFacade.getInstance().pay(activity,payOrderInfo,channelInfo,PayResultAdapter.create(response));
	}

    /**
     * 上报事件
     * eventId不能为空，extraInfo不能为空
     */
	public static void reportEvent(Context context, String eventId, Map<String, String> extraInfo) {
        // A null or empty eventId, or an empty map, goes to the error branch and nothing is
        // tracked.
        if (!(TextUtils.isEmpty(eventId) || extraInfo.isEmpty() || extraInfo.size() == 0)) {
            try {
                // Errors from the map conversion or from trackEvent are caught and logged, so the
                // caller never sees them.
                JSONObject json = new JSONObject(extraInfo);
                SdkFacade.getInstance().trackEvent(context, eventId, json);
            } catch (Exception e) {
                Logger.error("bdp_ontag", "Exception: eventId or map is error", e);
            }
        } else {
            try {
                // The exception is thrown and caught here only so that Logger.error gets a stack
                // trace pointing at this call.
                throw new Exception();
            } catch (Exception e) {
                Logger.error("bdp_ontag", "Exception: eventId or map is empty", e);
            }
        }
    }

    public static void setPrivacyAgreed(Context context, boolean isUnionLogin) {
		// The flag passed in is handed to the SDK as its auto-login setting.
		SdkFacade.getInstance().setAutoLoginEnabled(context, isUnionLogin);
	}

    public static void setAccountType(Context context, int accountType) {
    	SdkFacade.getInstance().recordEvent(context, accountType);
    }

	public static void setAntiAddictionListener(final IResponse<Long> response) {
		// Starts a single server-time fetch; the response gets the SDK's code, message and Long
		// data unchanged.
		SdkFacade.getInstance().fetchServerTime(new ResponseAdapter<Long>(response));
	}

	/**
	 * A pass-through adapter: code, message and data reach the IResponse unchanged, and a null
	 * response makes every result a no-op. The create factory covers only Integer, so Long callers
	 * use the private constructor, which the enclosing class can reach.
	 */
	private static class ResponseAdapter<T> implements Callback<T> {

		private IResponse<T> response;

		private ResponseAdapter(IResponse<T> response) {
			this.response = response;
		}

		public static Callback<Integer> create(IResponse<Integer> response) {
			return new ResponseAdapter<Integer>(response);
		}

		@Override
		public void onResult(int code, String message, T data) {
			if (response != null) {
				response.onResponse(code, message, data);
			}
		}
	}

	/**
	 * Receives the phone-binding result that gates a guest payment; extraInfo holds the caller's
	 * channelInfo so the deferred pay call gets the same arguments pay would have used.
	 */
	private static class PayCheckCallback implements Callback<Void> {

		private Context context;
		private String extraInfo;
		private PayOrderInfo orderInfo;
		private IResponse<PayOrderInfo> response;

		private PayCheckCallback(Context context, String extraInfo, PayOrderInfo orderInfo, IResponse<PayOrderInfo> response) {
			this.context = context;
			this.extraInfo = extraInfo;
			this.orderInfo = orderInfo;
			this.response = response;
		}

		public static Callback<Void> create(Context context, String extraInfo, PayOrderInfo orderInfo, IResponse<PayOrderInfo> response) {
			return new PayCheckCallback(context, extraInfo, orderInfo, response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			if (response != null) {
				// Bind code 0 starts the payment with its own PayResultAdapter. -40 becomes
				// PAY_CANCEL (-30) and any other code becomes PAY_FAIL (-31), and in both cases
				// the unpaid order is returned as data.
				switch (code) {
				case 0:
					SdkFacade.getInstance().pay(context, orderInfo, extraInfo, PayResultAdapter.create(response));
					break;
				case -40:
					response.onResponse(ResultCode.PAY_CANCEL, message, orderInfo);
					break;
				default:
					response.onResponse(ResultCode.PAY_FAIL, message, orderInfo);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Maps the SDK's raw payment codes to ResultCode values, passing the order data through.
	 */
	private static class PayResultAdapter implements Callback<PayOrderInfo> {
		
		private IResponse<PayOrderInfo> response;
		
		private PayResultAdapter(IResponse<PayOrderInfo> response) {
			this.response = response;
		}
		
		public static PayResultAdapter create(IResponse<PayOrderInfo> response) {
			return new PayResultAdapter(response);
		}
		
		@Override
		public void onResult(int code, String message, PayOrderInfo data) {
			if(response != null) {
				// 0 gives PAY_SUCCESS, -3001 gives PAY_CANCEL, and -3002 gives PAY_FAIL. Every
				// other code, for example -1, is reported as PAY_SUBMIT_ORDER (-32).
				switch (code) {
				case 0:
					response.onResponse(ResultCode.PAY_SUCCESS, message, data);
					break;
				case -3001:
					response.onResponse(ResultCode.PAY_CANCEL, message, data);
					break;
				case -3002:
					response.onResponse(ResultCode.PAY_FAIL, message, data);
					break;
				default:
					response.onResponse(ResultCode.PAY_SUBMIT_ORDER, message, data);
					break;
				}
			}
		}
	}

	private static class SwitchAccountCallback implements Callback<Void> {

		private IResponse<Void> response;

		private SwitchAccountCallback(IResponse<Void> response) {
			this.response = response;
		}

		public static SwitchAccountCallback create(IResponse<Void> response) {
			return new SwitchAccountCallback(response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			if (response != null) {
				switch (code) {
				case 0:
					response.onResponse(ResultCode.BIND_SUCCESS, message, data);
					break;
				case -40:
					response.onResponse(ResultCode.BIND_CANCEL, message, data);
					break;
				default:
					response.onResponse(ResultCode.BIND_FAIL, message, data);
					break;
				}
			}
		}

	}

	/**
	 * Handles the result of an account change; changeType picks how a non-failure, non-success
	 * code is reported.
	 */
	private static class LoginChangeCallback implements Callback<Void> {

		private static final int LOGIN_CHANGE = 1;
		private static final int SWITCH_CHANGE = 2;

		private int changeType;
		private Context context;
		private IResponse<Void> response;

		public static LoginChangeCallback create(Context context, int changeType, IResponse<Void> response) {
			return new LoginChangeCallback(context, changeType, response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			// Exceptions thrown while answering, including from the caller's response, are caught
			// and printed so they never reach the SDK's callback thread.
			try {
				Logger.info("Changer", "onCallback arg0 :" + code);
				// Only -1001 counts as a failure; every code other than 0 and -1001 goes to
				// onCancel.
				if (code == 0) {
					onSuccess();
				} else if (code == -1001) {
					onFailure(message);
				} else {
					onCancel(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private LoginChangeCallback(Context context, int changeType, IResponse<Void> response) {
			this.response = response;
			this.context = context;
			this.changeType = changeType;
		}

		private void onSuccess() {
			OPHelper.loadSuspendWindowWithResponse(context, response);
		}

		private void onFailure(String message) {
			if (response != null) {
				response.onResponse(ResultCode.LOGIN_FAIL, message, null);

			}
		}

		private void onCancel(String message) {
			// LOGIN_CHANGE reports LOGIN_CANCEL with the SDK's message. SWITCH_CHANGE clears the
			// stored session first, then reports LOGIN_FAIL with a localized string in place of
			// the SDK's message.
			if (changeType == LoginChangeCallback.LOGIN_CHANGE) {
				if (response != null) {
					response.onResponse(ResultCode.LOGIN_CANCEL, message, null);
				}
			} else if (changeType == LoginChangeCallback.SWITCH_CHANGE) {
				BDPlatformFacade.clearSession(context);
				if (response != null) {
					String result = StringUtils.getStringOrEmpty(context, "bdp_game_login_user_cancel");
					response.onResponse(ResultCode.LOGIN_FAIL, result, null);
				}
			}

		}

	}

	/**
	 * Login result adapter shared by showLoginPanel and loginLocal: 0 goes on to the suspend
	 * window, -1002 reports LOGIN_CANCEL and -1001 reports LOGIN_FAIL, each with the SDK's
	 * message.
	 */
	private static class LoginResultCallback implements Callback<Void> {

		private IResponse<Void> response;
		private Context context;

		public static LoginResultCallback create(Context context, IResponse<Void> response) {
			return new LoginResultCallback(context, response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			if (code == 0) {
				onSuccess(message);
			} else if (code == -1002) {
				onCancel(message);
			} else if (code == -1001) {
				onLoginFailed(message);
			}
		}

		private LoginResultCallback(Context context, IResponse<Void> response) {
			this.response = response;
			this.context = context;
		}

		private void onSuccess(String message) {
			OPHelper.loadSuspendWindowWithResponse(context, response);
		}

		private void onCancel(String message) {
			if (response != null) {
				response.onResponse(ResultCode.LOGIN_CANCEL, message, null);
			}
		}

		private void onLoginFailed(String message) {
			if (response != null) {
				response.onResponse(ResultCode.LOGIN_FAIL, message, null);
			}
		}
	}

	/**
	 * Used by changeBindPhone; it maps codes the same way as SwitchAccountCallback, with -40 as
	 * the only cancel code.
	 */
	private static class BindResultCallback implements Callback<Void> {

		private IResponse<Void> response;

		private BindResultCallback(IResponse<Void> response) {
			this.response = response;
		}

		public static BindResultCallback create(IResponse<Void> response) {
			return new BindResultCallback(response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			if (response != null) {
				switch (code) {
				case 0:
					response.onResponse(ResultCode.BIND_SUCCESS, message, data);
					break;
				case -40:
					response.onResponse(ResultCode.BIND_CANCEL, message, data);
					break;
				default:

					response.onResponse(ResultCode.BIND_FAIL, message, data);
					break;
				}
			}

		}

	}

	/**
	 * Used by logoutUser with an Activity: on code 0 the response is handed to the suspend-window
	 * loader.
	 */
	private static class OpHelperCallback implements Callback<Void> {

		private Activity activity;
		private IResponse<Void> response;

		private OpHelperCallback(Activity activity, IResponse<Void> response) {
			this.activity = activity;
			this.response = response;
		}

		public static OpHelperCallback create(Activity activity, IResponse<Void> response) {
			return new OpHelperCallback(activity, response);
		}

		@Override
		public void onResult(int code, String message, Void data) {
			Logger.info("Changer", "onCallback arg0 :" + code);
			if (code == 0) {
				onSuccess();
			} else {
				onFailure(message);
			}
		}

		private void onSuccess() {
			OPHelper.loadSuspendWindowWithResponse(activity, response);
		}

		private void onFailure(String message) {
		}

	}

	private static class EmptyCallback implements Callback<Void> {

		private EmptyCallback(Context context, IResponse<Void> response) {
		}

		public static EmptyCallback create(Context context, IResponse<Void> response) {
			return new EmptyCallback(context, response);
		}

		@Override
		public void onResult(int code, String message, Void data) {

		}

	}

}
