/*
 * Runs the screen for one live course, given by the "courseId" intent extra, showing a cover
 * slide, a live video stream, a countdown before the start and a comment feed with a publish box.
 * A single Timer fires tasks that only post numbered messages to the handler, so every network
 * call and view update runs on the main thread. The course is reloaded every 5 seconds, and its
 * status decides between the countdown overlay and starting the stream. Comments are polled every
 * 20 seconds and reloaded after a publish, with the commentLoading flag keeping these two paths
 * from overlapping. onCreate must run initData before initViews, because initViews uses the timer
 * and adapter that initData creates.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.CourseLivingCommentFromData;
import com.valderel.asthma.beans.CourseLivingCommentList;
import com.valderel.asthma.beans.CoursePlayFromData;
import com.valderel.asthma.beans.CoursePlayInfo;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.callback.SeekBarListener;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.CoursePlayHeaderView;
import com.valderel.asthma.view.MyMediaController;
import com.pili.pldroid.player.widget.PLVideoView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class CoursePlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * lastPpt starts empty so that the first non-null slide URL always differs from it and loads
     * the cover once.
     */
    private String courseId, lastPpt = "";
    private boolean playing, countdownStarted;
    private ShareHelper shareHelper;
    private long countdownMillis;
    private ListView commentList;
    private Button publishButton;
    private Timer timer;

    /**
     * Initial cursor sent with the first comment request, and replaced by the last loaded
     * comment's id before each later request.
     */
    private String lastCommentId = "0"; // 最新评论ID
    private List<CourseLivingCommentList> comments = new ArrayList<>(); // 评论列表
    private TopShareData shareInfo;
    private ImageView pptImage;
    private RelativeLayout liveLayout;
    private PLVideoView videoView;    // 直播
    private EditText contentEdit;
    private CoursePlayHeaderView speakerHeader;
    private MyMediaController mediaController;
    private String liveUrl;
    /**
     * Milliseconds: the course is reloaded every refreshPeriod, and comments are polled every
     * pollPeriod after an equal initial delay.
     */
    private long refreshPeriod = 5000, pollPeriod = 20000;
    private boolean commentLoading;
    /**
     * pageSize is both the number of comments requested and the cap that mergeComments trims the
     * list to.
     */
    private int pageSize = 30, refreshPeriodUnused = -1;
    private CoursePlayActivity.CommentAdapter adapter;
    private TextView shareTitleText, shareButton;
    private RelativeLayout titleLayout;

    private TextView backView;
    private ScrollView commentScroll;

    private RelativeLayout noStartLayout;
    private TextView countdownText;
    private TextView livingWaitText;
    private RelativeLayout countdownLayout;

    /**
     * Created on the main thread with no explicit looper, so messages posted from the Timer thread
     * are handled on the UI thread. Codes: 1 reload course, 2 timer comment poll, 3 countdown
     * tick, 4 reload after publishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (playing) {
                    }
                    break;
                case 1:
                    loadCourse(courseId, false);
                    break;
                case 2:
                    // A timer poll is skipped while a publish and its follow-up reload are in
                    // flight, since case 4 does that reload itself.
                    if (!commentLoading) {
                        int size = comments.size();
                        if (size > 0) {
                            lastCommentId = comments.get(size - 1).commentId;
                        }
                        loadComments(courseId, lastCommentId, pageSize, 1);
                    }
                    break;
                case 3:
                    // Each tick subtracts one second locally, and every 5-second course reload
                    // resets the value from beginTime, so drift is corrected.
                    countdownMillis -= 1000;
                    if (countdownMillis <= 0) {
                        // The cancelled task is never scheduled again, because countdownStarted
                        // stays true.
                        countdownTask.cancel();
                        noStartLayout.setVisibility(View.GONE);
                    } else {
                        countdownText.setText(formatDuration(countdownMillis));
                    }
                    break;
                case 4:
                    int size = comments.size();
                    if (size > 0) {
                        lastCommentId = comments.get(size - 1).commentId;
                    }
                    // Mode 0 makes the callback clear commentLoading, ending the block that
                    // onClick set before publishing.
                    loadComments(courseId, lastCommentId, pageSize, 0);
                    break;
            }
        }
    };


    private SeekBarListener mediaListener = new SeekBarListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        // true switches to full screen: title and comments hidden, the video area filling its
        // parent, landscape locked. false restores the portrait layout at the ppt_height
        // dimension.
        @Override
        public void onEnabledChanged(boolean isEnabled) {
            if (isEnabled) {
                titleLayout.setVisibility(View.GONE);
                commentScroll.setVisibility(View.GONE);
                setVideoHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {

                setVideoHeight((int) getResources().getDimension(R.dimen.ppt_height));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleLayout.setVisibility(View.VISIBLE);
                commentScroll.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReset() {
            Logger.w("playOnClikc is "+videoView.isPlaying());
            if (TextUtils.isEmpty(liveUrl)) {
                showToast("暂无法播放");
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    mediaController.setPlayRes(R.mipmap.media_play_icon);
                    playing = false;
                } else {
                    playing = true;
                    videoView.start();
                    mediaController.setPlayRes(R.mipmap.media_pause_icon);
                }
            }
        }

    };

    private TimerTask playStateTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    private TimerTask refreshCourseTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private TimerTask commentTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    private TimerTask countdownTask = new TimerTask() {

        @Override
        public void run() {
            handler.sendEmptyMessage(3);
        }

    };

    /**
     * Returns the milliseconds from now until the time string, parsed with the given pattern. An
     * empty string, an unparseable string (until stays 0) or a past time all give 0. Example: a
     * begin time 90 seconds ahead returns about 90000.
     */
    private long timeUntil(String format, String time) {
        if (TextUtils.isEmpty(time))
            return 0;
        DateFormat df = new SimpleDateFormat(format);
        long currTime = System.currentTimeMillis();
        long until = 0L;
        try {
            until = df.parse(time).getTime() - currTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (until > 0)
            return until;
        return 0;
    }

    /**
     * Splits milliseconds into zero-padded units. Under a day, 3725000 gives S=3725 and shows
     * 01小时02分钟05秒. From one day up, seconds are dropped: 90061000 gives S=90061, hour 25, day 1,
     * hour 1, shown as 01天01小时01分钟.
     */
    private String formatDuration(long duration) {
        StringBuffer sb = new StringBuffer();
        int S = (int) (duration / 1000);
        int second = S % 60;
        int minute = (S / 60) % 60;
        int hour = S / 3600;
        int day = hour / 24;
        hour = hour % 24;
        if (day <= 0) {
            sb.append(hour < 10 ? "0" + hour : hour).append("小时");
            sb.append(minute < 10 ? "0" + minute : minute).append("分钟");
            sb.append(second < 10 ? "0" + second : second).append("秒");
        } else {
            sb.append(day < 10 ? "0" + day : day).append("天");
            sb.append(hour < 10 ? "0" + hour : hour).append("小时");
            sb.append(minute < 10 ? "0" + minute : minute).append("分钟");
        }
        return sb.toString();
    }

    /**
     * Returns a new list and never modifies currlist. If currlist is empty, the result is empty
     * and addlist is ignored, which is why loadComments uses the response list directly in that
     * case.
     */
    private List<CourseLivingCommentList> mergeComments(List<CourseLivingCommentList> currlist, List<CourseLivingCommentList> addlist) {
        List<CourseLivingCommentList> oldList = new ArrayList<>();
        oldList.addAll(currlist);
        if (currlist.size() > 0) {
            oldList.addAll(addlist);
            // Removes addlist.size() entries from the front, not just the excess. For example, 30
            // current plus 3 added gives 33, and 3 removed gives 30. 28 plus 5 gives 33, and 5
            // removed gives 28.
            if (oldList.size() > pageSize) {
                // drop the oldest entries, as many as were added
                for (int i = 0; i < addlist.size(); i++) {
                    oldList.remove(0);
                }
            }
        }
        return oldList;
    }

    /**
     * Called after every successful course load, so each branch must tolerate running every 5
     * seconds.
     */
    private void applyCourseInfo(CoursePlayFromData data) {
        CoursePlayInfo courseInfo = data.courseInfo;
        int status = -1;
        try {
            // A non-numeric inProcess leaves status at -1, which matches no case, so the views
            // stay as they were.
            status = Integer.parseInt(courseInfo.inProcess);
            refreshPeriodUnused = status;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (status) {
            case 0:     // 未开始
                countdownMillis = timeUntil("yyyy-MM-dd HH:mm:ss", courseInfo.beginTime);
                if (countdownMillis > 0) {
                    // A TimerTask can be scheduled only once, so this flag keeps later reloads
                    // from scheduling countdownTask again.
                    if (!countdownStarted) {
                        timer.schedule(countdownTask, 0, 1000);
                        countdownStarted = true;
                    }
                    noStartLayout.setVisibility(View.VISIBLE);
                } else {
                    noStartLayout.setVisibility(View.VISIBLE);
                    countdownLayout.setVisibility(View.GONE);
                    livingWaitText.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                noStartLayout.setVisibility(View.GONE);
                // The stream is set up only the first time a live URL arrives. Later reloads in
                // this state leave playback untouched.
                if(TextUtils.isEmpty(liveUrl)) {
                    if (!TextUtils.isEmpty(data.liveUrl)) {
                        liveUrl = data.liveUrl;
                        Logger.d("直播地址 ========== "+liveUrl);
                        videoView.setVideoPath(liveUrl);
                        mediaController.setPlayRes(R.mipmap.media_pause_icon);
                        playing = true;
                        videoView.start();
                        return;
                    }
                    return;
                }
                break;
        }
    }

    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).placeholder(R.color.invalidate_color).into(pptImage);
        }
    }

    /**
     * pollingMode 0 (after a publish) clears commentLoading when the request ends either way. Mode
     * 1 (timer poll) leaves the flag alone.
     */
    private void loadComments(String courseId, String lastId, int pageSize, final int pollingMode) {
        ApiClient.getInstance(this).fetchCourseComment(courseId, lastId, String.valueOf(pageSize), new Callback<CourseLivingCommentFromData>() {
            @Override
            public void onResponse(Call<CourseLivingCommentFromData> call, Response<CourseLivingCommentFromData> response) {
                if (response.isSuccessful()) {
                    CourseLivingCommentFromData resp = response.body();
                    if (CommonUtils.parseInt(resp.errorCode) == 0) {
                        List<CourseLivingCommentList> list = resp.dataList;
                        List<CourseLivingCommentList> newList;
                        // A response exactly one page long replaces the list outright, and so does
                        // any response when nothing is loaded yet. Shorter responses are appended
                        // through mergeComments.
                        if (list.size() != CoursePlayActivity.this.pageSize && comments.size() > 0) {
                            newList = mergeComments(comments, list);
                        } else {
                            newList = list;
                        }
                        comments = newList;
                        // The adapter reads the comments field on every call, so reassigning the
                        // field and then notifying is enough.
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(resp.errorMsg);
                    }
                    commentList.setSelection(commentList.getBottom());
                }
                if (pollingMode == 0) {
                    commentLoading = false;
                }
            }

            @Override
            public void onFailure(Call<CourseLivingCommentFromData> call, Throwable t) {
                if (pollingMode == 0) {
                    commentLoading = false;
                }
            }
        });
    }

    /**
     * @param courseId      the course to load
     * @param refreshDetail whether to also refresh the speaker header
     */
    private void loadCourse(String courseId, final boolean refreshDetail) {
        ApiClient.getInstance(this).fetchCoursePlay(courseId, new Callback<CoursePlayFromData>() {
            @Override
            public void onResponse(Call<CoursePlayFromData> call, Response<CoursePlayFromData> response) {
                // Ends the loading indicator shown by initData, on success and on failure alike.
                // Later timer reloads make this call too.
                dismissLoadingIfShowing();
                if (response.isSuccessful()) {
                    CoursePlayFromData resp = response.body();
                    if (CommonUtils.parseInt(resp.errorCode) == 0) {
                        shareInfo = resp.shareExtra;
                        if (refreshDetail) {
                            speakerHeader.setSpeakerInfo(resp.courseInfo);
                        }
                        // The cover is reloaded only when the first slide changes, not on every
                        // 5-second refresh. A course without slides keeps its cover.
                        if (!resp.ppts.isEmpty() && resp.ppts.get(0) != null && !lastPpt.equals(resp.ppts.get(0))) {
                            lastPpt = resp.ppts.get(0);
                            loadCover(resp.ppts.get(0));
                        }
                        // Runs after shareInfo is stored, so the share button works from the first
                        // successful load, whatever the course status.
                        applyCourseInfo(resp);
                    }
                }
            }

            @Override
            public void onFailure(Call<CoursePlayFromData> call, Throwable t) {
                dismissLoadingIfShowing();
            }
        });
    }

    private void publishComment(String courseId, String commentText) {

        ApiClient.getInstance(this).sendCourseComment(courseId, commentText, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData resp = response.body();
                    if (CommonUtils.parseInt(resp.errorCode) == 0) {
                        // On success, the box is cleared and message 4 reloads comments.
                        // commentLoading stays true until that reload's callback. Every failure
                        // path clears it here instead.
                        contentEdit.setText("");
                        handler.sendEmptyMessage(4);
                    } else {
                        showToast(resp.errorMsg);
                        commentLoading = false;
                    }
                } else {
                    showToast("网络异常");
                    commentLoading = false;
                }
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showToast("网络异常");
                commentLoading = false;
            }
        });
    }

    private void setVideoHeight(int height) {
        // The area is placed in a LinearLayout parent, so these params keep full width and set
        // only the height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        liveLayout.setLayoutParams(lp);
    }

    private void initData() {
        // Registers on the event bus so loginStatus receives login events. onDestroy unregisters.
        SharedHolder.getSharedInstance().register(this);
        courseId = getIntent().getStringExtra("courseId");
        timer = new Timer();
        shareHelper = new ShareHelper(this);
        adapter = new CoursePlayActivity.CommentAdapter(this);
        showLoading();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.course_play_title);
        shareTitleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        backView = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backView.setOnClickListener(this);

        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        commentScroll = (ScrollView) findViewById(R.id.course_play_comment_scroll);
        contentEdit = (EditText) findViewById(R.id.course_play_content_edit);
        publishButton = (Button) findViewById(R.id.course_play_comment_publish_btn);
        publishButton.setOnClickListener(this);
        pptImage = (ImageView) findViewById(R.id.course_play_ppt_img);
        liveLayout = (RelativeLayout) findViewById(R.id.course_play_live_rl);
        videoView = (PLVideoView) findViewById(R.id.course_play_videoView);
        mediaController = (MyMediaController) findViewById(R.id.course_play_controller);
        mediaController.setOnMediaControlListener(mediaListener);
        speakerHeader = (CoursePlayHeaderView) findViewById(R.id.course_play_speakerInfo);
        commentList = (ListView) findViewById(R.id.course_play_comment_listView);
        commentList.setAdapter(adapter);

        noStartLayout = (RelativeLayout) findViewById(R.id.course_no_start_relative);
        countdownLayout = (RelativeLayout) findViewById(R.id.course_countdown_relative);
        noStartLayout.setOnClickListener(this);
        noStartLayout.setEnabled(false);
        countdownText = (TextView) findViewById(R.id.course_no_start_playCountdown);
        livingWaitText = (TextView) findViewById(R.id.course_living_wait_textView);
        // The first comment load comes from message 2 in onCreate. This schedule adds the periodic
        // polls, starting after one pollPeriod.
        timer.schedule(commentTask, pollPeriod, pollPeriod);

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the enclosing scroll container from taking the touch, so the text box can
                // scroll its own content.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch with no logged-in user opens the login screen. Returning false
                        // still lets the box handle the touch normally.
                        if(userInfo == null) {
                            openActivity(LoginActivity.class);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                        }
                }
                return false;
            }
        });
    }

    /**
     * Timer.cancel stops the timer thread and drops all scheduled tasks. The tasks are cancelled
     * individually as well.
     */
    private void cancelTimers() {
        if (timer != null)
            timer.cancel();
        if (playStateTask != null)
            playStateTask.cancel();
        if (refreshCourseTask != null)
            refreshCourseTask.cancel();
        if (commentTask != null)
            commentTask.cancel();
        if (countdownTask != null)
            countdownTask.cancel();
    }

    /**
     * The course reload starts at delay 0, so together with the loadCourse call in onCreate the
     * course is fetched twice at startup. Only the onCreate call refreshes the speaker header.
     */
    private void startTimers() {
        timer.schedule(playStateTask, 0, 1000);
        timer.schedule(refreshCourseTask, 0, refreshPeriod);
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel userInfoDbModel) {
        // Re-reads the stored user after a login event, so the comment box stops redirecting to
        // login.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish a share that went through another
        // app.
        UMShareAPI.get(CoursePlayActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_title_back:
                finish();
                break;
            case R.id.share_title_btn:
                if (shareInfo == null) {
                    showToastRes(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(CoursePlayActivity.this, shareInfo);
                break;
            case R.id.course_play_comment_publish_btn:
                String content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("评论不能为空");
                    return;
                }
                // Set before the request so that timer polls pause until publishPublish's
                // follow-up reload, or its failure path, clears the flag.
                commentLoading = true;
                hideSoftInput(contentEdit);
                publishComment(courseId, content);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_live_layout);
        initData();
        initViews();
        loadCourse(courseId, true);
        handler.sendEmptyMessage(2);
        startTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        cancelTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, the back key leaves full screen the same way onEnabledChanged(false) does,
        // plus resetting the controller. In portrait it closes the screen. Either way the key is
        // handled here rather than by super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mediaController.setFullScreen(false);
                setVideoHeight((int) getResources().getDimension(R.dimen.ppt_height));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleLayout.setVisibility(View.VISIBLE);
                commentScroll.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class CommentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public CommentAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Equal to comments.size(), since a list size is never negative.
            return comments.size() > 0 ? comments.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Row views are recycled with a ViewHolder kept in the tag. The child views are still
            // looked up again on each bind.
            if (view == null) {
                view = inflater.inflate(R.layout.course_play_comment_item, null);
                holder = new ViewHolder();
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.avatarView = (ImageView) view.findViewById(R.id.course_play_item_avatar);
            holder.nicknameView = (TextView) view.findViewById(R.id.course_play_item_nickname);
            holder.contentView = (TextView) view.findViewById(R.id.course_play_item_content);
            String avatar = comments.get(i).avatar, nickname = comments.get(i).nickname, content = comments.get(i).content;
            if (!TextUtils.isEmpty(avatar)) {
                Picasso.with(context).load(avatar).resize(100, 100).placeholder(R.color.invalidate_color).into(holder.avatarView);
            } else {
                // Cancels any pending load for a recycled row, so an earlier row's avatar cannot
                // arrive later and replace the placeholder.
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.color.invalidate_color);
            }
            holder.nicknameView.setText(nickname);
            holder.contentView.setText(content);
            return view;
        }

        private class ViewHolder {
            public ImageView avatarView;
            public TextView nicknameView;
            public TextView contentView;
        }
    }
}
