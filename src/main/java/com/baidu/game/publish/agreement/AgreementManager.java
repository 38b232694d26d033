/*
 * Shows the privacy consent dialog and the web dialogs that hold the agreement texts, and records
 * the user's choice in BdpPrefs. checkAndShow is the static entry. When consent is already stored
 * it answers at once. Otherwise it builds a manager and shows the consent dialog, whose buttons
 * store the choice and report it through a Callback that AgreementCallback turns into IResponse
 * codes. The consent text carries two clickable spans that open web dialogs through
 * showWebAgreement. Each manager keeps at most one consent dialog and one web dialog in fields,
 * and on API 29 and up an Activity context gets both dismissed when that Activity is destroyed.
 */
package com.baidu.game.publish.agreement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.baidu.game.publish.dialog.PrivacyAgreementDialog;
import com.baidu.game.publish.dialog.WebAgreementDialog;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.DialogUtils;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 协议管理
 */
public class AgreementManager {
    /**
     * Created on the first showAgreementDialog call and reused afterwards. Dismissing it by a
     * button does not clear it; only the destroy callback sets it back to null.
     */
    private PrivacyAgreementDialog alertDialog;
    /**
     * Non-null while a web dialog exists. The close listener and the destroy callback set it back
     * to null, so the next showWebAgreement builds a dialog with the new URL and title.
     */
    private WebAgreementDialog webDialog;
    /**
     * Used for resources, dialog builders and preferences. When it is an Activity, it is also the
     * one that receives the lifecycle callbacks.
     */
    private Context context;
    /**
     * Only the destroy event does anything: it dismisses and drops both dialogs so neither stays
     * attached to the Activity that is going away.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if(alertDialog != null){
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    if(webDialog != null){
                        webDialog.dismiss();
                        webDialog = null;
                    }
                }
            };

    /**
     * Activity.registerActivityLifecycleCallbacks exists only from API 29 and reports the events
     * of that one Activity. Below 29, or for a non-Activity context, nothing is registered and
     * open dialogs are not dismissed automatically.
     */
    public AgreementManager(Context context) {
        this.context = context;
        if(context instanceof Activity){
            final int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 29) {
                ((Activity) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    public void showMinorAgreement(Context context) {
        String minor = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_minor_agreement"));
        String agreementUrl = "file:///android_asset/bdp_minor_agreement.html";
        showWebAgreement(agreementUrl, minor);
    }


    /**
     * Same flow as showMinorAgreement, with the user agreement title and asset page.
     */
    public void showUserAgreement(Context context) {
        String agreement = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_agreement"));
        String agreementUrl = "file:///android_asset/bdp_agreement.html";


        showWebAgreement(agreementUrl, agreement);
    }

    /**
     * Reports -1001 with the disagree text first. It then stores consent as false, so checkAndShow
     * will show the dialog again next time, and finally closes the dialog.
     */
    private void onDisagreeClicked(Callback<Void> callback, DialogInterface dialog, int which) {
        callback.onResult(-1001,
                context.getApplicationContext()
                        .getString(ResourceUtils.getStringId(context, "bdp_disagree")), null);
        BdpPrefs.setPrivacyAgreed(context, false);
        dialog.dismiss();
    }

    /**
     * Adapts the dialog's Callback codes to IResponse codes: 1001 becomes 0 and -1001 becomes -70,
     * both with the message passed through. Any other code is dropped, and a null response makes
     * both cases do nothing.
     */
    private static class AgreementCallback implements Callback<Void> {

        private IResponse<Void> response;

        private AgreementCallback(Context context, IResponse<Void> response) {
            this.response = response;
        }


        public static AgreementCallback create(Context context, IResponse<Void> response) {
            return new AgreementCallback(context, response);
        }

        @Override
        public void onResult(int resultCode, String message, Void data) {
            if (resultCode == 1001) {
                succeedWith(message);
            } else if (resultCode == -1001) {
                failWith(message);
            }
        }

        private void succeedWith(String message) {
            if (response != null) {
                response.onResponse(0, message, null);
            }
        }

        private void failWith(String message) {
            if (response != null) {
                response.onResponse(-70, message, null);
            }
        }
    }

    /**
     * Example: with consent stored, responses gets (0, agree text, null) at once and no dialog
     * appears. Without it, the dialog's agree button leads to (0, agree text) and its disagree
     * button to (-70, disagree text). A null responses is allowed on both paths.
     */
    public static void checkAndShow(Context context, final IResponse<Void> responses) {
        boolean agreed = BdpPrefs.isPrivacyAgreed(context);
        if (!agreed) {
            AgreementManager manager = new AgreementManager(context);
            manager.showAgreementDialog(AgreementCallback.create(context, responses));
        } else {
            if(responses != null){
                responses.onResponse(0, context.getApplicationContext()
                        .getString(ResourceUtils.getStringId(context, "bdp_agree")), null);
            }

        }
    }

    /**
     * A fresh builder with both button listeners is made on every call, but it becomes a dialog
     * only when none exists yet. An existing dialog is shown again with the listeners from its
     * first build, so the callback of a later call is not wired to it.
     */
    public void showAgreementDialog(Callback<Void> callback) {
        PrivacyAgreementDialog.PrivacyAgreementBuilder builder =
                new PrivacyAgreementDialog.PrivacyAgreementBuilder(context);
        builder.setMessage(buildAgreementText());
        builder.setTitle(ResourceUtils.getStringId(context, "bdp_baidu_game"));
        builder.setPositiveButton(ResourceUtils.getStringId(context, "bdp_agree"), (dialog, which) ->
                onAgreeClicked(callback, dialog, which));
        builder.setNegativeButton(ResourceUtils.getStringId(context, "bdp_disagree"), (dialog, which) ->
                onDisagreeClicked(callback, dialog, which));

        if (alertDialog == null) {
            // Dimensions are read in pixels and converted to dp before DialogUtils sizes the
            // dialog. The landscape pair replaces the portrait pair when the screen is landscape.
            float textViewWidth = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_width"));
            float height = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_height"));
            if (DisplayUtils.isLandscape(context)) {
                textViewWidth = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_width"));
                height = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_height"));
            }
            alertDialog = builder.create();
            DialogUtils
                    .setDialogSize(context, alertDialog, DisplayUtils.pxToDp(context, (int) textViewWidth)
                            , DisplayUtils.pxToDp(context, (int) height));
        }
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Mirror of onDisagreeClicked: it reports 1001 with the agree text, stores consent as true,
     * then dismisses.
     */
    private void onAgreeClicked(Callback<Void> callback, DialogInterface dialog, int which) {
        callback.onResult(1001,
                context.getApplicationContext()
                        .getString(ResourceUtils.getStringId(context, "bdp_agree")), null);
        BdpPrefs.setPrivacyAgreed(context, true);
        dialog.dismiss();
    }

    /**
     * Builds the consent message from the formatted template, then a blank-line-separated block of
     * the six permission texts, then the hint text. Span ranges for the title, the privacy link
     * and the warning come from indexOf on the template. These ranges are valid in the builder
     * because the template is its prefix and everything else is appended after it. Each of those
     * three strings must occur in the template, since indexOf returns -1 otherwise and setSpan
     * rejects a negative start.
     */
    private SpannableStringBuilder buildAgreementText() {
        String title = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_user_agreement"));
        String privacy = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_privacy_policy_read"));
        String warn = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_privacy_warn"));
        // The template receives five arguments in this order: app name, agreement title, privacy
        // link text, warning text, app name again.
        String baseTemplate = context.getString(ResourceUtils.getStringId(context, "bdp_privacy_agreement"),
                StatManager.getAppName(context), title, privacy, warn, StatManager.getAppName(context));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(baseTemplate);

        String storagePermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_store_permissions"));
        String phonePermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_phone_permissions"));
        String phoneContactPermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_phone_contact_permissions"));
        String phoneAddressPermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_phone_address_permissions"));
        String microphonePermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_microphone_permissions"));
        String cameraPermission = context.getResources().getString(ResourceUtils.getStringId(context,
                "bdp_camera_permissions"));

        // Kept as one builder so that its length gives the span width for the whole permission
        // block below.
        SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(storagePermission
                + phonePermission + phoneContactPermission + phoneAddressPermission + microphonePermission + cameraPermission);
        //添加空行
        stringBuilder.append("\r\n");
        stringBuilder.append(stringBuilder2);
        stringBuilder.append("\r\n");
        stringBuilder.append(context.getResources().getString(ResourceUtils.getStringId(context, "bdp_hint")));


        // Opens the user service page under the same title the span covers, using this manager's
        // shared web dialog.
        ClickableSpan clickSpanBdpGame = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String agreement = context.getResources().getString(ResourceUtils.getStringId(context,
                        "bdp_user_agreement"));
                String agreementUrl = "file:///android_asset/bd_user_service.html";
                showWebAgreement(agreementUrl, agreement);
            }
        };

        ClickableSpan clickSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String agreement = context.getResources().getString(ResourceUtils.getStringId(context,
                        "bdp_privacy_policy"));
                String agreementUrl = "file:///android_asset/bd_user_privacy.html";
                showWebAgreement(agreementUrl, agreement);
            }
        };
        // indexOf finds the first occurrence only. Both the colour span and the click span cover
        // exactly the title's characters; for example, a title at index 40 with length 6 spans 40
        // to 46.
        int start = baseTemplate.indexOf(title);
        //用户协议
        stringBuilder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(ResourceUtils.getColorId(context, "bdp_color_blue_light"))),
                start,
                start + title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //用户协议
        stringBuilder.setSpan(clickSpanBdpGame,
                start,
                start + title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私协议
        start = baseTemplate.indexOf(privacy);
        stringBuilder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(ResourceUtils.getColorId(context, "bdp_color_blue_light"))),
                start,
                start + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(clickSpanPrivacy,
                start,
                start + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The warning is styled black and bold but gets no click span.
        start = baseTemplate.indexOf(warn);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),
                start,
                start + warn.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                start,
                start + warn.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Searched in the full text rather than the template because the permission block lies
        // after it. The span length is that of the whole concatenation, so the black bold run
        // covers all six permission texts from the start of the first.
        String string = String.valueOf(stringBuilder);
        start = string.indexOf(storagePermission);
        //权限说明
        stringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),
                start,
                start + stringBuilder2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //权限说明
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                start,
                start + stringBuilder2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;

    }

    /**
     * When a web dialog is already open, the builder made here is dropped and the open dialog
     * keeps its own URL and title. Only after it is closed, which nulls webDialog, will a new call
     * show a different page. Sizing follows the same portrait or landscape rule as the consent
     * dialog.
     */
    public void showWebAgreement(String url, String title) {
        WebAgreementDialog.WebAgreementBuilder builder =
                new WebAgreementDialog.WebAgreementBuilder(context);
        builder.setUrl(url);
        builder.setTitle(title);
        builder.setCloseListener((dialog, which) -> onWebDialogDismissed(dialog, which));

        if (webDialog == null) {
            float textViewWidth = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_width"));
            float height = context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "bdp_dialog_portrait_height"));
            if (DisplayUtils.isLandscape(context)) {
                textViewWidth = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_width"));
                height = context.getResources().getDimension(
                        ResourceUtils.getDimenId(context, "bdp_dialog_landscape_height"));
            }

            webDialog = builder.create();
            DialogUtils
                    .setDialogSize(context, webDialog, DisplayUtils.pxToDp(context, (int) textViewWidth)
                            , DisplayUtils.pxToDp(context, (int) height));
        }
        if (webDialog != null && !webDialog.isShowing()) {
            webDialog.show();
        }
    }

    /**
     * Nulling the field lets the next showWebAgreement build a fresh dialog.
     */
    private void onWebDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        webDialog = null;
    }
}
