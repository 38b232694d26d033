/*
 * Callback that ShakeDetector invokes each time it detects a shake.
 */
package com.baidu.game.publish.base.operation.view.floatview;

/**
 * 名称：ShakeCallback</br>
 * 描述：摇一摇回调函数</br>
 */
public interface ShakeCallback{
    void callBack();
}
