/*
 * Exposes named native functions that the embedded game's JavaScript can call through the Egret
 * native player, and forwards each one to the Baidu game SDK or to Android. The constructor
 * registers every handler once on the activity's nativeAndroid bridge. Each handler parses its
 * JSON message when it needs arguments and calls the SDK. Results arrive later through IResponse
 * or listener objects built by the private factory methods, which report back to the game with
 * mAct.callExternalInterface under a name made of the configured prefix plus a fixed suffix. Login
 * and account switching share one success path: read uid and token from the SDK, show the float
 * view, start the OAID lookup, and send both values as JSON.
 */
package com.evtalix.connector.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.evtalix.connector.EgretActivity;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.R;
import com.evtalix.connector.util.H5GameLog;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class SDKFunction2 {
	private final EgretActivity mAct;
	/**
	 * Read once per instance. It is prepended to every callback name, so "LoginIResponseSuccess"
	 * is sent as prefix + "LoginIResponseSuccess". In log tags it is followed by a dot, but
	 * callback names have no dot.
	 */
	private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();
	/**
	 * Registration happens here, so constructing the object is what makes the functions callable
	 * from the game. mAct must be assigned first because every register method dereferences
	 * mAct.nativeAndroid.
	 */
	public SDKFunction2(EgretActivity act) {
		mAct=act;
		login();
		logout();
		isLogined();
		pay();
		updateGameCharacter();
		gameExit();
		exitDialog();
		openLinks();
	}

	public void login() {
		// The message argument is ignored; login takes no parameters from the game.
		mAct.nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	H5GameLog.showLogD(SDK_PREFIX+".login");
            	// Sets the content view to full opacity before the SDK login flow begins.
            	mAct.contentView.setAlpha(1.0f);
            	// After a 288 ms delay, both listeners are installed before BDGameSDK.login.
            	// Account-switch and session-invalid events are therefore routed to the game from
            	// the first login onward, and the listeners are replaced on each later login call.
            	mAct.contentView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//设置切换账号监听
						BDGameSDK.setChangeAccountListener(mAct, getBDGameSDKChangeAccountListener());
		            	
						//设置Session失效监听
						BDGameSDK.setSessionInvalidListener(getBDGameSDKLoginSessionIResponse());
		            	
					   //登录
	                    BDGameSDK.login(mAct, getBDGameSDKLoginIResponse());

	                    // Logged when BDGameSDK.login returns, not when login finishes; the
	                    // outcome comes only through the IResponse.
	                    consoleLog("executed"+SDK_PREFIX+".login");
					}
				}, 288L);
            }
		});
	}

	
	/**
	 * Maps SDK result codes to game callbacks: -20 sends LoginIResponseCancel, 0 sends
	 * LoginIResponseSuccess with uid and token, and every other code sends LoginIResponseFail.
	 * Each callback carries an empty string except the success callback.
	 */
	private IResponse<Void> getBDGameSDKLoginIResponse() {
		return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
            	H5GameLog.showLogD(SDK_PREFIX+".login IResponse.onResponse() ->  code:" + resultCode + " msg:" + resultDesc+ " unused:" + extraData);
            	switch (resultCode) {
				case -20:
					mAct.callExternalInterface(SDK_PREFIX+"LoginIResponseCancel", "");
					break;
				case 0:
                    // Uid and token are read from SDK state because the response's extra data is
                    // Void.
                    String loginUid2 = BDGameSDK.getLoginUid();
                    String loginAccessToken2 = BDGameSDK.getLoginAccessToken();
                    //开启悬浮球
                    BDGameSDK.showFloatView(mAct);
                    // 初始化OAID
                    MdidSdkHelper.InitSdk(mAct.getApplicationContext(), true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                            // The OAID is stored only when a supplier exists and reports support;
                            // otherwise the SDK keeps whatever OAID it had.
                            if (idSupplier == null || !idSupplier.isSupported()) {
                                return;
                            }
                            BDGameSDK.setOAID(idSupplier.getOAID());
                        }
                    });
                    // With Android's org.json, putting a null value removes the key, so a null uid
                    // yields JSON without "loginUid" rather than an error. Any exception while
                    // building or sending the JSON is reported as LoginIResponseFail.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginUid", loginUid2);
                        jsonObject.put("loginAccessToken", loginAccessToken2);
                        mAct.callExternalInterface(SDK_PREFIX+"LoginIResponseSuccess", jsonObject.toString());
                    } catch (Exception e) {
                        mAct.callExternalInterface(SDK_PREFIX+"LoginIResponseFail", "");
                    }

					break;
				default:
					mAct.callExternalInterface(SDK_PREFIX+"LoginIResponseFail", "");
					break;
				}
            }
        };
	}
	
	/**
	 * Same code mapping and success steps as the login response, but it reports under the
	 * ChangeAccountListener names. The game can therefore tell a fresh login from an account
	 * switch.
	 */
	private IResponse<Void> getBDGameSDKChangeAccountListener(){
		return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
            	H5GameLog.showLogD(SDK_PREFIX+".ChangeAccountListener ->  code:" + resultCode + " msg:" + resultDesc+ " unused:" + extraData);
            	
            	switch (resultCode) {
				case -20:
					mAct.callExternalInterface(SDK_PREFIX+"ChangeAccountListenerCancel", "");
					break;
				case 0:
                    String loginUid2 = BDGameSDK.getLoginUid();
                    String loginAccessToken2 = BDGameSDK.getLoginAccessToken();
                    //开启悬浮球
                    BDGameSDK.showFloatView(mAct);
                    // 初始化OAID
                    MdidSdkHelper.InitSdk(mAct.getApplicationContext(), true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                            if (idSupplier == null || !idSupplier.isSupported()) {
                                return;
                            }
                            BDGameSDK.setOAID(idSupplier.getOAID());
                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("loginUid", loginUid2);
                        jsonObject.put("loginAccessToken", loginAccessToken2);
                        mAct.callExternalInterface(SDK_PREFIX+"ChangeAccountListenerSuccess", jsonObject.toString());
                    } catch (Exception e) {
                        mAct.callExternalInterface(SDK_PREFIX+"ChangeAccountListenerFail", "");
                    }

					break;
				default:
					mAct.callExternalInterface(SDK_PREFIX+"ChangeAccountListenerFail", "");
					break;
				}
            }
        };
	}
	
	/**
	 * Only result code 0 is forwarded, as LoginSessionInvalid with an empty payload. All other
	 * codes are only logged.
	 */
	private IResponse<Void> getBDGameSDKLoginSessionIResponse() {
		return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
            	H5GameLog.showLogD(SDK_PREFIX+".loginSession IResponse.onResponse() ->  code:" + resultCode + " msg:" + resultDesc+ " unused:" + extraData);
            	if(resultCode==0){
            		mAct.callExternalInterface(SDK_PREFIX+"LoginSessionInvalid", "");
				}
            }
        };
	}

	/**
	 * Nothing is reported back to the game, whether or not BDGameSDK.logout throws. The exception
	 * is only printed.
	 */
	public void logout() {
		mAct.nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	H5GameLog.showLogD(SDK_PREFIX+".logout");
            	try {
            		BDGameSDK.logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
                consoleLog("executed"+SDK_PREFIX+".logout");
            }
		});
	}

	/**
	 * A synchronous query; the answer goes back as JSON such as {"logined":true}.
	 */
	public void isLogined() {
		mAct.nativeAndroid.setExternalInterface("isLogined", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	H5GameLog.showLogD(SDK_PREFIX+".isLogined");

            	boolean isLogined = BDGameSDK.isLogined();

            	try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("logined", isLogined);
                    mAct.callExternalInterface(SDK_PREFIX+"GetIsLogined", jsonObject.toString());
				} catch (Exception e) {
					// On failure the same callback name carries an empty string, so the game must
					// accept both an empty payload and JSON.
					mAct.callExternalInterface(SDK_PREFIX+"GetIsLogined", "");
				}

                consoleLog("executed"+SDK_PREFIX+".isLogined");
            }
		});
	}

	public void pay() {
		mAct.nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	// If the message is not valid JSON, the handler returns silently and the game gets
            	// no pay callback at all.
            	JSONObject json = null;
				try {
					json = new JSONObject(message);
				} catch (Exception e) {
					return;
				}
            	
            	// optString returns "" for missing keys, so every absent field becomes an empty
            	// string rather than null.
            	String cpUid = json.optString("cp_uid");
            	String productName = json.optString("product_name");
            	String totalPriceCent = json.optString("total_price_cent");
            	String ratio = json.optString("ratio");
            	String cooperatorOrderSerial = json.optString("cooperator_order_serial");
            	String extInfo = json.optString("ext_info");
            	String debugCallbackUrl = json.optString("debug_callback_url");
            	
            	H5GameLog.showLogD(SDK_PREFIX+".pay cp_uid:"+cpUid+" product_name:"+productName+" total_price_cent:"+totalPriceCent+" ratio:"+ratio+" cooperator_order_serial:"+cooperatorOrderSerial+" ext_info:"+extInfo+" debug_callback_url:"+debugCallbackUrl);
            	
            	// A price that does not parse as a long stays 0. For example, "600" becomes 600
            	// cents, while "6.00" or "" becomes 0.
            	long totalPriceCentInt = 0;
            	try {
            		totalPriceCentInt = Long.parseLong(totalPriceCent);
            	} catch (Exception e) {
				}
            	
            	// Same handling for the ratio: "10" becomes 10, and anything non-integer becomes
            	// 0.
            	int ratioInt = 0;
            	try {
            		ratioInt = Integer.parseInt(ratio);
            	} catch (Exception e) {
				}
            	
            	PayOrderInfo payInfo = new PayOrderInfo();
            	payInfo.setCpUid(cpUid);//设置支付用户id
            	payInfo.setProductName(productName);//设置商品名称
            	payInfo.setTotalPriceCent(totalPriceCentInt);//设置价格(注意单位:分)
            	payInfo.setRatio(ratioInt);//设置游戏币和现金的兑换比例
            	payInfo.setCooperatorOrderSerial(cooperatorOrderSerial);//设置合作方订单号
            	payInfo.setExtInfo(extInfo);//设置透传参数
            	
            	//调用充值代码
            	
            	BDGameSDK.pay(mAct, payInfo, debugCallbackUrl, getBDGameSDKPayIResponse());
                // Logged right after the pay call returns; the payment outcome arrives later
                // through getBDGameSDKPayIResponse.
                consoleLog("executed"+SDK_PREFIX+".pay");
            }
		});
	}

	/**
	 * Maps result codes to the game: 0 means success, -32 means an order was already generated
	 * (SubmitOrder), -30 means cancelled, and every other code means failure. All four callbacks
	 * send an empty string; extraData is only logged.
	 */
	private IResponse<PayOrderInfo> getBDGameSDKPayIResponse(){
		return new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
            	H5GameLog.showLogD(SDK_PREFIX+".pay IResponse.onResponse() ->  code:" + resultCode + " msg:" + resultDesc + " payOrderInfo:" + extraData);
            	switch (resultCode) {
				case 0:
					//充值成功
					mAct.callExternalInterface(SDK_PREFIX+"PayIResponseSuccess", "");
					break;
				case -32://已经生成订单
					mAct.callExternalInterface(SDK_PREFIX+"PayIResponseSubmitOrder", "");
					break;
				case -30:
					//充值取消
					mAct.callExternalInterface(SDK_PREFIX+"PayIResponseCancel", "");
					break;

				default:
					//充值失败
					mAct.callExternalInterface(SDK_PREFIX+"PayIResponseFail", "");
					break;
				}
            }
        };
	}
	
	public void updateGameCharacter() {
		mAct.nativeAndroid.setExternalInterface("updateGameCharacter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	JSONObject json = null;
				try {
					json = new JSONObject(message);
				} catch (Exception e) {
					return;
				}
            	
            	// Every role field is passed to the SDK verbatim as a string, with "" for absent
            	// keys.
            	String gameRoleName = json.optString("game_role_name");
            	String gameRoleId = json.optString("game_role_id");
            	String gameRegion = json.optString("game_region");
            	String gameRegionId = json.optString("game_region_id");
            	String gameRoleLevel = json.optString("game_role_level");
            	String gameVip = json.optString("game_vip");
            	String isFirstCreateStr = json.optString("isFirstCreate");
            	
            	H5GameLog.showLogD(SDK_PREFIX+".updateGameCharacter ->  game_role_name:" + gameRoleName + " game_role_id:" + gameRoleId + " game_region:" + gameRegion + " game_region_id:" + gameRegionId + " game_role_level:" + gameRoleLevel + " game_vip:" + gameVip+ " isFirstCreate:" + isFirstCreateStr);
            	
            	// Boolean.parseBoolean yields true only for "true" in any letter case, so "1",
            	// "yes" or a missing key all give false.
            	boolean isFirstCreateBool  = false;
            	try {
            		isFirstCreateBool = Boolean.parseBoolean(isFirstCreateStr);
            	} catch (Exception e) {
				}
            	
            	/**
				 * 更新游戏角色数据
				 *
				 * 参数名：角色名，角色id，服务器，服务器id，角色等级，VIP等级，是否是新建角色
				 */
            	try {
					BDGameSDK.updateGameCharacter(mAct, gameRoleName, gameRoleId, gameRegion, gameRegionId, gameRoleLevel, gameVip, isFirstCreateBool);
				} catch (Exception e) {
					e.printStackTrace();
				}
                consoleLog("executed"+SDK_PREFIX+".updateGameCharacter");
            }
		});
	}
	
	/**
	 * The SDK runs its own exit flow. The game is told only through
	 * GameExitOnGameExitListenerOnGameExit, and any exception while starting the flow is printed,
	 * not reported.
	 */
	public void gameExit() {
		mAct.nativeAndroid.setExternalInterface("gameExit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	H5GameLog.showLogD(SDK_PREFIX+".gameExit");
            	/**
				 * 退出接口
				 */
            	try {
					BDGameSDK.gameExit(mAct, getBDGameSDKGameExitOnGameExitListener());
				} catch (Exception e) {
					e.printStackTrace();
				}
                consoleLog("executed"+SDK_PREFIX+".gameExit");
            }
		});
	}

	/**
	 * A local Android dialog that does not involve the SDK. It shows the game name and the exit
	 * tip from resources.
	 */
	public void exitDialog() {
		mAct.nativeAndroid.setExternalInterface("exitDialog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
				H5GameLog.showLogD(SDK_PREFIX+".exitDialog");
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		    	builder.setTitle(R.string.game_name);
		    	builder.setMessage(R.string.exitgame_tip_text);
		    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton) {
		    	    	// OK finishes the activity and then ends the whole process with
		    	    	// System.exit(0).
		    	    	mAct.finish();
		    	    	System.exit(0);
		    	    }
		    	});

		    	// Cancel has an empty handler, so the dialog simply closes and the game continues.
		    	builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int whichButton) {  
		    	    }
		    	});
		    	builder.create().show();
            }
		});
	}
	
	/**
	 * A new listener is built for each gameExit call. It forwards onGameExit to the game with an
	 * empty payload.
	 */
	private OnGameExitListener getBDGameSDKGameExitOnGameExitListener() {
		return new OnGameExitListener() {
			@Override
			public void onGameExit() {
				H5GameLog.showLogD(SDK_PREFIX+".gameExit OnGameExitListener.onGameExit()");
				mAct.callExternalInterface(SDK_PREFIX+"GameExitOnGameExitListenerOnGameExit", "");
			}
		};
	}

	/**
	 * Opens pageUrl from the JSON message with ACTION_VIEW, so the system picks the app that
	 * handles it. Invalid JSON returns silently.
	 */
	public void openLinks() {
		mAct.nativeAndroid.setExternalInterface("openLinks", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	H5GameLog.showLogD(SDK_PREFIX+".openLinks");

            	JSONObject json = null;
				try {
					json = new JSONObject(message);
				} catch (Exception e) {
					return;
				}
            	
            	// A missing key gives "", which is still passed to Uri.parse and startActivity.
            	String pageUrl = json.optString("pageUrl");


            	// Failures from startActivity, such as ActivityNotFoundException when no app
            	// handles the URI, are printed and not reported to the game.
            	try {
					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(pageUrl));
			        mAct.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		});
	}

	/**
	 * Debug-log wrapper used for the "executed" markers written after each bridge call returns.
	 */
	private void consoleLog(String message){
		H5GameLog.showLogD(message);
	}

}
