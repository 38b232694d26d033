/*
 * Controller for password-change screens. On destroy, after the superclass teardown, it clears the
 * switch-account state held by AccountComponentFactory.
 */
package com.baidu.game.publish.base.account.presenter;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class BaseChangePasswordViewController extends BaseController {
  public BaseChangePasswordViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  @Override
  protected void onDestory() {
    super.onDestory();
    Logger.info("BaseChangePasswordViewController", "onDestroy");
    AccountComponentFactory.getInstance().clearSwitchAccount();
  }
}
