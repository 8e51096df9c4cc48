/*
 * Shows a full-screen popup with a swipeable pager of pictures, a 1-based page counter and a
 * button that downloads the current picture. The download callback posts message 0 or 1 to a
 * Handler, which turns them into a success or failure toast on the handler's thread. A tap on the
 * background or on a page closes the popup.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.valderel.asthma.R;
import com.valderel.asthma.adapter.PhotoPagerAdapter;
import com.valderel.asthma.callback.DoneCallback;
import com.valderel.asthma.view.PictureItem;
import com.valderel.asthma.widget.MyViewPager;

import java.util.List;

public class ImagePreviewHelper {
    private Context context;
    public static ImagePreviewHelper instance;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the helper; that thread must have one, and the toasts run there whichever
     * thread the download callback used.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(context, "图片下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Maps download success to what = 0 and failure to what = 1 for the handler above.
     */
    private ImageDownloader.DownloadCallback downloadListener = new ImageDownloader.DownloadCallback() {
        @Override
        public void onSuccess() {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onFailure() {
            handler.sendEmptyMessage(1);
        }
    };

    public ImagePreviewHelper(Context context){
        this.context = context;
    }

    /**
     * Each call builds a new helper and overwrites the static instance; no earlier instance is
     * reused.
     */
    public static ImagePreviewHelper getInstance(Context context){
        instance = new ImagePreviewHelper(context);
        return instance;
    }

    /**
     * 大图预览
     * @param parent 依附在view上
     * @param urls 图片数据集合
     * @param clickPosition 当前点击的图片位置
     */
    public PopupWindow showPreview(View parent, final List<PictureItem> urls, final int clickPosition){
        final PopupWindow popup = new PopupWindow();
        View v = LayoutInflater.from(context).inflate(R.layout.display_dialog_layout,null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popup.isShowing()){
                    popup.dismiss();
                }
            }
        });
        final RelativeLayout imagePoint = (RelativeLayout) v.findViewById(R.id.image_point_linear);
        final TextView numText = (TextView) v.findViewById(R.id.image_num_text);
        final MyViewPager imageViewPager = (MyViewPager) v.findViewById(R.id.image_viewPager);
        ImageView takeRecContent = (ImageView) v.findViewById(R.id.image_download);
        takeRecContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from the pager's current item at tap time, not from clickPosition;
                // an empty URL does nothing.
                String url = urls.get(imageViewPager.getCurrentItem()).getUrl();
                if(TextUtils.isEmpty(url)) {return;}
                ImageDownloader.getInstance(context).download(url, downloadListener);
            }
        });
        // The counter starts from the clicked position: clicking the third of five pictures,
        // position 2, shows 3/5.
        numText.setText(clickPosition + 1 + "/" + urls.size());
        Handler handler = new Handler();
        // Posting defers setCurrentItem until after this method returns, by which time the adapter
        // is set; calling it before setAdapter would leave no pages to move to.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageViewPager.setCurrentItem(clickPosition);
            }
        });
        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                numText.setText(position + 1 + "/" + urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        PhotoPagerAdapter mainAdapter = new PhotoPagerAdapter(context, urls);
        mainAdapter.setTapListener(new DoneCallback() {
            @Override
            public void onDone() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        imageViewPager.setAdapter(mainAdapter);
        popup.setContentView(v);
        // With a non-null background, focus and outside touch enabled, a touch outside the popup
        // or the back key closes it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Sized to the full screen through ScreenUtils and shown at the center of the window that
        // holds parent.
        popup.setWidth(ScreenUtils.getScreenWidth(context));
        popup.setHeight(ScreenUtils.getScreenHeight(context));
        popup.showAtLocation(parent, Gravity.CENTER,0,0);
        // The animation style is set after the popup is shown, and update() applies the changed
        // attributes to the popup already on screen.
        popup.setAnimationStyle(R.style.preview_pop_anim);
        popup.update();
        return popup;
    }
}
