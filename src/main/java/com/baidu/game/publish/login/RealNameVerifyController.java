/*
 * Shows a real-name check screen and sends the identity code the user types in. onInitView finds
 * the views through the stored root view and wires the two buttons. It then starts an access-token
 * login whose callback caches the current LoginUser and shows its real name and nickname. Confirm
 * sends the typed code with that user's account id: success opens VisitorBindBdAccountController
 * and failure shows a toast. Cancel ends the activity with result -40. Until the user info
 * callback succeeds, loginUser stays null and confirm does nothing.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.widget.InputBoxView;

public class RealNameVerifyController extends BaseController {


    private TextView userNameText;
    private TextView userNumberText;
    private InputBoxView inputCodeBox;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Set only by onUserInfoResult after a result code of 0, so it stays null if the login fails
     * or the manager has no user.
     */
    private LoginUser loginUser;

    public RealNameVerifyController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    private View rootView;

    private void onCancelClicked(View view) {
        cancelBinding();
    }

    private void onConfirmClicked(View view) {
        submitVerification();
    }

    private void cancelBinding() {
        // Ends the flow with result code -40, the localized cancel-binding message and no data.
        setFinishActivityCallbackResult(-40, getActivity().getResources().getString(ResourceUtils.getStringId(getActivity(), "bdp_cancel_the_binding")), null);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Kept in a field because onInitView looks up its views through this field, not through
        // its parameter.
        rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_verify_real_name_view"), null);
        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {

        userNameText = (TextView) this.rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_tv_user_name"));
        userNumberText = (TextView) this.rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_tv_user_number"));
        inputCodeBox = (InputBoxView) this.rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_input_code"));
        cancelButton = (Button) this.rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_cancel_btn"));
        confirmButton = (Button) this.rootView.findViewById(ResourceUtils.getViewId(activity, "bdp_confirm_btn"));

        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        confirmButton.setOnClickListener(view -> onConfirmClicked(view));

        // Runs before super.onInitView, but the result arrives later through the callback, so the
        // name fields start out empty.
        loadUserInfo();

        super.onInitView(activity, rootView);
    }

    private void loadUserInfo() {
        AccountHelper.loginWithAccessToken(getActivity(), (resultCode, resultDesc, data) -> onUserInfoResult(resultCode, resultDesc, data));
    }

    private void submitVerification() {
        // Skips the request while the user info has not arrived, since the account id comes from
        // loginUser.
        if (loginUser == null) {
            return;
        }
        String identityCode = inputCodeBox.getInputCode();
        AccountHelper.verifyIdentifyCode(getActivity(), loginUser.getAccountId(), identityCode, (resultCode, resultDesc, data) -> onVerifyResult(resultCode, resultDesc, data));

    }

    private void onUserInfoResult(int resultCode, String resultDesc, String data) {
        Logger.d("getUserInfo: resultCode " + resultCode + ", resultDesc " + resultDesc);
        if (resultCode == 0) {
            // Takes the user from AccountManager, not from the data string, which relies on the
            // access-token login having stored the user there first.
            loginUser = AccountManager.getInstance().getLoginUser();
            if (loginUser != null) {
                userNameText.setText(loginUser.getRealName());
                userNumberText.setText(loginUser.getBaiduNickname());
            }
        }
    }

    private void onVerifyResult(int resultCode, String resultDesc, String data) {
        Logger.d("verifyRealNameInfo: resultCode " + resultCode + ", resultDesc " + resultDesc);
        if (resultCode == 0) {
            // On success the next controller is pushed onto the same ViewControllerManager; any
            // non-zero code only shows a toast, so the user can edit the code and confirm again.
            showNextFromController(new VisitorBindBdAccountController(getViewControllerManager()), null);
        } else {
            ToastUtils.show(getContext(), "身份验证失败！");
        }
    }

}
