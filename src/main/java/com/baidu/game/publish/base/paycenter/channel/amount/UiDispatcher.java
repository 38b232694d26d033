/*
 * Runs three callbacks (text, refresh and result) on the Android main thread. Each dispatch method
 * calls its callback directly when already on the main looper. Otherwise it wraps the arguments in
 * a Message and sends it to a Handler bound to the main looper. Message codes 1, 2 and 3 map to
 * onText, onRefresh and onResult, and subclasses supply those three methods.
 */
package com.baidu.game.publish.base.paycenter.channel.amount;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.game.publish.base.pay.flow.PayStatus;

public abstract class UiDispatcher<T> {

	protected abstract void onText(String text);

	protected abstract void onRefresh();

	protected abstract void onResult(PayStatus status, T result);

	public void dispatchText(String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onText(text);
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = text;
			handler.sendMessage(msg);
		}
	}

	public void dispatchRefresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onRefresh();
		} else {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	public void dispatchResult(PayStatus status, T result) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onResult(status, result);
		} else {
			Message msg = new Message();
			msg.what = 3;
			// Status and result are packed into one array and unpacked in the same order by the
			// handler below.
			msg.obj = new Object[]{status, result};
			handler.sendMessage(msg);
		}
	}

	/**
	 * Bound to the main looper regardless of which thread constructs the dispatcher.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Exceptions thrown by the callbacks are printed and swallowed, so a failing callback
			// does not propagate out of the main-thread handler.
			try {
				switch (msg.what) {
					case 1:
						onText((String) msg.obj);
						break;
					case 2:
						onRefresh();
						break;
					case 3:
						Object[] objects = (Object[]) msg.obj;
						PayStatus status = (PayStatus) objects[0];
						// Unchecked cast; the element was stored as a T by dispatchResult.
						T result = (T) objects[1];
						onResult(status, result);
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
