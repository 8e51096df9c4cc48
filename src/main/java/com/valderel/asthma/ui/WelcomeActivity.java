/*
 * Splash screen: onCreate starts a one-second timer and requests an ad picture URL sized to the
 * screen. When the timer fires it posts message 1 to the handler, which reads the "picUrl"
 * preference and opens AdActivity with it, or MainActivity when it is empty, then finishes. The ad
 * response only writes that preference, so an answer that arrives within the second can affect
 * this launch, and a later answer affects only the next one.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AdPicFromData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.ScreenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    private Timer timer;

    /**
     * Created while the activity is built on the main thread, so its messages run there; the timer
     * thread itself does not start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String picUrl = (String) PrefsUtil.get(WelcomeActivity.this, "picUrl", "");
                    if (TextUtils.isEmpty(picUrl)) {
                        openActivity(MainActivity.class);
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, AdActivity.class);
                        intent.putExtra("adPicUrl",picUrl);
                        startActivity(intent);
                    }
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On errorCode 0 the URL is saved, with a null or empty URL saved as "" so that an older ad is
     * dropped; other error codes only log and keep the old value, and failures are ignored.
     */
    private void loadAdPic(final int w, final int h) {
        ApiClient.getInstance(this).fetchAdPic(String.valueOf(w), String.valueOf(h), new Callback<AdPicFromData>() {
            @Override
            public void onResponse(Call<AdPicFromData> call, Response<AdPicFromData> response) {
                if (response.isSuccessful()) {
                    AdPicFromData picData = response.body();
                    if (CommonUtils.parseInt(picData.errorCode) == 0) {
                        String picUrl = picData.url;
                        Logger.d("String picUrl ------- " + picUrl);
                        if (TextUtils.isEmpty(picUrl)) {
                            PrefsUtil.put(WelcomeActivity.this, "picUrl", "");
                        } else {
                            PrefsUtil.put(WelcomeActivity.this, "picUrl", picUrl);
                        }
                    } else {
                        Logger.w("error msg " + picData.errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<AdPicFromData> call, Throwable t) {
            }
        });
    }


    private void startTimerAndLoadAd() {
        timer = new Timer();
        timer.schedule(timerTask, 1000);
        loadAdPic(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
    }

    /**
     * Runs on the timer's thread and only posts message 1 to the handler.
     */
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

    /**
     * Cancelling both stops the task from posting its message when the screen closes before the
     * second has passed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}
