/*
 * Declares an empty interface with no methods, which OperateHandler implements.
 */
package com.baidu.game.publish.base.operation.listener;

public interface OperateListener {
}
