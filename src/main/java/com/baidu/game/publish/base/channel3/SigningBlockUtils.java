/*
 * Reads the zip's tail to find the end-of-central-directory record and takes the central directory
 * offset from it. It then checks the 24 bytes just before that offset for the block's size and
 * magic. findSigningBlock returns the whole block with its file offset, and readIdValues walks
 * that buffer's pairs between the leading size field and the trailing footer. Every read goes
 * through read, which fills a little-endian buffer from an absolute position.
 */
package com.baidu.game.publish.base.channel3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block in front of the zip central directory and reads its id-value pairs.
 */
final class SigningBlockUtils {

    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private SigningBlockUtils() {
    }

    /**
     * Returns the whole block (both size fields included) and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        // 22 bytes is the shortest end-of-central-directory record, one with an empty comment.
        if (fileSize < 22) {
            throw new ChannelException("not a zip file");
        }
        // End of central directory: signature 0x06054b50, followed by at most 65535 bytes of comment
        int tailSize = (int) Math.min(fileSize, 22 + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        int eocd = -1;
        // Scans backwards and accepts a signature only when its comment-length field equals the
        // bytes left after the record; with no comment, the match is at tailSize - 22 with length
        // 0.
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50 && (tail.getShort(i + 20) & 0xffff) == tailSize - 22 - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new ChannelException("no end of central directory");
        }
        // The central directory offset sits at byte 16 of the record and is read as unsigned 32
        // bits.
        long cdOffset = tail.getInt(eocd + 16) & 0xffffffffL;
        // At least 32 bytes must come before it: the 8-byte leading size plus the 24-byte footer.
        if (cdOffset < 32) {
            throw new ChannelException("no signing block");
        }
        ByteBuffer footer = read(channel, cdOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("no signing block");
        }
        long blockSize = footer.getLong(0);
        // blockSize excludes the leading 8-byte size field, so the block spans blockSize + 8
        // bytes. For example, size 4096 with the directory at 10000 gives offset 5896 and a
        // 4104-byte read; the upper bound keeps the int cast positive.
        if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8 || blockSize + 8 > cdOffset) {
            throw new ChannelException("bad signing block size");
        }
        long offset = cdOffset - blockSize - 8;
        ByteBuffer block = read(channel, offset, (int) blockSize + 8);
        if (block.getLong(0) != blockSize) {
            throw new ChannelException("signing block sizes differ");
        }
        return Pair.of(block, offset);
    }

    /**
     * Each pair is a uint64 length, a uint32 id and length - 4 bytes of value.
     */
    static Map<Integer, ByteBuffer> readIdValues(ByteBuffer block) throws ChannelException {
        Map<Integer, ByteBuffer> result = new LinkedHashMap<Integer, ByteBuffer>();
        int pos = 8;
        int end = block.capacity() - 24;
        while (pos < end) {
            if (end - pos < 8) {
                throw new ChannelException("truncated id-value pair");
            }
            long len = block.getLong(pos);
            // len counts the 4-byte id plus the value and must fit in what is left after its own
            // 8-byte field. For example, len 10 at pos 8 puts the id at 16, the value at bytes 20
            // to 25, and the next pair at pos 26.
            if (len < 4 || len > end - pos - 8) {
                throw new ChannelException("bad id-value pair length");
            }
            int id = block.getInt(pos + 8);
            ByteBuffer value = block.duplicate();
            value.limit(pos + 8 + (int) len);
            value.position(pos + 12);
            // The slice shares the block's bytes; a repeated id keeps its first insertion position
            // but takes the later value.
            result.put(id, value.slice());
            pos += 8 + (int) len;
        }
        return result;
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (buffer.hasRemaining()) {
            // A positional read may return fewer bytes and leaves the channel position unchanged,
            // so the loop retries from the next unfilled offset.
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }
}
