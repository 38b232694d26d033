/*
 * Serves as the base controller for phone-binding screens. It forwards activity results to an
 * overridable hook, and when it is destroyed it clears the account info held by
 * AccountComponentFactory.
 */
package com.baidu.game.publish.base.account.presenter;

import android.content.Intent;
import android.view.View;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class BaseBindPhoneViewController extends BaseController {

  /**
   * When false, BindPhoneViewController swallows the back press instead of delegating it.
   */
  public boolean backPressEnabled = true;
  protected View contentView;

  public BaseBindPhoneViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  @Override
  public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
    // Always reports the result as handled, so subclasses react only through handleActivityResult.
    // Its default does nothing.
    handleActivityResult(requestCode, resultCode, data);
    return true;
  }

  protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  protected void onDestory() {
    super.onDestory();
    Logger.info("BaseBindPhoneViewController", "onDestroy");
    // Runs after the superclass teardown and clears the shared account info for the whole factory.
    AccountComponentFactory.getInstance().clearAccountInfo();
  }

}
