/*
 * Backs a list of saved usernames and reports taps to the owning screen through a Handler rather
 * than a callback. Each row shows one string from the given list. Tapping the row's text posts a
 * message with what 1 and the row index under "selIndex", and tapping its delete icon posts what 2
 * with the index under "delIndex". The list is kept as given, not copied, so the owner's changes
 * show up once the adapter is refreshed.
 */
package com.baidu.game.publish.username;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.ArrayList;

public class UsernameAdapter extends BaseAdapter{
	private ArrayList<String> options = new ArrayList<String>();
	private Activity activity = null;
	private Handler handler;
	public UsernameAdapter(Activity activity,Handler handler, ArrayList<String> options){
		this.activity = activity;
		this.handler = handler;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; on reuse, the ViewHolder tag
		// saves the id lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(ResourceUtils.getLayoutId(this.activity, "bdp_view_username_option_item"), null);
			holder.itemText = (TextView) convertView.findViewById(ResourceUtils.getViewId(activity,"item_text"));
			holder.deleteImage = (ImageView) convertView.findViewById(ResourceUtils.getViewId(activity,"delImage"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.itemText.setText(options.get(position));
		// Listeners are replaced on every bind, so a recycled row reports its current position and
		// not the one it was first built for.
		holder.itemText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("selIndex", position);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}
			
		});
		holder.deleteImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("delIndex", position);
				msg.setData(bundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
			
		});
		return convertView;
	}
	
	public class ViewHolder {
		TextView itemText;
		ImageView deleteImage;
	}
}
