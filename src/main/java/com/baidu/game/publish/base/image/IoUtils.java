/*
 * Stream helpers: a copy loop that a listener can stop early, a drain that reads a stream to its
 * end, and a close that does not throw.
 */
package com.baidu.game.publish.base.image;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    public static interface CopyListener{
        boolean onBytesCopied(int current, int total);
    }
    /**
     * Reports progress before the first read and after each chunk. Returns false if stopped, and
     * true once the whole stream is copied and flushed. When available() gives no size, 512000 is
     * used as the total, so percentages are estimates. Example: with a total of 1000, a listener
     * refusing at 800 bytes does not stop the copy, since 80% is past 75%.
     */
    public static boolean copyStream(InputStream is, OutputStream os, IoUtils.CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        int total = is.available();
        if(total <= 0) {
            total = 512000;
        }

        byte[] bytes = new byte[bufferSize];
        int count;
        if(shouldStopCopy(listener, current, total)) {
            return false;
        } else {
            while((count = is.read(bytes, 0, bufferSize)) != -1) {
                os.write(bytes, 0, count);
                current += count;
                if(shouldStopCopy(listener, current, total)) {
                    return false;
                }
            }

            os.flush();
            return true;
        }
    }

    // stops only when the listener asks to and less than 75% has been copied
    private static boolean shouldStopCopy(IoUtils.CopyListener listener, int current, int total) {
        if(listener != null) {
            boolean shouldContinue = listener.onBytesCopied(current, total);
            if(!shouldContinue) {
                if(current * 100 / total < 75) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read errors are printed, not thrown, and the stream is always closed.
     */
    public static void consumeStream(InputStream is) {
        byte[] buffer = new byte[32768];
        try {
            while (true) {
                int count = is.read(buffer, 0, buffer.length);
                if (count == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return;
    }

    /**
     * Null is ignored, and close errors are printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
