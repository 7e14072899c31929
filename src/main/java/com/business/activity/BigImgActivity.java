/*
 * Shows a full-screen, swipeable gallery of images whose URLs come from the launching intent,
 * opening at a chosen index. initData builds one ZoomImgView per URL up front, starts loading each
 * image, and hands the list to an inner PagerAdapter that adds and removes those same views as the
 * pager moves. Tapping any image shows or hides the title bar, which starts hidden, and the bar's
 * back button closes the screen.
 */
package com.business.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.business.app.EsBusiness;
import com.business.customviews.ZoomImgView;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BigImgActivity extends ActBase {
	private ImageView tab_bar_back;
	private ViewPager show_big_viewpager;
	private RelativeLayout main_tab_bar;
	private ImageLoader imageLoader;
	private BigImgActViewPagerAdapter adapter;
	/**
	 * Mirrors whether main_tab_bar is visible: false matches the GONE set in initView, and each
	 * image tap flips it after toggling the bar.
	 */
	private boolean isShowTitle=false;
	private ArrayList<ZoomImgView> zoomImgViews;

	@Override
	protected int setContentLayout() {
		return R.layout.activity_big_img;
	}

	@Override
	protected void initView() {
		tab_bar_back = (ImageView) findViewById(R.id.tab_bar_back);
		show_big_viewpager = (ViewPager) findViewById(R.id.show_big_viewpager);
		main_tab_bar = (RelativeLayout) findViewById(R.id.main_tab_bar);
		main_tab_bar.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		tab_bar_back.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		zoomImgViews=new ArrayList<ZoomImgView>();
		ArrayList<String> imgs=getIntent().getStringArrayListExtra("bigImgWebsite");
		int position=getIntent().getIntExtra("position", 0);
		// Every view is created and its load started here, even for pages not yet on screen, so a
		// list of 5 URLs yields 5 views before the adapter is attached.
		for(String string: imgs){
			ZoomImgView zoomImgView = new ZoomImgView(context);
			zoomImgView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			zoomImgView.setPager(show_big_viewpager);
			imageLoader.displayImage(string, zoomImgView, EsBusiness.options);
			zoomImgViews.add(zoomImgView);
		}
		adapter = new BigImgActViewPagerAdapter(zoomImgViews);
		show_big_viewpager.setAdapter(adapter);
		// Called after setAdapter so the index is checked against a real page count; ViewPager
		// clamps an index past the last page to the last one.
		show_big_viewpager.setCurrentItem(position);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tab_bar_back:
			finish();
			break;
		
		}
	}

	@Override
	public void onMessageDelivered(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRead(List<EMMessage> arg0) {
		
	}

	@Override
	public void onMessageRecalled(List<EMMessage> arg0) {
		
	}

	private class BigImgActViewPagerAdapter extends PagerAdapter {
		private ArrayList<ZoomImgView> imgs;

		public BigImgActViewPagerAdapter(ArrayList<ZoomImgView> zoomImgViews) {
			super();
			this.imgs = zoomImgViews;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is reused rather than created, and the click listener is set again
			// each time the page is instantiated, replacing the previous one.
			final ZoomImgView zoomImgView = imgs.get(position);
			container.addView(zoomImgView);
			// 点击图片切换标题栏的显示
			zoomImgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					main_tab_bar.setVisibility(isShowTitle?View.GONE:View.VISIBLE);
					isShowTitle=!isShowTitle;
				}
			});
			return zoomImgView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in imgs so it can be added again when the page
			// comes back into range.
			container.removeView(imgs.get(position));
		}
	}
}
