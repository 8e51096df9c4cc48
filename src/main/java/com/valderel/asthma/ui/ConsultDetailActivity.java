/*
 * Shows one consultation thread fetched from the server, lets the user reply through a full-screen
 * input dialog whose draft text is cached locally, and shows the thank and gift dialogs. onCreate
 * must run initData before initView and the first loadDetails, because those read postId,
 * enterType, the draft DAO and the event helper that initData sets up. Later refreshes go through
 * the handler's message 0, which reloads the thread; a successful send and the bus events for
 * video upload, test completion and push each send that message. The scrollToBottom flag is shared
 * between the send and push paths and the load callback, which clears it.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ConsultDetailAdapter2;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.audio.AudioPlayView;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.InquiryDetailDataList;
import com.valderel.asthma.beans.InquiryMsgDetailsData;
import com.valderel.asthma.beans.ThankListData;
import com.valderel.asthma.dbmodel.ConsultCommentCacheDao;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.DocGiftOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.ottomodel.VideoUploadOttoModel;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.CircleDetailFooter;
import com.valderel.asthma.view.PullUpListView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button, the comment bar and the dialog's cancel and
 * send buttons, and as the layout-change listener on the reply dialog's root view, which it uses
 * to detect the keyboard closing.
 */
public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

	private RelativeLayout titleLayout;
	private TextView backView;
	private TextView titleView;
	private PullUpListView listView;
	private ConsultDetailAdapter2 adapter;// 适配器

	private BaseDialog sendingDialog, loadingDialog;
	private RelativeLayout commentShowLayout;
	
	// 发评论
	private BaseDialog commentDialog;
	private EditText commentEdit;
	private TextView cancelView, sendView;
	
	/**
	 * Set in initData to one third of the screen width; for a 1080 px wide screen that is 360 px
	 * of bottom growth before onLayoutChange treats the keyboard as closed.
	 */
	private int keyboardThreshold = 0;//发消息监听布局变化的
	
	private String postId;
	
	private boolean scrollToBottom = false;//发送消息成功或收到推送后设置为true，在数据返回之后，改为false
	/**
	 * Must be set before commentEdit.setText is called, because setText fires the TextWatcher,
	 * which writes or deletes the draft under whatever key is current at that moment.
	 */
	private String cacheKey = "";//评论草稿缓存的键
	/**
	 * Replaced wholesale by the server list on each successful load; list item clicks index into
	 * it at position minus one, so position 0 is never read.
	 */
	private List<InquiryDetailDataList> dataList = new ArrayList<>();
	private EventPost eventPost;
	
	private InquiryMsgDetailsData detailsData;
	
	private ConsultCommentCacheDao commentCacheDao;
	
	private CircleDetailFooter thankFooter;  // 感谢医生
	private String inquiryId;  // id
	private String thankTargetId;  // thankTargetId
	private int enterType;  // 进入类型(16时显示“感谢医生”按钮，17时不可感谢医生)
	private ArrayList<ThankListData> thankList;  // 感谢医生信息列表
	
	/**
	 * Created without a Looper argument, so messages run on the thread that builds the activity;
	 * message 0 reloads without the gift dialog, and any other what value is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				loadDetails(postId, false);  // 刷新列表信息
			}
		}
	};

	/**
	 * 发送评论
	 */
	private void sendComment(String content, String replyType, String postId) {
		// Takes the dialog from DialogFactory and dismisses it in every outcome, including an
		// unsuccessful HTTP status, where nothing else happens.
		sendingDialog = DialogFactory.showLoadingDialog(this);
		ApiClient.getInstance(this).replyInquiry(content, replyType, postId, new Callback<CommonData>() {
			@Override
			public void onResponse(Call<CommonData> call, Response<CommonData> response) {
				if (response.isSuccessful()) {
					CommonData commonData = response.body();
					int errorCode = CommonUtils.parseInt(commonData.errorCode);
					if (errorCode == 0) {
						// On success the draft is dropped, a reload is queued and the input is
						// cleared. Setting scrollToBottom after sendEmptyMessage still works,
						// because the message is handled later on the same thread, so the reload
						// sees the flag already set.
						commentCacheDao.delete(cacheKey);
						handler.sendEmptyMessage(0);
						commentEdit.setText("");
						scrollToBottom = true;
						ConsultDetailActivity.this.showToastRes(R.string.send_success_text);
					} else {
						showToast(ErrorMessages.getErrorMessage(commonData));
					}

				}
				if (sendingDialog != null && sendingDialog.isShowing()) {
					sendingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<CommonData> call, Throwable t) {
				showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
				if (sendingDialog != null && sendingDialog.isShowing()) {
					sendingDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 加载咨询
	 * @param postId
	 * @param receiveGift 是否收到礼物
	 */
	private void loadDetails(final String postId, final boolean receiveGift) {
		// One loading dialog is created on the first load and re-shown afterwards, so repeated
		// refreshes reuse it rather than stacking new ones.
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.showLoadingDialog(this);
		}else {
			loadingDialog.show();
		}
		// The app version is sent with its dots removed, so "2.3.1" becomes "231".
		ApiClient.getInstance(this).fetchInquiryMsg(postId, AppInfoUtil.getVersionName(this).replace(".", ""), new Callback<InquiryMsgDetailsData>() {
			@Override
			public void onResponse(Call<InquiryMsgDetailsData> call, Response<InquiryMsgDetailsData> response) {
				if (response.isSuccessful()) {
					InquiryMsgDetailsData inquiryMsgDetailsData = response.body();
					com.orhanobut.logger.Logger.t("ConsultDetail").i("inquiryMsgDetailsData:"+new Gson().toJson(inquiryMsgDetailsData));
					int errorCode = CommonUtils.parseInt(inquiryMsgDetailsData.errorCode);
					if (errorCode == 0) {
						
						// Only docGetYouGift passes true, so the gift popup appears once, after
						// the refreshed data arrives successfully.
						if (receiveGift) {
							
							showGiftDialog();
						}
						// The footer starts INVISIBLE in initView and nothing here hides it again,
						// so after one successful load with enterType 16 it stays shown.
						if (enterType == 16) {
							thankFooter.setVisibility(View.VISIBLE);  // 显示感谢医生布局按钮
						}
						// These three values are kept only to be handed to ThanksDocActivity.start
						// from the footer button or the close-thanks dialog.
						ConsultDetailActivity.this.inquiryId = inquiryMsgDetailsData.id;
						ConsultDetailActivity.this.thankTargetId = inquiryMsgDetailsData.thankTargetId;
						ConsultDetailActivity.this.thankList=(ArrayList<ThankListData>) inquiryMsgDetailsData.thankList;
						String totalCount = inquiryMsgDetailsData.totalCount;
						eventPost.consultReadEvent(postId, totalCount);
						detailsData = inquiryMsgDetailsData;
						dataList = inquiryMsgDetailsData.dataList;
						
						// The flag is cleared before the post so a later refresh that was not
						// caused by a send or push does not scroll. The 200 ms delay lets
						// adapter.setData below run and the list lay out before the scroll.
						if (scrollToBottom) {
							scrollToBottom = false;
							//将listView滚动到底部
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(listView.getBottom());
								}
							}, 200);
						}
						
						adapter.setData(postId, detailsData);
					}else {
						// Cleared on a server error too, otherwise the next unrelated refresh
						// would jump to the bottom.
						scrollToBottom = false;
						showToast(inquiryMsgDetailsData.errorMsg);
					}
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<InquiryMsgDetailsData> call, Throwable t) {
				showToastRes(R.string.network_error_text);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				scrollToBottom = false;
			}
		});
	}
	
	/**
	 * 显示打赏的消息
	 * @param position
	 */
	private void showThanksDialog(int position) {
		
		final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
		View layout = LayoutInflater.from(this).inflate(R.layout.thanks_dialog, null);
		
		TextView sender = (TextView) layout.findViewById(R.id.red_packet_sender);
		RelativeLayout out = (RelativeLayout) layout.findViewById(R.id.red_packet_out);
		CircleImageView senderAvatar = (CircleImageView) layout.findViewById(R.id.red_packet_sender_avatar);
		ImageView thanksIcon = (ImageView) layout.findViewById(R.id.red_packet_thanks_icon);
		TextView thanksIconText = (TextView) layout.findViewById(R.id.red_packet_thanks_icon_text);
		TextView price = (TextView) layout.findViewById(R.id.red_packet_price);
		TextView price_penny = (TextView) layout.findViewById(R.id.red_packet_price_penny);
		TextView thanks_text = (TextView) layout.findViewById(R.id.red_packet_thanks_text);
		
		CircleImageView doc_avatar = (CircleImageView) layout.findViewById(R.id.red_packet_get_avatar);
		TextView doc_name = (TextView) layout.findViewById(R.id.red_packet_doc_name);
		
		String senderName = dataList.get(position).senderName ;
		String senderPic=dataList.get(position).senderPic;
		String replyContent=dataList.get(position).replyContent;
		String doctorName=dataList.get(position).doctorName;
		String doctorPic=dataList.get(position).doctorPic;
    	String thankPrice=dataList.get(position).thankPrice;
    	
		
		if (!TextUtils.isEmpty(doctorName)) {
			doc_name.setText(doctorName);
		}
		if (!TextUtils.isEmpty(doctorPic)) {
			Picasso.with(this).load(doctorPic).into(doc_avatar);
		}
		
		int thankType = CommonUtils.parseInt(dataList.get(position).thankType);
		
		if (!TextUtils.isEmpty(senderName)) {
			sender.setText("发自："+senderName );
		}
		if(!TextUtils.isEmpty(senderPic)){
			Picasso.with(this)
					.load(senderPic)
					.into(senderAvatar);
		}

		if (!TextUtils.isEmpty(replyContent)) {
			thanks_text.setText(replyContent);
		}
		if (!TextUtils.isEmpty(thankPrice)) {
			price.setText(CommonUtils.getIntegerPart(thankPrice));
			price_penny.setText(CommonUtils.getFractionalPart(thankPrice));
		}
		if (thankType==1) {
			thanksIcon.setImageResource(R.mipmap.thanks_doc_flower_black_icon);
			thanksIconText.setText(R.string.thanks_flower_text);
		} else if (thankType==2) {
			thanksIcon.setImageResource(R.mipmap.thanks_doc_coffee_black_icon);
			thanksIconText.setText(R.string.thanks_coffee_text);
		} else if (thankType==3) {
			thanksIcon.setImageResource(R.mipmap.thanks_doc_cake_black_icon);
			thanksIconText.setText(R.string.thanks_cake_text);
		}else if(thankType==4) {
			thanksIcon.setImageResource(R.mipmap.thanks_doc_flay_black_icon);
			thanksIconText.setText(R.string.thanks_flay_text);
		}

		// Tapping anywhere on the full-screen layout closes the dialog; the empty listener on the
		// inner card below consumes taps there so they do not reach this one.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}
	
	/**
	 * The footer is added before setAdapter, which older Android versions require for footers to
	 * appear.
	 */
	private void initView() {
		// 标题部分
		titleLayout = (RelativeLayout) findViewById(R.id.consult_detail_title);
		backView = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
		backView.setOnClickListener(this);

		commentShowLayout = (RelativeLayout) findViewById(R.id.consult_comment_show_layout);
		commentShowLayout.setOnClickListener(this);

		titleView = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
		titleView.setText("详情");

		initCommentDialog();
		
		// listView部分
		listView = (PullUpListView) findViewById(R.id.consult_detail_listView);
		thankFooter = new CircleDetailFooter(ConsultDetailActivity.this);
		thankFooter.setVisibility(View.INVISIBLE);  // 默认不显示
		thankFooter.setOnThankDocClickListener(new CircleDetailFooter.ThankDocListener() {  // 点击“感谢医生”按钮
			@Override
			public void onThankDocClick() {
				// enterType 17 disables thanking entirely. Otherwise tipButton "1" opens the
				// thanks screen directly, and any other value shows the warning dialog built from
				// remarkName, or a toast when remarkName is empty.
				if(enterType == 17){
					return;
				}
				
				if(!TextUtils.isEmpty(detailsData.tipButton) && detailsData.tipButton.equals("1")){
					ThanksDocActivity.start(ConsultDetailActivity.this, inquiryId, thankTargetId, thankList);
				}else {
					String remarkName = detailsData.remarkName;
					if(TextUtils.isEmpty(remarkName)){
						showToast("打赏异常了");
					}else {
						showCloseThanksDialog(remarkName);
					}
				}
			}
		});
		listView.addFooterView(thankFooter);
		listView.setOnBottomStyle(false);
		adapter = new ConsultDetailAdapter2(this);
		listView.setAdapter(adapter);
		
		ConsultDetailAdapter2.ConsultActionListener listener = new ConsultDetailAdapter2.ConsultActionListener() {
			
			/**
			 * 点击回复图标，显示文字评论框
			 */
			@Override
			public void onImageClick() {
				// Does the same as tapping the comment bar in onClick, except that cacheKey is
				// always replaced by detailsData.id here, even when it is empty.
				if (detailsData == null) {
					return;
				}
				cacheKey = detailsData.id;
				
				//获取缓存的数据
				String contentStr = commentCacheDao.query(cacheKey);
				commentEdit.setText(contentStr);
				commentEdit.setSelection(contentStr.length());
				
				commentShowLayout.setVisibility(View.GONE);
				commentDialog.show();
				//强制打开键盘
				commentEdit.requestFocus();
				toggleKeyboard();
			}
			
			/**
			 * 点击视频播放按钮
			 */
			@Override
			public void onVideoClick() {
				String videoUrl = detailsData.videoUrl;
				String videoPic=detailsData.videoPic;
				
				// With no network only a toast is shown; on a non-WiFi connection a confirmation
				// dialog takes over; only on WiFi is the player opened directly with the slide-in
				// animation.
				if (!NetworkUtils.isNetworkAvailable(ConsultDetailActivity.this)) {
					showToastRes(R.string.network_error_text);
					return;
				}
				
				//如果不是wifi就显示
				if(!NetworkUtils.isWifiConnected(ConsultDetailActivity.this)){
					DialogFactory.showPlayVideoNetworkDialog(ConsultDetailActivity.this,videoUrl,videoPic);
					return;
				}
				
				ConsultVideoActivity.start(ConsultDetailActivity.this,videoUrl,videoPic);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}
		};
		adapter.setListener(listener);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item position 0 is skipped, and only items with a positive thankType open the
				// red-packet dialog. Positions past the end of dataList, such as the footer's, and
				// a null list both throw, and the exceptions are caught and only logged.
				try{
					if (position <= 0) {
						return;
					}
					int thankType = CommonUtils.parseInt(dataList.get(position-1).thankType);
					if (thankType > 0) {
						showThanksDialog(position-1);
					}
				}catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				} catch (NullPointerException e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * enterType defaults to 16 when the intent lacks it, which allows thanking the doctor.
	 */
	private void initData() {
		eventPost = new EventPost();
		eventPost.busRegister(this);

		commentCacheDao = new ConsultCommentCacheDao(this);
		keyboardThreshold = ScreenUtils.getScreenWidth(this) / 3;
		postId = getIntent().getStringExtra("postId");
		enterType = getIntent().getIntExtra("enterType", 16);  // 没有数据时，默认‘可以发送打赏’
		com.orhanobut.logger.Logger.d("post id "+postId);
	}
	
	/**
	 * 发消息布局
	 */
	private void initCommentDialog() {
		// The dialog is not dismissed by its own buttons; onLayoutChange closes it when the
		// keyboard collapses, and cancel or a tap outside only hide the keyboard and restore the
		// comment bar.
		commentDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);

		View layout = LayoutInflater.from(this).inflate(R.layout.comment_edit_layout, null);
		//监控键盘弹出的变化
		layout.addOnLayoutChangeListener(this);

		RelativeLayout out = (RelativeLayout) layout.findViewById(R.id.comment_out_layout);
		out.setOnClickListener(this);
		// A disabled clickable view still consumes taps without calling onClick, so taps inside
		// the input box do not reach the outer layout's listener, which hides the keyboard.
		out.setEnabled(false);

		TextView title = (TextView) layout.findViewById(R.id.comment_title);
		title.setText("回复");

		cancelView = (TextView) layout.findViewById(R.id.comment_cancel);
		cancelView.setOnClickListener(this);

		sendView = (TextView) layout.findViewById(R.id.comment_send);
		sendView.setOnClickListener(this);

		commentEdit = (EditText) layout.findViewById(R.id.comment_edit);
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentShowLayout.setVisibility(View.VISIBLE);
				hideSoftInput(commentEdit);
			}
		});
		

		if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
			sendView.setEnabled(true);
		}else {
			sendView.setEnabled(false);
		}

		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed before checking, so "  " counts as empty: send is disabled
				// and any stored draft is deleted. Non-empty text is inserted or updated under
				// cacheKey in trimmed form, so leading and trailing spaces are not restored when
				// the dialog is reopened.
				String textStr = s.toString().trim();
				if(!TextUtils.isEmpty(textStr)){
					sendView.setEnabled(true);
					if(commentCacheDao.hasCache(cacheKey)){
						commentCacheDao.update(cacheKey, s.toString().trim());  // 更新缓存
					}else {
						commentCacheDao.insertCache(cacheKey, s.toString().trim());  // 插入缓存
					}
				}else {
					sendView.setEnabled(false);
					if(commentCacheDao.hasCache(cacheKey)){
						commentCacheDao.delete(cacheKey);  // 如果文字为空，且已存在草稿，则删除草稿
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		commentDialog.setContentView(layout);
	}
	
	/**
	 * The popup cannot be cancelled by the user and closes itself after 1000 ms. The Handler is
	 * created on the UI thread, and any exception from dismiss, for example when the window is
	 * already gone, is only logged.
	 */
	private void showGiftDialog(){
		
		final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
		View layout = View.inflate(this, R.layout.consult_detail_get_gift_layout, null);
		
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
		
		// 1秒后关闭弹框
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							dialog.dismiss();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * 显示医生有权禁止打赏的弹框
	 * @param remarkName 打赏的备注名称
	 */
	public void showCloseThanksDialog(String remarkName){
		// The warning text repeats remarkName twice. Continuing opens the thanks screen with the
		// saved inquiry data before dismissing; cancelling or tapping outside only dismisses, and
		// the disabled inner area swallows taps.
		View layout = LayoutInflater.from(this).inflate(R.layout.close_thanks_doc_dialog, null);
		final BaseDialog dialog = new BaseDialog(this,R.style.fullScreenNoTitleStyle);
		dialog.setContentView(layout);
		
		RelativeLayout out = (RelativeLayout) layout.findViewById(R.id.close_thanks_out);
		out.setEnabled(false);
		
		TextView tips = (TextView) layout.findViewById(R.id.close_thanks_tips);
		tips.setText(remarkName+"医生关闭了患者感谢功能，您的感谢"+remarkName+"医生将无法收到，会直接转入哮喘管家平台白鲸医生名下。是否继续？");
		
		TextView cancel = (TextView) layout.findViewById(R.id.close_thanks_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		TextView sendThanks = (TextView) layout.findViewById(R.id.close_thanks_btn);
		sendThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThanksDocActivity.start(ConsultDetailActivity.this, inquiryId, thankTargetId, thankList);
				dialog.dismiss();
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		dialog.show();
	}

	/**
	 * Calls loadDetails directly rather than through the handler so it can pass true and show the
	 * gift popup after the refresh.
	 */
	@Subscribe
	public void docGetYouGift(DocGiftOttoModel giftModel){
		//打赏成功后
		loadDetails(postId, true);
		
	}
	
	/**
	 * 收到视频上传的消息
	 * @param uploadModel
	 */
	@Subscribe
	public void videoUploadEvent(VideoUploadOttoModel uploadModel){
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 收到测试完成的通知，刷新页面消息
	 * @param testOttoModel
	 */
	@Subscribe
	public void actFinishEvent(ActTestOttoModel testOttoModel){
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 接收到推送，刷新页面消息
	 * @param pushOtto
	 */
	@Subscribe
	public void notifiyReceivedEvent(PushNotifiyReceivedOtto pushOtto){
		// The flag is set before the message is sent, so the resulting reload scrolls the list to
		// the newest entry.
		scrollToBottom = true;
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.consult_comment_show_layout:
			if (detailsData == null) {
				return;
			}
			// When the id is empty, the previous cacheKey is kept; before any dialog has been
			// opened that is the initial empty string.
			if (!TextUtils.isEmpty(detailsData.id)) {
				cacheKey = detailsData.id;
			}
			
			//获取缓存的数据
			String contentStr = commentCacheDao.query(cacheKey);
			commentEdit.setText(contentStr);
			commentEdit.setSelection(contentStr.length());
			commentShowLayout.setVisibility(View.GONE);
			commentDialog.show();
			//强制打开键盘
			commentEdit.requestFocus();
			toggleKeyboard();
			break;

		case R.id.title_noBtn_back:
			finish();
			break;

		case R.id.comment_cancel:
			commentShowLayout.setVisibility(View.VISIBLE);
			hideSoftInput(commentEdit);
			break;

		// Sends the untrimmed text with reply type "1". The button can only be tapped after the
		// watcher has enabled it for non-blank text.
		case R.id.comment_send:
			String comment = commentEdit.getText().toString();
			commentShowLayout.setVisibility(View.VISIBLE);
			com.orhanobut.logger.Logger.d("post id "+ postId);
			sendComment(comment, String.valueOf(1), postId);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_detail_layout);
		initData();
		initView();
		loadDetails(postId, false);
	}

	@Override
	protected void onDestroy() {
		// Unregistering from the bus stops the @Subscribe methods from reaching this activity
		// after it is destroyed.
		super.onDestroy();
		eventPost.busUnregister(this);
		AudioPlayView.stopAudio();
	}
	
	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms occur on the first layout pass, before there is a previous size to compare.
		// Growth larger than keyboardThreshold means the keyboard went away: for example, a bottom
		// moving from 1200 to 1800 grows by 600, which exceeds 360 on a 1080 px wide screen, so
		// the dialog is closed and the comment bar shown again.
		if (oldBottom == 0 || bottom == 0) {
			return;
		}
		if ((bottom - oldBottom) > keyboardThreshold && oldBottom != 0 && bottom != 0) {
			//软键盘由显示变成不显示，隐藏布局
			commentDialog.dismiss();
			commentShowLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		// Voice playback is stopped whenever the screen leaves the foreground, and the audio mode
		// is restored through the base activity's resetAudioMode.
		super.onPause();
		// 如果有播放语音，则停止播放，并且将音频播放模式切换回原来的模式
		AudioPlayView.stopAudio();
		resetAudioMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
