/*
 * Keeps the caller's list and context and answers count, item and ID from them; getView is left to
 * subclasses, which can use the shared inflater.
 */
package com.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类：持有调用方给的列表（不复制），子类只需实现getView。
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mList;
    private LayoutInflater mInflater;

    public AdapterBase(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return mList;
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change whenever rows are inserted or removed ahead of a row.
        return position;
    }
}
