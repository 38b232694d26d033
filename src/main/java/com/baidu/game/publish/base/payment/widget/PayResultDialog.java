/*
 * Non-cancelable dialog that shows the outcome of a payment. Only its back button closes it: the
 * dialog is not cancelable and onBackPressed does nothing. That button dismisses the dialog and
 * then hands the click to the caller's listener. createView binds the four views before calling
 * bindResult. bindResult picks the title, the tip and which text view is visible from the
 * PayStatus and whether activity text exists.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.pay.flow.PayStatus;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class PayResultDialog extends BaseDialog {

	private Spannable tipContent;

	private String activityContent;

	private PayStatus result;

	private TextView typeText;

	private TextView tipText;

	private TextView activityText;

	private Button backButton;

	private View.OnClickListener callback;

	/**
	 * The style is looked up by resource name. All arguments are only stored here and are read
	 * when createView runs.
	 */
	public PayResultDialog(Context context, PayStatus result, Spannable tipContent,
			String activityContent, View.OnClickListener callback) {
		super(context, ResourceUtils.getStyleId(context, "bdp_pay_result_dialog_style"));
		this.result = result;
		this.tipContent = tipContent;
		this.activityContent = activityContent;
		this.callback = callback;
		setCancelable(false);
	}

	/**
	 * The view fields must be assigned before bindResult, because bindResult writes into all of
	 * them.
	 */
	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceUtils.getLayout(context, "bdp_dialog_pay_result_notify"),
				null);
		typeText = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_type"));
		tipText = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_tip"));
		activityText = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_activity"));
		backButton = (Button) view.findViewById(ResourceUtils.getId(context, "btn_back"));
		bindResult();
		backButton.setOnClickListener(v -> dismissAndCallback(v));
		return view;
	}

	@Override
	public void onBackPressed() {
		// 返回键不关闭，只能通过返回按钮关闭
	}

	/**
	 * Dismisses first and then forwards the clicked view to the caller's listener.
	 */
	private void dismissAndCallback(View v) {
		dismiss();
		callback.onClick(v);
	}

	/**
	 * Trace for submit: empty activityContent shows the submit title and the fixed submit tip and
	 * hides the activity text. Non-empty activityContent shows the activity title and activity
	 * text and hides the tip. success keeps one title and shows either tipContent or the activity
	 * text. fail, cancel and notSupport share the fail title and tipContent but leave visibility
	 * as the layout set it. Any other status changes nothing.
	 */
	private void bindResult() {
		switch (result) {
			case submit:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				if (TextUtils.isEmpty(activityContent)) {
					typeText.setText(ResourceUtils.getString(context, "bdp_paycenter_pay_result_notify_submit"));
					tipText.setVisibility(View.VISIBLE);
					activityText.setVisibility(View.GONE);
					tipText.setText(ResourceUtils.getString(context, "bdp_paycenter_pay_result_notify_submit_tip"));
				} else {
					typeText.setText(ResourceUtils.getString(context, "bdp_paycenter_pay_result_notify_submit_activity"));
					tipText.setVisibility(View.GONE);
					activityText.setVisibility(View.VISIBLE);
					activityText.setText(activityContent);
				}
				break;
			case success:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				typeText.setText(ResourceUtils.getString(context, "bdp_paycenter_pay_result_notify_success"));
				if (TextUtils.isEmpty(activityContent)) {
					tipText.setVisibility(View.VISIBLE);
					activityText.setVisibility(View.GONE);
					tipText.setText(tipContent);
				} else {
					tipText.setVisibility(View.GONE);
					activityText.setVisibility(View.VISIBLE);
					activityText.setText(activityContent);
				}
				break;
			case fail:
			case cancel:
			case notSupport:
				typeText.setTextColor(Color.parseColor("#ff333333"));
				typeText.setText(ResourceUtils.getString(context, "bdp_paycenter_pay_result_notify_fail"));
				tipText.setText(tipContent);
				break;
			default:
				break;
		}
	}

	/**
	 * Width is fixed at 278 dp converted to pixels for this device, and height wraps the content.
	 */
	@Override
	public void adjustLayoutWidth() {
		getWindow().setLayout(DisplayUtils.dp2px(context, 278.0F), WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
