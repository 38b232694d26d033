/*
 * Serves as the base for change-bound-phone screens. Destroying one clears the bound-account state
 * in AccountComponentFactory, after the superclass teardown.
 */
package com.baidu.game.publish.base.account.presenter;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class BaseChangeBindPhoneViewController extends BaseController {

  public BaseChangeBindPhoneViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  @Override
  protected void onDestory() {
    super.onDestory();
    Logger.info("BaseChangeBindPhoneViewController", "onDestroy");
    AccountComponentFactory.getInstance().clearBindAccount();
  }

}
