/*
 * Shows a paged list of connection entries and lets the user add one of them. loadData passes the
 * static handler, the current page and a mode code to UserManager.getConnectionFromService.
 * MHandler reads each message's what as that mode: on 0 it replaces data_list, on 1 it appends to
 * it, and then it tells the adapter to redraw. The adapter holds the same data_list reference, so
 * these in-place changes show up without giving it a new list. Each row's add button either posts
 * that entry to the handler taken from the application object or opens a notice popup.
 */
package com.business.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.customviews.AutoListView;
import com.business.fragments.FgCard;
import com.business.model.CardFriendsItem;
import com.business.utils.LoadDialog;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class UserMyConnection extends ActBase implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	
	private ImageView tab_bar_back;
	
	private AutoListView list_connection;
	
	private TextView tab_bar_name;
	
	private Intent intent;

	private Context mContext;
	
	/**
	 * Shared by reference with every adapter built in setMyView; MHandler mutates it in place, so
	 * it must stay the same list object and never be reassigned.
	 */
	private List<CardFriendsItem> data_list = new ArrayList<CardFriendsItem>();
	
	private Connection_List_Adapter adapter;

	@Override
	protected int setContentLayout() {
		return R.layout.act_my_connection;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		tab_bar_name = (TextView) findViewById(R.id.tab_bar_name);

		list_connection = (AutoListView) findViewById(R.id.act_connection_list);
		

	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
		
		list_connection.setOnRefreshListener(this);
		list_connection.setOnLoadListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setMyView();
	}

	/**
	 * Runs on each resume and builds a fresh adapter over the same data_list, so rows already
	 * loaded survive a return to this screen; the title comes from the pageName extra.
	 */
	private void setMyView() {
		tab_bar_name.setText(intent.getStringExtra("pageName"));
		adapter = new Connection_List_Adapter(mContext, data_list);
		list_connection.setAdapter(adapter);

	}

	@Override
	protected void initData(Bundle saveInstance) {
		// mContext, handler and mHandler are set here because the adapter's add button and
		// MHandler depend on them; the first request uses mode 0 with page 1.
		mContext = this;
		handler = new MHandler();
		mAPP = EsBusiness.newInstance();
		mHandler = mAPP.getHandler();
		intent = getIntent();
		loadData(0);
	}
	
	private EsBusiness mAPP = null;
	/**
	 * 1-based page number sent with each request: onRefresh resets it to 1 and onLoad advances it
	 * first, so after two load-more calls it is 3.
	 */
	private int page = 1;
	
	// what: 0 = refresh, 1 = load more
	private void loadData(final int what) {
		UserManager.getConnectionFromService(handler, page,what);

	}

	@Override
	public void onLoad() {
		// Incremented before the request so the next page is fetched; mode 1 makes MHandler append
		// rather than replace.
		page++;
		loadData(1);

	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(0);

	}

	public static class Connection_List_Adapter extends BaseAdapter {

		private Context context;
		private List<CardFriendsItem> list_value;

		Connection_List_Adapter(Context context, List<CardFriendsItem> _list_value) {
			this.context = context;
			this.list_value = _list_value;

		}

		public void set_list_value(List<CardFriendsItem> _list_value) {
			this.list_value = _list_value;

		}

		@Override
		public int getCount() {
			// A null list and an empty list both give 0 rows, so the list can be shown before any
			// data arrives.
			return (list_value != null && list_value.size() > 0) ? list_value.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater layout_inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The layout and view ids are resolved by name at runtime through getIdentifier,
				// so resources with exactly these names must exist in the app package.
				convertView = layout_inflater
						.inflate(
								context.getResources().getIdentifier(
										"act_my_connection_item", "layout",
										context.getPackageName()), null);

				holder.icon_connetcion = (ImageView) convertView.findViewById(context
						.getResources().getIdentifier("act_my_connection_img",
								"id", context.getPackageName()));

				holder.name_connetcion = (TextView) convertView.findViewById(context
						.getResources().getIdentifier("act_my_connection_name",
								"id", context.getPackageName()));

				holder.occupation_connetcion = (TextView) convertView.findViewById(context
						.getResources().getIdentifier("act_my_connection_occupation",
								"id", context.getPackageName()));

				holder.company_connetcion = (TextView) convertView.findViewById(context
						.getResources().getIdentifier("act_my_connection_company",
								"id", context.getPackageName()));

				holder.add_connetcion = (Button) convertView.findViewById(context
						.getResources().getIdentifier("act_my_connection_add",
								"id", context.getPackageName()));

				holder.view_line = convertView.findViewById(context.getResources()
						.getIdentifier("view_line_connection", "id",
								context.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			final CardFriendsItem item = list_value.get(position);
			holder.name_connetcion.setText(item.getName());
			holder.occupation_connetcion.setText(item.getOccupation());
			holder.company_connetcion.setText(item.getCompany());
			// The listener is replaced on every bind so that a recycled row's button acts on the
			// entry shown now, not on the one the row was first inflated for.
			holder.add_connetcion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a login the click only shows a toast and does nothing else.
					if (EsBusiness.authBean == null) {
						Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
						return;
					}
					// A member flag of "1" shows a loading dialog and sends a message with what
					// 1113 and a one-item list to the handler taken from the application in
					// initData.
					if (EsBusiness.getJUser().getMemberFlag().equals("1")) {
						LoadDialog.show(context, "正在添加人脉，请稍候...");
						List<CardFriendsItem> list = new LinkedList<CardFriendsItem>();
						list.add(item);
						Message msg = new Message();
						msg.what = 1113;
						msg.obj = list;
						mHandler.sendMessage(msg);
					}else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("ShowTips", "ShowTips");
						intent.putExtras(bundle);
						// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; the
						// transition call after it casts context to Activity, which holds because
						// this screen builds the adapter with itself.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("title", "重要提示");
						intent.setClass(context, ActPopView.class);
						context.getApplicationContext().startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
					}
				}
			});
			return convertView;
		}

		static class ViewHolder {

			private ImageView icon_connetcion;

			private TextView name_connetcion;
			
			private TextView occupation_connetcion;
			
			private TextView company_connetcion;
			
			private Button add_connetcion;


			private View view_line;
		}
	}
	
	/**
	 * Public and static so it can be reached without an instance; initData replaces it each time
	 * the activity is created.
	 */
	public static MHandler handler = null;
	private static FgCard.MyHandler mHandler = null;

	@SuppressLint("HandlerLeak")
	public final class MHandler extends Handler {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// obj is read as a list of entries for both modes, and its size is passed to
			// setResultSize after the switch.
			List<CardFriendsItem> result = (List<CardFriendsItem>) msg.obj;
			switch (msg.what) {
			case 0:
				list_connection.onRefreshComplete();
				// Clearing before adding makes a refresh replace whatever was shown, not append
				// page 1 again.
				data_list.clear();
				data_list.addAll(result);
				break;
			case 1:
				list_connection.onLoadComplete();
				data_list.addAll(result);
				break;
			}
			list_connection.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	}

	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Message callbacks required by the base class; this screen ignores them.
	 */
	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
		
	}


	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {
		
	}
	
}
