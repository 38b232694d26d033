/*
 * Shows the account that is already bound and offers two actions. Change pushes
 * ChangeBindBdAccountController through the same manager, and close finishes the hosting activity.
 * The display name comes from the current login user when one exists.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.presenter.BaseChangeBindPhoneViewController;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * "检测到账号已绑定手机页面"
 */
public class ChangeBindPhoneController extends BaseChangeBindPhoneViewController {

    /**
     * Label for the login user's display name, filled in onCreateView.
     */
    private TextView changePhoneNumText;
    private TextView changeButton;
    private ImageView closeIcon;

    public ChangeBindPhoneController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    private void onChangeClick(View view) {
        showNextFromController(new ChangeBindBdAccountController(getViewControllerManager()), null);
    }

    private void onCloseClick(View view) {
        finishActivityFromController();
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Resources are looked up with getContext() rather than the activity argument.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_change_bind_phone"), null);
        changePhoneNumText = (TextView) contentView.findViewById(ResourceUtils.getViewId(getContext(), "tv_change_phone_num_old"));
        changeButton = (TextView) contentView.findViewById(ResourceUtils.getViewId(getContext(), "btn_change"));
        closeIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(getContext(), "btn_close"));
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        // Without a login user, the label keeps the layout's own text.
        if (loginUser != null) {
            String phoneNum = loginUser.getDisplayName();
            changePhoneNumText.setText(phoneNum);
        }
        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        // The click handlers use views found in onCreateView, so this wiring has to run after it.
        changeButton.setOnClickListener(
                (view) -> onChangeClick(view)
        );
        closeIcon.setOnClickListener(
                (view) -> onCloseClick(view)
        );
        // The base init runs only after both local listeners are attached.
        super.onInitView(activity, contentView);
    }
}
