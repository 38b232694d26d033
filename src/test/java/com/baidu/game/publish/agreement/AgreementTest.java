/*
 * Drives the privacy-agreement flow through BDGameSDK under Robolectric. It picks up dialogs with
 * ShadowDialog.getLatestDialog and finds views by walking each dialog's decor view. The tests
 * check that agreeing answers 0 and is remembered, that refusing answers -70 and is asked again,
 * and that every agreement link opens an asset page that exists and is not empty.
 */
package com.baidu.game.publish.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.dialog.PrivacyAgreementDialog;
import com.baidu.game.publish.dialog.WebAgreementDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * An Integer, so null can mean the callback has not answered.
     */
    private Integer code;

    private Dialog check() {
        code = null;
        BDGameSDK.checkPrivacyAgreement(activity, (c, m, v) -> code = c);
        // Returns the latest dialog shown by anyone; if check shows nothing new, this is the older
        // dialog, which is what assertSame relies on.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search that tests the root before its children and returns the first match, or
     * null when nothing matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    private static View text(Dialog d, String text) {
        // contentEquals compares the characters whatever the CharSequence type, so styled text
        // matches too.
        return find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The page the dialog opened, once the app's assets are seen to hold it. */
    private String pageOf(Dialog d) throws IOException {
        assertTrue(d instanceof WebAgreementDialog && d.isShowing());
        // Robolectric's WebView shadow records the last loaded URL instead of rendering it.
        String url = shadowOf((WebView) find(d.getWindow().getDecorView(), v -> v instanceof WebView)).getLastLoadedUrl();
        try (InputStream page = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
            assertTrue(page.read() != -1);
        }
        return url;
    }

    @Test
    public void agreeingAnswersZeroAndIsRemembered() {
        Dialog d = check();
        assertTrue(d instanceof PrivacyAgreementDialog && d.isShowing());
        text(d, "同意").performClick();
        assertEquals(Integer.valueOf(0), code);
        // The answer arrives at once, without the dialog being shown again.
        assertSame(d, check()); // no new dialog
        assertEquals(Integer.valueOf(0), code);
    }

    @Test
    public void disagreeingAnswersMinus70AndAsksAgain() {
        Dialog d = check();
        text(d, "不同意").performClick();
        assertEquals(Integer.valueOf(-70), code);
        // Refusal is not remembered, so the next check shows a different dialog.
        assertNotSame(d, check());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);
    }

    @Test
    public void agreementPagesOpen() throws IOException {
        BDGameSDK.readAgreement(activity);
        assertEquals("file:///android_asset/bdp_agreement.html", pageOf(ShadowDialog.getLatestDialog()));
        BDGameSDK.readMinorAgreement(activity);
        assertEquals("file:///android_asset/bdp_minor_agreement.html", pageOf(ShadowDialog.getLatestDialog()));
        // The message is the only TextView whose text is Spanned, because it carries the links.
        TextView message = (TextView) find(check().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText() instanceof Spanned);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The first link is expected to open the user-service page and the second the privacy
        // page.
        links[0].onClick(message);
        assertEquals("file:///android_asset/bd_user_service.html", pageOf(ShadowDialog.getLatestDialog()));
        // The service page is closed first, so the latest dialog afterwards is the one the second
        // link opens.
        text(ShadowDialog.getLatestDialog(), "关闭").performClick();
        links[1].onClick(message);
        assertEquals("file:///android_asset/bd_user_privacy.html", pageOf(ShadowDialog.getLatestDialog()));
    }
}
