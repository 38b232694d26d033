/*
 * A login session that can be registered for watching, reset, and named in messages.
 */
package com.baidu.game.publish.base;

public interface Session {
    String getName();
    void register(boolean isRegister);
    void resetSession();
}
