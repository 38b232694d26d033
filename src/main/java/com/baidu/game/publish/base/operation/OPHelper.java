package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.Session;
import com.baidu.game.publish.base.SessionFailureListener;
import com.baidu.game.publish.base.SessionManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.StringUtils;

import org.json.JSONObject;

/**
 * OPlatform helper that offers common methods; wraps OPlatform and caller and call
 * back.
 * 
 */
public class OPHelper {

	
	/**
	 * Any orientation other than PORTRAIT, including unknown ones, becomes landscape, and any mode
	 * other than ONLINE becomes SINGLE.
	 */
	private static BDPlatformSettings toPlatformSettings(BDGameSDKSetting initData) {
		BDPlatformSettings settings = new BDPlatformSettings();
		settings.setGameMode(initData.getMode() == BDGameSDKSetting.SDKMode.ONLINE ? 
										BDPlatformSettings.GameMode.ONLINE : BDPlatformSettings.GameMode.SINGLE);
		settings.setAppid(String.valueOf(initData.getAppID()));
		settings.setAppkey(initData.getAppKey());
		settings.setEnableAds(initData.isEnableAds());
		switch (initData.getOrientation()) {
		case PORTRAIT:
			settings.setOrient(BDPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			settings.setOrient(BDPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		}
		return settings;
	}
	
	/**
	 * When authenticated, the window load result is routed through LoginResponse, which clears the
	 * session on failure. Otherwise the responser receives a success code at once and the window
	 * loads without a callback.
	 */
	public static void loadSuspendWindowWithResponse(final Context context,final IResponse<Void> responser) {
		if (BDPlatformFacade.isAuthenticated(context)) {
			Logger.log("login","synchronous load SuspendWindonw");
			showSuspendWindow(context,LoginResponse.wrapWithCallback(context, responser));
		} else {
			Logger.log("login","asynchronous load SuspendWindonw");
			showSuspendWindow(context,null);
			if (responser != null) {
				responser.onResponse(0, StringUtils.getStringOrEmpty(context, "bdp_game_login_success"), null);
			}
				
		}
	}
	
	/**
	 * Same as loadSuspendWindowWithResponse without a caller callback; its LoginResponse wrapper
	 * never clears the session.
	 */
	public static void loadSuspendWindow(final Context context) {
		if (BDPlatformFacade.isAuthenticated(context)) {
			showSuspendWindow(context,LoginResponse.wrap(context));
		} else {
			showSuspendWindow(context,null);
		}
	}
	
	/**
	 * Initialize application.
	 * 
	 * @param application
	 *            Android Application
	 */
	public static void initApplication(Application application) {
		OPlatform.initApplication(application);
	}

	/**
	 * Initialize the SDK; the call result will be notified to the cpResponser.
	 * 
	 * @param activity
	 *            Android Activity
	 * @param initData
	 *            initialization data
	 * @param cpResponser
	 *            the callback for returning the result of invoking
	 */
	public static void init(Activity activity, BDGameSDKSetting initData, IResponse<Void> cpResponser) {
		BDPlatformSettings settings = toPlatformSettings(initData);
		// The SDK is initialised only after the platform reports a successful init (see
		// BDInitCallback).
		OPlatform.init(activity, settings, BDInitCallback.newInstance(activity, initData, cpResponser));
	}

	/**
	 * Register the account changing callback.
	 * 
	 * @param activity
	 *            Android Activity
	 */
	public static void registerChangeAccountCallback(Activity activity, IResponse<Void> cpChangeAccountResponser) {
	    setSuspendWindowCallback(OnChangeAccountCallback.newInstance(activity, cpChangeAccountResponser));
	}

	/**
	 * Register the callback for suspend window.
	 * 
	 * @param callback
	 *            The {@link IOPSDKCallBack} object
	 */
	public static void setSuspendWindowCallback(IOPSDKCallBack callback) {
		OPlatform.setSuspendWindowCallBack(callback);
	}
	
	/**
	 * Close float view.
	 * 
	 */
	public static void closeFloatWindow() {
		OPlatform.closeFloatWindow();
	}

	/**
	 * Load suspend window, and notify the login result to cpResponser.
	 *
	 * @param context
	 *            Android Context
	 * @param cpResponser
	 *            the callback for returning the result of invoking
	 */
	public static void showSuspendWindow(Context context, IResponse<Void> cpResponser) {
		OPlatform.getFloatWindowData(RetryShowSuspendWindonwCallback
				.newInstance(context, cpResponser));
	}
	
	/**
	 * clear suspend window.
	 * 
	 * @param context
	 *            Android Context
	 */
	public static void clearSuspendWindow(Context context){
		// The callback is cleared first so that closing the window fires nothing.
		setSuspendWindowCallback(null);
		closeFloatWindow(); 
	}
	
	/**
	 * Show the float view.
	 * 
	 * @param activity
	 *            Android Activity
	 */
	public static void showFloatView(Activity activity){
		OPlatform.showFloatView(activity);
	}
	
	/**
	 * Login result callback.
	 * 
	 */
	public static class LoginResponse implements IResponse<Void> {

		// The CP callback.
		private IResponse<Void> callback;

		// The Android context.
		private Context context;
		
		// Whether to clear the session on failure
		private boolean closeOnFailure = true;

		/**
		 * Constructor.
		 *
		 * @param context
		 *            Android Context
		 * @param callback
		 *            the callback for returning the result of invoking
		 */
		private LoginResponse(Context context,boolean closeOnFailure, IResponse<Void> callback) {
			this.callback = callback;
			this.context = context;
			this.closeOnFailure = closeOnFailure;
		}

		/**
		 * Wrap with a callback object and return.
		 *
		 * @param context
		 *            Android Context
		 * @param callback
		 *            the callback
		 *
		 * @return the instance of the callback
		 */
		public static IResponse<Void> wrapWithCallback(Context context,IResponse<Void> callback) {
			return new LoginResponse(context, true,callback);
		}

		/**
		 * Wrap a callback object and return.
		 *
		 * @param context
		 *            Android Context
		 *
		 * @return the instance of the callback
		 */
		public static IResponse<Void> wrap(Context context) {
			return new LoginResponse(context,false,null);
		}

		/**
		 * Failure
		 * 
		 * @param errorText
		 *            The error/exception text feedback
		 */
		private void onFailure(final String errorText) {

			if (closeOnFailure) {
				BDPlatformFacade.clearSession(context);
			}

			if (callback != null) {
				// -21 is the failure code passed on to the caller, together with the platform's
				// message.
				callback.onResponse(-21, errorText, null);
			}
		}

		/**
		 * Success
		 */
		private void onSuccess() {

			if (callback != null) {
				callback.onResponse(0, StringUtils.getStringOrEmpty(context, "bdp_game_login_success"), null);
			}

		}

		/**
		 * Account callback.
		 * 
		 * @param code
		 *            The code of the result
		 * @param msg
		 *            The accompany message text
		 * @param nothing
		 *            The data returned
		 */
		@Override
		public void onResponse(int code, String msg, Void nothing) {

			// Only code 0 counts as success; every other code goes through onFailure.
			if (code == 0) {
				onSuccess();
			} else {
				onFailure(msg);
			}
		}
	}

	/**
	 * Account callback.
	 * 
	 */
	private static class OnChangeAccountCallback extends IOPSDKCallBack {
	
	    private Activity context;
	    
        private IResponse<Void> cpChangeAccountResponser;
	
	    private OnChangeAccountCallback(Activity context, IResponse<Void> cpChangeAccountResponser) {
	        this.context = context;
            this.cpChangeAccountResponser = cpChangeAccountResponser;
	    }
	
	    public static OnChangeAccountCallback newInstance(Activity context, IResponse<Void> cpChangeAccountResponser) {
	        return new OnChangeAccountCallback(context, cpChangeAccountResponser);
	    }
	
	    /**
	     * Response callback.
	     * 
	     * @param data The data returned
	     */
		@Override
		public void onResponse(String data) {
            int stateCode = 0;
            try {
                // If data is missing or not JSON, the exception is printed and the event is
                // dropped without notifying the caller.
                stateCode = (new JSONObject(data)).getInt(BDProtocolKeys.FUNCTION_STATE_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Only state code 2005 opens the login UI; any other code is only logged.
            if (stateCode == 2005) {
                // Launch account switching UI.
                BDPlatformFacade.changeAccount(context, cpChangeAccountResponser);
            } 
            else {
                Logger.e("op sdk", "IOPSDKCallBack response code is : " + stateCode);
            }
		}
	}

	/**
	 * Initialized callback.
	 *
	 */
	private static class BDInitCallback extends IOPSDKCallBack {

		// The context
		private Context context;

		// The start up setting
		private BDGameSDKSetting setting;

		// The cp callback
		private IResponse<Void> cpResponser;


		/**
		 * Constructor.
		 *
		 * @param setting
		 *            The initialization parameters
		 * @param cpResponser
		 *            The callback for returning the result of invoking
		 */
		private BDInitCallback(Context context, BDGameSDKSetting setting,IResponse<Void> cpResponser) {
			this.setting = setting;
			this.cpResponser = cpResponser;
			this.context = context;
		}

		private void applyFail() {
			if (cpResponser != null) {
				// -10 is the init failure code sent to the caller.
				cpResponser.onResponse(-10, StringUtils.getStringOrEmpty(context, "bdp_game_init_fail"), null);
			}
		}

		private void applySuccess() {
			// start watching BDP session
			SessionManager.getInstance().startSessionWatch();

			if (cpResponser != null) {
				cpResponser.onResponse(0, StringUtils.getStringOrEmpty(context, "bdp_game_init_success"), null);
			}
		}

		private void initBDPSDK() {
			// sdk start up
			BDPlatformFacade.initWithSetting(context, setting);
		}

		/**
		 * BDInitCallback factory method.
		 *
		 * @param context
		 *            Android Context
		 * @param setting
		 *            The initialization parameters
		 * @param cpResponser
		 *            the callback for returning the result of invoking
		 *
		 * @return the initialization call back
		 */
		public static BDInitCallback newInstance(Context context,
				BDGameSDKSetting setting, IResponse<Void> cpResponser) {
			return new BDInitCallback(context, setting, cpResponser);
		}

		/**
		 * Response callback.
		 *
		 * @param data
		 *            The data returned
		 */
		@Override
		public void onResponse(String data) {

			int initCode = 0;

			try {
				// Malformed data counts as an init failure, so the caller is always notified.
				initCode = (new JSONObject(data)).getInt(BDProtocolKeys.FUNCTION_INIT_STATE_CODE);
			} catch (Exception e) {
				applyFail();
				return;
			}

			if (initCode != 1) {
				applyFail();
			} else {
				// The BDP SDK is initialised before applySuccess so that the session watch and the
				// caller see an initialised SDK.
				initBDPSDK();
				applySuccess();
			}
		}
	}
	
	
	/**
	 * Callback for loading BD Float Window.
	 * @Decription Retry "MAX_RETRY_COUNT" times for loading bd float window that server enabled
	 */
	private static class RetryShowSuspendWindonwCallback extends IOPSDKCallBack {

		// The MAX Retry count
		private static final int MAX_RETRY_COUNT = 1;

		// The context
		private Context context;

		// The original callback
		private IResponse<Void> response;

		// Current retry index
		private int retryIndex = 0;

		private RetryShowSuspendWindonwCallback(Context context, IResponse<Void> response) {
			this.context = context;
			this.response = response;
		}

		private void applyFail(String msg) {
			// The counter is incremented before the check, so MAX_RETRY_COUNT is the total number
			// of attempts rather than the number of extra ones.
			retryIndex++;
			if (!canRetry()) {
				if (response!=null) {
					response.onResponse(-10, msg, null);
				}
				// After the final failure the account type is set to 46, whether or not a caller
				// is waiting.
				BDPlatformFacade.setAccountType(this.context,46);
				return;
			} else{
				OPlatform.getFloatWindowData(this);
			}
		}

		private void applySuccess() {
			Logger.log("BDGameSDK","ShowSuspendWindonw Success");
			if (response != null) {
				response.onResponse(0, null, null);
			}
		}

		private boolean canRetry() {
			// With no caller to notify, retrying is skipped entirely.
			if (response == null) {
				return false;
			}

			return (retryIndex<MAX_RETRY_COUNT);
		}

		/**
		 * Retry callback factory method.
		 *
		 * @param context
		 *            The context
		 * @param response
		 *            The original callback
		 *
		 * @return Retry Callback for loading BD float window that server enabled
		 */
		public static RetryShowSuspendWindonwCallback newInstance(
				Context context, IResponse<Void> response) {
			return new RetryShowSuspendWindonwCallback(context, response);
		}

		@Override
		public void onResponse(String data) {

			int stateCode = 0;

			try {
				stateCode = (new JSONObject(data))
						.getInt(BDProtocolKeys.FUNCTION_STATE_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				applyFail(StringUtils.getStringOrEmpty(context, "bdp_game_login_suspend_window_fail"));
				return;
			}

			// Only state code 1021 means the float window loaded.
			if (stateCode == 1021) {
				applySuccess();
			} else {
				applyFail(StringUtils.getStringOrEmpty(context, "bdp_game_login_suspend_window_fail"));
			}
		}
	}
	
	/**
	 * Session control.
	 * 
	 */
	public static class BDSessionController extends IOPSDKCallBack implements
			Session {

		private Context context;

		private SessionFailureListener listener;

		public BDSessionController(Context context,
				SessionFailureListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onResponse(String data) {

			int stateCode = 0;
			try {
				stateCode = (new JSONObject(data)).getInt("state_code");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Only state code 1004 reports an invalid session; other codes and malformed data are
			// ignored.
			if (stateCode == 1004) {
				// The invalid session is detected.
				if (listener != null) {
					listener.onSessionInvalid(context, this);
				}
			}
		}

		@Override
		public String getName() {
			return "OPlatform";
		}

		@Override
		public void register(boolean enabled) {
			if (enabled) {
				// Registering replaces any other session-failed callback on the platform; passing
				// false clears it.
				OPlatform.setSessionFailedCallBack(this);
			} else {
				OPlatform.setSessionFailedCallBack(null);
			}
		}

		@Override
		public void resetSession() {
			OPlatform.resetLoginState();
		}
	}
}
