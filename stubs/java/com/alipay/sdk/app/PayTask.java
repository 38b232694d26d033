// Stand-in for com.alipay.sdk.app.PayTask (Alipay client SDK). A billing stand-in: every payment
// answers unpaid, resultStatus "6001" (the user cancelled), unless a test sets another result with
// setResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> result;

    public PayTask(Activity activity) {
    }

    /** For tests: the map every later payV2 answers; null restores the cancelled answer. */
    public static void setResult(Map<String, String> payResult) {
        result = payResult;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = result;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "user cancelled");
        return cancelled;
    }
}
