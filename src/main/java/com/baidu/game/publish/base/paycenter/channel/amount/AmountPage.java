/*
 * Builds the amount-selection screen for a recharge: a row of preset amount items in a flow
 * layout, a free-entry field and a pay button. The preset labels come from the RechargePage model
 * in beforeInflate, and bindBody reads them from amountOptions, so it depends on that step having
 * run first. The typed text and the highlighted preset are kept in step: a typed value that equals
 * a preset highlights that preset. When the user pays, typed text is used if present, after limit
 * checks; otherwise the selected preset's value is used. Either way the amount goes to the model,
 * which forwards it to its AmountListener. isUseAltLayout decides which tip view bindExtra binds
 * and showBigTip writes to.
 */
package com.baidu.game.publish.base.paycenter.channel.amount;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.base.payment.widget.BDPFlowLayout;
import com.baidu.game.publish.base.pay.center.PayCenterContentView;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.pay.support.PriceFormatter;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class AmountPage extends PayCenterContentView {

	/**
	 * Preset labels from the model, in the same order as its amount values, so a flow-layout index
	 * also indexes the model's values.
	 */
	private String[] amountOptions;

	private Button payButton;
	private EditText amountEdit;
	private BDPFlowLayout flowLayout;
	/**
	 * Bound only in the alternate layout; outMoneyTipView is bound only in the default layout.
	 */
	private TextView payModeTipView;
	private TextView outMoneyTipView;

	private RechargePage pageModel;

	public AmountPage(ViewControllerManager host, RechargePage pageModel) {
		super(host, pageModel);
		this.pageModel = pageModel;
	}

	// 金额被编辑过时，被选中的金额动态变化
	private void updateTitle() {
		// Only overwrites the field when it already holds text, so an empty field stays empty and
		// paying falls back to the selected preset; setText fires the TextWatcher below, which
		// re-parses the new text.
		if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
			amountEdit.setText("" + amountOptions[flowLayout.getSelectIndex()]);
		}
	}

	@Override
	protected void bindBody(ViewGroup view) {
		amountEdit = (EditText) view.findViewById(ResourceUtils.getIdByName(activity,
				"bdp_paycenter_et_othermoney"));

		flowLayout = (BDPFlowLayout) view.findViewById(ResourceUtils.getIdByName(activity,
				"bdp_paycenter_layout_line_feed_panel"));

		payButton = (Button) view.findViewById(ResourceUtils.getIdByName(activity,
				"bdp_paycenter_btn_pay"));

		TextView promptView = (TextView) view.findViewById(ResourceUtils.getIdByName(activity,
				"bdp_paycenter_tv_tip_select_content"));
		promptView.setText(pageModel.getExchangeRatioText());

		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field re-highlights the first preset, index 0.
				if (TextUtils.isEmpty(s.toString().trim())) {
					flowLayout.setViewClickBg(0);
				} else {
					// A leading zero is stripped by rewriting the text, which fires this watcher
					// again, so "007" becomes "07" and then "7" across nested calls, and "0.5"
					// becomes ".5", which Float.parseFloat reads as 0.5.
					if (s.toString().startsWith("0")) {
						amountEdit.setText(s.toString().subSequence(1,
								s.toString().length()));
					} else {
						try {
							float amount = Float.parseFloat(s.toString());
							// Index of the preset whose value equals the typed amount, or -1 when
							// none matches.
							int index = pageModel.indexOfAmount(amount);
							flowLayout.setViewClickBg(index);
						} catch (Exception npe) {
							// Text that does not parse, such as "1.2.3", is cleared and an error
							// toast is shown; clearing fires this watcher again, which resets the
							// highlight to index 0.
							amountEdit.setText("");
							PayToast.showAmountError(activity);
						}
					}
				}
			}
		});

		// With no presets the flow layout is hidden; otherwise one item is inflated per label and
		// index 0 starts selected.
		if (amountOptions.length > 0) {
			for (int i = 0; i < amountOptions.length; i++) {
				TextView text = (TextView) inflater.inflate(
						ResourceUtils.getLayoutByName(activity,
								"bdp_paycenter_item_game_amount"), null);
				// Each label is put into the localized money-unit format string.
				text.setText(String.format(ResourceUtils.getStringByName(activity,
						"bdp_paycenter_pay_money_unit"), amountOptions[i]));
				text.setTextColor(0xff333333);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlights the tapped item, then copies its label into the entry field
						// if the user had already typed something.
						flowLayout.setViewClickBg(v);
						updateTitle();
					}
				});
				flowLayout.addView(text);
			}
			flowLayout.setViewClickBg(0);
		} else {
			flowLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void bindExtra(ViewGroup view) {
		// The alternate layout binds payModeTipView and hides the out-money tip view; the default
		// layout binds outMoneyTipView and hides it. showBigTip writes to whichever one was bound
		// here.
		if (isUseAltLayout()) {
			payModeTipView = (TextView) view
					.findViewById(ResourceUtils.getIdByName(activity,
							"bdp_paycenter_paymode_tv_out_money_tip"));
			TextView tv = (TextView) view.findViewById(ResourceUtils.getIdByName(activity,
					"bdp_paycenter_tv_out_money_tip"));
			tv.setVisibility(View.GONE);
		} else {
			outMoneyTipView = (TextView) view.findViewById(ResourceUtils.getIdByName(activity,
					"bdp_paycenter_tv_out_money_tip"));
			outMoneyTipView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void beforeInflate() {
		amountOptions = pageModel.initHandler();
	}

	@Override
	protected int getAltLayoutId() {
		return ResourceUtils.getLayoutByName(activity, "bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutByName(activity, "bdp_paycenter_pay_body");
	}

	/**
	 * Checks run in order: PriceFormatter's global limit, then the model's maximum, then its
	 * minimum. The first failure shows its own toast and returns false, so only one message
	 * appears.
	 */
	private boolean checkLimits(float userAmount) {
		if (PriceFormatter.exceedsLimit(userAmount)) {
			PayToast.showToastById(activity,
					"bdp_paycenter_pay_upper_limit_tips2");
			return false;
		}
		if (pageModel.exceedsMax(userAmount)) {
			String text = pageModel.getMaxAmountText();
			PayToast.showToast(activity, String.format(
					ResourceUtils.getStringByName(activity,
							"bdp_paycenter_pay_upper_limit_tips1"), text));
			return false;
		}
		if (pageModel.belowMin(userAmount)) {
			String text = pageModel.getMinAmountText();
			PayToast.showToast(activity, String.format(
					ResourceUtils.getStringByName(activity,
							"bdp_paycenter_pay_lower_limit_tips1"), text));
			return false;
		}
		return true;
	}

	@Override
	protected void setupViews() {
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects nothing here; the amount is read fresh from the field on every tap.
				setClickableDelayed(v);
				String stringAmount = amountEdit.getText().toString().trim();
				// An empty field sends the selected preset's value without limit checks;
				// getAmountValue returns 0 when the model has no presets.
				if (TextUtils.isEmpty(stringAmount)) {
					pageModel.notifyAmount(pageModel.getAmountValue(flowLayout
							.getSelectIndex()));
				} else {
					try {
						// The typed value is parsed, checked against the limits and, if it passes,
						// converted to fen by the model and sent to its listener.
						float amount = Float.parseFloat(stringAmount);
						if (checkLimits(amount)) {
							pageModel.selectAmount(amount);
						}

					} catch (Exception npe) {
						// Unparseable input is cleared and reported, matching the watcher's
						// handling.
						amountEdit.setText("");
						PayToast.showAmountError(activity);
					}
				}
			}
		});

		// The tip text names the model's maximum amount.
		showBigTip(String.format(ResourceUtils.getStringByName(activity,
				"bdp_paycenter_pay_big_tips"), pageModel.getMaxAmountText()));
	}

	protected void showBigTip(String tip) {
		// In the alternate layout the text is set while the view stays GONE; in the default layout
		// only the text changes and visibility stays as bindExtra left it.
		if (isUseAltLayout()) {
			payModeTipView.setText(tip);
			payModeTipView.setVisibility(View.GONE);
		} else {
			outMoneyTipView.setText(tip);
		}
	}

}
