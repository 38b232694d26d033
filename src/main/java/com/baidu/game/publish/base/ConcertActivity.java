/*
 * Runs one SDK flow chosen by the int extra intent_key_action and returns its outcome to the
 * caller through setResult. onCreate dispatches to a flow method, and each flow calls
 * PublishService with a Callback. Every callback path ends in finishWithResult, which packs the
 * code, description and optional Parcelable into the result intent. The login and account-change
 * flows may chain an authentication step that can restart account selection. onResume starts a
 * background watchdog that ends the activity with -1001 if it stays resumed for about three
 * seconds with neither a result nor the under-age dialog.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.HeartbeatScheduler;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareManager.SharePlatform;
import com.baidu.game.publish.base.share.ShareManager.ShareType;
import com.baidu.game.publish.base.union.PayStatsReporter;
import com.baidu.game.publish.base.utils.AgreementUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.io.File;

public class ConcertActivity extends Activity {

	/**
	 * Switches account, then authenticates when login authentication checking is on and the switch
	 * succeeded; success reports the switch's own code and description, not the authentication's.
	 */
	private void changeAccount() {
		PublishService.getInstance().changeAccount(this, new Callback<Void>() {
			@Override
			public void onResult(final int resultCode, final String resultDesc, Void value) {
				Logger.info("BDGameSDKLog", "ConcertActivity changeAccount callback" + resultCode + resultDesc);
				// Either the check is off or the switch failed, so the switch result is returned
				// as is.
				if (!Constant.isLoginCheckAuthenticate() || resultCode != 0) {
					finishWithResult(resultCode, resultDesc, null);
					return;
				}

				PublishService.getInstance().authenticate(ConcertActivity.this, true, new Callback<Void>() {
					@Override
					public void onResult(final int code, final String msg, Void value) {
						Logger.debug("BDGameSDKLog", "changeAccount login callbackauthenticatePrivate" + code + msg);
						if (code == 0) {
							// On authentication success the heartbeat is sent and the result set
							// before HeartbeatScheduler starts; finish only schedules teardown, so
							// the remaining calls still run.
							AccountHelper.sendHeartbeat(ConcertActivity.this);
							finishWithResult(resultCode, resultDesc, null);
							Logger.verbose(CommonParams.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
							HeartbeatScheduler.start(ConcertActivity.this);
						} else if (code == 2) {
							AccountHelper.clearLoginUser(ConcertActivity.this);
							changeAccount();
						} else {
							// 没有返回 msg 时使用默认提示
							if (!TextUtils.isEmpty(msg)) {
								// Any other code also clears the user and finishes with -1001
								// carrying the server message, or with -1002 and the local
								// fallback text when the message is empty.
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1001, msg, null);
							} else {
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
							}
						}
					}
				});
			}

		});
	}

	private void changePassword() {
		// The password-change result is passed through unchanged.
		PublishService.getInstance().changePassword(this, new Callback<Void>() {
			@Override
			public void onResult(int resultCode, String resultDesc, Void value) {
				Logger.debug("BDGameSDKLog", "ConcertActivity changePassword callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}

	private void checkGooglePay() {
		// Opens the pay page; the PayOrderInfo it returns is not forwarded, only the code and
		// description.
		PublishService.getInstance().showPayPage(this, new Callback<PayOrderInfo>() {
			@Override
			public void onResult(int resultCode, String resultDesc,
								 PayOrderInfo value) {
				Logger.info("BDGameSDKLog", "ConcertActivity checkGooglePay callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}

	/**
	 * Same sequence as changeAccount, except that pending orders are checked before the result is
	 * examined, so the check runs after failures as well as successes.
	 */
	private void login() {
		PublishService.getInstance().loginPrivate(this, new Callback<Void>() {
			@Override
			public void onResult(final int resultCode, final String resultDesc, Void value) {
				Logger.info("BDGameSDKLog", "ConcertActivity login callback" + resultCode + resultDesc);
				PayStatsReporter.getInstance().checkPendingOrder(ConcertActivity.this);
				if (!Constant.isLoginCheckAuthenticate() || resultCode != 0) {
					finishWithResult(resultCode, resultDesc, null);
					return;
				}

				PublishService.getInstance().authenticate(ConcertActivity.this, true, new Callback<Void>() {
					@Override
					public void onResult(final int code, final String msg, Void value) {
						Logger.debug("BDGameSDKLog", "ConcertActivity login callback authenticatePrivate " + code + msg);
						if (code == 0) {
							AccountHelper.sendHeartbeat(ConcertActivity.this);
							finishWithResult(resultCode, resultDesc, null);
							Logger.verbose(CommonParams.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
							HeartbeatScheduler.start(ConcertActivity.this);
						} else if (code == 2) {
							AccountHelper.clearLoginUser(ConcertActivity.this);
							// A rejected login falls into the account-switch flow rather than back
							// into login.
							changeAccount();
						} else {
							// 没有返回 msg 时使用默认提示
							if (!TextUtils.isEmpty(msg)) {
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1001, msg, null);
							} else {
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Identical to login except that the first step is PublishService.loginLocal.
	 */
	private void loginLocal() {
		PublishService.getInstance().loginLocal(this, new Callback<Void>() {
			@Override
			public void onResult(final int resultCode, final String resultDesc, Void value) {
				Logger.info("BDGameSDKLog", "ConcertActivity loginLocal callback " + resultCode + resultDesc);
				PayStatsReporter.getInstance().checkPendingOrder(ConcertActivity.this);
				if (!Constant.isLoginCheckAuthenticate() || resultCode != 0) {
					finishWithResult(resultCode, resultDesc, null);
					return;
				}
				
				PublishService.getInstance().authenticate(ConcertActivity.this, true, new Callback<Void>() {
					@Override
					public void onResult(final int code, final String msg, Void value) {
						Logger.debug("BDGameSDKLog", "ConcertActivity loginLocal callbackauthenticatePrivate" + code + msg);
						if (code == 0) {
							AccountHelper.sendHeartbeat(ConcertActivity.this);
							finishWithResult(resultCode, resultDesc, null);
							Logger.verbose(CommonParams.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
							HeartbeatScheduler.start(ConcertActivity.this);
						} else if (code == 2) {
							AccountHelper.clearLoginUser(ConcertActivity.this);
							changeAccount();
						} else {
							// 没有返回 msg 时使用默认提示
							if (!TextUtils.isEmpty(msg)) {
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1001, msg, null);
							} else {
								AccountHelper.clearLoginUser(ConcertActivity.this);
								finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
							}
						}
					}
				});
			}
		});
	}

	private void pay() {
		// Order info and an optional debug URL come from intent extras; when pay authentication
		// checking is on, the order info must be present because its price is read.
		final PayOrderInfo orderInfo = getIntent().getParcelableExtra("intent_key_pay_order_info");
		final String debugUrl = getIntent().getStringExtra("intent_key_pay_debug_url");
		// Without the pay authentication check the order goes straight to payPrivate, and its
		// PayOrderInfo result is returned as the extra.
		if (!Constant.isPayCheckAuthenticate()) {
			PublishService.getInstance().payPrivate(this, orderInfo, debugUrl, new Callback<PayOrderInfo>() {
				@Override
				public void onResult(int resultCode, String resultDesc, PayOrderInfo value) {
					finishWithResult(resultCode, resultDesc, value);
				}
			});
			return;
		}
		// Authentication receives the order's total price in cents, cast to int.
		PublishService.getInstance().authenticateForPay(this, (int) orderInfo.getTotalPriceCent(), new Callback<Void>() {
			@Override
			public void onResult(final int code, final String msg, Void value) {
				Logger.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + code + msg);
				if (code == 0) {
					PublishService.getInstance().payPrivate(ConcertActivity.this, orderInfo, debugUrl, new Callback<PayOrderInfo>() {
						@Override
						public void onResult(int resultCode, String resultDesc, PayOrderInfo value) {
							finishWithResult(resultCode, resultDesc, value);
						}
					});
					return;
				} else if (code == 2) {
					// Code 2 shows the under-age dialog, which ignores outside touches, so only
					// the close icon or the OK button can end the flow; both finish with -3002 and
					// the under-age string.
					final Dialog dialog = new Dialog(ConcertActivity.this, ResourceUtils.getStyleId(ConcertActivity.this, "bdp_dialog_style"));
					dialog.setCanceledOnTouchOutside(false);
					dialog.setContentView(ResourceUtils.getLayoutId(ConcertActivity.this, "bdp_dialog_notallow_pay"));
					// 根据分隔符#分割title与content
					final String[] mg = msg.split("#");
					// The message is expected as title#content: "A#B" fills the title with A and
					// the content with B, while a message with no # or with two or more leaves the
					// layout's own texts.
					if (mg != null && mg.length == 2) {
						TextView title = (TextView) dialog.findViewById(ResourceUtils.getId(ConcertActivity.this, "title"));
						title.setText(mg[0]);
						TextView content = (TextView) dialog.findViewById(ResourceUtils.getId(ConcertActivity.this, "content"));
						content.setText(mg[1]);
					}

					ImageView mClose = (ImageView) dialog.findViewById(ResourceUtils.getId(ConcertActivity.this, "bd_close"));
					View mBtnOK = dialog.findViewById(ResourceUtils.getId(ConcertActivity.this, "bd_ok"));
					View.OnClickListener dialogClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							String dialogcontent = getResources().getString(ResourceUtils.getStringId(ConcertActivity.this, "bdp_realname_auth_under_age"));
							finishWithResult(-3002, dialogcontent, null);
						}
					};
					mClose.setOnClickListener(dialogClickListener);
					mBtnOK.setOnClickListener(dialogClickListener);

					// Set before showing so that the watchdog's posted runnable returns instead of
					// finishing under the open dialog.
					underAgeDialogShown = true;
					dialog.show();
					return;
				} else {
					// 没有返回 msg 时使用默认提示
					if (!TextUtils.isEmpty(msg)) {
						// Other codes finish with -3002, using the server message when it is
						// non-empty.
						finishWithResult(-3002, msg, null);
					} else {
						finishWithResult(-3002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
					}
				}
			}
		});
	}
	private void share() {
		SharePlatform shareSNSPlatform = (SharePlatform) getIntent()
				.getSerializableExtra("sharePlatform");
		ShareType shareType = (ShareType) getIntent().getSerializableExtra(
				"shareType");
		// For ShareType.Photo the content is the File in shareIMG; any other type, including a
		// null one, sends the shareURL string.
		Object shareContent = ShareType.Photo == shareType ? (File) getIntent()
				.getSerializableExtra("shareIMG") : getIntent()
				.getStringExtra("shareURL");
		PublishService.getInstance().share(shareSNSPlatform, ConcertActivity.this, shareContent, new Callback<Void>() {
			@Override
			public void onResult(int resultCode, String resultDesc, Void value) {
				Logger.info("BDGameSDKLog", "ConcertActivity share callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent action extra defaults to 0 and so runs login; an unlisted value starts no
		// flow, which leaves the watchdog to finish the activity.
		int action = getIntent().getIntExtra("intent_key_action", 0);
		Logger.info("BDGameSDKLog", "ConcertActivity action:" + action);
		switch (action) {
		case 2:
			pay();
			break;
		case 0:
			login();
			break;
		case 4:
			loginLocal();
			break;
		case 1:
			changeAccount();
			break;
		case 10:
			changePassword();
			break;
		case 5:
			bindPhone();
			break;
		case 6:
			share();
			break;
        case 7:
			checkGooglePay();
			break;
        case 9:
			authenticate();
			break;
		default:
			break;
		}
	}

	/**
	 * Set on the main thread in onResume and cleared in onPause; the watchdog thread reads it to
	 * tell whether any flow screen has covered this activity.
	 */
	private boolean resumed = false;
	private boolean underAgeDialogShown = false;

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// 页面恢复后约3秒内仍未得到结果时，提示无响应并结束
		AgreementUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits about 3 seconds in steps of 2, 0.5 and 0.5 seconds; if the activity
					// was never paused, meaning no flow screen or dialog appeared, it ends with -1001.
					Thread.sleep(2000);
					// A pause is noticed only at the 2, 2.5 and 3 second checks; if the activity
					// pauses and resumes between them, this watchdog still carries on.
					if (resumed) {
						Thread.sleep(500);
						if (resumed) {
							Thread.sleep(500);
							if (resumed) {
								Logger.verbose("ConcertActivity", "no response!!!");
								// Toast and finish must run on the UI thread, so the timeout
								// result is posted to the main looper.
								Handler hd = new Handler(Looper.getMainLooper());
								hd.post(new Runnable() {

									@Override
									public void run() {
										// Skips the timeout while the under-age dialog is up,
										// since that dialog keeps the activity resumed.
										if (underAgeDialogShown) {
											return;
										}
										Toast.makeText(ConcertActivity.this, "未知错误，页面无响应", Toast.LENGTH_LONG).show();
										finishWithResult(-1001, null, null);
									}
								});
								return;
							}
						}
					}
					Logger.verbose("ConcertActivity", "run normal!");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void bindPhone() {
		// The user to bind is read from the bundle_key_user extra and passed on as is.
		LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
		PublishService.getInstance().startBindPhone(this, user, new Callback<Void>() {
			@Override
			public void onResult(int resultCode, String resultDesc, Void value) {
				Logger.info("BDGameSDKLog", "ConcertActivity bindPhone callback" + resultCode + resultDesc);
				finishWithResult(resultCode, resultDesc, null);
			}
		});
	}

	/**
	 * Standalone authentication maps its outcome to fixed codes: 0 becomes -5001 and any other
	 * code -5002, both carrying the returned message.
	 */
	public void authenticate() {
		PublishService.getInstance().authenticate(this, true, new Callback<Void>() {
			@Override
			public void onResult(final int code, final String msg, Void value) {
				Logger.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + code + msg);
				if (code == 0) {
					finishWithResult(-5001, msg, null);
				} else {
					finishWithResult(-5002, msg, null);
				}
			}
		});
	}

	private void finishWithResult(int resultCode, String resultDesc, Parcelable value) {
		// The result is always RESULT_OK; callers read the outcome from the three extras, and a
		// null value or description is stored as null.
		Intent data = new Intent();
		data.putExtra("intent_key_callback_result_code", resultCode);
		data.putExtra("intent_key_callback_result_desc", resultDesc);
		data.putExtra("intent_key_callback_extradata", value);
		Logger.info("Changer", "ConcertActivity  :" + resultCode + resultDesc);
		setResult(RESULT_OK, data);
		finish();
	}
}
