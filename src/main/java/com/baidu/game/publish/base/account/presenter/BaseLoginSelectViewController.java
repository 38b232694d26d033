/*
 * Serves as the base for login-selection screens. It routes activity results to an overridable
 * hook and resets the whole AccountComponentFactory when destroyed.
 */
package com.baidu.game.publish.base.account.presenter;

import android.content.Intent;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class BaseLoginSelectViewController extends BaseController {

  public BaseLoginSelectViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  @Override
  public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {

    // Reports every result as handled. The default hook is empty, so nothing happens unless a
    // subclass overrides it.
    handleActivityResult(requestCode, resultCode, data);

    return true;
  }

  protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  protected void onDestory() {
    super.onDestory();
    Logger.info("BaseLoginSelectViewController", "onDestroy");
    // Calls reset on the factory rather than one of its narrower clear methods.
    AccountComponentFactory.getInstance().reset();
  }

}
