/*
 * RecyclerView adapter that shows each string of a list in the text view of item_recycler_layout;
 * the holder finds that view once when created, and binding only sets its text.
 */
package com.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenex.business.R;

import java.util.List;

/**
 * RecyclerView适配器，每行显示一个字符串
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mDatas;

    public MyAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recycler_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding only sets the text, so a recycled holder shows the new row's string with no
        // state left over from its old row.
        holder.tv.setText(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv;

        public ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.R_id_item_tv);
        }
    }
}
