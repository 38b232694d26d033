/*
 * Single no-argument callback fired for a game exit.
 */
package com.baidu.game.publish.base;

public interface OnGameExitListener {
    void onGameExit();
}
