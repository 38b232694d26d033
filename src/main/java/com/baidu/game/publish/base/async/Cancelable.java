/*
 * Cancel contract for AccountFlowTask and MainThreadCallback; cancelling the task also cancels its
 * callback.
 */
package com.baidu.game.publish.base.async;

public interface Cancelable {
    /**
     * 取消后台任务
     */
    public void cancel();
}
