/*
 * Checked exception that carries a message; ByteFileReader turns it into a null result.
 */
package com.baidu.game.publish.base.channel3;

public class ChannelException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChannelException(String message) {
        super(message);
    }
}
