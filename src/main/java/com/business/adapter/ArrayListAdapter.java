/*
 * Adapter base for ArrayList data given after construction: setList swaps in the list and redraws,
 * and until then the adapter reports no rows and a null item.
 */
package com.business.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ArrayList适配器基类：setList保存调用方的列表（不复制）并刷新，子类只需实现getView。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mList;
    protected Activity mContext;
    protected LayoutInflater mInflater;

    public ArrayListAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<T> list) {
        this.mList = list;
        // Later changes made to the same list object still need their own notifyDataSetChanged
        // before they show.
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
        // Position is used as the ID, so IDs are not stable across list changes.
        return position;
    }
}
