/*
 * Shows a full-screen ad for five seconds with a visible countdown, then opens ActMain unless the
 * user skipped or left first. onCreate starts a delayed Runnable on the handler and a
 * CountDownTimer together. Skip removes the Runnable and opens ActMain at once. onDestroy removes
 * the Runnable and cancels the timer, so pressing back does not lead to ActMain. Tapping the image
 * opens a local APK, or downloads one and then opens it, once per screen instance.
 */
package com.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.app.EsBusiness;
import com.business.utils.Tool;
import com.ralvenex.business.R;

import java.io.File;

public class AdvertisementActivity extends Activity implements View.OnClickListener {
    private ImageView wel_top_img;
    private TextView wel_skip_countdown;
    private Button wel_skip_btn;
    private CountDownTimer timer;
    private AdvertisementActivity mActivity;
    protected static final String TAG = "AdvertisementActivity";

    /**
     * Both the countdown and the delayed move to ActMain use this 5000 ms.
     */
    private static final int LOAD_DISPLAY_TIME = 5 * 1000;

    /**
     * Set on the first image tap; it blocks further install attempts and hides the countdown label
     * on resume.
     */
    private boolean clicked;

    /**
     * Used only to post and remove the delayed runnable.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // 设置窗口像素格式并开启抖动
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_advertisement);
        wel_top_img = (ImageView) findViewById(R.id.wel_top_img);
        wel_skip_countdown = (TextView) findViewById(R.id.wel_skip_countdown);
        wel_skip_btn = (Button) findViewById(R.id.wel_skip_btn);


        wel_skip_btn.setOnClickListener(this);
        wel_top_img.setOnClickListener(this);
        startCountDownTime(LOAD_DISPLAY_TIME);

        handler.postDelayed(runnable, LOAD_DISPLAY_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clicked) {
            wel_skip_countdown.setVisibility(View.GONE);
        } else {
            wel_skip_countdown.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开广告页（返回键、跳过）后不再进入主界面，倒计时也停止
        handler.removeCallbacks(runnable);
        timer.cancel();
    }

    private void startCountDownTime(long time) {
        // Runs 1000 ms longer than the delay. A first tick with about 5995 ms left truncates to 5,
        // so the label counts down from 5 rather than 4.
        timer = new CountDownTimer(time + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick  " + millisUntilFinished / 1000);
                wel_skip_countdown.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish -- 倒计时结束");
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wel_skip_btn:
                // Removed first so the delayed runnable cannot start ActMain a second time.
                handler.removeCallbacks(runnable);
                Intent mainIntent = new Intent(AdvertisementActivity.this,
                        ActMain.class);
                AdvertisementActivity.this.startActivity(mainIntent);
                AdvertisementActivity.this.finish();
                break;
            case R.id.wel_top_img:
                if (!clicked) {
                    if (Tool.getApkFile() != null) {
                        Tool.openFile(Tool.getApkFile(), this);
                    } else {
                        EsBusiness.newInstance().showToast("下载《咪咕阅读》中，下载完成后自动弹出安装界面...");
                        // The download blocks, so it runs on a new thread, and the file is opened
                        // from that thread when the download returns.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                File file = Tool.downLoadFile(mActivity, "http://files.example/gameplatform/com.ophone.reader.ui_127.apk");
                                Tool.openFile(file, AdvertisementActivity.this);
                            }
                        }).start();
                    }
                    // Set even while the download is still running, so further taps do nothing.
                    clicked = true;
                }
                break;
        }
    }

    /**
     * Posted in onCreate and run LOAD_DISPLAY_TIME later with a custom transition, unless skip or
     * onDestroy removed it first.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 延迟5S后 ，进入应用 ActMain
            Intent mainIntent = new Intent(AdvertisementActivity.this,
                    ActMain.class);
            AdvertisementActivity.this.startActivity(mainIntent);
            AdvertisementActivity.this.overridePendingTransition(R.anim.share_enter_ad, R.anim.share_exit_ad);
            AdvertisementActivity.this.finish();
        }
    };
}
