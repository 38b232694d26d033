/*
 * Saves LoginUsers through AccountStore with explicit times and reads them back by token and
 * through loadBestAccount, with AccountManager.setAllowed controlling whether any account is
 * offered. The first test covers finding a saved account, hiding it while disallowed, retiring it
 * with refreshSignTime, and refusing third-party users. The second test covers the five-entry
 * limit, eviction of the oldest entry by time, in-place replacement on a re-save, and picking the
 * newest entry as best.
 */
package com.baidu.game.publish.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.baidu.game.publish.base.account.login.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved accounts behind auto-login, through the real encrypted store. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountStore store = new AccountStore();

    /** A user as a login answer leaves it: the token carries the app's account type. */
    private static LoginUser user(String uid) {
        AutoLoginToken t = new AutoLoginToken();
        t.setType(AccountHelper.accountType);
        t.setUid(uid);
        // The sign comes from the uid, so every call for one uid builds an equal token for find to
        // look up.
        t.setSign("sign-" + uid);
        LoginUser u = new LoginUser();
        u.setAccountName("name-" + uid);
        u.setAutoLoginToken(t);
        return u;
    }

    private void save(String uid, long time) {
        store.storeLoginUser(ctx, user(uid), time);
    }

    private Passport find(String uid) {
        return store.findByToken(ctx, user(uid).getAutoLoginToken());
    }

    @Test
    public void aSavedAccountIsFoundAgainUntilItsSignIsRetired() {
        AccountManager.setAllowed(ctx, true);
        save("u1", 1000);
        Passport p = find("u1");
        assertNotNull(p);
        assertEquals("name-u1", p.getAccount());
        assertEquals(AccountHelper.accountType, p.getToken().getType());
        // u1 is the only entry, so it is the best account.
        assertEquals("u1", store.loadBestAccount(ctx).getToken().getUid());
        AccountManager.setAllowed(ctx, false); // after a logout nobody is offered
        assertNull(store.loadBestAccount(ctx));
        AccountManager.setAllowed(ctx, true);
        // an auto-login answered 36005 retires the stored sign
        store.refreshSignTime(ctx, user("u1").getAutoLoginToken(), 2000);
        // After the sign time is refreshed to 2000, no account is offered.
        assertNull(store.loadBestAccount(ctx));
        LoginUser third = user("u2");
        third.setThirdParty(true);
        // Third-party users are not stored, and storeLoginUser returns false for them.
        assertFalse(store.storeLoginUser(ctx, third, 3000));
    }

    @Test
    public void atMostFiveAreKeptAndLoggingInAgainReplacesTheEntry() {
        AccountManager.setAllowed(ctx, true);
        save("b", 1);
        save("a", 2);
        save("c", 3);
        save("d", 4);
        save("e", 5);
        // Re-saving a does not add a sixth entry, so b, the oldest at time 1, is still kept.
        save("a", 6); // replaces a's entry: b, the oldest, stays
        assertNotNull(find("b"));
        // A sixth distinct uid evicts b, which still has the smallest time, 1; a now has time 6.
        save("f", 7); // the list is full: b goes
        assertNull(find("b"));
        for (String uid : new String[] {"a", "c", "d", "e", "f"}) {
            assertNotNull(uid, find(uid));
        }
        // The time is 6, not 2, which shows the re-save updated a's existing entry.
        assertEquals(6, find("a").getSignTime());
        // f, saved last at time 7, is chosen as the best account.
        assertEquals("f", store.loadBestAccount(ctx).getToken().getUid());
    }
}
