/*
 * Contract for an adapter over a list of T: set or read the list, request a refresh, derive an
 * item's type or converted data, and build AdapterItems.
 */
package com.business.utils;

import java.util.List;

/**
 * 适配器接口
 * 
 */
public interface IAdapter<T> {
	/**
	 * 设置适配器数据
	 * 
	 * @param datas
	 */
	public void setData(List<T> datas);

	/**
	 * 获取适配器数据
	 * 
	 */
	public List<T> getData();

	/**
	 * 通知适配器刷新
	 */
	public void notifyDataSetChanged();

	/**
	 *
	 * 获取类型
	 *
	 * */
	public Object getItemType(T t);

	public Object getConvertedData(T data, Object presenter);

	public AdapterItem createItem(Object object);
}
