/*
 * Serves as the base for auto-login screens. Subclasses decide whether auto-login may run and
 * perform it. The base keeps the running task so it can be cancelled when the controller is
 * destroyed, and it then clears the login account in AccountComponentFactory.
 */
package com.baidu.game.publish.base.account.presenter;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.async.Cancelable;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class BaseLoginAutoViewController extends BaseController {

  public boolean autoLoginEnabled;
  /**
   * Set by subclasses while a login is in flight. A null value means nothing needs cancelling.
   */
  public Cancelable autoLoginTask = null;

  public BaseLoginAutoViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  public abstract boolean canAutoLogin();

  public abstract void onAutoLoginStart();

  public abstract void onAutoLoginStop();
  
  public abstract void autoLogin(final Passport localPassport);
  
  /**
   * The task is nulled after cancel, so a second call does nothing.
   */
  private void cancelAutoLoginTask() {
    if (autoLoginTask != null) {
      autoLoginTask.cancel();
      autoLoginTask = null;
    }
  }

  @Override
  protected void onDestory() {
    super.onDestory();
    // The task is cancelled before the login account is cleared, so the shared state is cleared
    // only once the task has been cancelled.
    cancelAutoLoginTask();
    Logger.info("BaseLoginAutoViewController", "onDestroy");
    AccountComponentFactory.getInstance().clearLoginAccount();
  }

}
