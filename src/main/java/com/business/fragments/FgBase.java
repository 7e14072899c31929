package com.business.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.utils.AppUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public abstract class FgBase extends Fragment implements View.OnClickListener,EMMessageListener{
	/**
	 * Static and overwritten by every onCreate, so it holds the activity of the most recently
	 * created fragment.
	 */
	public static Context context;
	public LayoutInflater inflater;
	private int mUIThreadId;
	private static Toast mToast;
	private View rootView;
	public List<Dialog> mDialogs = new LinkedList<Dialog>();	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// rootView is kept across view recreation, so setup happens only on the first pass. The
		// order matters: initView finds the views that initListener and initData use, and async
		// work starts last.
		if (rootView == null) {		
			rootView = inflater.inflate(setFragmentView(), container, false);
			// Registered once per instance, together with the first inflation.
			EMClient.getInstance().chatManager().addMessageListener(this);
			initView(rootView);
			initListener();	
			initData(savedInstanceState);
			executeAsyncTasks();
			
		} else {
			// A reused root view may still be attached to its old container. It must be detached,
			// or adding it to the new container fails because a view can have only one parent.
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		return rootView;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EMClient.getInstance().chatManager().removeMessageListener(this);
		ImageLoader.getInstance().clearMemoryCache();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	public void onClick(View v) {	}
	/**
	 * 设置fragment布局文件
	 */
	protected abstract int setFragmentView();
	/**
	 * 初始化view
	 */
	protected abstract void initView(View v);
	/**
	 * 初始化监听
	 */
	protected abstract void initListener();
	/**
	 * 初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);
	/**
	 * 执行异步或耗时操作
	 */
	protected abstract void executeAsyncTasks();
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Does nothing while the app is in the background. Any previous toast is cancelled first, so a
	 * new message replaces the old one instead of queuing behind it.
	 */
	static void showToastShort(String str) {
		if(AppUtils.isAppOnForeground(context)==true)
		{
		    if (mToast == null) {
			    mToast = Toast.makeText(EsBusiness.newInstance(), str,Toast.LENGTH_SHORT);;
		    } else {
			    mToast.cancel();
			    mToast = Toast.makeText(EsBusiness.newInstance(), str,Toast.LENGTH_SHORT);
		    }
	        mToast.show();
		 }
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	public void showDialogSafe(final Dialog dialog) {
		if (android.os.Process.myTid() == mUIThreadId) {
			this.showDialog(dialog);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					showDialog(dialog);
				}
			});
		}
	}
	private void showDialog(final Dialog dialog) {
		// A dialog already in mDialogs is not shown a second time.
		if (!mDialogs.contains(dialog)) {
			dialog.show();
			mDialogs.add(dialog);
		}
	}
	/**
	 * dismiss dialog
	 */
	public void dismissDialogSafe(final Dialog dialog) {
		if (android.os.Process.myTid() == mUIThreadId) {
			this.dismissDialog(dialog);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					dismissDialog(dialog);
				}
			});
		}
	}
	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			// A failed dismiss is only logged, and the dialog then stays in mDialogs.
			try {
				dialog.dismiss();
				mDialogs.remove(dialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onMessageReceived(List<EMMessage> messages) {}
	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {}
	@Override
	public void onMessageChanged(EMMessage message, Object change) {}
	
}
