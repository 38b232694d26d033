// Stand-in for com.bytedance.applog.ILogger (AppLog analytics SDK).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
