/*
 * Turns a channel configuration JSON object into PaymentChannel models. parseChannels walks the
 * "PaymentChannel" array and looks up a ParserBase in a static registry by each entry's "ID". That
 * parser builds the channel: parseChannel reads the channel-level fields, then parseOption runs
 * fillOption for the shared option fields and matchOption, which subclasses override to accept
 * specific option keys. Amount strings are converted to cent values by the two static helpers
 * before they reach ChannelOption. A channel entry or option that fails a required-field or format
 * check is logged and dropped instead of failing the whole parse.
 */
package com.baidu.game.publish.base.channel2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.pay.support.PriceFormatter;
import com.baidu.game.publish.base.payment.model.PaySingleton;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigParser {

    /**
     * Keyed by the exact, case-sensitive channel "ID". The static block fills it with two entries,
     * so parseChannels skips any channel whose ID is neither "AliPay" nor "WeixinWallet". The same
     * parser instances serve every call.
     */
    private static Map<String, ParserBase> parserRegistry = new HashMap<>();

    static {
        parserRegistry.put("AliPay", new DefaultParser());
        parserRegistry.put("WeixinWallet", new WeixinWalletParser());
    }

    /**
     * 解析金额范围 "min,max"：
     * 为空时返回默认范围 (0-Long.MAX_VALUE)；缺少逗号或数值格式错误时返回失败。
     * min、max 各自为空时使用默认值。
     */
    private static Pair<Boolean, Pair<Long, Long>> parseAmountLimit(String resultStrings) {
        // Returns (success, (min, max)). On failure the inner pair is null, so callers must check
        // the flag before reading the range.
        if (resultStrings != null) {
            resultStrings = resultStrings.trim();
        }

        // Null input and whitespace-only input both reach this branch after the trim above, and
        // both mean "no limit".
        if (TextUtils.isEmpty(resultStrings)) {
            return new Pair(Boolean.TRUE, new Pair(0L, Long.MAX_VALUE));
        }

        String resultString;
        int pos = resultStrings.indexOf(",");

        // A single value with no comma, such as "10", is rejected instead of being read as a
        // minimum.
        if (pos == -1) {
            return new Pair(Boolean.FALSE, null);
        }

        resultString = resultStrings.substring(0, pos);
        long min = 0;
        if (!TextUtils.isEmpty(resultString)) {
            resultString = resultString.trim();
            try {
                // Any exception, from parsing the number or from toCents, rejects the whole limit.
                // For example, "abc,100" fails before the maximum is read.
                min = PriceFormatter.toCents(Double.parseDouble(resultString));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair(Boolean.FALSE, null);
            }
        }

        // Everything after the first comma is the maximum. So "1,2,3" fails because "2,3" is not a
        // number, while " ,50" gives min 0 and max toCents(50).
        resultString = resultStrings.substring(pos + 1);
        long max = Long.MAX_VALUE;
        if (!TextUtils.isEmpty(resultString)) {
            resultString = resultString.trim();
            try {
                max = PriceFormatter.toCents(Double.parseDouble(resultString));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair(Boolean.FALSE, null);
            }
        }
        // min and max are returned as parsed, without being compared with each other.
        return new Pair(Boolean.TRUE, new Pair(min, max));
    }

    /**
     * Parses a comma-separated list such as "6,30,12" into cents through PriceFormatter.toCents
     * and returns it sorted ascending, here the cents of 6, 12 and 30. Any element that does not
     * parse, including the empty middle element of "6,,30", fails the whole list with (FALSE,
     * null). String.split drops trailing empty strings, so "6,30," yields two amounts. The only
     * caller passes a non-null, non-empty, trimmed string.
     */
    private static Pair<Boolean, List<Long>> parseAmountList(String resultStrings) {
        resultStrings = resultStrings.trim();
        List<Long> possibleAmounts = new ArrayList<>(1);
        String[] options = resultStrings.split(",");
        double d;
        for (int i = 0; i < options.length; ++i) {
            try {
                d = Double.parseDouble(options[i]);
                possibleAmounts.add(PriceFormatter.toCents(d));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair(Boolean.FALSE, null);
            }
        }
        Collections.sort(possibleAmounts);
        return new Pair(Boolean.TRUE, possibleAmounts);
    }

    /**
     * Always returns a new list. It is empty when "PaymentChannel" is missing or not an array.
     * Otherwise it holds, in array order, the channels whose ID has a registered parser and whose
     * parser returned non-null. A JSONException ends the loop, but channels parsed before it are
     * still returned.
     */
    public List<PaymentChannel> parseChannels(Context context, JSONObject jsonObject) {
        List<PaymentChannel> ret = new ArrayList<>();
        try {
            JSONArray channels = jsonObject.optJSONArray("PaymentChannel");
            if (null == channels) {
                Logger.error(ChannelConfigParser.class.getSimpleName(), "PaymentChannel absent");
                return ret;
            }
            for (int i = 0; i < channels.length(); ++i) {
                JSONObject jsonChannel = (JSONObject) channels.get(i);
                String id = JsonUtils.getString(jsonChannel, "ID");
                if (TextUtils.isEmpty(id)) {
                    Logger.error(ChannelConfigParser.class.getSimpleName(), "ID absent:" + jsonChannel.toString());
                    continue;
                }
                ParserBase parser = parserRegistry.get(id);
                if (null == parser) {
                    Logger.error(ChannelConfigParser.class.getSimpleName(), "Parser absent:" + id);
                    continue;
                }
                // A null result means the parser rejected the entry; it was already logged, so it
                // is simply left out.
                PaymentChannel channel = parser.parseChannel(context, id, jsonChannel);
                if (channel != null) {
                    ret.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Holds the shared parsing steps. Subclasses override only matchOption, which decides which
     * option keys they accept and how those options are tagged. T is the model type of the options
     * they build.
     */
    static abstract class ParserBase<T> {

        /**
         * Returns null unless the entry has a non-empty "Name", a "Channel" array, and at least
         * one option that survives parseOption. "SpecialOfferDesc" and "ActionType" are optional.
         */
        PaymentChannel parseChannel(Context context, String id, JSONObject json) {
            PaymentChannel channel = new PaymentChannel();
            channel.setChannelId(id);
            String name = JsonUtils.getString(json, "Name");
            if (TextUtils.isEmpty(name)) {
                Logger.error(ParserBase.class.getSimpleName(), "Name absent:" + json.toString());
                return null;
            }

            channel.setName(name);

            String specialOfferDesc = JsonUtils.getString(json, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(specialOfferDesc)) {
                channel.setSpecialOfferDesc(specialOfferDesc);
            }

            String actionType = JsonUtils.getString(json, "ActionType");
            if (!TextUtils.isEmpty(actionType)) {
                try {
                    // ActionType accepts only 0 to 4. An integer outside that range, e.g. "7", is
                    // stored as 0. A non-numeric value such as "x" is logged and leaves the
                    // channel's action type at its default.
                    int action = Integer.parseInt(actionType);
                    if (action != 0 && action != 1 && action != 2 && action !=3 && action != 4) {
                        action = 0;
                        Logger.error(ParserBase.class.getSimpleName(), "ActionType format mismatch:" + json.toString());
                    }
                    channel.setActionType(action);
                } catch (Exception e) {
                    Logger.error(ParserBase.class.getSimpleName(), "ActionType format mismatch:" + json.toString());
                }
            }

            JSONArray jsonArray = json.optJSONArray("Channel");
            if (null == jsonArray) {
                Logger.error(ParserBase.class.getSimpleName(), "Channel absent:" + json.toString());
                return null;
            }

            // An option that throws JSONException or is rejected by parseOption is skipped, so one
            // bad option does not drop the other options of the same channel.
            List<ChannelOption<?>> selected = new ArrayList<>(1);
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonOption = jsonArray.getJSONObject(i);
                    ChannelOption<?> option = parseOption(context, jsonOption);
                    if (null != option) {
                        selected.add(option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(ParserBase.class.getSimpleName(), "Channel mismatch:" + json.toString());
                }
            }

            if (selected.size() <= 0) {
                Logger.error(ParserBase.class.getSimpleName(), "Channel absent:" + json.toString());
                return null;
            }

            channel.setOptions(selected);
            return channel;
        }

        /**
         * Copies the common option fields, checking PayID, PayType, AmountLimit, QueryTime and
         * AmountList in that order, and returns false at the first failure. Fields already set
         * stay on the option, but parseOption then discards it. "Key" and "Name" are read with
         * optString, so a missing value becomes an empty string, and the key is then judged only
         * by matchOption.
         */
        boolean fillOption(Context context, JSONObject jsonObject, ChannelOption<?> option) {
            option.setKey(jsonObject.optString("Key"));
            option.setName(jsonObject.optString("Name"));

            String payId = JsonUtils.getString(jsonObject, "PayID");
            if (TextUtils.isEmpty(payId)) {
                Logger.error(ChannelConfigParser.class.getSimpleName(), "PayID absent:" + jsonObject.toString());
                return false;
            }
            option.setPayId(payId);

            String payType = JsonUtils.getString(jsonObject, "PayType");
            if (TextUtils.isEmpty(payType)) {
                Logger.error(ChannelConfigParser.class.getSimpleName(), "PayType absent:" + jsonObject.toString());
                return false;
            }
            option.setPayType(payType);

            // A missing or blank AmountLimit means no limit: min 0 and max Long.MAX_VALUE.
            String minmax = JsonUtils.getString(jsonObject, "AmountLimit");
            Pair<Boolean, Pair<Long, Long>> pminmax = ChannelConfigParser.parseAmountLimit(minmax);
            if (pminmax.first == Boolean.FALSE) {
                Logger.error(ChannelConfigParser.class.getSimpleName(), "AmountLimit format error:" + minmax);
                return false;
            }
            option.setMinAmount(pminmax.second.first);
            option.setMaxAmount(pminmax.second.second);

            // QueryTime is optional. When present it must be an integer after trimming; otherwise
            // the whole option is rejected.
            String queryTime = JsonUtils.getString(jsonObject, "QueryTime");
            if (!TextUtils.isEmpty(queryTime)) {
                queryTime = queryTime.trim();
                try {
                    int nqc = Integer.parseInt(queryTime);
                    option.setQueryTime(nqc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(ChannelConfigParser.class.getSimpleName(), "QueryTime format error:" + queryTime);
                    return false;
                }
            }

            // The hint text is never left null: an absent text becomes an empty string.
            String hint = JsonUtils.getString(jsonObject, "HintText");
            if (!TextUtils.isEmpty(hint)) {
                option.setHintText(hint);
            } else {
                option.setHintText("");
            }

            // AmountList is optional. When it is absent, the option keeps ChannelOption's default
            // empty amounts list.
            String ps = JsonUtils.getString(jsonObject, "AmountList");
            if (null != ps) {
                ps = ps.trim();
            }

            if (!TextUtils.isEmpty(ps)) {
                Pair<Boolean, List<Long>> possibility = ChannelConfigParser.parseAmountList(ps);
                if (possibility.first == Boolean.FALSE) {
                    Logger.error(ChannelConfigParser.class.getSimpleName(), "AmountList format error:" + ps);
                    return false;
                }
                option.setAmounts(possibility.second);
            }

            return true;
        }

        /**
         * Runs fillOption before matchOption so that the key read from JSON is available for
         * matching. Returns null if either step rejects the entry.
         */
        ChannelOption<T> parseOption(Context context, JSONObject jsonObject) {
            ChannelOption<T> option = new ChannelOption<>();

            if (!fillOption(context, jsonObject, option)) {
                return null;
            }

            if (!matchOption(context, option.getKey(), jsonObject, option)) {
                return null;
            }

            return option;
        }

        /**
         * The base version accepts no option. A parser that does not override it produces no
         * options, and parseChannel then returns null for every channel.
         */
        boolean matchOption(Context context, String key, JSONObject jsonObject, ChannelOption<T> option) {
            return false;
        }
    }

    /**
     * Registered for "AliPay". Accepts only options whose Key is exactly "AliKuai" or "AliFast",
     * and gives each the PaySingleton.INSTANCE model and a tag equal to its key.
     */
    static class DefaultParser extends ParserBase<PaySingleton> {
        @Override
        boolean matchOption(Context context, String key, JSONObject jsonObject, ChannelOption<PaySingleton> option) {
            if ("AliKuai".equals(key)) {
                option.setModel(PaySingleton.INSTANCE);
                option.setChannelTag("AliKuai");
                return true;
            }

            if ("AliFast".equals(key)) {
                option.setModel(PaySingleton.INSTANCE);
                option.setChannelTag("AliFast");
                return true;
            }

            return false;
        }
    }

    /**
     * Registered for "WeixinWallet". Accepts only the option key "WeixinWallet" and tags it the
     * same way with PaySingleton.INSTANCE.
     */
    static class WeixinWalletParser extends ParserBase<PaySingleton> {
        @Override
        boolean matchOption(Context context, String key, JSONObject jsonObject, ChannelOption<PaySingleton> option) {
            if ("WeixinWallet".equals(key)) {
                option.setModel(PaySingleton.INSTANCE);
                option.setChannelTag("WeixinWallet");
                return true;
            }
            return false;
        }
    }

}
