/*
 * Default phone-binding controller that shows a blank layout and logs a warning when it is
 * created. Back presses are delegated only while backPressEnabled is true.
 */
package com.baidu.game.publish.base.account.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class BindPhoneViewController extends BaseBindPhoneViewController {

  private View blankView;

  public BindPhoneViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
    Logger.warn("BindPhone ref class not found!");
  }

  @Override
  public boolean onBackPressed() {

    // When backPressEnabled is false, returning true consumes the back press, so the user cannot
    // leave this screen with back.
    if (backPressEnabled) {
      return super.onBackPressed();
    }

    return true;
  }

  @Override
  protected View onCreateView(Activity activity) {
    // Kept in blankView as well as returned to the caller.
    View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    blankView = view;
    return view;
  }

}
