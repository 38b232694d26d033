/*
 * Attaches a floating icon to the activity's content, at the left edge and vertically centred, but
 * only when the base class has a float-window config. Without a config the constructor returns
 * before adding listeners or the view. A tap and a long press each launch the container activity
 * through the operation manager's task manager, with the float-view and announce function codes
 * respectively. show() is overridden to take the icon away: it marks the window hidden, detaches
 * and drops the view, and then runs the base behaviour.
 */
package com.baidu.game.publish.operation;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.game.publish.base.operation.BDProtocolConfig;
import com.baidu.game.publish.base.operation.BDProtocolKeys;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 悬浮窗：登录后取到运营配置时，在游戏界面上显示浮标；点击打开用户中心，长按打开公告。
 * FloatWindowManager 按类名反射创建。
 */
public class BDFloatWindow extends BaseFloatWindow {

    public BDFloatWindow(final Activity activity) {
        super(activity);
        // With no config, nothing is attached and no runnable is posted.
        if (floatWindowConfig == null) {
            return;
        }
        imageResId = ResourceUtils.getDrawableId(activity, "bdp_float_frame_animation_normal");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, BDProtocolConfig.FUNCTION_FLOATVIEW);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                open(activity, BDProtocolConfig.FUNCTION_ANNOUNCE);
                // Returning true consumes the long press, so a tap click is not also delivered.
                return true;
            }
        });
        activity.addContentView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        hidden = false;
        handler.post(imageRunnable);
    }

    /**
     * The function code is carried as an intent extra under BDProtocolKeys.FUNCTION_CODE, and the
     * launch goes through the task manager rather than startActivity.
     */
    private static void open(Activity activity, int functionCode) {
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra(BDProtocolKeys.FUNCTION_CODE, functionCode);
        OperationManager.getInstance().getTaskManager().launch(activity, intent, null);
    }

    /**
     * 移除浮标（OperationManager.dismissFloatWindow 调用）
     */
    @Override
    public void show() {
        hidden = true;
        // Detaches only when the view is actually attached, for example not when the constructor
        // returned early for lack of a config.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        imageView = null;
        super.show();
    }
}
