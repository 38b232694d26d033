/*
 * Default change-bound-phone controller that shows the blank layout and logs a warning when it is
 * created. Its onInitView adds nothing to the superclass.
 */
package com.baidu.game.publish.base.account.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class ChangeBindPhoneViewController extends BaseChangeBindPhoneViewController {

  public ChangeBindPhoneViewController(ViewControllerManager viewControllerManager) {
    super(viewControllerManager);
    Logger.warn("ChangeBindPhone ref class not found!");
  }

  @Override
  protected View onCreateView(Activity activity) {
    // The layout id is looked up through getContext(), while the inflater comes from the activity
    // that is passed in.
    View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_vc_blank_default"), null);
    return view;
  }

  @Override
  protected void onInitView(Activity activity, View contentView) {
    super.onInitView(activity, contentView);
  }
}
