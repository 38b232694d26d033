/*
 * Marker interface with no members, implemented by OperationRouter.
 */
package com.baidu.game.publish.base.operation;

public interface OperationModule {
}
