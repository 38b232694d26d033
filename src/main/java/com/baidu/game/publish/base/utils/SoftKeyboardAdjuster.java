/*
 * Shrinks an activity's content view to the visible window height when the visible frame becomes
 * shorter than the root view, and restores the full height when the two match again. A global
 * layout listener calls adjustLayout on every layout pass, and keyboardOffset records whether the
 * shrunk height is in effect.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 根据软键盘显示区域调整内容布局高度，避免软键盘遮挡
 */
public class SoftKeyboardAdjuster {

	
	private View contentView;
	private int keyboardOffset;
	private FrameLayout.LayoutParams contentParams;
	private long lastChangeTime;
	
	/**
	 * The activity's content must already have a child, because child 0 is used and its layout
	 * params must be FrameLayout.LayoutParams.
	 */
	private SoftKeyboardAdjuster(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adjustLayout();
			}
		});
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}
	
	private void adjustLayout() {
		final int visibleHeight = getVisibleHeight();
		int rootHeight = contentView.getRootView().getHeight();
		// With a root of 1920 and a visible height of 1100, diff is 820; if no shrink is active
		// and more than 600 ms have passed since the last restore, the height becomes 1100 after
		// 300 ms. lastChangeTime starts at 0, so the first shrink is never held back.
		int diff = rootHeight - visibleHeight;
		if (diff == 0) {// hide
			if (keyboardOffset > 0) {
				contentParams.height = rootHeight;	// reset to root height
				keyboardOffset = 0;
				contentView.requestLayout();
				lastChangeTime = System.currentTimeMillis();
			}
		} else if (keyboardOffset == 0 && (System.currentTimeMillis() - lastChangeTime) > 600) {// show
			/* Only adjust when more than 600ms have passed since the last change. */
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					contentParams.height = visibleHeight;// change to show area height
					keyboardOffset = visibleHeight;
					contentView.requestLayout();
				}
			}, 300);
			/* The adjustment is applied after a 300ms delay. */
		}
	}
	
	public static void attach(Activity activity) {
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1) {
			new SoftKeyboardAdjuster(activity);
		}
	}
	
	private int getVisibleHeight() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		return rect.bottom - rect.top;
	}
}
