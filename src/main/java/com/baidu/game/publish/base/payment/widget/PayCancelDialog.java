/*
 * Confirmation dialog for leaving a payment, with ensure and cancel buttons. Its content view is
 * inflated from a layout that ResourceUtils finds by name. Click listeners may be set before or
 * after the view exists. Each setter keeps the listener in a field and attaches it at once if the
 * button is already bound. bindViews attaches any stored listener when the view is later inflated,
 * so both call orders end with the listener on the button. The Builder only forwards to one dialog
 * instance that it creates up front.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

public class PayCancelDialog extends BaseDialog {

	private String tipText;

	private View ensureButton;

	private View cancelButton;

	private String giveUpText;

	private TextView tipView;

	private TextView giveUpView;

	private View.OnClickListener ensureListener;

	private View.OnClickListener cancelListener;

	/**
	 * Creates its dialog in the constructor, so every call to build on one Builder returns the
	 * same instance.
	 */
	public static class Builder {

		private PayCancelDialog dialog;

		public Builder(Context context) {
			dialog = new PayCancelDialog(context);
		}

		public Builder setCancelListener(View.OnClickListener listener) {
			dialog.setCancelListener(listener);
			return this;
		}

		public Builder setEnsureListener(View.OnClickListener listener) {
			dialog.setEnsureListener(listener);
			return this;
		}

		public PayCancelDialog build() {
			return dialog;
		}
	}

	public PayCancelDialog(Context context) {
		super(context);
	}

	/**
	 * Kept in a field so that bindViews can attach it if the content view is inflated later. The
	 * null check skips attaching while the view does not exist yet.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;

		if (cancelButton != null) {
			cancelButton.setOnClickListener(listener);
		}
	}

	public void setEnsureListener(View.OnClickListener listener) {
		ensureListener = listener;

		if (ensureButton != null) {
			ensureButton.setOnClickListener(listener);
		}
	}

	/**
	 * Resolves view ids by resource name through ResourceUtils. It then pushes any stored texts
	 * and listeners onto the views. A null text or listener leaves the layout's own default in
	 * place.
	 */
	private void bindViews(View view) {
		tipView = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_tip_tip"));
		giveUpView = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
		ensureButton = view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure"));
		cancelButton = view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel"));

		if (tipText != null) {
			tipView.setText(tipText);
		}

		if (giveUpText != null) {
			giveUpView.setText(giveUpText);
		}

		if (ensureListener != null) {
			ensureButton.setOnClickListener(ensureListener);
		}

		if (cancelListener != null) {
			cancelButton.setOnClickListener(cancelListener);
		}
	}

	@Override
	protected boolean useFixedWidth() {
		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// Inflated without a parent, so BaseDialog decides how the returned view is attached.
		View view = inflater.inflate(ResourceUtils.getLayout(context, "bdp_dialog_paycenter_close"),
				null);
		bindViews(view);
		return view;
	}

}
