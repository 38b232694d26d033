package com.baidu.game.publish.base.operation;

/**
 * 网络请求出错类型
 *
 */
public enum FailureType {
	
	//点击当前界面左上角返回
	ET_BackToLastView,
			
	// 由于网络问题导致的数据载入失败
	ET_LoadFailedByNetwork,

	// 需要重新登录
	ET_LoadFailedByNeedLogin,

	// 由于超时导致的数据载入失败
	ET_LoadFailedByTimeOut,

	// 由于服务器端的返回某种错误
	ET_LoadFailedByOther,

	// 界面创建、销毁
	FT_CreateView,
	FT_DestroyView

}
