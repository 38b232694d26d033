/*
 * Shows a one-button dialog telling the user their account is forbidden. The text comes from an
 * optional "tel#title#desc" string, and any part that is missing or empty falls back to a resource
 * string. showDialog splits the input with splitParts, picks each part or its default, and joins
 * the description and phone number into the body. The button dismisses the dialog and then calls
 * onDone on the callback when one is given.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.view.View;

import com.baidu.game.publish.base.account.dialog.ConfirmDialog;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class AccountForbiddenHelper {

    /**
     * The ordinals index the parts array, so the declaration order must stay tel, title, desc to
     * match the order of the '#' segments.
     */
    enum DialogPart {
        tel, title, desc
    }

    public static void showDialog(final Context context, final String forbiddenInfo, final AccountCallback callback) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);

        confirmDialog.setButton(context.getString(ResourceUtils.getStringId(context,"bdp_confirm_upper")), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });

        // Starts as an all-null array, so a null or empty forbiddenInfo sends all three parts to
        // their defaults.
        String[] parts = new String[DialogPart.values().length];

        if (!(forbiddenInfo == null || forbiddenInfo.isEmpty())) {
            parts = splitParts(forbiddenInfo);
        }

        String t = (parts[DialogPart.tel.ordinal()] != null  && !parts[DialogPart.tel.ordinal()].isEmpty() )
                ? parts[DialogPart.tel.ordinal()] : context.getString(ResourceUtils.getStringId(context,"bdp_dialog_accountforbidden_phonenumber") ) ;

        String title = (parts[DialogPart.title.ordinal()] != null && !parts[DialogPart.title.ordinal()].isEmpty() )
                ? parts[DialogPart.title.ordinal()] :  context.getString(ResourceUtils.getStringId(context,"bdp_dialog_accountforbidden_title")) ;

        String d = (parts[DialogPart.desc.ordinal()] != null && !parts[DialogPart.desc.ordinal()].isEmpty() )
                ? parts[DialogPart.desc.ordinal()] : context.getString(ResourceUtils.getStringId(context,"bdp_dialog_accountforbidden_desc")) ;

        // The phone number follows the description after a space, e.g. desc "Banned" and tel "123"
        // give "Banned 123".
        String desc = new StringBuilder(d).append( " ").append(t).toString();

        confirmDialog.setTitle(title, 20f);
        confirmDialog.setContent(desc);
        confirmDialog.show();

    }

    // Format: tel#title#desc; missing parts stay null so the defaults apply
    private static String[] splitParts(String forbiddenInfo) {
        String[] parts = new String[DialogPart.values().length];
        String[] split = forbiddenInfo.split("#");
        // Copies at most three segments and drops any extras. "a#b" gives tel "a", title "b" and
        // desc null, and a null part then falls back to its default.
        System.arraycopy(split, 0, parts, 0, Math.min(split.length, parts.length));
        return parts;
    }


}
