/*
 * Declares a start step that reports its outcome through an OperationCallback.
 */
package com.baidu.game.publish.base.operation;

import android.content.Context;

public interface PageNavigator {
    public void start(Context context, OperationCallback cb);
}
