/*
 * Empty callback type; ShareActivity passes an anonymous instance to its handler.
 */
package com.baidu.game.publish.base.share;

public interface ShareCallback {

}
