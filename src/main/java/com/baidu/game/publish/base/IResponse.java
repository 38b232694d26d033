/*
 * Generic callback carrying a result code, a description and typed extra data.
 */
package com.baidu.game.publish.base;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
