/*
 * Implements PublishFunc with only the exit dialog active; initApplication, showPayDialog and
 * initAfterBase have empty bodies. showExitDialog builds the exit dialog from resources looked up
 * by name. Its close icon and cancel text only dismiss it, while its exit text dismisses it and
 * then calls exitListener.exitGame(). The dialog is shown only while the activity is not
 * finishing.
 */
package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.PublishFunc;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ExitDialogProvider implements PublishFunc {

    @Override
    public void initApplication(Application application) {

    }

    @Override
    public void showExitDialog(final Activity activity, final BDExitListener exitListener) {
        // The style, layout and view ids are looked up by name through ResourceUtils, so these
        // names must match resources in the host package; the compiler does not check them.
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style_new"));
        // Touches outside the dialog do not close it; closing goes through the wired views.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_back_impl"));
        // boundPhone holds the cancel text (bd_tv_cancel), and change holds the exit text
        // (bd_tv_exit).
        TextView boundPhone = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "bd_tv_cancel"));
        TextView change = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "bd_tv_exit"));
        ImageView imageView = (ImageView) dialog.findViewById(ResourceUtils.getId(activity, "bd_iv_back_close"));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        boundPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is closed before the exit flow in
                // exitListener.exitGame() starts.
                dialog.dismiss();
                exitListener.exitGame();
            }
        });
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void showPayDialog(final Activity activity, final Callback<PayOrderInfo> callback) {

    }

    @Override
    public void initAfterBase(Context context, Callback<Void> baseInitCallback) {

    }
}
