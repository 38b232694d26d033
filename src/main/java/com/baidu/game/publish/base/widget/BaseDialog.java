/*
 * Base for the SDK's dialogs: onCreate asks the subclass for its view through createView, sets it
 * as content, then hands it to onViewReady. Each show() then resizes the window to a width taken
 * from the screen minus a fixed margin on each side, keeping the height as wrap-content.
 */
package com.baidu.game.publish.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Kept from the constructor because onCreate and adjustLayoutWidth use it to inflate views and
	 * read screen metrics.
	 */
	protected Context context;
	
	public BaseDialog(final Context context) {
		super(context, ResourceUtils.getStyleId(context,"bdp_dialog_style"));
		this.context = context;
		Handler mUIHandler = new Handler(context.getMainLooper());
	}

	public BaseDialog(final Context context, int theme) {
		super(context, theme);
		this.context = context;
		Handler mUIHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void onClick(View v) {
		
	}

	public void adjustLayoutWidth() {
		try{
			// In portrait the screen width is used, in landscape the screen height, minus 18 dp on
			// each side; if the margin comes to 54 px on a 1080 px side, the width is 1080 - 108 =
			// 972.
			int screenAdaptation = DisplayUtils.getScreenOrientation(context);
			int margine = DisplayUtils.dip2px(context, 18f);
			// If the orientation is neither 1 nor 0, width stays 0 and is passed to setLayout as
			// is.
			int width = 0;
			
			// 1: portrait, 0: landscape
			if (screenAdaptation == 1) {
				int w = DisplayUtils.getScreenWidth(context);
				width = w - margine * 2;
			}else if(screenAdaptation == 0){
				int w = DisplayUtils.getScreenHeight(context);
				width = w - margine * 2;
			}
			getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater=LayoutInflater.from(context);
		View container=createView(inflater);
		setContentView(container);
		onViewReady(container);
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the content on the first show, so the width is
		// applied again on every show.
		adjustLayoutWidth();
	}

	protected abstract View createView(LayoutInflater inflater);
	
	protected void onViewReady(View view) {
		
	}
}
