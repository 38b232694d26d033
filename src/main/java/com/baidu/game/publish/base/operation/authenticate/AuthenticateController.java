/*
 * Shows a name and ID-card form for real-name verification and submits it through
 * AccountHelper.authenticateIdentityNoCode. onCreateView inflates a landscape or portrait layout,
 * sizes it to the screen and looks up the views. onInitView then wires the clear icons, the submit
 * button and both text watchers, so it relies on onCreateView having filled the view fields first.
 * Each text change calls isAuthSure, which restyles the submit button and caches both texts in
 * name and card, and onClick sends those cached values. When a listener is set, a success code
 * hands the AuthResult to it and any other code shows the returned message as a toast.
 */
package com.baidu.game.publish.base.operation.authenticate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 实名认证窗口
 */
public class AuthenticateController extends BaseController implements View.OnClickListener, BaseCallback {

    private Context context;
    private EditText edtName;
    private EditText edtCard;
    private ImageView ivNameClear;
    private ImageView ivCardClear;
    private TextView tvAuthSure;
    private String name;
    private String card;
    /**
     * Receives the result only on a success code; when null, the server response is dropped
     * entirely, including the error toast.
     */
    private AuthResultListener listener;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the 1000 ms gate is shared by every instance of this controller; it starts at 0,
     * so the first tap after loading passes.
     */
    private static long lastClickTime;

    public AuthenticateController(final ViewControllerManager host, AuthResultListener listener) {
        super(host);
        this.listener = listener;
    }

    @Override
    protected View onCreateView(final Activity activity) {
        context = activity;
        View contentView;
        int layoutRes;
        // Picks the layout from the activity's current orientation; any value other than landscape
        // or portrait leaves the resource id at 0.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutRes = ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_authenticate_landscape");
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutRes = ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_authenticate");
        } else {
            layoutRes = 0;
        }
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        // Sized before the child views are looked up; width uses the screen width, height the screen height.
        setLayoutParam(contentView);
        edtName = (EditText)contentView.findViewById(ResourceUtils.getId(context,"edt_name"));
        edtCard = (EditText)contentView.findViewById(ResourceUtils.getId(context,"edt_card"));
        ivNameClear = (ImageView)contentView.findViewById(ResourceUtils.getId(context,"iv_name_clear"));
        ivCardClear = (ImageView)contentView.findViewById(ResourceUtils.getId(context,"iv_card_clear"));
        tvAuthSure = (TextView)contentView.findViewById(ResourceUtils.getId(context,"tv_auth_sure"));
        return contentView;
    }

    @Override
    protected void onInitView(final Activity activity, View contentView) {
        ivNameClear.setOnClickListener(this);
        ivCardClear.setOnClickListener(this);
        tvAuthSure.setOnClickListener(this);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field has text, so it cannot be tapped
                // on an empty field.
                if (s.length() > 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
                // Re-evaluated on every keystroke so the button style follows both fields.
                isAuthSure();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ivCardClear.setVisibility(View.VISIBLE);
                } else {
                    ivCardClear.setVisibility(View.GONE);
                }
                isAuthSure();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads both fields into name and card and returns true only when neither is empty; the
     * selected state with white text marks the button active, grey text inactive. Whitespace
     * counts as content, so a single space enables it.
     */
    private boolean isAuthSure() {
        name = edtName.getText().toString();
        card = edtCard.getText().toString();
        if (name.length() > 0 && card.length() > 0) {
            tvAuthSure.setSelected(true);
            tvAuthSure.setTextColor(Color.parseColor("#ffffff"));
            return true;
        }
        tvAuthSure.setSelected(false);
        tvAuthSure.setTextColor(Color.parseColor("#bfbfbf"));
        return false;
    }

    /**
     * 距上次点击不少于 MIN_CLICK_DELAY_TIME 毫秒时返回 true
     * @return isFastClick boolean
     */
    public static boolean isFastClick() {
        // The timestamp is replaced on every call, even a rejected one, so each gap is measured
        // from the previous tap rather than the last accepted one: after a long pause, taps 600 ms
        // apart give pass, fail, fail.
        long curClickTime = System.currentTimeMillis();
        boolean isFastClick = (curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME;
        lastClickTime = curClickTime;
        return isFastClick;
    }

    public void setLayoutParam(View contentView) {
        // Inflating with a null root attaches no layout params, so on first use new
        // WindowManager.LayoutParams are created; existing params are reused and resized.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Width is taken from the screen width, so the view fits the current orientation.
        int width = DisplayUtils.getScreenWidth(getContext());
        int height = DisplayUtils.getScreenHeight(getContext());
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        contentView.setLayoutParams(layoutParams);
    }

    public interface AuthResultListener {
        void onAuthenticated(AuthResult result);
    }

    @Override
    public void onClick(View v) {
        if (v == ivNameClear) {
            // Setting empty text fires the watcher, which hides this icon and greys out the submit
            // button.
            edtName.setText("");
        } else if (v == ivCardClear) {
            edtCard.setText("");
        } else if (v == tvAuthSure) {
            // The field check runs before the click gate, so a tap while a field is empty does not
            // move lastClickTime.
            if (!isAuthSure()) return;
            if (!isFastClick()) return;
            // name and card were just refreshed by isAuthSure, so the request carries the current
            // field contents.
            AccountHelper.authenticateIdentityNoCode(context, name, card, new Callback<AuthResult>() {
                @Override
                public void onResult(int code, String msg, AuthResult result) {
                    if (listener != null) {
                        // Code 0 is the only success; the controller does not close itself here,
                        // so any screen change is up to the listener.
                        if (code == 0) {
                            listener.onAuthenticated(result);
                        } else {
                            ToastUtils.show(context, msg);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
