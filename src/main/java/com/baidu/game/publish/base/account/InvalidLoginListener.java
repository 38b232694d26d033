/*
 * Receives a context and a reason when AccountManager reports a logged-in session invalid.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;

public interface InvalidLoginListener {
    void onLoginInvalid(Context context, String reason);
}
