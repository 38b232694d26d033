/*
 * Shows the screen that follows a failed binding and turns its three controls into finish results.
 * onCreateView inflates the layout and keeps the activity as context. onInitView then relies on
 * that stored root view and context to look up the controls and attach listeners before handing
 * over to the base class. One button starts phone binding and forwards whatever result arrives,
 * another switches account, and the close image reports cancellation; the last two both finish
 * with result code -40 and the same localized message.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class BindFailViewController extends BaseController {

	private Context context;

	public BindFailViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	private Button changeAccountButton;
	private Button loginButton;
	private View rootView;
	private ImageView closeImage;

	@Override
	protected View onCreateView(Activity activity) {
		// Kept in a field because onInitView and the listeners resolve ids and strings through it,
		// so onCreateView has to run first.
		this.context = activity;
		rootView = LayoutInflater
				.from(activity)
				.inflate(
						ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_code_bind_fail"),
						null);
		return rootView;
	}

	@Override
	protected void onInitView(final Activity activity, View view) {
		changeAccountButton = (Button) rootView
				.findViewById(ResourceUtils.getViewId(context, "bdp_change_account"));
		loginButton = (Button) rootView
				.findViewById(ResourceUtils.getViewId(context, "bdp_login_btn"));
		closeImage = (ImageView) rootView
				.findViewById(ResourceUtils.getViewId(context, "bdp_iv_close"));
		// Wiring follows the layout ids, not the field names: the change-account button gets the
		// binding listener, and the login button gets the account-switch listener.
		changeAccountButton.setOnClickListener(new BindPhoneClickListener());
		loginButton.setOnClickListener(new ChangeAccountClickListener());
		closeImage.setOnClickListener(new CancelClickListener());
		
		super.onInitView(activity, view);
	}
	
	class BindPhoneClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The SDK result's code and message pass straight through to the finish result; the
			// session value is dropped and null is reported instead.
			BDGameSDK.bindPhoneNum(BindFailViewController.this.getActivity(), (resultCode, resultMessage, session) ->
					onBindResult(resultCode, resultMessage, session));
		}

		private void onBindResult(int resultCode, String resultMessage, Void session) {
			setFinishActivityCallbackResult(resultCode, resultMessage, null);
		}
	}

	/**
	 * 切换账号点击监听
	 */
	class ChangeAccountClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			BDGameSDK.changeAccount();
			setFinishActivityCallbackResult(-40, 
					context.getResources().getString(ResourceUtils.getStringId(context, "bdp_cancel_the_binding")), null);

		}

	}
	
	/**
	 * 取消点击监听
	 */
	class CancelClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			setFinishActivityCallbackResult(-40, 
					context.getResources().getString(ResourceUtils.getStringId(context, "bdp_cancel_the_binding")), null);

		}
	}

}
