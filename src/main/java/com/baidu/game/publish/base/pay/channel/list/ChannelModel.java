/*
 * Holds the data behind the channel list. fetchChannels() asks ChannelDispatcher for channels; on
 * success it stores the selected channel and a copy of the list, builds the display list, then has
 * the host controller restart the payment so the views are rebuilt from the new data. On a failed
 * query it only shows a status message on the host and stores nothing. reset() drops all three
 * pieces of state.
 */
package com.baidu.game.publish.base.pay.channel.list;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.pay.center.PayCenterFlowController;
import com.baidu.game.publish.base.channel2.ChannelDispatcher;
import com.baidu.game.publish.base.channel2.ChannelResult;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.pay.support.PayResultCodes;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Model部分，负责渠道列表相关数据逻辑
 */
public class ChannelModel {

    private PayCenterFlowController host;
    private PaymentChannel selected;
    private List<PaymentChannel> channels;
    private List<PaymentChannel> displayChannels;

    public ChannelModel(PayCenterFlowController host) {
        this.host = host;
    }

    /**
     * Makes a shallow copy, so later changes to this list do not touch the ChannelResult's own
     * list; null in gives null out.
     */
    private List<PaymentChannel> copyList(List<PaymentChannel> channels) {
        if (channels == null) {
            return null;
        }
        List<PaymentChannel> list = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            list.add(channels.get(i));
        }
        return list;
    }

    /**
     * 选中项发生变化
     */
    public void onChannelSelected(PaymentChannel selected) {

    }

    /**
     * Restarting the host's pay flow is how the view side picks up new data; this model holds no
     * view reference.
     */
    private void refreshView() {
        host.restartPay();
    }

    /**
     * The selected channel goes first and the whole channel list follows unchanged; with no
     * selection and no channels the result is an empty list, not null.
     */
    private void buildDisplayList() {
        displayChannels = new ArrayList<>();
        //优先添加选中的渠道
        if (getSelected() != null) {
            displayChannels.add(getSelected());
        }
        if (getChannels() != null && !getChannels().isEmpty()) {
            //添加其余的渠道
            displayChannels.addAll(getChannels());
        }
    }

    /**
     * 设置渠道以及选中渠道
     */
    private void handleResponse(ChannelResult channelResult) {
        onChannelSelected(channelResult.getFallbackChannel());
        setSelected(checkChannel(channelResult.getSelectedChannel()));
        setChannels(copyList(channelResult.getChannels()));
        //全部数据拷贝完毕，构建展示列表
        buildDisplayList();
        //最后刷新控制器，数据准备完毕
        refreshView();
    }

    public void fetchChannels() {
        ChannelDispatcher.queryChannels(host.getContext(), new Callback<ChannelResult>() {

            @Override
            public void onResult(int errcode, String errmsg, ChannelResult resp) {
                // Only 0 counts as success; cancel-type codes get the network error text and every
                // other code gets the fetch-failure text.
                if (errcode == 0) {
                    handleResponse(resp);
                } else {
                    if (PayResultCodes.isCancelCode(errcode)) {
                        host.showLoadingStatus(ResourceUtils.getStringByName(host.getContext(), "bdp_request_net_error"));
                    } else {
                        host.showLoadingStatus(ResourceUtils.getStringByName(host.getContext(), "bdp_paycenter_tips_paychannel_get_fail"));
                    }
                }
            }

        });
    }

    private PaymentChannel checkChannel(PaymentChannel selected) {
        if (selected == null) {
            return null;
        } else {
            return selected;
        }
    }

    public PaymentChannel getSelected() {
        return selected;
    }

    public void setSelected(PaymentChannel selected) {
        this.selected = selected;
    }

    public List<PaymentChannel> getChannels() {
        return channels;
    }

    /**
     * @return the display channels
     */
    public List<PaymentChannel> getDisplayChannels() {
        return displayChannels;
    }

    /**
     * @param channels the channels to set
     */
    public void setChannels(List<PaymentChannel> channels) {
        this.channels = channels;
    }

    public void reset() {
        this.selected = null;
        // clear() empties the list instance itself, so anything holding the same reference, such
        // as a ChannelView built from getChannels(), sees it empty too.
        if (this.channels != null) {
            this.channels.clear();
            this.channels = null;
        }
        if (this.displayChannels != null) {
            this.displayChannels.clear();
            this.displayChannels = null;
        }
    }

}
