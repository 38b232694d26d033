/*
 * Shows a one-button confirm dialog through a shared singleton. The message is either given by the
 * caller or taken from a string resource looked up by name. The dialog is skipped when the
 * activity is null or finishing, and its only button just dismisses it.
 */
package com.baidu.game.publish.helper;

import android.app.Activity;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

/**
 * 登录帮助: 弹出提示框, 告诉玩家遇到问题时联系客服.
 */
public class LoginHelper {

    private static final LoginHelper instance = new LoginHelper();

    public static LoginHelper getInstance() {
        return instance;
    }

    public void showLoginHelp(Activity activity) {
        showLoginHelp(activity, ResourceUtils.getStringByName(activity, "bdp_dialog_accountforbidden_phonenumber"));
    }

    /**
     * The guard avoids opening a dialog on an activity that is absent or already closing.
     */
    public void showLoginHelp(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Declared final so the button's listener can dismiss this same instance.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(ResourceUtils.getStringByName(activity, "bdp_confirm_upper"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
