/*
 * Replays a recorded course: it plays the recording in a PLVideoView, shows the slides in a
 * ViewPager with previous/next arrows, and lists comments in a list that loads more pages from its
 * bottom. initData starts the course and first comment requests, and their callbacks later fill
 * the views that initViews assigns. The inner adapters read the shared comments and ppts fields. A
 * Timer posts a message each second, and progressHandler uses it to refresh the seek bar and time
 * text. progressEnabled ties the pieces together: it is cleared on pause so progress updates and
 * seek-bar seeks stop until playback resumes.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CourseLivingCommentFromData;
import com.valderel.asthma.beans.CourseLivingCommentList;
import com.valderel.asthma.beans.CoursePlayFromData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.callback.SeekBarListener;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.view.CoursePlayHeaderView;
import com.valderel.asthma.view.MyMediaController;
import com.valderel.asthma.view.PptView;
import com.valderel.asthma.view.PullUpListView;
import com.pili.pldroid.player.widget.PLVideoView;
import com.umeng.socialize.UMShareAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CourseReplayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Runs progressTask once a second from initViews; cancelled in onDestroy.
	 */
	private Timer timer;
	private ShareHelper shareHelper;
	private PLVideoView videoView;
	private RelativeLayout titleLayout, playLayout,noStartLayout;
	private TextView titleText, backButton, shareButton, pptNumText;
	private ImageView lastPptButton, nextPptButton;
	private MyMediaController mediaController;
	private PullUpListView commentListView;
	private CoursePlayHeaderView headerView;
	private CourseCommentAdapter commentAdapter;
	private ViewPager pptViewPager;
	private PptPagerAdapter pptAdapter;

	private String courseId;
	private TopShareData shareData;
	private String recordUrl;
	/**
	 * Replaced by the first comment page and appended to by later pages; CourseCommentAdapter
	 * reads it directly.
	 */
	private List<CourseLivingCommentList> comments = new ArrayList<>();
	/**
	 * Replaced when the course loads; PptPagerAdapter, the page listener and the arrow buttons all
	 * index into it.
	 */
	private List<PptView> ppts = new ArrayList<>();
	/**
	 * pageIndex is sent as the offset argument; it starts at 1 and rises only after a non-empty
	 * page, and offset 1 means the list is replaced rather than appended.
	 */
	private int pageSize = 10, pageIndex = 1;
	private int currentPptIndex = 0;
	private long lastSeekPosition = 0;
	/**
	 * Seek-bar position as a fraction of the duration (progress / 1000); a value above 0 is
	 * applied when paused playback resumes.
	 */
	private float seekRatio = 0;
	/**
	 * While false, the progress handler skips updates and seek-bar changes do not seek.
	 */
	private boolean autoStart = true, progressEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_replay_layout);
		initData();
		initViews();
	}

	// 定时刷新进度条和播放时间
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0 && progressEnabled) {
				long pos = videoView.getCurrentPosition();
				float inc = (float) pos / (float) videoView.getDuration() * 1000;
				mediaController.setProgress((int) inc);
				mediaController.setTimeText(formatTime(pos), formatTime(videoView.getDuration()));
			}
		}
	};

	/**
	 * Builds one PptView per image string, in order; a null list gives an empty list.
	 */
	private List<PptView> createPptViews(List<String> imgs) {
		List<PptView> ppts = new ArrayList<>();
		if (imgs != null) {
			int len = imgs.size();
			for (int i = 0; i < len; ++i) {
				PptView ppt = new PptView(this);
				ppt.setPptRes(imgs.get(i));
				ppts.add(ppt);
			}
		}
		return ppts;
	}

	/**
	 * Reads errorCode as a number, falling back to -1 when it is not numeric, which leads to the
	 * errorMsg toast.
	 */
	private void loadComments(int limit, final int offset, final String id) {
		ApiClient client = ApiClient.getInstance(this);
		client.fetchCourseCommentPage(limit + "", offset + "", id, new Callback<CourseLivingCommentFromData>() {
			@Override
			public void onResponse(Call<CourseLivingCommentFromData> call, Response<CourseLivingCommentFromData> response) {
				if (response.isSuccessful()) {
					CourseLivingCommentFromData result = response.body();
					int resultCode = -1;
					try {
						resultCode = Integer.parseInt(result.errorCode);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (resultCode == 0) {
						List<CourseLivingCommentList> tmpList = result.dataList;
						int len = tmpList.size();
						if (len > 0) {
							// The first page replaces the list, so a reload starts clean; later
							// pages are appended.
							if (offset == 1) {
								comments = tmpList;
							} else {
								comments.addAll(tmpList);
							}

							// 返回满一页数据时才允许继续加载
							if (len == pageSize) {
								commentListView.setHasMore(true);
								commentListView.setOnBottomStyle(true);
							}
							commentAdapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							commentListView.setHasMore(false);
							commentListView.setOnBottomStyle(false);
						}
					} else {
						showToast(result.errorMsg);
					}
				}
				// Runs on every reply, including an HTTP error or a non-zero errorCode, so the
				// list leaves its loading state.
				commentListView.finishLoad();
			}

			@Override
			public void onFailure(Call<CourseLivingCommentFromData> call, Throwable t) {
				showToast("网络异常");
				commentListView.finishLoad();
			}
		});
	}

	/**
	 * Only errorCode 0 updates anything; another code is ignored without a message.
	 */
	private void loadCourse(String id) {
		ApiClient client = ApiClient.getInstance(this);
		client.fetchCoursePlay(id, new Callback<CoursePlayFromData>() {
			@Override
			public void onResponse(Call<CoursePlayFromData> call, Response<CoursePlayFromData> response) {
				if (response.isSuccessful()) {
					CoursePlayFromData result = response.body();
					int resultCode = CommonUtils.parseInt(result.errorCode);
					if (resultCode == 0) {
						headerView.setSpeakerInfo(result.courseInfo);
						// ppts is replaced before the adapter is set, so getCount and
						// instantiateItem see the new slides.
						ppts = createPptViews(result.ppts);
						if (ppts.size() > 1) {
							nextPptButton.setVisibility(View.VISIBLE);
						} else {
							nextPptButton.setVisibility(View.INVISIBLE);
						}
						pptNumText.setText("1/" + ppts.size());
						pptViewPager.setAdapter(pptAdapter);
						shareData = result.shareExtra;
						// Playback starts only the first time a URL is known; an empty record
						// shows the not-started overlay instead.
						if (TextUtils.isEmpty(recordUrl)) {
							if(TextUtils.isEmpty(result.courseInfo.courseRecord)) {
								//播放链接为空时，显示遮罩
								noStartLayout.setVisibility(View.VISIBLE);
							}else {
								recordUrl = result.courseInfo.courseRecord;
								videoView.setVideoPath(recordUrl);
								videoView.start();
								mediaController.setPlayRes(R.mipmap.media_pause_icon);
								progressEnabled = true;
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<CoursePlayFromData> call, Throwable t) {
				showToast("网络异常");
			}
		});
	}

	/**
	 * Converts milliseconds to mm:ss, or to hh:mm:ss once an hour is reached. For example 65000
	 * gives 01:05 and 3725000 gives 01:02:05. Locale.US keeps the digits ASCII.
	 */
	private static String formatTime(long time) {
		time = time / 1000;
		StringBuilder timeStr;

		int second = (int) (time % 60);
		int minute = (int) (time / 60 % 60);
		int hour = (int) (time / 3600);

		if (hour > 0) {
			timeStr = new StringBuilder(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
		} else {
			timeStr = new StringBuilder(String.format(Locale.US, "%02d:%02d", minute, second));
		}
		return timeStr.toString();
	}

	/**
	 * The value goes straight into the layout height, so callers pass pixels from getDimension or
	 * MATCH_PARENT.
	 */
	private void setPlayerHeight(int dpHeight) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight);
		playLayout.setLayoutParams(layoutParams);
	}

	private SeekBarListener mediaListener = new SeekBarListener() {
		@Override
		public void onReset() {
			if (TextUtils.isEmpty(recordUrl)) {
				showToast("暂无法播放");
				return;
			}
			if (videoView.isPlaying()) {
				videoView.pause();
				mediaController.setPlayRes(R.mipmap.media_play_icon);
				progressEnabled = false;
			} else {
				// A seek made while paused is applied 200 ms after start. For example, a ratio of
				// 0.25 of 120000 ms seeks to 30000.
				if (seekRatio > 0) {
					final float pos = videoView.getDuration() * seekRatio;
					progressHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							videoView.seekTo((int) pos);
							seekRatio = 0;
						}
					}, 200);
				}
				progressEnabled = true;
				videoView.start();
				mediaController.setPlayRes(R.mipmap.media_pause_icon);
			}
		}

		@Override
		public void onEnabledChanged(boolean isEnabled) {
			// True means full screen: the title bar is hidden, the player fills the screen and the
			// orientation is forced to landscape; false restores the slide-height portrait layout.
			if (isEnabled) {
				titleLayout.setVisibility(View.GONE);
				setPlayerHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				float height = getResources().getDimension(R.dimen.ppt_height);
				setPlayerHeight((int) height);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				titleLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// For example progress 500 gives ratio 0.5, which is half the duration.
			seekRatio = (float) progress / 1000;
			final float pos = videoView.getDuration() * seekRatio;

			// The time text follows the bar even while paused, but the actual seek is posted only
			// while playing.
			mediaController.setTimeText(formatTime((int) pos), formatTime(videoView.getDuration()));

			if (progressEnabled) {
				progressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoView.seekTo((int) pos);
					}
				}, 200);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Starts both network requests; the comment request asks for page 1 of pageSize items.
	 */
	private void initData() {
		courseId = getIntent().getStringExtra("courseId");
		timer = new Timer();
		shareHelper = new ShareHelper(this);
		commentAdapter = new CourseCommentAdapter(this);
		pptAdapter = new PptPagerAdapter();
		loadCourse(courseId);
		loadComments(pageSize, pageIndex, courseId);
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.replay_title);
		titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
		backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
		backButton.setOnClickListener(this);
		shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.VISIBLE);
		lastPptButton = (ImageView) findViewById(R.id.last_ppt_img);
		lastPptButton.setOnClickListener(this);
		nextPptButton = (ImageView) findViewById(R.id.next_ppt_img);
		nextPptButton.setOnClickListener(this);
		videoView = (PLVideoView) findViewById(R.id.replay_videoView);
		mediaController = (MyMediaController) findViewById(R.id.replay_controller);
		mediaController.setOnMediaControlListener(mediaListener);
		mediaController.setIsSeek(true);
		playLayout = (RelativeLayout) findViewById(R.id.replay_play_rl);
		headerView = (CoursePlayHeaderView) findViewById(R.id.replay_speakerInfo);
		commentListView = (PullUpListView) findViewById(R.id.replay_comment_listView);
		// The load-more footer stays off until a full page arrives.
		commentListView.setOnBottomStyle(false);
		commentListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadComments(pageSize, pageIndex, courseId);
			}
		});
		commentListView.setAdapter(commentAdapter);
		lastPptButton.setVisibility(View.INVISIBLE);
		pptViewPager = (ViewPager) findViewById(R.id.replay_ppt_view);
		pptNumText = (TextView) findViewById(R.id.ppt_num_view);
		pptViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				// Labels are 1-based, so index 0 of 5 shows 1/5.
				pptNumText.setText((index + 1) + "/" + ppts.size());
			}

			@Override
			public void onPageSelected(int index) {
				// Keeps currentPptIndex in step with swipes, so the arrow buttons move from the
				// same index. The next arrow is hidden on the last slide and the previous arrow on
				// the first.
				currentPptIndex = index;

				if (currentPptIndex == ppts.size() - 1) {
					if (nextPptButton.getVisibility() == View.VISIBLE) {
						nextPptButton.setVisibility(View.INVISIBLE);
					}
				} else {
					if (nextPptButton.getVisibility() == View.INVISIBLE) {
						nextPptButton.setVisibility(View.VISIBLE);
					}
				}

				if (currentPptIndex > 0) {
					if (lastPptButton.getVisibility() == View.INVISIBLE) {
						lastPptButton.setVisibility(View.VISIBLE);
					}
				} else {
					lastPptButton.setVisibility(View.INVISIBLE);
				}

			}
		});
		noStartLayout=(RelativeLayout)findViewById(R.id.replay_no_start_relative);
		noStartLayout.setOnClickListener(this);
		// The overlay only blocks the player area; it takes no action itself.
		noStartLayout.setEnabled(false);
		startTimer();
	}

	/**
	 * Called from onDestroy so the one-second task stops posting to the handler.
	 */
	private void cancelTimers() {
		if (timer != null) {
			timer.cancel();
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
	}

	/**
	 * Runs on the Timer thread, so it only sends a message and the UI work happens in
	 * progressHandler.
	 */
	private TimerTask progressTask = new TimerTask() {
		@Override
		public void run() {
			progressHandler.sendEmptyMessage(0);
		}
	};

	private void startTimer() {
		// First run is immediate, then every 1000 ms. A TimerTask can be scheduled only once, so
		// this must not be called a second time.
		timer.schedule(progressTask, 0, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the share SDK so share dialogs can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_title_back:
			finish();
			break;
		case R.id.last_ppt_img:
			// The index stays within 0..ppts.size()-1, and the arrow at that end is hidden.
			if (currentPptIndex > 0) {
				--currentPptIndex;
				pptViewPager.setCurrentItem(currentPptIndex);
			}
			if (currentPptIndex <= 0) {
				if (lastPptButton.getVisibility() == View.VISIBLE) {
					lastPptButton.setVisibility(View.INVISIBLE);
				}
			}
			break;

		case R.id.next_ppt_img:
			if (currentPptIndex < ppts.size() - 1) {
				++currentPptIndex;
				pptViewPager.setCurrentItem(currentPptIndex);
			}
			if (currentPptIndex >= ppts.size() - 1) {
				if (nextPptButton.getVisibility() == View.VISIBLE) {
					nextPptButton.setVisibility(View.INVISIBLE);
				}
			}
			break;

		case R.id.share_title_btn:
			// shareData comes from loadCourse, so sharing fails until the course has loaded.
			if (shareData == null) {
				showToastRes(R.string.share_error);
				return;
			}
			shareHelper.showShareDialog(this, shareData);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back leaves full screen and returns to portrait instead of closing; in
		// both cases the key is reported as unhandled by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mediaController.setFullScreen(false);
				float height = getResources().getDimension(R.dimen.ppt_height);
				setPlayerHeight((int) height);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				titleLayout.setVisibility(View.VISIBLE);
			} else {
				this.finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the rows of the comment list to the shared comments list; getItem returns the
	 * position, not the comment.
	 */
	private class CourseCommentAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public CourseCommentAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return comments.size() > 0 ? comments.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.course_play_comment_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row views are looked up again on every bind, even for a recycled row.
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.course_play_item_avatar);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.course_play_item_nickname);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.course_play_item_content);

			String avatar = comments.get(position).avatar;
			String nickname = comments.get(position).nickname;
			String content = comments.get(position).content;
			// An empty avatar skips the image load, leaving the image view as it was.
			if (!TextUtils.isEmpty(avatar)) {
				Picasso.with(context).load(avatar).resize(100, 100).placeholder(R.color.invalidate_color).into(viewHolder.avatarView);
			}
			viewHolder.nicknameView.setText(nickname);
			viewHolder.contentView.setText(content);

			return convertView;
		}

		private class ViewHolder {
			ImageView avatarView;
			TextView nicknameView;
			TextView contentView;
		}
	}

	/**
	 * Serves the prebuilt PptViews from ppts rather than creating views; each view is added at
	 * index 0 when shown and removed when the pager drops it.
	 */
	private class PptPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(ppts.get(position));
		}

		@Override
		public int getCount() {
			return ppts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PptView view = ppts.get(position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
