/*
 * Shows a splash ad: it loads the image URL passed in the adPicUrl extra into a Fresco view and,
 * two seconds after creation, opens MainActivity and closes itself. A Timer task fires on the
 * timer's own thread and hands off to jumpHandler, which does the navigation on the thread that
 * created the activity. onDestroy cancels both, so no jump happens after the screen is gone.
 */
package com.valderel.asthma.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valderel.asthma.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends BaseActivity {
    private SimpleDraweeView adImageView;

    private String adUrl;

    private Timer timer;
    /**
     * Message 0 is the only one acted on; it is sent by timerTask.
     */
    private Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0) {
                openActivity(MainActivity.class);
                finish();
            }
        }
    };
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            jumpHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);
        initData();
        initViews();
    }

    /**
     *获取跳转是带过来的图片的路径
     * 设置跳转的定时器
     * */
    private void initData() {
        adUrl = getIntent().getStringExtra("adPicUrl");
        timer=new Timer();
    }

    /**
     * 初始化视图，找到imageview ,并给给定的图片地址加载图片
     * 设置一个定时器，2秒后跳转到主界面。
     * */
    private void initViews() {
        adImageView = (SimpleDraweeView) findViewById(R.id.ad_imageView);
        //获取广告栏地址
        if(!TextUtils.isEmpty(adUrl)) {
            Uri uri = Uri.parse(adUrl);
            // FULL_FETCH lets the request go to the network when the image is not cached; passing
            // the old controller lets the view reuse it.
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            com.facebook.drawee.controller.AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request))
                    .setOldController(adImageView.getController()))
                    .build();
            adImageView.setController(controller);
        }

        // The jump is scheduled even when no URL was given, so the screen moves on after 2000 ms
        // unless it is destroyed first.
        timer.schedule(timerTask,2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer != null) {
            timer.cancel();
        }
        if(timerTask != null) {
            timerTask.cancel();
        }
    }
}
