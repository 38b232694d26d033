/*
 * Forwards each result from notify to the subclass's onNotify, unless the disabled flag is set.
 */
package com.baidu.game.publish.base.operation;

public abstract class OperationCallback {

    private boolean disabled;


    public void notify(int result) {
        if (!disabled) {
            onNotify(result);
        }
    }

    /**
     * 根据返回结果执行相应操作
     */
    protected abstract void onNotify(int result);
}
