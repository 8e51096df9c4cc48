/*
 * Loads the image named by the "imagePath" intent extra into ClipImageLayout for the user to
 * position. Pressing select clips it on a background thread, compresses it to bytes and passes
 * them to the main-thread handler. The handler posts the bytes on the event bus as a
 * ClipAvatarOttoModel and closes the screen. Cancel closes the screen without posting anything.
 */
package com.valderel.asthma.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.imageselecter.utils.BitmapLoader;
import com.valderel.asthma.imageselecter.view.ClipImageLayout;
import com.valderel.asthma.ottomodel.ClipAvatarOttoModel;
import com.valderel.asthma.util.SharedHolder;

public class ClipActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;
    private TextView selectButton;
    private ClipImageLayout clipImageLayout;
    private String imagePath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_layout);
        initData();
        initViews();
    }

    private void initData() {
        SharedHolder.getSharedInstance().post(this);
        imagePath = getIntent().getStringExtra("imagePath");
        // The image is loaded scaled down with 1200 by 800 as target bounds; if loading returns
        // null, initViews leaves the clip view empty.
        bitmap = BitmapLoader.loadSampled(imagePath, 1200.0F, 800.0F);
    }

    private void initViews() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.avatar_clip);
        cancelButton = (TextView) findViewById(R.id.avatar_clip_cancel_btn);
        cancelButton.setOnClickListener(this);
        selectButton = (TextView) findViewById(R.id.avatar_clip_select_btn);
        selectButton.setOnClickListener(this);
        if (bitmap != null) {
            clipImageLayout.setZoomImageView(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_clip_cancel_btn:
                finish();
                break;
            case R.id.avatar_clip_select_btn:
                showLoading();
                cropAndSend();
                break;
            default:
                break;
        }
    }

    /**
     * Clipping and compression run off the main thread. The result goes back through a what 0
     * message, with the bytes as its object.
     */
    private void cropAndSend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap mapBitmap = clipImageLayout.clip();
                byte[] bytes = BitmapLoader.compressToBytes(mapBitmap);
                handler.sendMessage(handler.obtainMessage(0, bytes));
            }
        }).start();
    }

    /**
     * Runs on the main thread: it hides the loading indicator, posts the bytes for subscribers and
     * finishes, so the screen closes only after the post is made.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissLoadingIfShowing();
                byte[] bytes = (byte[]) msg.obj;
                ClipAvatarOttoModel model = new ClipAvatarOttoModel();
                model.setBitmapBytes(bytes);
                SharedHolder.getSharedInstance().post(model);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }
}
