/*
 * Opens an APK read-only, parses its signing block into an ID-to-buffer map, and returns the bytes
 * or UTF-8 text stored under one ID. readBuffers does the file work and closes what it opened,
 * readBytes picks one entry, and copyBuffer copies it out. A read failure, a ChannelException or
 * an absent ID yields null.
 */
package com.baidu.game.publish.base.channel3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ByteFileReader {
    public static byte[] readBytes(File file, int code) {
        // 读取block消息
        Map<Integer, ByteBuffer> results = readBuffers(file);
        if (results == null) {
            return null;
        }
        ByteBuffer buffer = results.get(code);
        if (buffer == null) {
            return null;
        }

        // Copying gives the caller a new array, separate from the buffer held in the parsed map.
        return copyBuffer(buffer);
    }

    public static String readString(File file, int code) {
        byte[] bytes = readBytes(file, code);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] copyBuffer(ByteBuffer buffer) {
        byte[] bytes = buffer.array();

        final int arrayOffset = buffer.arrayOffset();
        // Copies from position to limit in backing-array indices without moving the buffer's
        // position. For example, arrayOffset 8, position 4 and limit 20 copy indices 12 to 27.
        // buffer.array() needs an array-backed buffer.
        int from = buffer.position() + arrayOffset;
        int to = arrayOffset + buffer.limit();
        return Arrays.copyOfRange(bytes, from, to);
    }

    /**
     * 在APK文件中读取并解析APK Signing Block
     */
    private static Map<Integer, ByteBuffer> readBuffers(File file) {
        RandomAccessFile fileChannel = null;
        FileChannel channel = null;
        try {
            fileChannel = new RandomAccessFile(file, "r");
            channel = fileChannel.getChannel();
            Pair<ByteBuffer, Long> p = SigningBlockUtils.findSigningBlock(channel);
            ByteBuffer bb = p.getFirst();
            Map<Integer, ByteBuffer> idvs = SigningBlockUtils.readIdValues(bb);
            return idvs;
        } catch (IOException e) {
            return null;
        } catch (ChannelException e) {
            return null;
        } finally {
            // close resource
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
