/*
 * Reference-counted loading indicator. Every showLoading adds one to a counter, updates the text
 * and shows the dialog if it is hidden. Every dismissLoading takes one off and hides the dialog
 * once the count is back at zero; both run under the same lock. It cannot be cancelled by touch,
 * and it is always drawn as a fixed 150 dp square.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoadingDialog extends BaseDialog {
	/**
	 * Number of showLoading calls not yet matched by dismissLoading: after two shows and one
	 * dismiss the dialog stays up, and the second dismiss hides it.
	 */
	private int showCount;
	private boolean loading = false;
	private String message;
	private Object lock = new Object();

	public LoadingDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "bdp_loading_dialog_style"));
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	private TextView messageView;

	private void updateMessage(int resId) {
		updateMessage(getContext().getString(resId));
	}

	private void updateMessage(final String msg) {
		// Stored so a message set before the view exists can be applied in createView.
		this.message = msg;
		if (messageView != null) {
			messageView.setText(msg);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View root = inflater.inflate(
				ResourceUtils.getLayoutId(getContext(),
						"bdp_dialog_loading"), null);
		messageView = (TextView) root.findViewById(ResourceUtils.getId(
				getContext(), "txtDes"));
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
			// Cleared once applied, because later updates write straight to messageView.
			message = null;
		}

		return root;
	}

	public final void dismissLoading() {
		synchronized (lock) {
			// Extra dismiss calls clamp the count at zero, so it never goes negative.
			if (--showCount < 0) {
				showCount = 0;
			}
			if (showCount == 0 && isShowing()) {
				this.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key only closes the dialog when isLoading() is true and
		// is ignored otherwise.
		if (isLoading()) {
			dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
		// super.show() already ran BaseDialog's width adjustment; this call then replaces it with
		// a fixed 150 x 150 dp size.
		getWindow().setLayout(
				DisplayUtils.dip2px(context, 150f),
				DisplayUtils.dip2px(context, 150f));
	}

	public boolean isLoading() {
		return loading;
	}

	public final void showLoading(int resId) {
		// A resId of 0 becomes null, which makes showLoading fall back to the default loading
		// string.
		showLoading(resId != 0 ? getContext().getString(resId) : null);
	}

	public final void showLoading(String msg) {

		synchronized (lock) {
			// Because dismissLoading clamps the count at zero, the count after the increment is at
			// least 1 here.
			if (++showCount > 0) {
				if (!TextUtils.isEmpty(msg)) {
					updateMessage(msg);
				} else {
					updateMessage(ResourceUtils.getString(getContext(),
							"bdp_dialog_loading"));
				}

				if (!isShowing()) {
					show();
				}
			}
		}
	}
}
