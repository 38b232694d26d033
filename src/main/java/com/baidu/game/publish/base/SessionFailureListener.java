/*
 * Callback that receives a Context together with the Session found invalid.
 */
package com.baidu.game.publish.base;

import android.content.Context;

public interface SessionFailureListener {
    void onSessionInvalid(Context context, Session session);
}
