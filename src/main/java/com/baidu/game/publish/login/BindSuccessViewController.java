/*
 * Shows the confirmation screen after a phone is bound. onCreateView inflates the layout and finds
 * its text view and button. onInitView fills the text with the current login user's display name,
 * leaving the layout's own text when no user is logged in. It then makes the button finish with
 * result code 0 and the localized success message.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class BindSuccessViewController extends BaseController{

	private TextView bindPhoneText;
	private Button backButton;

	public BindSuccessViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_code_bind_success"), null);
		bindPhoneText = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "bdp_bind_phone_number"));
		backButton = (Button) view.findViewById(ResourceUtils.getViewId(getContext(), "bdp_back_to_game"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View view) {
		LoginUser loginUser = AccountManager.getInstance().getLoginUser();
		if (loginUser != null) {
			bindPhoneText.setText(loginUser.getDisplayName());
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			 					@Override
			 					public void onClick(View v) {
			 						// The activity handed to onInitView is captured by this
			 						// listener and supplies both the resources and the string id
			 						// for the message.
			 						finishWithSuccess(activity, v);
			 					}
			 				});
		super.onInitView(activity, view);
	}

	private void finishWithSuccess(Activity activity, View v) {
		setFinishActivityCallbackResult(0,
				activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_binding_success")), null);
	}

}
