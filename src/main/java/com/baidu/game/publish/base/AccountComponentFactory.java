/*
 * Hands out four account view controllers, each built once and then cached in a field of the
 * single factory instance. Each getter first returns its cached controller after pointing it at
 * the caller's ViewControllerManager. Otherwise it tries to build a class from the login package
 * by name, through that class's one-argument ViewControllerManager constructor, and falls back to
 * a built-in controller when this gives nothing. The clear methods drop a cached controller so
 * that the next getter call builds a new one.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.account.presenter.BaseBindPhoneViewController;
import com.baidu.game.publish.base.account.presenter.BaseChangeBindPhoneViewController;
import com.baidu.game.publish.base.account.presenter.BaseChangePasswordViewController;
import com.baidu.game.publish.base.account.presenter.BaseLoginAutoViewController;
import com.baidu.game.publish.base.account.presenter.BindPhoneViewController;
import com.baidu.game.publish.base.account.presenter.ChangeBindPhoneViewController;
import com.baidu.game.publish.base.account.presenter.LoginAutoViewController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.lang.reflect.Constructor;

public class AccountComponentFactory {

    /**
     * Declared volatile so that the double-checked locking in getInstance() never hands another
     * thread a partly built factory.
     */
    private volatile static AccountComponentFactory instance = null;

    private AccountComponentFactory() {
    }

    public static AccountComponentFactory getInstance() {
        // The unlocked check skips synchronization once the instance exists. The check inside the
        // lock stops two threads that both saw null from creating two factories.
        if (instance == null) {
            synchronized (AccountComponentFactory.class) {
                if (instance == null) {
                    instance = new AccountComponentFactory();
                }
            }
        }
        return instance;
    }

    public void reset() {
    }

    /**
     * Holds the bind-phone controller returned by getAccountInfo(). Each cache field here is
     * filled by its own getter and emptied only by its matching clear method.
     */
    private BaseBindPhoneViewController accountInfo;

    private BaseChangeBindPhoneViewController bindAccount;
    private BaseChangePasswordViewController switchAccount;

    private BaseLoginAutoViewController loginAccount;

    public BaseBindPhoneViewController getAccountInfo(ViewControllerManager manager) {
        // A cached controller is reused rather than rebuilt, so its state carries over between
        // calls; only its manager is replaced.
        if (accountInfo != null) {
            accountInfo.setManager(manager);
            return accountInfo;
        }

        // Any failure here is printed and leaves the field null so that the fallback below runs.
        // This covers a missing class, a missing constructor and a ClassCastException from the
        // cast.
        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.login.BindPhoneViewController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{ViewControllerManager.class});
            Object accountInstance = constructor.newInstance(manager);
            accountInfo = (BaseBindPhoneViewController) accountInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (accountInfo == null) {
            // Runs when reflection produced nothing; it creates an empty anonymous subclass of
            // BindPhoneViewController.
            accountInfo = new BindPhoneViewController(manager) {
            };
        }

        return accountInfo;
    }

    public BaseChangeBindPhoneViewController getBindAccount(ViewControllerManager manager) {
        if (bindAccount != null) {
            bindAccount.setManager(manager);
            return bindAccount;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.login.ChangeBindPhoneController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{ViewControllerManager.class});
            Object accountInstance = constructor.newInstance(manager);
            bindAccount = (BaseChangeBindPhoneViewController) accountInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bindAccount == null) {
            bindAccount = new ChangeBindPhoneViewController(manager);
        }

        return bindAccount;
    }

    public BaseChangePasswordViewController getSwitchAccount(ViewControllerManager manager) {
        if (switchAccount != null) {
            switchAccount.setManager(manager);
            return switchAccount;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.login.ChangePasswordController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{ViewControllerManager.class});
            Object accountInstance = constructor.newInstance(manager);
            switchAccount = (BaseChangePasswordViewController) accountInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (switchAccount == null) {
            // Unlike the other getters, this fallback creates the base controller class itself.
            switchAccount = new BaseChangePasswordViewController(manager);
        }

        return switchAccount;
    }

    public BaseLoginAutoViewController getLoginAccount(ViewControllerManager manager) {
        if (loginAccount != null) {
            loginAccount.setManager(manager);
            return loginAccount;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.login.AutoLoginView");
            Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{ViewControllerManager.class});
            Object accountInstance = constructor.newInstance(manager);
            loginAccount = (BaseLoginAutoViewController) accountInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loginAccount == null) {
            loginAccount = new LoginAutoViewController(manager);
        }

        return loginAccount;
    }

    /**
     * After this, the next getBindAccount() call builds a fresh controller, again trying the
     * reflected class first.
     */
    public void clearBindAccount() {
        bindAccount = null;
    }

    public void clearSwitchAccount() {
        switchAccount = null;
    }

    public void clearLoginAccount() {
        loginAccount = null;
    }

    public void clearAccountInfo() {
        accountInfo = null;
    }
}
