package com.baidu.game.publish.base.utils;

import android.app.Dialog;
import android.content.Context;

public class DialogUtils {

    /** Sets the dialog's window to the given size in dp. */
    public static void setDialogSize(Context context, Dialog dialog, int widthDp, int heightDp) {
        // Uses densityDpi: 300 dp at 480 dpi gives 900 px.
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(context, widthDp),
                DisplayUtils.dpToPx(context, heightDp));
    }
}
