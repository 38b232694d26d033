package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start command (README, "Start"); surefire runs it only when named:
 * mvn -q test -Dtest=StartProgram -Dcommands='bdgamesdk://isLogined ...'
 * mvn -q test -Dtest=StartProgram -Dhost=egret -Dcalls='isLogined:{} openLinks:{"pageUrl":"https://example.org"}'
 * Starts the server stand-in, points the SDK at it, lets Robolectric create GameApplication and
 * GameActivity (or EgretActivity) from the manifest, then prints what the page (or script) receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartProgram {
    /**
     * Index of the next entry in `RecordingWebView.LOADED` not yet printed, so each `printPage`
     * prints only what arrived since the last one.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        SdkTestSupport.startServer();
        try {
            if ("egret".equals(System.getProperty("host"))) {
                egret();
            } else {
                game();
            }
        } finally {
            SdkTestSupport.server.stop();
        }
    }

    private void game() {
        GameActivity activity = SdkTestSupport.startGame().get();
        printPage();
        for (String command : words(System.getProperty("commands", ""), "\\s+")) {
            System.out.println("command: " + command);
            SdkTestSupport.command(activity, command);
            // A condition that never holds: runs the looper for a full 2 s, so replies and started
            // screens appear before printing.
            SdkTestSupport.waitFor(() -> false, 2000);
            printPage();
            printStarted(activity);
        }
    }

    private void printPage() {
        for (; printed < RecordingWebView.LOADED.size(); printed++) {
            String url = RecordingWebView.LOADED.get(printed);
            if (url.startsWith("javascript:")) System.out.println("page <- " + url);
        }
    }

    private void egret() {
        // Only `create` here: the listener must be added before start and resume, so the init
        // reply is printed and caught.
        ActivityController<EgretActivity> c = Robolectric.buildActivity(EgretActivity.class).create();
        boolean[] init = {false};
        c.get().nativeAndroid.addScriptListener((name, message) -> {
            // Set by either the success or the fail init callback, so waiting ends once init is
            // over either way.
            init[0] |= name.contains("InitSDKCallback");
            System.out.println("script <- " + name + " " + message);
        });
        c.start().postCreate(null).resume().visible();
        SdkTestSupport.waitFor(() -> init[0], 15000);
        for (String call : words(System.getProperty("calls", ""), "\\s+(?=\\w+:)")) {
            // The first colon separates the name from the JSON; later colons, such as in a URL,
            // stay in the argument.
            int colon = call.indexOf(':');
            System.out.println("call: " + call);
            c.get().nativeAndroid.call(call.substring(0, colon), call.substring(colon + 1));
            SdkTestSupport.waitFor(() -> false, 2000);
            printStarted(c.get());
        }
    }

    private static void printStarted(Activity activity) {
        // Drains every activity started since the last call, one line each.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) System.out.println("started: " + i.getAction() + " " + i.toUri(0));
    }

    private static String[] words(String s, String separator) {
        // A blank property gives no words at all, where splitting an empty string would give one
        // empty word.
        return s.trim().isEmpty() ? new String[0] : s.trim().split(separator);
    }
}
