/*
 * Default auto-login controller that shows a blank layout, logs a warning and never auto-logs in.
 * Its start, stop and login hooks do nothing, so no task is ever stored for cancellation.
 */
package com.baidu.game.publish.base.account.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class LoginAutoViewController extends BaseLoginAutoViewController {

  public LoginAutoViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
    Logger.warn("LoginAuto ref class not found!");
  }

  @Override
  protected View onCreateView(Activity activity) {
    return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
  }

  @Override
  public boolean canAutoLogin() {
    // Always returns false, which reports that auto-login is unavailable.
    return false;
  }

  @Override
  public void onAutoLoginStart() {
  }

  @Override
  public void onAutoLoginStop() {
  }

  @Override
  public void autoLogin(Passport localPassport) {
  }

}
