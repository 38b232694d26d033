/*
 * A single event hook that carries an id, two message strings and an arbitrary payload.
 */
package com.baidu.game.publish.base.account;

public interface AccountListener {
    void onEvent(int id, String message, String extraMsg, Object extra);
}
