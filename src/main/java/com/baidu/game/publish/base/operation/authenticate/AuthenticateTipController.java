/*
 * Shows a two-button prompt offering to log in again or to continue to real-name verification, and
 * forwards the choice to a TipListener. onCreateView inflates the layout and finds both buttons,
 * and onInitView then attaches this controller as their click handler, so the button fields must
 * be set before onInitView runs.
 */
package com.baidu.game.publish.base.operation.authenticate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class AuthenticateTipController extends BaseController implements View.OnClickListener, BaseCallback {

    private Context context;
    private TextView tvReLogin;
    private TextView tvToAuth;
    /**
     * May be null, in which case both buttons do nothing.
     */
    private TipListener listener;

    public AuthenticateTipController(final ViewControllerManager host, TipListener listener) {
        super(host);
        this.listener = listener;
    }

    public interface TipListener {
        void onReLogin();
        void onGoAuth();
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the two stored buttons; any other view is
        // ignored.
        if (listener != null) {
            if (v == tvReLogin) {
                listener.onReLogin();
            } else if (v == tvToAuth) {
                listener.onGoAuth();
            }
        }
    }

    @Override
    protected View onCreateView(final Activity activity) {
        context = activity;
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_authenticate_tip"), null);
        tvReLogin = (TextView) contentView.findViewById(ResourceUtils.getId(context,"tv_re_login"));
        tvToAuth = (TextView) contentView.findViewById(ResourceUtils.getId(context,"tv_to_auth"));
        return contentView;
    }

    @Override
    protected void onInitView(final Activity activity, View contentView) {
        tvReLogin.setOnClickListener(this);
        tvToAuth.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
