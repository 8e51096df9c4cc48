/*
 * Requests the user's video records as one large page and shows them in a list. Each row shows a
 * preview image, creation time, description and review badge, and tapping a row opens
 * DrugHistoryPlayerActivity for that record. onCreate calls initData, which starts the request and
 * builds the adapter, then initViews, which binds the title bar and list. The request callback
 * replaces videoList and notifies the adapter, which reads that field on every call. videoList is
 * the state shared by the callback, the adapter and the item click handler.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.MyVideoFromData;
import com.valderel.asthma.beans.MyVideoListData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.PullUpListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class DrugHistoryActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView backButton;
    private PullUpListView videoListView;
    private DrugVideoAdapter videoAdapter;
    /**
     * Page 1 with a size of 2000 is requested once. The bottom listener below does nothing, so no
     * later page is fetched and the list holds whatever that single response returned.
     */
    private int pageSize = 2000;
    private int pageIndex = 1;
    /**
     * Starts empty, so getCount returns 0 until the response arrives. The callback swaps in a new
     * list object rather than adding to this one.
     */
    private List<MyVideoListData> videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_history);

        // initData runs before initViews so that videoAdapter already exists when the list's
        // setAdapter is called.
        initData();
        initViews();
    }

    //初始化数据
    private void initData(){
        showLoading();
        // The request starts before videoAdapter is assigned on the next line. The callback calls
        // notifyDataSetChanged on that field, so it relies on the response being delivered after
        // initData has returned.
        loadVideoPage(pageIndex,pageSize);
        videoAdapter = new DrugVideoAdapter(this);
    }

    //请求视频列表
    private void loadVideoPage(int pageIndex,int pageSize){
        ApiClient.getInstance(this).fetchMyVideo(
                String.valueOf(pageIndex), String.valueOf(pageSize), new Callback<MyVideoFromData>() {
                    @Override
                    public void onResponse(Call<MyVideoFromData> apiCall, Response<MyVideoFromData> apiResponse) {
                        // Only a successful HTTP response is inspected. errorCode is parsed as an
                        // int: 0 means dataList is usable, and any other value is logged with
                        // errorMsg.
                        if (apiResponse.isSuccessful()){
                            MyVideoFromData bean = apiResponse.body();
                            int responseCode = CommonUtils.parseInt(bean.errorCode);
                            if (responseCode == 0){
                                //数据正常
                                videoList = bean.dataList;
                                // The adapter keeps no list of its own and reads videoList on
                                // every call, so replacing the field and notifying is enough to
                                // redraw the rows.
                                videoAdapter.notifyDataSetChanged();
                            }else {
                                //数据异常
                                Logger.w("获取视频列表失败：" + bean.errorMsg);
                            }
                            // Loading is dismissed whether or not errorCode was 0.
                            dismissLoadingIfShowing();
                        }
                    }

                    @Override
                    public void onFailure(Call<MyVideoFromData> apiCall, Throwable throwable) {
                        // A network failure only dismisses the loading indicator, so the list
                        // stays as it was, which is empty on the first load.
                        dismissLoadingIfShowing();
                    }
                });
    }

    //初始化控件
    private void initViews(){
        titleLayout = (RelativeLayout) findViewById(R.id.drug_history_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
        titleText.setText("历史");
        backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        videoListView = (PullUpListView) findViewById(R.id.drug_history_list);
        // The bottom style is switched off and the bottom callback is empty, because the whole
        // history arrives in the one page requested above.
        videoListView.setOnBottomStyle(false);
        videoListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes videoList directly, since the adapter's getItem returns only
                // the position. The two extra keys match the ones DrugHistoryPlayerActivity reads
                // in readIntent.
                String uploadId = videoList.get(i).uploadId;
                Intent intent = new Intent(DrugHistoryActivity.this,DrugHistoryPlayerActivity.class);
                intent.putExtra("uploadId",uploadId);
                intent.putExtra("correctStatus",videoList.get(i).correctStatus);
                startActivity(intent);
            }
        });
        videoListView.setAdapter(videoAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is registered with this listener, and it closes the
        // screen.
        switch (v.getId()){
            case R.id.title_noBtn_back:
                finish();
                break;
        }
    }

    /**
     * Adapter over the outer videoList field. Each row gets a preview image, creation time,
     * description and a review badge.
     */
    private class DrugVideoAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;

        public DrugVideoAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns videoList's size, which is 0 for an empty list.
            return videoList.size() > 0 ? videoList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the record, so callers that need the data read
            // videoList by index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row together with the holder stored in its tag. The child views
            // are looked up again on every call either way.
            ViewHolder holder = null;
            if (view == null){
                view = inflater.inflate(R.layout.drug_video_item,null);
                holder = new ViewHolder();
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            holder.imageView = (ImageView) view.findViewById(R.id.drug_video_item_image);
            holder.timeText = (TextView) view.findViewById(R.id.drug_video_item_time);
            holder.descText = (TextView) view.findViewById(R.id.drug_video_item_desc);
            holder.statusText = (TextView) view.findViewById(R.id.drug_video_item_status);

            String videoImg = videoList.get(i).preImg;
            String videoTime = videoList.get(i).createdAt;
            String videoDesc = videoList.get(i).videoDesc;
            String videoStats = videoList.get(i).correctStatus;

            // Every branch below writes the image, the text or the badge, so a recycled row never
            // keeps the previous item's values. With no URL, the placeholder colour is loaded as
            // the image itself.
            if (!TextUtils.isEmpty(videoImg)){
                Picasso.with(context).load(videoImg).placeholder(R.color.invalidate_color).into(holder.imageView);
            }else {
                Picasso.with(context).load(R.color.invalidate_color).placeholder(R.color.invalidate_color).into(holder.imageView);
            }
            // An empty value clears whatever text the reused row already shows.
            if (!TextUtils.isEmpty(videoTime)){
                // The server pattern is rewritten with dots between the date parts. The month
                // loses its leading zero, the day keeps it, and seconds are dropped.
                holder.timeText.setText(CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","yyyy.M.dd HH:mm",videoTime));
            }else {
                holder.timeText.setText("");
            }
            if (!TextUtils.isEmpty(videoDesc)){
                holder.descText.setText(videoDesc);
            }else {
                holder.descText.setText("");
            }
            if (!TextUtils.isEmpty(videoStats)){
                // -1 is the starting value. After parsing, 1 and 2 pick the good and bad badges,
                // and every other number, such as 0 or 3, picks the waiting badge.
                int videoStatsI = -1;
                try {
                    videoStatsI = Integer.parseInt(videoStats);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                setStatusView(videoStatsI,holder);
            }else {
                // Background resource 0 removes any badge drawable a recycled row was still
                // showing.
                holder.statusText.setBackgroundResource(0);
                holder.statusText.setText("");
            }
            return view;
        }

        //根据审核状态设置状态标签
        private void setStatusView(int status,ViewHolder holder){
            // 1 and 2 are the two reviewed outcomes; any other value, including -1, shows the
            // waiting badge.
            switch (status){
                case 1:
                    holder.statusText.setBackgroundResource(R.drawable.drug_history_status_good);
                    holder.statusText.setText(R.string.video_status_good_text);
                    break;
                case 2:
                    holder.statusText.setBackgroundResource(R.drawable.drug_history_status_bad);
                    holder.statusText.setText(R.string.video_status_bad_text);
                    break;
                default:
                    holder.statusText.setBackgroundResource(R.drawable.drug_history_status_wait);
                    holder.statusText.setText(R.string.video_status_wait_text);
                    break;
            }
        }

        /**
         * Holds the four row views and is stored as the row's tag, so a recycled row can be
         * matched back to its holder.
         */
        private class ViewHolder{
            private ImageView imageView;
            private TextView timeText;
            private TextView descText;
            private TextView statusText;
        }
    }
}
