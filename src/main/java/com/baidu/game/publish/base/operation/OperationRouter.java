/*
 * Routes SDK operation requests to pages. launch tags the intent with a callback id, takes over
 * the login listener slot and passes float-view function codes to OperateHandler. showView either
 * starts a new activity from the intent saved by launch or, once a container activity is attached,
 * asks that activity to show the view. dispatchEvent forwards page events for two ranges of
 * view-type values to the same handler, so launch must run before showView whenever no container
 * is attached.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.game.publish.base.operation.listener.OperateHandler;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.io.Serializable;

public final class OperationRouter implements OperationModule {
	
	private OperateHandler pageState = new OperateHandler();
	
	private BDContainerActivity containerActivity;
	private Intent intent;
	private Context context;
	
	public OperationRouter(){
	}

	public void launch(Context context, Intent intent, IOPSDKCallBack callback) {
		// A null callback is stored under the registry's invalid id.
		intent.putExtra("sdk_callback_id", CallbackRegistry.register(callback));
		this.intent=intent;
		this.context=context;
		// Replaces any login listener, so later BDProCallbackListener.onLoginProcess calls go to
		// this callback.
		BDProCallbackListener.setOnLoginProcessListener(callback);
		int function_code = intent.getIntExtra(BDProtocolKeys.FUNCTION_CODE, 0);
		// Both bounds are excluded: 10001 and 10002 pass, while 10000, 10100 and the default 0 are
		// ignored.
		if(BDProtocolConfig.FLOATVIEW_FUNCTION_BEGIN<function_code&&function_code<BDProtocolConfig.FLOATVIEW_FUNCTION_END){
			pageState.handleOperateClick(function_code,callback);
		}		
	}
		
	public PageNavigator getNavigator() {
		return pageState;
	}
	
	public void showView(ViewType type, Object data) {
		// With no container attached, the view id and data travel in the intent saved by launch.
		if(containerActivity == null){
			intent.putExtra("sdk_view_id", type.getValue());
			if(data instanceof String){
				intent.putExtra("bdp_operate_url", (String) data);
			}
			Bundle b = new Bundle();
			// Any data is wrapped in a Bundle, and data that is not Serializable throws
			// ClassCastException here; null passes.
			b.putSerializable("bdp_autologin_info", (Serializable)data);
			intent.putExtra("bdp_autologin_info", b);
			context.startActivity(intent);
			
		}else{			
			containerActivity.showView(type, data);
		}		
		// Runs after startActivity so the pop-down animation applies to that transition, and both
		// orientations use the same pair.
		if(context instanceof Activity && type == ViewType.VT_FloatView){
			int orientation = context.getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				((Activity) context).overridePendingTransition(ResourceUtils.getAnimId(context, "bd_pop_window_down_in"), ResourceUtils.getAnimId(context, "bd_pop_window_down_out"));
			}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
				((Activity) context).overridePendingTransition(ResourceUtils.getAnimId(context, "bd_pop_window_down_in"), ResourceUtils.getAnimId(context, "bd_pop_window_down_out"));
			}
		}
	}
	
	public void dispatchEvent(ViewType type,FailureType eType,Object data,int eventId) {
		// Both ranges exclude their ends: 101–199 and 301–399 are forwarded, and 100, 200 or 300
		// are not. Because the ranges do not overlap, at most one forward happens.
		if(type.getValue()>100&&type.getValue()<200){
			pageState.onOperateEvent(type,eType,data,eventId);
		}if(type.getValue()>300&&type.getValue()<400){
			pageState.onOperateEvent(type,eType,data,eventId);
		}
	}
	
	/**
	 * While this is non-null, showView hands views to the activity instead of starting a new one.
	 */
	public void setContainerActivity(BDContainerActivity activity) {
		containerActivity = activity;
	}
	
	public BDContainerActivity getContainerActivity(){
		return containerActivity;
	}

}
