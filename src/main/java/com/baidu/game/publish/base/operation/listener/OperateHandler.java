/*
 * Routes operation-menu clicks to views through OperationManager's task manager and answers start
 * requests. Click id 10001 opens the float view with the URL from BaseFloatWindow's config. Click
 * id 10002 opens the announcement view with no URL. Every other id, and both failure types handled
 * in onOperateEvent, lead to no action.
 */
package com.baidu.game.publish.base.operation.listener;

import android.content.Context;

import com.baidu.game.publish.base.operation.FailureType;
import com.baidu.game.publish.base.operation.IOPSDKCallBack;
import com.baidu.game.publish.base.operation.OperationCallback;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.PageNavigator;
import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;

public class OperateHandler implements PageNavigator, OperateListener {
    public void onOperateEvent(final ViewType type,
            final FailureType failureType, final Object data,
            final int actionId) {
        switch (failureType) {
        case FT_CreateView:
            break;
        case FT_DestroyView:
            break;
        }

    }

    /**
     * Ids other than 10001 and 10002 fall through the switch and do nothing.
     */
    public void handleOperateClick(final int id, final IOPSDKCallBack callBack) {
        switch (id) {
            // 打开悬浮窗页面
            case 10001:
                OperationManager.getInstance().getTaskManager().showView(ViewType.VT_FloatView, BaseFloatWindow.floatWindowConfig.getUrl());
                break;
            // 打开公告页面
            case 10002:
                OperationManager.getInstance().getTaskManager().showView(ViewType.VT_AnnounceView, null);
                break;
        }
    }

    @Override
    public void start(final Context context, final OperationCallback callback) {
        // Notifies the callback at once on the caller's thread; the context is not consulted.
        callback.notify(1);
    }
}
