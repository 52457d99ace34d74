package com.alvatia.parmentclient.utils;

/**
 * 时间选择器回调接口
 * 
 */
public abstract class TimePickerCallBack {

	/**
	 * 对话框取消回调方法
	 */
	public abstract void onDialogDismiss();

}
