/*
 * Shows the list of video lessons, opens the chosen one in VideoContentActivity, and keeps its
 * share and like counts current from bus events. The list starts from a cached JSON copy while a
 * loading dialog shows. The server fetch then either replaces the list and re-caches it, or falls
 * back to the cache again. The adapter reads the activity's videos field directly, so every path
 * that reassigns videos calls notifyDataSetChanged afterwards. The bus registration made in
 * initData is removed in onDestroy.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.beans.VideoItems;
import com.valderel.asthma.beans.VideoLessionFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.LikeEvent;
import com.valderel.asthma.ottomodel.ShareOttoModel;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class VideoTeachActivity extends BaseActivity implements View.OnClickListener {
	private TextView backButton, titleText;
	private RelativeLayout titleLayout;
	private List<VideoItems> videos = new ArrayList<VideoItems>();
	private ListView gridView;
	private VideoAdapter adapter;
	private EventPost eventPost;
	private BaseDialog loadingDialog;
	/**
	 * Position of the last clicked row. shareEvent and likeEvent update the item at this index, so
	 * they expect a click to have set it first; it starts at -1.
	 */
	private int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_teach_layout);

		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventPost.busUnregister(this);
	}

	private void initData() {
		eventPost = new EventPost();
		eventPost.busRegister(this);

		// Cached lessons fill the list before the network answers. The fetch callbacks use both
		// loadingDialog and adapter, so both must exist by the time a callback runs.
		videos = loadCachedVideos();
		loadingDialog = DialogFactory.showLoadingDialog(this);
		fetchVideos();
		adapter = new VideoAdapter(this);
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.video_teach_title);
		titleText = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
		titleText.setText(R.string.title_video_teach_text);
		backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
		backButton.setOnClickListener(this);

		gridView = (ListView) findViewById(R.id.video_teach_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedIndex = position;
				// Each extra is copied from the clicked item. The title log calls getTitle on
				// shareExtra, so the item needs a non-null shareExtra.
				TopShareData topShareData = videos.get(position).shareExtra;
				com.orhanobut.logger.Logger.d("topShareData is==== "+topShareData.getTitle());
				StatService.onEvent(VideoTeachActivity.this, "look_video", "看视频教程", 1);
				Intent intent = new Intent(VideoTeachActivity.this, VideoContentActivity.class);
				Bundle b = new Bundle();			
				b.putSerializable("video_data", topShareData);
				b.putString(AppConstants.KEY_URL, videos.get(position).url);
				b.putString(AppConstants.KEY_VIDEO_TITLE, videos.get(position).videoTitle);
				b.putString("preImg", videos.get(position).preImg);
				b.putString("videoUrl", videos.get(position).videoUrl);
				b.putString("zanNum", videos.get(position).zanNum);
				b.putString("shareNum", videos.get(position).shareNum);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns an empty list when nothing is cached or the JSON parses to null; otherwise it
	 * returns the parsed object's videos field as it stands.
	 */
	private List<VideoItems> loadCachedVideos() {
		List<VideoItems> temp = new ArrayList<VideoItems>();
		String cache = DataCache.getNamedCache(this, CacheKeys.pubVideoTeachCache)
				.getString(CacheKeys.SpKeys.videoTeachKey);
		if (!TextUtils.isEmpty(cache)) {
			VideoLessionFromData videoFromData = (VideoLessionFromData) JsonUtil.getInstance(this).fromJson(cache, VideoLessionFromData.class);
			if (videoFromData != null) {
				temp = videoFromData.videos;
			}
		}
		return temp;
	}

	private void fetchVideos() {
		ApiClient.getInstance(this).fetchVideoLession(new Callback<VideoLessionFromData>() {

			@Override
			public void onResponse(Call<VideoLessionFromData> apiCall, Response<VideoLessionFromData> response) {
				// Only an HTTP success whose errorCode parses to 0 replaces the list and
				// overwrites the cache with the whole response as JSON. A nonzero code, an HTTP
				// error and a transport failure all reload the cache instead. Every path ends by
				// refreshing the adapter and closing the dialog if it is still open.
				if (response.isSuccessful()) {
					VideoLessionFromData fromData = response.body();
					if (CommonUtils.parseInt(fromData.errorCode) == 0) {
						// 保存服务区发过来的消息到本地缓存
						DataCache.getNamedCache(VideoTeachActivity.this, CacheKeys.pubVideoTeachCache)
							.putString(CacheKeys.SpKeys.videoTeachKey, new Gson().toJson(fromData));
						videos = fromData.videos;
					} else { // 服务器错误时从本地缓存中取数据
						videos = loadCachedVideos();
					}

					adapter.notifyDataSetChanged();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} else {
					videos = loadCachedVideos();
					adapter.notifyDataSetChanged();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Call<VideoLessionFromData> apiCall, Throwable t) {
				videos = loadCachedVideos();
				adapter.notifyDataSetChanged();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	private class VideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public VideoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count is the size of whatever list videos refers to at call time, so a
			// reassigned list is picked up on the next refresh.
			return videos.size() > 0 ? videos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem yields the position itself rather than the VideoItems; the click handler
			// reads videos directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_teach_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.video_teach_item_image);
			
			// A null preImg becomes an empty string, so Uri.parse always receives a string; until
			// an image loads, the placeholder shows with CENTER_INSIDE scaling.
			String url = videos.get(position).preImg == null ? "" : videos.get(position).preImg;
			
			//使用fresco加载图片
			com.facebook.drawee.generic.GenericDraweeHierarchy setting = (com.facebook.drawee.generic.GenericDraweeHierarchy) holder.thumbnail.getHierarchy();
			setting.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
			holder.thumbnail.setHierarchy(setting);
			holder.thumbnail.setBackgroundResource(R.color.invalidate_color);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();

			// Passing the old controller lets Fresco reuse it when a row is recycled, instead of
			// starting from nothing for each bind.
			com.facebook.drawee.controller.AbstractDraweeController ctroller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request)
					.setOldController(holder.thumbnail.getController())
					.build();

			holder.thumbnail.setController(ctroller);
			

			return convertView;
		}

		private class ViewHolder {
			private SimpleDraweeView thumbnail;
		}

	}

	@Subscribe
	public void shareEvent(ShareOttoModel model) {
		// Parses the stored count, adds one and writes it back as a string, so "7" becomes "8" and
		// an empty or null count becomes "1".
		String shareNum = videos.get(selectedIndex).shareNum;
		int shareTimes = 0;
		if (!TextUtils.isEmpty(shareNum)) {
			shareTimes = CommonUtils.parseInt(shareNum);
		}
		shareTimes += 1;
		videos.get(selectedIndex).shareNum = String.valueOf(shareTimes);
		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void likeEvent(LikeEvent model) {
		// Same increment as shareEvent, applied to the like count; the log line prints the count
		// from before the increment.
		String zanNum = videos.get(selectedIndex).zanNum;
		int zanTimes = 0;
		if (!TextUtils.isEmpty(zanNum)) {
			zanTimes = CommonUtils.parseInt(zanNum);
		}
		zanTimes += 1;
		videos.get(selectedIndex).zanNum = String.valueOf(zanTimes);
		com.orhanobut.logger.Logger.d("get zan is "+zanNum);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_noBtn_back) {
			finish();
		}
	}
}
