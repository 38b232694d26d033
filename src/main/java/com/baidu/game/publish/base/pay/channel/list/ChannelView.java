/*
 * Builds the channel picker UI. It inflates a layout holding a ListView, binds a private adapter
 * to the channel list read from the model at build time, and sizes the list to fit all rows.
 * Tapping a row stores that channel as the selection and redraws, which checks its box and tints
 * its background. The adapter reads the list reference captured in initView, so a later
 * replacement of the model's list is not seen.
 */
package com.baidu.game.publish.base.pay.channel.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.game.publish.base.pay.center.PayCenterHomeView;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;

import java.util.List;

/**
 * view部分，负责渠道列表ui相关，不包含网络请求和数据处理
 */
public class ChannelView {
    private BaseController host;
    private Context context;
    private View rootView;
    private ChannelModel model;
    private ListView listView;
    private List<PaymentChannel> channels;
    private ChannelAdapter adapter;
    private PaymentChannel selected;

    /**
     * The model must already hold a non-null channel list, because initView runs here and both the
     * adapter's getCount and fitListHeight read its size.
     */
    public ChannelView(BaseController host, ChannelModel model, PayCenterHomeView.PayModeSelectListener listener) {
        this.host = host;
        this.context = host.getContext();
        setModel(model, 2);
        initView();
    }

    private void setModel(ChannelModel model, int render) {
        this.model = model;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View channelForm = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_channel_new"), null);
        rootView = channelForm;
        listView = (ListView) channelForm.findViewById(ResourceUtils.getId(context, "bdp_lv_paychannel"));

        // Takes channels, not the display list, so rows follow the model's channel order rather
        // than the selected-first display order.
        channels = model.getChannels();
        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        // Runs after setAdapter, since fitListHeight returns early when the list has no adapter.
        fitListHeight(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips clicks while the list is empty; position indexes the same list
                // the adapter shows, so it maps straight to a channel.
                if (channels != null && !channels.isEmpty()) {
                    selected = channels.get(position);
                    setSelected(selected);
                    adapter.notifyDataSetChanged();
                }

            }

        });
    }

    /**
     * The constructor already calls initView, so this rebuild only happens when rootView was never
     * set.
     */
    public View getRootView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * 解决Listview中只显示第一项的问题
     */
    public void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is measured with an unspecified spec (0, 0) and the heights are summed, then
        // one divider is added per gap: three rows of 60 px with a 2 px divider give 180 + 2 × 2 =
        // 184.
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View temp = adapter.getView(i, null, listView);
            temp.measure(0, 0);
            height += temp.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(lp);
    }

    public PaymentChannel getSelected() {
        return selected;
    }

    /**
     * Only triggers a redraw here; the model's own selection is not updated.
     */
    public void setSelected(PaymentChannel selected) {
        this.selected = selected;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer channels list for every row and keeps no copy, so that list must not change
     * size without notifyDataSetChanged.
     */
    private class ChannelAdapter extends BaseAdapter {

        public int getMarkRes(int position) {
            return ChannelIcons.getMarkIcon(context, channels.get(position));
        }

        public String getIconName(int position) {
            String channelId = channels.get(position).getChannelId();
            return ChannelIcons.getIconName(channelId);
        }

        public String getName(int position) {
            return channels.get(position).getName();
        }

        public String getDescription(int position) {
            return channels.get(position).getSpecialOfferDesc();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public PaymentChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, and the ViewHolder stored as the tag saves
            // the findViewById lookups on reuse.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_paymode_item"), null);
                holder = new ViewHolder();
                holder.markIcon = (ImageView) convertView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_iv_payment_ic_mark"));
                holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_iv_payment_icon"));
                holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_payment_text"));
                holder.descriptionText = (TextView) convertView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_specialofferdesc_text"));
                holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtils.getId(context, "bdp_checkbox_paychannel"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PaymentChannel paymentChannel = channels.get(position);
            holder.icon.setImageResource(ResourceUtils.getDrawableId(context, getIconName(position)));
            holder.nameText.setText(getName(position));
            //设置描述
            String desc = getDescription(position);
            if (!TextUtils.isEmpty(desc)) {
                holder.descriptionText.setText(desc);
                holder.descriptionText.setVisibility(View.VISIBLE);
            }
            int markRes = getMarkRes(position);
            if (markRes != 0) {
                holder.markIcon.setImageResource(markRes);
                holder.markIcon.setVisibility(View.VISIBLE);
            }
            // Selection is compared by reference, so a channel with equal content but a different
            // instance is not shown as checked; both branches set the checkbox and the background,
            // so a recycled row never keeps its old state.
            if (paymentChannel == getSelected()) {
                holder.checkBox.setChecked(true);
                convertView.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private ImageView markIcon;
            private TextView nameText;
            private TextView descriptionText;
            private CheckBox checkBox;
        }

    }
}
