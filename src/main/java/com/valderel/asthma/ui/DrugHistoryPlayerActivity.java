/*
 * Plays one uploaded video and shows its details, its review status and the first comment on it.
 * readIntent takes the upload id and the review status passed from the history list. initViews
 * binds the views and then requests the video detail, and the response callback fills in the time,
 * thumbnail, player source, description, badge and comment. The status shown comes from the intent
 * extra, not from the detail response. An orientation listener, active only between onResume and
 * onPause, switches the player to fullscreen when the device turns to landscape after playback has
 * been started. The listener and the player callbacks share the isLandscape and isVideoStarted
 * flags.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.MyVideoCommentListData;
import com.valderel.asthma.beans.MyVideoDetailFromData;
import com.valderel.asthma.beans.VideoDetailData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.MyJCVideoPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import healthcareinc.mjcvideoplayer.JCBuriedPointStandard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import com.orhanobut.logger.Logger;

public class DrugHistoryPlayerActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private MyJCVideoPlayer videoPlayer;
    private TextView describeText;
    private TextView descTimeText;
    private TextView statusText;
    private CircleImageView docAvatar;
    private TextView docNickname;
    private TextView commentTimeText;
    private TextView commentContentText;
    private TextView statusWaitText;
    private RelativeLayout commentLayout;
    private OrientationEventListener orientationListener;
    /**
     * Replaced in readIntent by the "uploadId" extra, which is null when that extra is absent; the
     * value is sent as-is in the detail request.
     */
    private String uploadId = "";
    /** The list's review status of the video, from the "correctStatus" extra. */
    private String correctStatus;
    /**
     * Remembers the last snapped orientation so that fullscreen is requested once per turn into
     * landscape, not on every sensor reading.
     */
    private boolean isLandscape = false;
    /**
     * Set by the player's two start callbacks and never cleared, so once playback has started,
     * every later turn into landscape requests fullscreen.
     */
    private boolean isVideoStarted = false;

    /**
     * Used only for postDelayed, since handleMessage adds nothing. The Handler is created along
     * with the activity on the main thread, so posted work runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_history_player);

        // Extras are read before initViews because initViews ends by requesting the detail with
        // uploadId, and showing the response uses correctStatus.
        readIntent();
        initViews();
    }

    //接收intent发送的数据
    private void readIntent(){
        uploadId = getIntent().getStringExtra("uploadId");
        correctStatus = getIntent().getStringExtra("correctStatus");
    }

    //初始化控件
    private void initViews(){
        // The listener is only created here. onResume enables it and onPause disables it.
        initOrientationListener();
        titleLayout = (RelativeLayout) findViewById(R.id.history_player_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
        titleText.setText(R.string.main_new_menu_guide_text);
        videoPlayer = (MyJCVideoPlayer) findViewById(R.id.history_video_play);
        // buriedPointListener is a field initializer, so it is already assigned when this runs
        // during onCreate.
        videoPlayer.setJcBuriedPointStandard(buriedPointListener);
        describeText = (TextView) findViewById(R.id.history_describe_textView);
        descTimeText = (TextView) findViewById(R.id.history_desc_time_view);
        statusText = (TextView) findViewById(R.id.history_status_view);
        docAvatar = (CircleImageView) findViewById(R.id.history_doc_avatar);
        docNickname = (TextView) findViewById(R.id.history_doc_nickname);
        commentTimeText = (TextView) findViewById(R.id.history_comment_time);
        commentContentText = (TextView) findViewById(R.id.history_comment_content_view);
        statusWaitText = (TextView) findViewById(R.id.history_status_wait_view);
        commentLayout = (RelativeLayout) findViewById(R.id.history_comment_relative);
        // The request is made last, after every view the callback writes to has been found.
        loadVideoDetail(uploadId);
    }

    //请求视频详情
    private void loadVideoDetail(String uploadId){
        showLoading();
        ApiClient.getInstance(DrugHistoryPlayerActivity.this)
                .fetchMyVideoDetail(String.valueOf(1), uploadId,
                        new Callback<MyVideoDetailFromData>() {
                            @Override
                            public void onResponse(Call<MyVideoDetailFromData> apiCall, Response<MyVideoDetailFromData> apiResponse) {
                                // Only an HTTP success with errorCode 0 fills the screen. Other
                                // codes leave the layout defaults in place but still dismiss
                                // loading.
                                if (apiResponse.isSuccessful()){
                                    MyVideoDetailFromData bean = apiResponse.body();
                                    int responseCode = CommonUtils.parseInt(bean.errorCode);
                                    if (responseCode == 0){
                                        showVideoDetail(bean);
                                    }
                                    dismissLoadingIfShowing();
                                }
                            }

                            @Override
                            public void onFailure(Call<MyVideoDetailFromData> apiCall, Throwable throwable) {
                                // A network failure shows a toast and leaves the page showing its
                                // layout defaults.
                                showToast("网络异常");
                                dismissLoadingIfShowing();
                            }
                        });
    }

    //显示页面数据
    private void showVideoDetail(MyVideoDetailFromData bean){
        // Each field below is written only when non-empty, so a missing value leaves the view's
        // layout text or image in place rather than clearing it.
        if (bean == null){
            return;
        }
        VideoDetailData videoDetail = bean.videoDetail;
        if (videoDetail != null){
            String descTime = videoDetail.createdAt;//视频上传时间
            String video = videoDetail.videoTitle;//视频文字描述
            String videoStatus= correctStatus;//视频上传状态，正确，错误，待审核
            String imageUrl = videoDetail.preImg;//视频预览图
            String videoUrl = videoDetail.videoUrl;//视频网址
            Logger.d("videoUrl is " + videoUrl);
            if (!TextUtils.isEmpty(descTime)){
                // The upload time is prefixed and reformatted to month and day in Chinese notation
                // plus hour and minute, dropping the year and seconds.
                descTimeText.setText("我发布于:  " + CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","M月d日 HH:mm",descTime));
            }
            if (!TextUtils.isEmpty(imageUrl)){
                Picasso.with(DrugHistoryPlayerActivity.this)
                        .load(imageUrl)
                        .into(videoPlayer.thumbImageView);
            }
            if (!TextUtils.isEmpty(videoUrl)){
                // Gives the player its source URL with an empty title.
                videoPlayer.setUp(videoUrl, "");
            }
            if (!TextUtils.isEmpty(video)){
                describeText.setText(video);
            }
            // A status that is not a number falls back to 0; for example "x" gives 0, which hides
            // the comment area and shows the waiting text. A null or empty status skips setStatus
            // entirely, leaving the badge and comment area as laid out.
            if (!TextUtils.isEmpty(videoStatus)){
                int status = 0;
                try {
                    status = Integer.parseInt(videoStatus);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                setStatus(status);
            }
        }
        List<MyVideoCommentListData> commentList = bean.commentList;
        // Only the first comment is shown. A null first entry returns from the method, which skips
        // nothing else because this block is the last one.
        if (commentList != null && commentList.size() > 0){
            MyVideoCommentListData comment = commentList.get(0);
            if (comment == null){
                return;
            }
            String nickname = comment.nickname;
            if (!TextUtils.isEmpty(nickname)){
                docNickname.setText(nickname);
            }
            String avatar = comment.avatar;
            if (!TextUtils.isEmpty(avatar)){
                Picasso.with(DrugHistoryPlayerActivity.this)
                        .load(avatar)
                        .placeholder(R.mipmap.login_account_icon)
                        .into(docAvatar);
            }
            String commentTime = comment.createdAt;
            if (!TextUtils.isEmpty(commentTime)){
                // The comment time keeps year, month and day with dashes, and drops the seconds.
                commentTimeText.setText(CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm",commentTime));
            }
            String commentContent = comment.content;
            if (!TextUtils.isEmpty(commentContent)){
                commentContentText.setText(commentContent);
            }
        }
    }

    //根据审核状态设置状态标签，0时隐藏点评
    private void setStatus(int status){
        // Only 0 changes visibility: it hides the comment area and the badge and shows the waiting
        // text. 1 and 2 set the good and bad badges, and any other value, such as 3, sets the
        // waiting badge, all leaving visibility as the layout sets it.
        switch (status){
            case 0:
                commentLayout.setVisibility(View.GONE);
                statusWaitText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                break;
            case 1:
                statusText.setBackgroundResource(R.drawable.drug_video_status_good);
                statusText.setText(R.string.video_status_good_text);
                break;
            case 2:
                statusText.setBackgroundResource(R.drawable.drug_video_status_bad);
                statusText.setText(R.string.video_status_bad_text);
                break;
            default:
                statusText.setBackgroundResource(R.drawable.drug_video_status_wait);
                statusText.setText(R.string.video_status_wait_text);
                break;
        }
    }

    //播放器开始播放监听
    private JCBuriedPointStandard buriedPointListener = new JCBuriedPointStandard() {
                // Only the two start events do anything. Tapping the start icon or the thumbnail
                // marks playback as started, so a later turn to landscape can open fullscreen;
                // every other player event is ignored.
                @Override
                public void onClickStartIcon(String s, Object... objects) {
                    isVideoStarted = true;
                }

                @Override
                public void onClickStartError(String s, Object... objects) {
                }

                @Override
                public void onClickStop(String s, Object... objects) {
                }

                @Override
                public void onClickStartThumb(String s, Object... objects) {
                    isVideoStarted = true;
                }

                @Override
                public void onClickStopFullscreen(String s, Object... objects) {
                }

                @Override
                public void onClickResume(String s, Object... objects) {
                }

                @Override
                public void onClickResumeFullscreen(String s, Object... objects){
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

    //初始化屏幕旋转监听
    private void initOrientationListener(){
        orientationListener =new OrientationEventListener(DrugHistoryPlayerActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat, so it is skipped.
                if (rotation == -1) {
                    return ;
                }
                // An angle snaps to a quarter turn only within 10 degrees of it, with the bounds
                // excluded. For example, 85 becomes 90 and 355 becomes 0, while 45 or exactly 80
                // returns without changing anything, so tilting between positions keeps the
                // previous state.
                if ((rotation < 10) || (rotation > 350)) {
                    rotation = 0;
                } else if ((rotation > 80) && (rotation < 100)) {
                    rotation = 90;
                } else if ((rotation > 170) && (rotation < 190)) {
                    rotation = 180;
                } else if ((rotation > 260) && (rotation < 280)) {
                    rotation = 270;
                } else {
                    return ;
                }

                // Turning back to portrait only clears the flag; it does not leave fullscreen
                // here.
                if (rotation == 0 || rotation == 180) {
                    if (isLandscape) {
                        isLandscape = false;
                    }
                } else if (rotation == 90 || rotation == 270) {
                    // Only the transition into landscape acts. Repeated readings near 90 or 270
                    // post at most one fullscreen request until a portrait reading resets
                    // isLandscape.
                    if (!isLandscape) {
                        isLandscape = true;
                        if (isVideoStarted){
                            // The fullscreen switch is posted to run 100 ms later on the main
                            // thread instead of directly inside the sensor callback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoPlayer.startWindowFullscreen();
                                }
                            },100);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null){
            // Stops orientation readings while the activity is paused, so no fullscreen switch is
            // posted from the background.
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null){
            // Readings resume each time the activity returns to the foreground, including the
            // first time after onCreate.
            orientationListener.enable();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button uses this listener, and it closes the player screen.
        switch (v.getId()){
            case R.id.title_noBtn_back:
                finish();
                break;
        }
    }
}
