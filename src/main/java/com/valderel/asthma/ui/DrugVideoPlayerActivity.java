/*
 * Plays the first video in the list returned by fetchMyVideo and shows its review status and first
 * comment. onCreate builds the views and requests page 1 with a page size of 3. Only the first
 * entry of that list is used: its review status is kept in latestVideoStatus, and its upload id is
 * posted to uiHandler, which requests the video's detail. bindVideoDetail then fills the player,
 * description, time, status badge and comment from the detail response. An orientation listener,
 * active between onResume and onPause, switches the player to fullscreen when the device turns
 * sideways after playback has started.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.MyVideoCommentListData;
import com.valderel.asthma.beans.MyVideoDetailFromData;
import com.valderel.asthma.beans.MyVideoFromData;
import com.valderel.asthma.beans.MyVideoListData;
import com.valderel.asthma.beans.VideoDetailData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.FullScreenDialog;
import com.valderel.asthma.view.MyJCVideoPlayer;
import com.melnykov.fab.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import healthcareinc.mjcvideoplayer.JCBuriedPointStandard;
import healthcareinc.mjcvideoplayer.JCVideoPlayer;

import java.util.List;

/**
 * 用药视频播放界面
 */

public class DrugVideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton, shareButton;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private MyJCVideoPlayer videoPlayer;      //视频播放器
    /**
     * Created in initViews. It receives sensor updates only while enabled in onResume, and onPause
     * disables it.
     */
    private OrientationEventListener listener;
    private TextView describeText, descTimeView;//视频描述
    private TextView statusView;//视频状态
    private CircleImageView doctorAvatar;
    private TextView doctorNickname;
    private TextView commentTime;
    private FloatingActionButton recordFab;//拍视频按钮
    private TextView commentContent;//评论内容
    private TextView waitStatusView;//等待状态TextView
    /**
     * Hidden only when the status flag is 0; the other statuses leave its visibility unchanged.
     */
    private RelativeLayout commentLayout;//评论布局


    //视频列表数据变量
    private int pageSize = 3;
    /**
     * Page requested by loadInitialVideos. Nothing here changes it, so only the first page is
     * fetched.
     */
    private int pageIndex = 1;
    /**
     * Remembers the last landscape or portrait state seen by the orientation listener. This makes
     * fullscreen fire once per turn to landscape rather than on every sensor event inside the
     * landscape range.
     */
    private boolean isFullscreen = false;//是否处于横屏
    /**
     * Set by the start-icon and thumbnail callbacks and not cleared anywhere here. After any play,
     * each later turn to landscape enters fullscreen.
     */
    private boolean isVideoPlaying = false;//是否视频正在播放
    /**
     * Taken from the list entry, not the detail response; bindVideoDetail reads the status from
     * here.
     */
    private String latestVideoStatus;//最新视频的审核状态
    //视频列表handler
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj carries the upload id placed there by loadVideoList. The detail
                    // request started here dismisses the loading indicator that loadVideoList
                    // showed.
                    String latestVideoId = (String) msg.obj;
                    loadVideoDetail(latestVideoId);
                    break;
            }
        }
    };
    //MyJCVideoPlayer的回调
    private JCBuriedPointStandard buriedPointListener = new JCBuriedPointStandard() {
        // Only the start-icon and thumbnail callbacks do anything: they mark playback as started
        // for the orientation listener. The rest are left empty.
        @Override
        public void onClickStartIcon(String url, Object... objects) {
            isVideoPlaying = true;
        }

        @Override
        public void onClickStartError(String s, Object... objects) {

        }

        @Override
        public void onClickStop(String s, Object... objects) {

        }

        @Override
        public void onClickStartThumb(String s, Object... objects) {
            isVideoPlaying = true;
        }

        @Override
        public void onClickStopFullscreen(String s, Object... objects) {

        }

        @Override
        public void onClickResume(String s, Object... objects) {

        }

        @Override
        public void onClickResumeFullscreen(String s, Object... objects) {

        }

        @Override
        public void onClickSeekbar(String s, Object... objects) {

        }

        @Override
        public void onClickSeekbarFullscreen(String s, Object... objects) {

        }

        @Override
        public void onAutoComplete(String s, Object... objects) {

        }

        @Override
        public void onAutoCompleteFullscreen(String s, Object... objects) {

        }

        @Override
        public void onEnterFullscreen(String s, Object... objects) {

        }

        @Override
        public void onQuitFullscreen(String s, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekVolume(String s, Object... objects) {

        }

        @Override
        public void onTouchScreenSeekPosition(String s, Object... objects) {

        }

        @Override
        public void onClickBlank(String s, Object... objects) {

        }

        @Override
        public void onClickBlankFullscreen(String s, Object... objects) {

        }
    };
    /**
     * 获取最新视频列表数据
     */
    private void loadVideoList(int index, int size) {
        // When a video is found, the indicator stays up and loadVideoDetail dismisses it. The
        // null-list, empty-list, error-code and network-failure branches dismiss it here.
        showLoading();
        // Page index and size are sent as strings. With the field defaults this asks for page 1
        // with 3 items.
        ApiClient.getInstance(DrugVideoPlayerActivity.this).fetchMyVideo(String.valueOf(index),String.valueOf(size),new Callback<MyVideoFromData>() {
            @Override
            public void onResponse(Call<MyVideoFromData> call, Response<MyVideoFromData> response) {
                if (response.isSuccessful()) {
                    MyVideoFromData myVideoFromData = response.body();
                    int errorCode = CommonUtils.parseInt(myVideoFromData.errorCode);
                    if (errorCode == 0) {
                        List<MyVideoListData> videoListData = myVideoFromData.dataList;
                        // A null list counts as a failure and shows a toast. An empty list only
                        // dismisses the indicator, leaving the screen unbound.
                        if (videoListData == null) {
                            dismissLoadingIfShowing();
                            DrugVideoPlayerActivity.this.showToast("获取数据失败");
                        } else if (videoListData.size() > 0) {
                            Logger.d("list videoUrl " + videoListData.get(0).url);
                            // Only the first entry is used, so the order of the returned list
                            // decides which video is shown.
                            MyVideoListData data = videoListData.get(0);
                            latestVideoStatus = data.correctStatus;
                            // The upload id goes through uiHandler with what 0, and handleMessage
                            // then calls loadVideoDetail.
                            Message msg = uiHandler.obtainMessage(0, data.uploadId);
                            uiHandler.sendMessage(msg);
                        } else {
                            dismissLoadingIfShowing();
                        }
                    } else {
                        DrugVideoPlayerActivity.this.showToast("获取数据失败");
                        dismissLoadingIfShowing();
                        Logger.w("获取视频列表失败：" + myVideoFromData.errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<MyVideoFromData> call, Throwable t) {
                DrugVideoPlayerActivity.this.showToast("网络异常");
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Each view is written only when its value is present and non-empty, so missing fields leave
     * whatever the layout or an earlier bind showed. The status comes from latestVideoStatus set
     * in loadVideoList, not from the detail.
     */
    private void bindVideoDetail(MyVideoDetailFromData videoDetailFromData) {
        if (videoDetailFromData != null) {
            VideoDetailData videoDetail = videoDetailFromData.videoDetail;
            if (videoDetail != null) {
                String deTime = videoDetail.createdAt;
                String describe = videoDetail.videoTitle;
                String status = latestVideoStatus;
                String previewUrl = videoDetail.preImg;
                String videoUrl = videoDetail.videoUrl;
                Logger.d("videoUrl is " + videoUrl);
                if (!TextUtils.isEmpty(deTime)) {
                    // The creation time is reparsed from the full second-precision form into a
                    // month, day and time form without the year.
                    descTimeView.setText("我发布于:  " + CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", deTime));
                }
                if (!TextUtils.isEmpty(previewUrl)) {
                    Picasso.with(DrugVideoPlayerActivity.this).load(previewUrl).into(videoPlayer.thumbImageView);
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    videoPlayer.setUp(videoUrl, new Object[]{""});
                }
                if (!TextUtils.isEmpty(describe)) {
                    describeText.setText(describe);
                }
                if (!TextUtils.isEmpty(status)) {
                    int statusFlag = 0;
                    // A non-numeric status prints the exception and keeps the default 0, which
                    // shows the pending layout.
                    try {
                        statusFlag = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    setVideoStatus(statusFlag);
                }
            }

            List<MyVideoCommentListData> comments = videoDetailFromData.commentList;
            if (comments != null && comments.size() > 0) {
                Logger.d("video comment list size " + comments.size());
                // Only the first comment fills the avatar, nickname, time and content views. Later
                // comments are ignored.
                MyVideoCommentListData commentListData = comments.get(0);
                if (commentListData != null) {
                    String nickName = commentListData.nickname;
                    if (!TextUtils.isEmpty(nickName)) {
                        doctorNickname.setText(nickName);
                    }
                    String avatar = commentListData.avatar;
                    if (!TextUtils.isEmpty(avatar)) {
                        Picasso.with(DrugVideoPlayerActivity.this).load(avatar).placeholder(R.mipmap.login_account_icon).into(doctorAvatar);
                    }
                    String createdAt = commentListData.createdAt;//评论时间
                    if (!TextUtils.isEmpty(createdAt)) {
                        // The comment time keeps the year and drops the seconds, unlike the
                        // description time above.
                        commentTime.setText(CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", createdAt));
                    }
                    String content = commentListData.content;
                    if (!TextUtils.isEmpty(content)) {
                        commentContent.setText(content);
                    }
                }
            }
        }
    }

    private void loadVideoDetail(String videoId) {
        ApiClient.getInstance(this).fetchMyVideoDetail(String.valueOf(1), videoId, new Callback<MyVideoDetailFromData>() {
            @Override
            public void onResponse(Call<MyVideoDetailFromData> call, Response<MyVideoDetailFromData> response) {
                if (response.isSuccessful()) {
                    MyVideoDetailFromData videoDetailFromData = response.body();
                    int errorCode = CommonUtils.parseInt(videoDetailFromData.errorCode);
                    if (errorCode == 0) {
                        bindVideoDetail(videoDetailFromData);
                    }
                    // Runs for any HTTP-successful response, whatever the error code. A non-zero
                    // code leaves the screen unbound but still clears the indicator.
                    dismissLoadingIfShowing();
                }
            }

            @Override
            public void onFailure(Call<MyVideoDetailFromData> call, Throwable t) {
                DrugVideoPlayerActivity.this.showToast("网络异常");
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Maps the review flag to the status views. 0 hides the comment block and badge and shows the
     * waiting text; 1 and 2 style the badge as passed or failed; any other value gives the badge
     * its waiting style. Only case 0 changes visibility, while the other cases just restyle the
     * badge.
     */
    private void setVideoStatus(int statusFlag) {
        switch (statusFlag) {
            case 0://待定
                commentLayout.setVisibility(View.GONE);
                waitStatusView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                break;
            case 1://合格
                statusView.setBackgroundResource(R.drawable.drug_video_status_good);
                statusView.setText(R.string.video_status_good_text);
                break;
            case 2://不合格
                statusView.setBackgroundResource(R.drawable.drug_video_status_bad);
                statusView.setText(R.string.video_status_bad_text);
                break;
            default:
                statusView.setBackgroundResource(R.drawable.drug_video_status_wait);
                statusView.setText(R.string.video_status_wait_text);
                break;
        }
    }

    /**
     * Loads with the current pageIndex and pageSize, which stay at page 1 and 3 items.
     */
    private void loadInitialVideos() {
        loadVideoList(pageIndex, pageSize);
    }

    private void initViews() {
        // Creates the orientation listener first. It stays inactive until onResume enables it.
        initOrientationListener();
        titleLayout = (RelativeLayout) findViewById(R.id.drug_player_title);
        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        titleText.setText(R.string.main_new_menu_guide_text);
        shareButton = (TextView) findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);

        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.drug_video_play);
        // Hooks the callbacks that set isVideoPlaying, which the orientation listener checks
        // before going fullscreen.
        videoPlayer.setJcBuriedPointStandard(buriedPointListener);
        describeText = (TextView) findViewById(R.id.drug_describe_textView);
        descTimeView = (TextView) findViewById(R.id.drug_desc_time_view);
        statusView = (TextView) findViewById(R.id.drug_status_view);

        doctorAvatar = (CircleImageView) findViewById(R.id.drug_doc_avatar);
        doctorNickname = (TextView) findViewById(R.id.drug_doc_nickname);
        commentTime = (TextView) findViewById(R.id.drug_comment_time);
        recordFab = (FloatingActionButton) findViewById(R.id.drug_video_fab);
        recordFab.setOnClickListener(this);
        commentContent = (TextView) findViewById(R.id.drug_comment_content_view);
        waitStatusView = (TextView) findViewById(R.id.drug_status_wait_view);
        commentLayout = (RelativeLayout) findViewById(R.id.drug_comment_relative);
    }

    /**
     * Builds a full-screen dialog from the ok layout. Tapping its button records a statistics
     * event, opens MediaActivity and closes the dialog. A tap elsewhere on the content view only
     * closes it.
     */
    private FullScreenDialog showRecordDialog() {
        View okView = LayoutInflater.from(this).inflate(R.layout.ok_dialog_layout, null);
        final FullScreenDialog dialog = new FullScreenDialog(this, R.style.fullScreenDialogStyle);
        final TextView okText = (TextView) okView.findViewById(R.id.ok_dialog_text);
        Button okButton = (Button) okView.findViewById(R.id.ok_dialog_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(DrugVideoPlayerActivity.this, "tack_video", "拍视频入口", 1);
                openActivity(MediaActivity.class);
                dialog.dismiss();
            }
        });
        dialog.setContentView(okView);
        // The click listener on the root view lets taps outside the button dismiss the dialog.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private void initOrientationListener() {
        listener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                int orientation = -1;
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat, and it is ignored.
                if (rotation == -1) {
                    return;
                }

                // Raw degrees snap to one of four orientations only when strictly within 10
                // degrees of an axis. For example, 85 becomes 90, 355 becomes 0, and 45 or exactly
                // 80 returns without changing state.
                if (rotation < 10 || rotation > 350) {
                    orientation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    orientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    orientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    orientation = 270;
                } else {
                    return;
                }

                // Turning back to portrait only clears the flag; it does not leave fullscreen.
                if (orientation == 0 || orientation == 180) {//竖屏
                    if (isFullscreen) {
                        isFullscreen = false;
                    }

                } else if (orientation == 90 || orientation == 270) {//横屏
                    // Fullscreen is entered once per turn to landscape and only after playback has
                    // started. The call is posted to uiHandler and runs 100 ms later.
                    if (!isFullscreen) {
                        isFullscreen = true;
                        if (isVideoPlaying) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoPlayer.startWindowFullscreen();
                                }
                            }, 100);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the confirmation dialog; recording starts only from that dialog's button.
            case R.id.drug_video_fab://拍视频按钮
                showRecordDialog();
                break;
            case R.id.share_title_back://返回
                finish();
                break;
            case R.id.share_title_btn://进入用药视频列表
                openActivity(DrugHistoryActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_player_layout);
        // initViews must come before the request, because the callbacks write into the views it
        // looks up.
        initViews();
        //加载3条数据
        loadInitialVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all players stops playback once the screen leaves the foreground. The listener
        // is disabled so no fullscreen switch happens until onResume.
        JCVideoPlayer.releaseAllVideos();
        if (null != listener) {
            listener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != listener) {
            listener.enable();
        }
    }
}
