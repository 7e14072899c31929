/*
 * Abstract base activity that fixes the setup order for its subclasses and receives Hyphenate chat
 * messages. onCreate records the UI thread id, registers the activity as a message listener and
 * sets the subclass's layout. It then calls initView, initData and initListener in that order, so
 * data setup can use the views and listeners are attached last. The dialog helpers move show and
 * dismiss onto the main thread when called from elsewhere, and record shown dialogs in mDialogs so
 * the same dialog is not shown twice. onDestroy removes the listener, and onResume and onPause
 * report to EguanMonitorAgent.
 */
package com.business.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.business.utils.AppUtils;
import com.eguan.monitor.EguanMonitorAgent;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public abstract class ActBase extends FragmentActivity implements View.OnClickListener , EMMessageListener {
    protected Context context;
    private Toast mToast;

    /**
     * UI线程id，在onCreate中记录
     */
    private int mUIThreadId;
    public int getUIThreadId() {
        return mUIThreadId;
    }

    /**
     * 保存已显示的对话框列表
     */
    public List<Dialog> mDialogs = new LinkedList<Dialog>();

    // 在UI线程中显示对话框
    public void showDialogSafe(final Dialog dialog) {
        // Process.myTid gives the calling thread's id; a match with the id saved in onCreate means
        // the dialog is shown directly, and any other thread posts the work to the main looper.
        if (android.os.Process.myTid() == mUIThreadId) {
            showDialog(dialog);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialog(dialog);
                }
            });
        }
    }

    private void showDialog(Dialog dialog) {
        // A dialog already in the list is not shown again, so one dismissed directly, without
        // dismissDialogSafe, stays listed and later showDialogSafe calls on it do nothing.
        if (!mDialogs.contains(dialog)) {
            dialog.show();
            mDialogs.add(dialog);
        }
    }

    // 在UI线程中隐藏对话框
    public void dismissDialogSafe(final Dialog dialog) {
        if (android.os.Process.myTid() == mUIThreadId) {
            dismissDialog(dialog);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    dismissDialog(dialog);
                }
            });
        }
    }

    private void dismissDialog(Dialog dialog) {
        // If dismiss throws, the exception is printed and the remove below is skipped, so the
        // dialog stays in mDialogs.
        try {
            dialog.dismiss();
            mDialogs.remove(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保存UI线程id，以便在其它线程中更新UI
        mUIThreadId = android.os.Process.myTid();

        super.onCreate(savedInstanceState);
        // Registered before any subclass setup runs, and removed again in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(this);
        setContentView(setContentLayout());
        // Set before initView so subclasses can use context in every init step.
        context = ActBase.this;
        initView();
        initData(savedInstanceState);
        initListener();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // 保存UI线程id，以便在其它线程中更新UI
        mUIThreadId = android.os.Process.myTid();
        super.onNewIntent(intent);
    }

    /**
     * 获取内容布局id
     *
     * @return 内容布局id
     */
    protected abstract int setContentLayout();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    /**
     * 点击监听
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 接收消息
     *
     * @param messages 消息
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        System.out.println("msg:" + emMessage.getFrom() + ":::" + emMessage.getBody().toString() + ":::" + o.toString());
    }


    void showToastShort(String msg) {
        // Shows nothing while the app is in the background; the previous toast is cancelled, so
        // quick successive messages replace each other instead of queuing.
        if (AppUtils.isAppOnForeground(context)) {
            if (mToast == null) {
                mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.cancel();
                mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            }

            mToast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(this);
        // Replaces the content with an empty view after destruction so the inflated layout is
        // detached from the window.
        setContentView(new View(context));
        //清空内存
        ImageLoader.getInstance().clearMemoryCache();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The monitoring agent is told about each resume and, in onPause, each pause, so the calls
        // always come in pairs.
        EguanMonitorAgent.getInstance().onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        EguanMonitorAgent.getInstance().onPause(this);
    }

}
