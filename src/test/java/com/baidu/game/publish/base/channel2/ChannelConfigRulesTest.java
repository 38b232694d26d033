/*
 * Feeds ChannelConfigParser.parseChannels a six-channel list in which most entries lack or garble
 * a field, then checks which channels and options are kept and how amounts are read. Only the
 * first and the last channel survive, and the first keeps only its first option. Amounts given in
 * yuan come back in fen and sorted, and a missing upper limit reads as Long.MAX_VALUE.
 */
package com.baidu.game.publish.base.channel2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pay channel list as the server sends it, with broken entries among the good ones. */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigRulesTest {

    /**
     * Builds one option with Key, PayID and PayType; extra is appended raw, so it must start with
     * a comma when it is not empty.
     */
    private static String option(String key, String extra) {
        return "{\"Key\":\"" + key + "\",\"PayID\":\"1\",\"PayType\":\"1\"" + extra + "}";
    }

    @Test
    public void brokenChannelsAndOptionsAreDroppedAndTheRestRead() throws Exception {
        // Besides the full AliKuai option, the first channel has options with a semicolon in the
        // limit, no PayID, no PayType, a word as QueryTime, a word in AmountList, and another
        // channel's key.
        String channels = "{\"PaymentChannel\":["
                + "{\"ID\":\"AliPay\",\"Name\":\"支付宝\",\"ActionType\":\"9\",\"Channel\":["
                + option("AliKuai", ",\"AmountLimit\":\"1,5000\",\"QueryTime\":\"10\",\"AmountList\":\"30,6,0.5\"")
                + "," + option("AliFast", ",\"AmountLimit\":\"1;5000\"")
                + ",{\"Key\":\"AliFast\",\"PayType\":\"1\"},{\"Key\":\"AliFast\",\"PayID\":\"1\"}"
                + "," + option("AliFast", ",\"QueryTime\":\"ten\"")
                + "," + option("AliFast", ",\"AmountList\":\"6,x\"")
                + "," + option("WeixinWallet", "") + "]},"
                + "{\"ID\":\"WeixinWallet\",\"Channel\":[" + option("WeixinWallet", "") + "]},"
                + "{\"ID\":\"WeixinWallet\",\"Name\":\"微信\"},"
                + "{\"ID\":\"UnionPay\",\"Name\":\"银联\",\"Channel\":[" + option("AliKuai", "") + "]},"
                + "{\"Name\":\"无ID\",\"Channel\":[" + option("AliKuai", "") + "]},"
                + "{\"ID\":\"WeixinWallet\",\"Name\":\"微信支付\",\"Channel\":["
                + option("WeixinWallet", ",\"AmountLimit\":\"1,\"") + "]}]}";
        List<PaymentChannel> got = new ChannelConfigParser().parseChannels(RuntimeEnvironment.getApplication(), new JSONObject(channels));
        assertEquals(2, got.size());

        PaymentChannel ali = got.get(0);
        assertEquals("支付宝", ali.getName());
        assertEquals(0, ali.getActionType()); // an unknown action type reads as 0
        assertEquals(1, ali.getOptions().size());
        ChannelOption<?> kuai = ali.getOptions().get(0);
        assertEquals("AliKuai", kuai.getKey());
        // "1,5000" yuan gives 100 and 500000 fen, and QueryTime "10" reads as 10.
        assertEquals(Arrays.asList(100L, 500000L, 10), Arrays.asList(kuai.getMinAmount(), kuai.getMaxAmount(), kuai.getQueryTime()));
        // "30,6,0.5" becomes 3000, 600 and 50 fen, returned as 50, 600, 3000.
        assertEquals(Arrays.asList(50L, 600L, 3000L), kuai.getAmounts()); // fen, in order

        ChannelOption<?> wallet = got.get(1).getOptions().get(0);
        assertEquals("微信支付", got.get(1).getName());
        // "1," has no upper bound, so the maximum reads as Long.MAX_VALUE.
        assertEquals(Arrays.asList(100L, Long.MAX_VALUE), Arrays.asList(wallet.getMinAmount(), wallet.getMaxAmount()));
        // Without AmountList, the list is empty rather than null.
        assertEquals(Collections.emptyList(), wallet.getAmounts());

        // An object with no PaymentChannel gives an empty list, even with a null context.
        assertEquals(0, new ChannelConfigParser().parseChannels(null, new JSONObject("{}")).size());
    }
}
