/*
 * Converts between yuan and fen, which are hundredths of a yuan, and checks or clamps amounts
 * against a 10000000 fen limit.
 */
package com.baidu.game.publish.base.pay.support;

import java.util.List;

public class PriceFormatter {
    public static String formatFen(long fen) {
        return formatYuan(fen);
    }

    /**
     * The sign is dropped: -12345 fen gives "123.45".
     */
    public static String formatYuan(long fen) {
        float yuan = (float) Math.abs(fen) / 100.0F;
        return String.format("%.2f", yuan);
    }

    /**
     * A null list gives an empty array.
     */
    public static String[] formatYuanList(List<Long> values) {
        if (values == null) {
            return new String[0];
        }

        String[] list = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            long value = values.get(i);
            list[i] = formatYuan(value);
        }
        return list;
    }

    public static long toCents(double v) {
        return Math.round(v * 100L);
    }

    /**
     * 判断金额是否超出上限
     */
    public static boolean exceedsLimit(float f) {
        // Only strictly greater counts as over: 100000 yuan is 10000000 fen and passes, while
        // 100001 yuan does not.
        return 10000000L < toFen(f);
    }

    /**
     * 限制金额的上限的范围
     */
    public static long clampToLimit(long fen) {
        // Example: 12000000 becomes 10000000, and smaller values pass unchanged.
        return 10000000L <= fen ? 10000000L : fen;
    }

    /**
     * 将元转换成分
     */
    public static long toFen(float yuan) {
        // Rounds to the nearest fen, so float error loses none (1.05f * 100 is 104.99…).
        return Math.round(yuan * 100.0F);
    }
}
