// Stand-in for com.bytedance.applog.WhalerGameHelper (AppLog game-play events): each call becomes
// one AppLog.onEventV3 event; the last argument (extra params) is not used here.
package com.bytedance.applog;

import org.json.JSONObject;

public class WhalerGameHelper {
    public enum Result {
        SUCCESS, FAIL
    }

    public static void getCoins(String coinType, String method, int coinNum, JSONObject extra) {
        GameReportHelper.report("get_coins", "coin_type", coinType, "method", method, "coin_num", coinNum);
    }

    public static void costCoins(String coinType, String method, int coinNum, JSONObject extra) {
        GameReportHelper.report("cost_coins", "coin_type", coinType, "method", method, "coin_num", coinNum);
    }

    public static void levelUp(int level, int exp, String method, int afterLevel, JSONObject extra) {
        GameReportHelper.report("level_up", "level", level, "exp", exp, "method", method,
            "after_level", afterLevel);
    }

    public static void startPlay(String level, JSONObject extra) {
        GameReportHelper.report("start_play", "level", level);
    }

    public static void endPlay(String level, Result result, int duration, JSONObject extra) {
        GameReportHelper.report("end_play", "level", level, "result", result.name(), "duration", duration);
    }

    public static void adShow(String adType, String position, String result, JSONObject extra) {
        GameReportHelper.report("ad_show", "ad_type", adType, "position", position, "result", result);
    }

    public static void adButtonClick(String adType, String position, String result, JSONObject extra) {
        GameReportHelper.report("ad_button_click", "ad_type", adType, "position", position, "result", result);
    }

    public static void adShowEnd(String adType, String position, String result, String showType,
        JSONObject extra) {
        GameReportHelper.report("ad_show_end", "ad_type", adType, "position", position, "result", result,
            "show_type", showType);
    }

    public static void gameInitInfo(int level, String info, int gentle, JSONObject extra) {
        GameReportHelper.report("game_init_info", "level", level, "info", info, "gentle", gentle);
    }
}
