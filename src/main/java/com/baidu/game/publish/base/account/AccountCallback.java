/*
 * A single no-argument completion hook, onDone, that carries no result.
 */
package com.baidu.game.publish.base.account;

public interface AccountCallback {
    void onDone();
}
