/*
 * Slide-puzzle captcha dialog. captchaToken must be set before the first show, because createView
 * passes it to CaptchaManager to load the image. Once the bitmap arrives it is put into the
 * captcha view and the puzzle is created. The seek bar drives the piece, and releasing it asks the
 * view to check the match. Both a match and a miss notify the optional listener and dismiss the
 * dialog.
 */
package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.baidu.game.publish.base.image.CaptchaLoadCallback;
import com.baidu.game.publish.base.image.CaptchaManager;
import com.baidu.game.publish.base.utils.AppInitHelper;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class CaptchaDialog extends BaseDialog {
	
	/**
	 * Read only once, when the view is created, so later changes do not reload the image.
	 */
	public String captchaToken;
	SwipeCaptchaView captchaView;
	SeekBar swipeBar;
	/**
	 * May be null; both outcomes check it before calling.
	 */
	public CaptchaListener listener;
	
	public CaptchaDialog(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
	    View view = inflater.inflate(
	    		ResourceUtils.getLayoutId(context,
                        "bdp_dialog_captcha"), null);
		captchaView = (SwipeCaptchaView) view.findViewById(ResourceUtils.getId(getContext(), "swipeCaptchaView"));
		swipeBar = (SeekBar) view.findViewById(ResourceUtils.getId(getContext(), "dragBar"));
		
        AppInitHelper.ZidResult zidResult = new AppInitHelper.ZidResult();

		captchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
			@Override
			public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
				// The bar is disabled first, so no further drag can start another match check on a
				// dialog that is closing.
				swipeBar.setEnabled(false);
				if(listener!=null){
					listener.onSuccess();
				}
				CaptchaDialog.this.dismiss();
			}

			@Override
			public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
				Logger.debug("CaptchaDialog", "matchFailed() called with: swipeCaptchaView = [" + swipeCaptchaView + "]");
				// Piece and bar are reset before dismissing, because the dialog keeps its view and
				// a later show starts from position 0.
				swipeCaptchaView.resetCaptcha();
				swipeBar.setProgress(0);
				if(listener!=null){
					listener.onFailure();
				}
				CaptchaDialog.this.dismiss();
			}
		});
		swipeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				captchaView.setCurrentSwipeValue(i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The bar's maximum is read from the captcha view at the start of every drag, so
				// progress values map onto the view's swipe range.
				swipeBar.setMax(captchaView.getMaxSwipeValue());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.debug("zxt", "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]");
				captchaView.matchCaptcha();
			}
		});
		swipeBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				toucheed(view,motionEvent);
				// Returning false leaves the touch for the SeekBar's own handling.
				return false;
			}
		});
        // Initialized before getInstance() is used to load the image.
        CaptchaManager.initialize(getContext());
        CaptchaManager.getInstance().displayImage(captchaToken, captchaView, new CaptchaLoadCallback() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                captchaView.setImageBitmap(bitmap);
                // The puzzle is created only after the bitmap is set; on failure or cancel nothing
                // is drawn.
                captchaView.createCaptcha();
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFailed() {
            }

            @Override
            public void onLoadingCancelled() {
            }
        });
		return view;
	}
	
	private void toucheed(View v, MotionEvent event) {

	}

	/**
	 * Receives the outcome of a match check; the dialog dismisses itself after either call.
	 */
	public interface CaptchaListener {
		void onSuccess();
		void onFailure();
	}
}
