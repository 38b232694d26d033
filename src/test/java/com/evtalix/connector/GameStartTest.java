package com.evtalix.connector;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GameStartTest {
    @After
    public void stop() {
        if (SdkTestSupport.server != null) SdkTestSupport.server.stop();
    }

    @Test
    public void initReachesThePage() throws Exception {
        SdkTestSupport.startServer();
        SdkTestSupport.startGame();
        System.out.println("LOADED " + RecordingWebView.LOADED);
        assertTrue(SdkTestSupport.pageGot("InitSDKCallbackInitFinishedSuccess()"));
    }
}
