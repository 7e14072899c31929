/*
 * Binds each ProcessInfo to a grid cell that shows its icon drawable, app name and size text.
 * getView inflates a cell only when no recycled view is given and caches its three child views in
 * a ViewHolder stored as the view's tag, so later binds skip findViewById.
 */
package com.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.model.ProcessInfo;
import com.ralvenex.business.R;

import java.util.List;

public class ProcessGridAdapter extends AdapterBase<ProcessInfo> {

	public ProcessGridAdapter(Context context, List<ProcessInfo> list) {
		super(context, list);

	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.process_gridview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields come from the same position, so a recycled cell is fully overwritten
		// and keeps nothing from its previous item.
		holder.process_grid_item_icon.setImageDrawable(getList().get(position)
				.getpIcon());
		holder.process_grid_item_name.setText(getList().get(position)
				.getAppName());
		holder.process_grid_item_size
				.setText(getList().get(position).getpSize());
		return convertView;
	}

	class ViewHolder {
		ImageView process_grid_item_icon;
		TextView process_grid_item_name;
		TextView process_grid_item_size;

		/**
		 * Looks up the three children once per inflated cell; the ids must exist in the
		 * process_gridview_item layout, or the fields are null.
		 */
		public ViewHolder(View convertView) {
			process_grid_item_icon = (ImageView) convertView
					.findViewById(R.id.process_grid_item_icon);
			process_grid_item_name = (TextView) convertView
					.findViewById(R.id.process_grid_item_name);
			process_grid_item_size = (TextView) convertView
					.findViewById(R.id.process_grid_item_size);
		}
	}

}
