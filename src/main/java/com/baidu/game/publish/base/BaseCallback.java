package com.baidu.game.publish.base;

/**
 * Marker for SDK classes kept by name (settings, keys, JS bridges).
 */
public interface BaseCallback {
}
