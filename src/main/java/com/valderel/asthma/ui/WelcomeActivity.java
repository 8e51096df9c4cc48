package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.c.a.a_2;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AdPicFromData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.ScreenUtils;

import f.b_2;
import f.d_2;
import f.l;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    private Timer timer;

    /**
     * This handler is created on the main thread, so handleMessage runs there. The Timer thread
     * cannot touch UI directly and posts message 1 instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The ad URL is read when the timer fires. An ad fetched during this launch
                    // shows only if its response arrived within the 1 s delay; otherwise the value
                    // saved on an earlier launch is used.
                    String picUrl = (String) PrefsUtil.get(WelcomeActivity.this, "picUrl", "");
                    if (TextUtils.isEmpty(picUrl)) {
                        openActivity(MainActivity.class);
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, AdActivity.class);
                        intent.putExtra("adPicUrl",picUrl);
                        startActivity(intent);
                    }
                    // Calling finish keeps the welcome screen out of the back stack.
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadAdPic(final int w, final int h) {
        ApiClient.getInstance(this).fetchAdPic(String.valueOf(w), String.valueOf(h), new d_2<AdPicFromData>() {
            @Override
            public void a(b_2<AdPicFromData> call, l<AdPicFromData> response) {
                if (response.b()) {
                    AdPicFromData picData = response.c();
                    if (CommonUtils.parseInt(picData.errorCode) == 0) {
                        String picUrl = picData.url;
                        a_2.b("String picUrl ------- " + picUrl);
                        // An empty URL clears any stored ad, so the next launch goes straight to
                        // MainActivity. A non-zero errorCode or a failed request keeps the
                        // previous value.
                        if (TextUtils.isEmpty(picUrl)) {
                            PrefsUtil.put(WelcomeActivity.this, "picUrl", "");
                        } else {
                            PrefsUtil.put(WelcomeActivity.this, "picUrl", picUrl);
                        }
                    } else {
                        a_2.d("error msg " + picData.errorMsg);
                    }
                }
            }

            @Override
            public void a(b_2<AdPicFromData> call, Throwable t) {
            }
        });
    }


    private void startTimerAndLoadAd() {
        timer = new Timer();
        timer.schedule(timerTask, 1000);
        loadAdPic(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
    }

    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        startTimerAndLoadAd();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops message 1 from being sent if the activity is destroyed before the
        // 1 s delay ends.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}
