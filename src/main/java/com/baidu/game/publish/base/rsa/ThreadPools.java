package com.baidu.game.publish.base.rsa;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

    /** One worker thread: tasks run one at a time, in order. */
    public static ExecutorService newExecutor() {
        // Each call gives a new executor and thread; callers share nothing.
        return Executors.newSingleThreadExecutor();
    }
}
