/*
 * Shows the order summary and up to two quick pay-mode rows, plus a more row that leads to the
 * full channel list. The constructor inflates the layout, binds its child views, then fills the
 * rows from the channel model's display list and selects the first row. selectedGroup is the
 * single choice the pay button submits; row taps and setmCurrentGroup update it and the selection
 * icons. A channel picked outside the two rows replaces the first row, so the choice stays
 * visible.
 */
package com.baidu.game.publish.base.pay.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.pay.center.PayCenterHomeView.PayModeSelectListener;
import com.baidu.game.publish.base.pay.channel.list.ChannelIcons;
import com.baidu.game.publish.base.pay.channel.list.ChannelModel;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;

import java.util.List;

/**
 * 充值账号的布局处理
 */
public class PayFixAccountView extends LinearLayout implements PayModeSelectListener {

    /**
     * Set in initViews from payFlow's context; null until then, which is why the constructor
     * inflates with its own parameter.
     */
    private Context context;

    private PayCenterFlowController flowController;
    private View firstModeView;
    private View secondModeView;
    private View moreModeView;
    private ImageView firstModeIcon;
    private TextView firstModeText;
    private ImageView firstModeSelect;
    private ImageView firstModeMark;
    private ImageView secondModeIcon;
    private TextView secondModeText;
    private ImageView secondModeSelect;
    private ImageView secondModeMark;
    private TextView moreModeText;
    private TextView goodsTitle;
    private TextView payMoneyView;
    private View secondModeBg;
    private Button payButton;

    /**
     * The controller that owns this panel; it is the source of context for resource lookups.
     */
    private BaseController payFlow;
    /**
     * Channels shown in the two rows; null when the list has fewer entries.
     */
    private PaymentChannel firstGroup;
    private PaymentChannel secondGroup;
    /**
     * The channel the pay button submits; null until a non-null group has been selected.
     */
    private PaymentChannel selectedGroup;
    private ChannelModel payModeModel;
    private List<PaymentChannel> payModes;
    private PayModeSelectListener modeListener;

    public PayFixAccountView(Context context, BaseController payFlow, PayCenterFlowController flowController, PayModeSelectListener modeListener) {
        super(context);
        this.payFlow = payFlow;
        this.flowController = flowController;
        this.modeListener = modeListener;
        // The inflated layout, not this LinearLayout itself, is what getView hands to the
        // container.
        rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutIdByName(context, "bdp_paycenter_view_fix_account"), null);
        initViews();
        bindPayModes();
    }

    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public void setmCurrentGroup(PaymentChannel group) {
        // An empty list gives no group; a slot left null by a shorter list matches nothing.
        if (group == null) {
            return;
        }
        // Matching is by channel id, so an equal id from a different object still selects the
        // existing row.
        if (firstGroup != null && firstGroup.getChannelId().equals(group.getChannelId())) {
            firstModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_selected"));
            secondModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_unselect"));
        } else if (secondGroup != null && secondGroup.getChannelId().equals(group.getChannelId())) {
            firstModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_unselect"));
            secondModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_selected"));
        } else {
            // Example: display list [A, B, C], user picks C in the full list; C matches neither
            // row, so C takes the first row and is marked selected, B stays in the second row, and
            // A is no longer shown.
            firstGroup = group;
            // A non-zero action type adds a mark icon to the row.
            if (firstGroup.getActionType() != 0) {
                firstModeMark.setImageResource(ChannelIcons.getMarkIcon(getContext(), firstGroup));
                firstModeMark.setVisibility(VISIBLE);
            }
            firstModeIcon
                    .setImageResource(ResourceUtils.getDrawableIdByName(context, ChannelIcons.getIconName(firstGroup.getChannelId())));
            firstModeText.setText(firstGroup.getName());
            firstModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_selected"));
            secondModeSelect.setImageResource(
                    ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_unselect"));
            // The second row's background is set to transparent while the first row holds the
            // outside choice.
            secondModeBg
                    .setBackgroundResource(ResourceUtils.getColorId(context, "bdp_transparent"));
        }
        // Reached on every non-null group, matched or not, so the pay button always submits the
        // last group passed in.
        selectedGroup = group;
    }

    private void bindPayModes() {
        goodsTitle.setText(flowController.getOrderTitle());
        String str = ResourceUtils
                .getStringByName(context, "bdp_paycenter_order_list_recharge_money");
        // The amount text comes from the controller's formatted price placed into a string
        // resource format.
        String rechargeText = String.format(str, flowController.getFormattedAmount());
        payMoneyView.setText(rechargeText);
        payModeModel = flowController.getChannelModel();
        // The list shown depends on the channel model having loaded its channels.
        payModes = payModeModel.getDisplayChannels();
        if (!payModes.isEmpty()) {
            firstGroup = payModes.get(0);
            if (firstGroup != null) {
                if (firstGroup.getActionType() != 0) {
                    firstModeMark.setImageResource(ChannelIcons.getMarkIcon(getContext(), firstGroup));
                    firstModeMark.setVisibility(VISIBLE);
                }
                firstModeIcon.setImageResource(ResourceUtils.getDrawableIdByName(context, ChannelIcons.getIconName(
                        firstGroup.getChannelId())));
                firstModeText.setText(firstGroup.getName());
            }
            // Example: with 2 channels both rows are filled and the more row is hidden since 2 <
            // 3; with 1 channel the second row and the more row are hidden.
            if (payModes.size() > 1) {
                secondGroup = payModes.get(1);
                if (secondGroup != null) {
                    if (secondGroup.getActionType() != 0) {
                        secondModeMark.setImageResource(ChannelIcons.getMarkIcon(getContext(), secondGroup));
                        secondModeMark.setVisibility(VISIBLE);
                    }
                    secondModeIcon.setImageResource(ResourceUtils
                            .getDrawableIdByName(context, ChannelIcons.getIconName(secondGroup.getChannelId())));
                    secondModeText.setText(secondGroup.getName());
                }
            } else {
                secondModeView.setVisibility(GONE);
            }
            // The more row appears only when at least 3 channels exist.
            if (payModes.size() < 3) {
                moreModeView.setVisibility(GONE);
            }
        } else {
            // With no channels all three rows are hidden, leaving only the order summary and pay
            // button.
            firstModeView.setVisibility(GONE);
            secondModeView.setVisibility(GONE);
            moreModeView.setVisibility(GONE);
        }
        // Runs even when the list is empty. setmCurrentGroup then receives a null group and marks
        // nothing.
        selectFirstGroup();
    }

    /**
     * Set in the constructor before initViews runs, since initViews looks up every child in it.
     */
    View rootView;


    private void initViews() {
        context = payFlow.getContext();
        goodsTitle = rootView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyView = rootView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_paycenter_tv_pay_money"));
        payButton = rootView.findViewById(ResourceUtils.getIdByName(context, "bdp_btn_pay"));
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submits whatever selectedGroup holds at tap time, which may be null when there
                // were no channels.
                flowController.payWithGroup(selectedGroup);
            }
        });

        TextView keFuView = rootView
                .findViewById(ResourceUtils.getIdByName(context, "bd_payment_bankmoney"));
        firstModeView = rootView.findViewById(ResourceUtils.getIdByName(context, "bdp_paymod_first"));
        firstModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectFirstGroup();
            }
        });
        secondModeView = rootView.findViewById(ResourceUtils.getIdByName(context, "bdp_paymod_second"));
        secondModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSecondGroup();
            }
        });
        moreModeView = rootView.findViewById(ResourceUtils.getIdByName(context, "bdp_paymod_more"));
        moreModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the current selection so the channel list can open with it preselected.
                onPayModeSelected(selectedGroup);
            }
        });
        //第一种支付方式
        firstModeText = firstModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_tv_payment_text"));
        firstModeIcon = firstModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_iv_payment_icon"));
        firstModeSelect = firstModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_iv_paymod_icon_select"));
        firstModeView.findViewById(ResourceUtils.getIdByName(context, "bdp_rl_paymod_bg"));
        firstModeMark = firstModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_paycenter_iv_payment_ic_mark"));
        //第二种支付方式
        secondModeText = secondModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_tv_payment_text"));
        secondModeIcon = secondModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_iv_payment_icon"));
        secondModeSelect = secondModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_iv_paymod_icon_select"));
        secondModeBg = secondModeView.findViewById(ResourceUtils.getIdByName(context, "bdp_rl_paymod_bg"));
        secondModeMark = secondModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_paycenter_iv_payment_ic_mark"));

        //更多
        moreModeView.findViewById(ResourceUtils.getIdByName(context, "bdp_iv_paymod_icon_select"))
                .setVisibility(INVISIBLE);
        moreModeView.findViewById(ResourceUtils.getIdByName(context, "bdp_rl_paymod_bg"))
                .setBackgroundResource(ResourceUtils.getColorId(context, "bdp_transparent"));
        moreModeText = moreModeView
                .findViewById(ResourceUtils.getIdByName(context, "bdp_tv_payment_text"));
        moreModeText.setText(
                ResourceUtils.getStringId(context, "bdp_paycenter_recommend_pay_other_mode_select"));
    }


    private void selectFirstGroup() {
        // Icons are set after setmCurrentGroup, so the first row shows selected even when
        // firstGroup is null and nothing was matched.
        setmCurrentGroup(firstGroup);
        firstModeSelect
                .setImageResource(ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_selected"));
        secondModeSelect
                .setImageResource(ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_unselect"));
    }

    private void selectSecondGroup() {
        // secondGroup is null only with fewer than two channels, when this row is hidden and
        // cannot be tapped.
        setmCurrentGroup(secondGroup);
        firstModeSelect
                .setImageResource(ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_unselect"));
        secondModeSelect
                .setImageResource(ResourceUtils.getDrawableIdByName(context, "bdp_pay_mode_selected"));
    }

    @Override
    public void onPayModeSelected(PaymentChannel group) {
        // Forwards to the listener given by PayCenterHomeView, which switches to the channel list.
        modeListener.onPayModeSelected(group);
    }

}
