/*
 * Adapter base for any List given after construction: setList swaps in the caller's list and
 * redraws, and a null list gives no rows and a null item; subclasses supply getView using
 * mContext.
 */
package com.business.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List适配器基类：setList保存调用方的列表（不复制）并刷新，子类只需实现getView。
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    protected Activity mContext;

    public ListAdapter(Activity context) {
        mContext = context;
    }

    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
