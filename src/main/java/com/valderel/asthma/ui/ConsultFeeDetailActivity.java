/*
 * Shows one paid consultation thread and lets the user read replies, pay for locked ones and post
 * a follow-up. loadDetail fetches the thread by postId, stores it in payDetail and replyList, and
 * hands it to ConsultDetailAdapter. Every reload except the gift event goes through handler
 * message 0: bus events, a successful send and a successful payment all post it. refreshPending
 * makes the next successful load scroll the list to the bottom. The follow-up text is written in a
 * dialog, and its draft is cached under payPostMsgId as the user types, so reopening the dialog
 * restores it.
 */
package com.valderel.asthma.ui;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ConsultDetailAdapter;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.audio.AudioPlayView;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.ConsultPayDetailData;
import com.valderel.asthma.beans.CreatePayOrderData;
import com.valderel.asthma.beans.PayReplyList;
import com.valderel.asthma.dbmodel.ConsultCommentCacheDao;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.DocGiftOttoModel;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.ottomodel.VideoUploadOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.ConsultPayDialog;
import com.valderel.asthma.view.PayStateDialog;
import com.valderel.asthma.view.PullUpListView;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:付费咨询详情界面
 */
public class ConsultFeeDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Set in initData to a third of the screen width, for example 360 on a 1080-pixel-wide screen;
     * onLayoutChange treats a change in the dialog view's bottom larger than this as the keyboard
     * opening or closing.
     */
    private int keyboardThreshold = 0;
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private PullUpListView listView;
    private ConsultDetailAdapter adapter;
    private String postId;
    /**
     * Set just before a reload when the list should jump to its end; loadDetail clears it on error
     * and on network failure, and also after it schedules the scroll.
     */
    private boolean refreshPending = false;

    private BaseDialog commentDialog;
    private EditText commentEdit;
    private TextView cancelButton;
    private TextView sendButton;
    private RelativeLayout commentLayout;

    private ConsultCommentCacheDao commentCache;
    /**
     * Key for the cached draft reply; it starts empty and takes payDetail.payPostMsgId when the
     * comment dialog opens.
     */
    private String payPostMsgId = "";

    private EventPost eventPost;
    /**
     * Falls back to 16 when the launching intent has no "enterType" extra.
     */
    private int enterType;

    private ConsultPayDetailData payDetail;
    /**
     * Replaced by payDetail.replyList on each successful load; the row click listener reads entry
     * position-1 from it.
     */
    private List<PayReplyList> replyList = new ArrayList<>();

    private ConsultPayDialog payDialog;
    private PayStateDialog replyDialog;

    /**
     * What 0 is the only message handled and triggers a full reload; the same handler also runs
     * the delayed scroll-to-bottom.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadDetail(postId);
            }
        }
    };

    //获取数据
    private void loadDetail(final String postId) {
        // The loading indicator is dismissed on every path, including an unsuccessful HTTP
        // response, which otherwise does nothing.
        showLoading();
        ApiClient.getInstance(this).fetchConsultPayDetail(postId, new Callback<ConsultPayDetailData>() {
            @Override
            public void onResponse(Call<ConsultPayDetailData> call, Response<ConsultPayDetailData> response) {
                if (response.isSuccessful()) {
                    ConsultPayDetailData pd = response.body();
                    // An errorCode parsed to 0 means success; any other code shows its mapped
                    // message and cancels the pending scroll.
                    if (CommonUtils.parseInt(pd.errorCode) == 0) {
                        //通知已读
                        String totalCount = pd.totalCount;
                        // Reports the thread as read, passing the server's totalCount.
                        eventPost.consultReadEvent(postId, totalCount);

                        payDetail = pd;
                        replyList = payDetail.replyList;

                        if (refreshPending) {
                            refreshPending = false;
                            // The scroll is queued before setData but runs 200 ms later, after the
                            // adapter already holds the new data.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(listView.getBottom());
                                }
                            }, 200);
                        }
                        adapter.setData(payDetail);

                    } else {
                        refreshPending = false;
                        showToast(ErrorMessages.getErrorMessage(pd));
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<ConsultPayDetailData> call, Throwable t) {
                // A network failure shows a generic error and also drops any pending scroll.
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                dismissLoadingIfShowing();
                refreshPending = false;
            }
        });
    }

    // 发送追问
    private void sendComment(final String str, String postId) {
        // On success the draft is removed, a reload is queued and the input is cleared; failures
        // only show a message and keep the text.
        showLoading();
        ApiClient.getInstance(this).sendConsultPayReply(postId, str, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData qPairAddData = response.body();
                    if (CommonUtils.parseInt(qPairAddData.errorCode) == 0) {
                        // Clearing the text two lines below also fires the TextWatcher's empty
                        // branch, which deletes the draft again only if it still exists.
                        commentCache.delete(payPostMsgId);
                        handler.sendEmptyMessage(0);
                        commentEdit.setText("");
                        // Setting the flag after queuing message 0 is enough: the reload starts
                        // only when the main looper handles the message, so the flag is set before
                        // the detail response arrives.
                        refreshPending = true;
                        showToastRes(R.string.send_success_text);
                    } else {
                        showToast(ErrorMessages.getErrorMessage(qPairAddData));
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                dismissLoadingIfShowing();
            }
        });
    }


    private void initViews() {
        // Both dialogs are created once and reused for every row tap.
        payDialog = new ConsultPayDialog(this, R.style.fullScreenDialogStyle);
        replyDialog = new PayStateDialog(this, R.style.fullScreenDialogStyle);
        titleLayout = (RelativeLayout) findViewById(R.id.cf_detail_title);
        backButton = (TextView) titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        commentLayout = (RelativeLayout) findViewById(R.id.cf_comment_show_layout);
        commentLayout.setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(R.id.title_noBtn_textView);
        titleText.setText("详情");
        initCommentDialog();
        listView = (PullUpListView) findViewById(R.id.cf_detail_listView);
        listView.setOnBottomStyle(false);
        adapter = new ConsultDetailAdapter(this);
        // Opens the reply dialog from inside the list. The cached draft is restored with the
        // cursor at its end, the bottom bar is hidden, and the input is focused and the keyboard
        // toggled.
        adapter.setCommentClickListener(new ConsultDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                if (payDetail == null) return;
                payPostMsgId = payDetail.payPostMsgId;
                String str = commentCache.query(payPostMsgId);
                commentEdit.setText(str);
                commentEdit.setSelection(str.length());
                commentLayout.setVisibility(View.GONE);
                commentDialog.show();
                commentEdit.requestFocus();
                toggleKeyboard();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Row 0 is ignored and row p maps to replyList entry
                                                // p-1, so tapping position 3 reads index 2.
                                                if (replyList == null || position <= 0) return;
                /*senderType 为 2 或 3 时弹出对应的对话框 */
                                                int sendType = CommonUtils.parseInt(replyList.get(position - 1).senderType);
                                                // Only senderType 2 or 3 opens a dialog; rows with
                                                // other types do nothing.
                                                if (sendType == 2 || sendType == 3) {
                        /*payReply  为 1 时是付费回复
                        havePay    为 1 时已支付*/
                                                    if (CommonUtils.parseInt(replyList.get(position - 1).payReply) == 1) {
                                                        // This branch covers paid replies (payReply 1);
                                                        // havePay 1 means the reply has already been bought.
                                                        int havePay = CommonUtils.parseInt(replyList.get(position - 1).havePay);
                                                        int payMoney = CommonUtils.parseInt(replyList.get(position - 1).needPayMoney);
                                                        String payTime = replyList.get(position - 1).payTime;
                                                        // A reply already paid for shows the state dialog in
                                                        // mode 0 with the pay time; an unpaid one opens the
                                                        // pay dialog with its price and reply id.
                                                        if (havePay == 1) {
                                                            replyDialog.setState(payTime, replyList.get(position - 1).senderPic,
                                                                    replyList.get(position - 1).needPayMoney, replyList.get(position - 1).senderName, 0);
                                                            replyDialog.show();
                                                        } else {
                                                            payDialog.setPrice(payMoney, replyList.get(position - 1).payPostReplyMsgId);
                                                            payDialog.show();
                                                        }
                                                    } else {
                                                        // A free reply shows the state dialog in mode 1 with
                                                        // its creation time.
                                                        String time = replyList.get(position - 1).createTime;
                                                        replyDialog.setState(time, replyList.get(position - 1).senderPic,
                                                                replyList.get(position - 1).needPayMoney, replyList.get(position - 1).senderName, 1);
                                                        replyDialog.show();
                                                    }
                                                }

                                            }
                                        }
        );
        //支付监听
        payDialog.setOnPayListener(new ConsultPayDialog.PayListener() {
            // Creates an order for the chosen reply and pay type, then passes the returned
            // chargeItem to Pingpp.createPayment; the outcome arrives later in onActivityResult.
            @Override
            public void onPay(String replyId, int payType) {
                payDialog.dismiss();
                showLoading();
                //创建订单
                ApiClient.getInstance(ConsultFeeDetailActivity.this).createReplyPayOrder(replyId, String.valueOf(payType), new Callback<CreatePayOrderData>() {
                    @Override
                    public void onResponse(Call<CreatePayOrderData> call, Response<CreatePayOrderData> response) {
                        // A nonzero errorCode or a network failure only closes the loading
                        // indicator, and no message is shown.
                        dismissLoadingIfShowing();
                        if (response.isSuccessful()) {
                            CreatePayOrderData createPayData = response.body();
                            if (CommonUtils.parseInt(createPayData.errorCode) == 0) {
                                String chargeStr = (String) createPayData.chargeItem;
                                Pingpp.createPayment(ConsultFeeDetailActivity.this, chargeStr);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CreatePayOrderData> call, Throwable t) {
                        dismissLoadingIfShowing();
                    }
                });
            }
        });
    }

    private void initData() {
        // The bus must be registered and eventPost set before loadDetail runs, because the load
        // callback calls eventPost; onDestroy unregisters it.
        eventPost = new EventPost();
        eventPost.busRegister(this);
        commentCache = new ConsultCommentCacheDao(this);
        keyboardThreshold = ScreenUtils.getScreenWidth(this) / 3;
        // postId keys every load and every send in this screen.
        postId = getIntent().getStringExtra("postId");
        enterType = getIntent().getIntExtra("enterType", 16);
    }

    private void initCommentDialog() {
        commentDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View commentView = LayoutInflater.from(this).inflate(R.layout.comment_edit_layout, null);
        // Layout changes of this view drive keyboard detection in onLayoutChange.
        commentView.addOnLayoutChangeListener(this);
        RelativeLayout outSideLayout = (RelativeLayout) commentView.findViewById(R.id.comment_out_layout);
        outSideLayout.setOnClickListener(this);
        outSideLayout.setEnabled(false);
        TextView titleView = (TextView) commentView.findViewById(R.id.comment_title);
        titleView.setText("回复");
        cancelButton = (TextView) commentView.findViewById(R.id.comment_cancel);
        cancelButton.setOnClickListener(this);
        sendButton = (TextView) commentView.findViewById(R.id.comment_send);
        sendButton.setOnClickListener(this);
        commentEdit = (EditText) commentView.findViewById(R.id.comment_edit);
        // Tapping the dialog content restores the bottom bar and hides the keyboard; the resulting
        // layout growth makes onLayoutChange dismiss the dialog.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentLayout.setVisibility(View.VISIBLE);
                hideSoftInput(commentEdit);
            }
        });
        // The input is empty at this point, so the send button starts disabled.
        sendButton.setEnabled(!TextUtils.isEmpty(commentEdit.getText().toString()));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the cache in step with every edit: whitespace-only text deletes the draft,
                // and other text is stored trimmed, either updating an existing entry or inserting
                // a new one.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    sendButton.setEnabled(false);
                    if (commentCache.hasCache(payPostMsgId)) {
                        commentCache.delete(payPostMsgId);
                    }
                } else {
                    sendButton.setEnabled(true);
                    if (commentCache.hasCache(payPostMsgId)) {
                        commentCache.update(payPostMsgId, charSequence.toString().trim());
                    } else {
                        commentCache.insertCache(payPostMsgId, charSequence.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commentDialog.setContentView(commentView);
    }

    /**
     * All four bus handlers reload the thread. Only the gift event calls loadDetail directly; the
     * others go through handler message 0.
     */
    @Subscribe
    public void actFinishEvent(ActTestOttoModel activityFinishOttoModel) {
        handler.sendEmptyMessage(0);
    }

    @Subscribe
    public void docGetYouGift(DocGiftOttoModel modelGetYouGiftOttoModel) {
        loadDetail(postId);
    }

    @Subscribe
    public void notifiyReceivedEvent(PushNotifiyReceivedOtto pushNotifiyReceivedOtto) {
        // A received push also scrolls to the newest reply after the reload.
        refreshPending = true;
        handler.sendEmptyMessage(0);
    }

    @Subscribe
    public void videoUploadEvent(VideoUploadOttoModel videoUploadOttoModel) {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result closes the loading indicator. A payment result with RESULT_OK
        // reloads the thread, while a cancelled payment does nothing more.
        dismissLoadingIfShowing();
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                handler.sendEmptyMessage(0);
            }
        } else {
            // This toast runs for any request code other than the payment one.
            showToast("支付失败：未知原因");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.cf_comment_show_layout:
                if (payDetail == null) return;
                // When the loaded detail has an empty id, the previous payPostMsgId is kept as the
                // draft key.
                if (!TextUtils.isEmpty(payDetail.payPostMsgId)) {
                    payPostMsgId = payDetail.payPostMsgId;
                }
                String str = commentCache.query(payPostMsgId);
                commentEdit.setText(str);
                commentEdit.setSelection(str.length());
                commentLayout.setVisibility(View.GONE);
                commentDialog.show();
                commentEdit.requestFocus();
                toggleKeyboard();
                break;
            case R.id.comment_cancel:
                // Only the keyboard is hidden here; the dialog itself closes when onLayoutChange
                // sees the view grow.
                commentLayout.setVisibility(View.VISIBLE);
                hideSoftInput(commentEdit);
                break;
            case R.id.comment_send:
                // The raw text is sent untrimmed, while the draft cache stores trimmed text.
                final String str2 = commentEdit.getText().toString();
                commentLayout.setVisibility(View.VISIBLE);
                sendComment(str2, postId);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first, because it provides postId, eventPost and commentCache, which
        // the views and the first load rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_fee_detail);
        initData();
        initViews();
        loadDetail(postId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms, as on a first layout, are ignored. With a threshold of 360, a bottom
        // shrinking from 1900 to 1000 counts as the keyboard opening and does nothing; growing
        // back by more than 360 closes the dialog and shows the bar.
        if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold)) {
            // 键盘被弹出
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            // 键盘被收起
            commentDialog.dismiss();
            commentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing audio is stopped when the screen leaves the foreground.
        AudioPlayView.stopAudio();
        resetAudioMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
