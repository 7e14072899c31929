/*
 * Shows and hides one app-wide loading dialog with a spinning image and a message. Both public
 * calls only post work to a main-thread Handler, so calls from any thread run on the main thread
 * in the order they were made. The single static dialog field is touched only inside those posted
 * runnables and in close(). show() calls close() first, so at most one loading dialog exists at a
 * time.
 */
package com.business.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.business.R;

/**
 * 加载提示框，show / dismiss 可在任意线程调用，都在主线程按调用顺序执行
 */
public class LoadDialog {

    /**
     * Bound to the main looper when the class loads, so every posted runnable runs on the UI
     * thread whichever thread called show or dismiss.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 当前显示的加载框，只在主线程读写 */
    private static Dialog dialog;

    /**
     * 显示加载框，已有的加载框先关闭
     */
    public static void show(final Context context, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closing happens before the finishing check, so a show for a finishing activity
                // still removes the previous dialog and leaves none on screen.
                close();
                // A dialog for an activity that is already finishing has no window to attach to,
                // so the request is dropped after the old dialog is gone.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                dialog = create(context, msg);
                dialog.show();
            }
        });
    }

    /**
     * 关闭加载框
     */
    public static void dismiss(Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private static void close() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属界面已销毁，窗口已不在
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so later calls never try again to dismiss a window
            // that no longer exists.
            dialog = null;
        }
    }

    @SuppressLint("InflateParams")
    private static Dialog create(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);
        ImageView load_anim = (ImageView) v.findViewById(R.id.load_anim);
        // The spin animation is started on the inflated image before the dialog is shown, so it is
        // already running when the dialog appears.
        load_anim.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_anim));
        TextView load_text = (TextView) v.findViewById(R.id.load_text);
        load_text.setText(msg);

        Dialog loadDialog = new Dialog(context, R.style.CustomProgressDialog);
        // 返回键可关闭，点外部不关闭
        loadDialog.setCancelable(true);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setContentView(v);
        return loadDialog;
    }
}
