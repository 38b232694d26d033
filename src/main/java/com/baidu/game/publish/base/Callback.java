/*
 * Single-method result listener carrying a code, a description and typed data.
 */
package com.baidu.game.publish.base;

public interface Callback<T> {
    void onResult(int resultCode, String resultDesc, T data);
}
