package com.baidu.game.publish.base.channel;

/**
 * Session 相关数据
 */
public class SessionKeys {
    /**
     * Session Key
     */
    private byte[] key;

    /**
     * 加解密使用的数据
     */
    private byte[] iv;

    /**
     * 获取 Session Key
     */
    public byte[] getKey() {
        // Its first 32 bytes go into every request header.
        return key;
    }

    /**
     * 获取加解密使用的数据
     */
    public byte[] getIv() {
        // Passed to AES as the key.
        return iv;
    }

    /**
     * 设置 Session Key
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * 设置加解密使用的数据
     */
    public void setIv(byte[] iv) {
        this.iv = iv;
    }

}
