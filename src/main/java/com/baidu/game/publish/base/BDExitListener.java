/*
 * Single-method callback telling the listener to exit the game.
 */
package com.baidu.game.publish.base;

public interface BDExitListener {
    void exitGame();
}
