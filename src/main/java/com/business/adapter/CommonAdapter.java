/*
 * Delegates row building to AdapterItem objects from createItem. A new row inflates the item's
 * layout, binds its views once and stores the item in the view's tag; a recycled row reuses the
 * tagged item and only calls handleData. View types come from getItemType, and its distinct values
 * are numbered in the order they are first seen.
 */
package com.business.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.business.utils.AdapterItem;
import com.business.utils.IAdapter;
import com.ralvenex.business.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：每种类型的条目由createItem创建，一个条目对应一个view，复用view时只重新handleData。
 * The list is the caller's own, so a change to it shows after notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements IAdapter<T> {
    private List<T> mDataList;
    /**
     * Must be at least the number of distinct item types, since getItemViewType hands out indexes
     * counting up from 0.
     */
    private int mViewTypeCount;
    /**
     * The item types in the order they were first seen; a type's index is its view type.
     */
    private List<Object> mItemTypes = new ArrayList<Object>();

    public CommonAdapter(List<T> data, int viewTypeCount) {
        mDataList = data;
        mViewTypeCount = viewTypeCount;
    }

    @Override
    public void setData(List<T> datas) {
        mDataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public List<T> getData() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 默认只有一种类型
     */
    @Override
    public Object getItemType(T t) {
        // With this default every row has type -1, so getItemViewType always returns 0 and a
        // single view type is enough.
        return -1;
    }

    @Override
    public Object getConvertedData(T data, Object presenter) {
        return data;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(mDataList.get(position));
        // Types are matched with equals. With rows of types "A", "B", "A", the first call for "A"
        // adds it as 0, "B" becomes 1, and the third row finds "A" at 0.
        int index = mItemTypes.indexOf(type);
        if (index == -1) {
            mItemTypes.add(type);
            index = mItemTypes.size() - 1;
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = mDataList.get(position);
        AdapterItem<T> item;
        if (convertView == null) {
            // The item is chosen by this row's type, which matches the view type ListView uses
            // when handing back recycled views.
            item = createItem(getItemType(data));
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
            item.bindViews(convertView);
            item.setViews();
            // Stored under a resource ID key so this tag does not clash with other tags on the
            // view.
            convertView.setTag(R.id.tag_item, item);
        } else {
            item = (AdapterItem<T>) convertView.getTag(R.id.tag_item);
        }
        // Runs for new and recycled rows alike, so handleData must set every view that can differ
        // between rows.
        item.handleData(data, position);
        return convertView;
    }
}
