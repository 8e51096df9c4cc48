/*
 * Shows the user's new replies to consult posts in a list, lets them open the related post, and
 * lets them clear all entries. On creation the activity builds its adapter and wires the back
 * button, clear button and list. It then requests the reply list and hands the result to the
 * adapter by replacing the shared replies field. The inner adapter reads that same field to pick
 * one of three row layouts per entry and fill it, with audio rows playing through AudioPlayView.
 * Clearing goes through a confirmation dialog, asks the server to mark the notifications read, and
 * on success empties the list and posts a clear event.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.audio.AudioPlayView;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.NewReplyData1;
import com.valderel.asthma.beans.NewReplyList1;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.PullUpListView;
import com.valderel.asthma.view.autolinkview.AutoLinkMode;
import com.valderel.asthma.view.autolinkview.AutoLinkTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick handles both the back and clear buttons
 * by view id.
 */
public class ConsultNewReplyActivity extends BaseActivity implements View.OnClickListener {

    private TextView backBtn;
    private TextView clearBtn;
    private PullUpListView replyListView;
    private ReplyAdapter adapter;

    /**
     * Shared by the activity and the inner adapter, and starts empty so the list shows no rows
     * until the first load succeeds. loadReplyList replaces the reference while clearReplies
     * empties it in place; the adapter sees both because it reads this field on every call.
     */
    private List<NewReplyList1> replies = new ArrayList<>();
    /**
     * Used only after a successful clear, to post the new-reply clear event.
     */
    private EventPost eventPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_new_reply_layout);
        // initData must run before initViews because initViews attaches the adapter it creates.
        // The load comes last so the adapter exists when the response callback refreshes it.
        initData();
        initViews();
        loadReplyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopAudio is called statically, so it stops whatever row audio is playing without a
        // reference to that row's player.
        AudioPlayView.stopAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground, before the base
        // activity's resetAudioMode is called.
        AudioPlayView.stopAudio();
        resetAudioMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        eventPost = new EventPost();
        adapter = new ReplyAdapter(this);
    }

    private void initViews() {
        backBtn = (TextView) findViewById(R.id.consult_new_reply_back);
        backBtn.setOnClickListener(this);

        clearBtn = (TextView) findViewById(R.id.consult_new_reply_clear_btn);
        clearBtn.setOnClickListener(this);

        replyListView = (PullUpListView) findViewById(R.id.consult_new_reply_list);
        replyListView.setAdapter(adapter);
        replyListView.setOnBottomStyle(false);
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while building or starting the intent is caught and dropped, so
                // the tap then has no effect.
                try {
                    Intent intent;
                    // A row whose isPayPostMsg parses to 1 opens the fee detail screen, any other
                    // value opens the ordinary detail screen. Both receive the post id under the
                    // "postId" key.
                    if (CommonUtils.parseInt(replies.get(position).isPayPostMsg) == 1) {
                        intent = new Intent(ConsultNewReplyActivity.this, ConsultFeeDetailActivity.class);
                        intent.putExtra("postId", replies.get(position).postId);
                    } else {
                        intent = new Intent(ConsultNewReplyActivity.this, ConsultDetailActivity.class);
                        intent.putExtra("postId", replies.get(position).postId);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; clear opens a confirmation instead of clearing at once.
        switch (v.getId()) {
            case R.id.consult_new_reply_back:
                finish();
                break;
            case R.id.consult_new_reply_clear_btn:
                showClearDialog();
                break;
            default:
                break;
        }
    }

    private void showClearDialog() {

        final BaseDialog dialog = new BaseDialog(this,R.style.commonDialogStyleNoBg);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.clear_new_reply_list_dialog, null);
        dialog.setContentView(dialogView);
        // Tapping anywhere on the dialog's root view closes it, the same as Cancel.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView cancelTv = (TextView)dialogView.findViewById(R.id.new_reply_list_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView)dialogView.findViewById(R.id.new_reply_list_ok_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With nothing listed, the dialog just closes and no mark-read request is sent.
                if (replies.size() > 0) {
                    clearReplies(); // clear the reply list
                }
            }
        });
        dialog.show();
    }

    /**
     * query the new reply list data.
     */
    private void loadReplyList() {
        showLoading();
        ApiClient.getInstance(this)
                .fetchNewReplyData(AppInfoUtil.getVersionName(this).replace(".",""), new Callback<NewReplyData1>() {
                    @Override
                    public void onResponse(Call<NewReplyData1> call, Response<NewReplyData1> response) {
                        if (response.isSuccessful()) {
                            NewReplyData1 data = response.body();
                            // Rows change only when the HTTP status and the errorCode both signal
                            // success and the list is not null. Otherwise the current rows stay
                            // and no message is shown.
                            if (CommonUtils.parseInt(data.errorCode) == 0) {
                                if (data.dataList != null) {
                                    // Reassigning the field is enough, because the adapter reads
                                    // replies directly rather than keeping its own copy.
                                    replies = data.dataList;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The loading indicator is dismissed after every response whatever its
                        // outcome, and in onFailure after network errors.
                        dismissLoadingIfShowing();
                    }

                    @Override
                    public void onFailure(Call<NewReplyData1> call, Throwable throwable) {
                        showToastRes(R.string.network_error_text);
                        dismissLoadingIfShowing();
                    }
                });
    }

    /**
     * As an inner class it has no data of its own and reads the activity's replies field on each
     * call.
     */
    public class ReplyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public ReplyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Evaluates to the list size, which is 0 when the list is empty.
            return replies.size() > 0 ? replies.size():0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0, 1 and 2), so that ListView hands
            // recycled views back only to rows of the same type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            /* Audio replies, pushed content and paid consult messages each have their own item layout. */
            if (replies != null && replies.size() > 0) {
                String contentType = "";
                contentType = replies.get(position).contentType;
                int isPayPostMsg = CommonUtils.parseInt(replies.get(position).isPayPostMsg);

                // The audio check comes first, so contentType "4" gives type 1 even when
                // isPayPostMsg is 1. Example: contentType "3" with isPayPostMsg "1" gives 2, while
                // contentType "3" with isPayPostMsg "0" gives 0.
                if (!TextUtils.isEmpty(contentType) && contentType.equals("4")) { // 语音展示样式
                    return 1;
                } else if ("6".equals(contentType) || "9".equals(contentType) || "7".equals(contentType)
                        || "8".equals(contentType) || isPayPostMsg == 1) { // 文章 视频 活动 咨询消息推送展示样式
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the reply; code that needs the reply reads replies
            // directly, as the item click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the holder matching this row's type is set below; the other two stay null and
            // are not read.
            ReplyHolder replyHolder = null;
            AudioReplyHolder audioReplyHolder = null;
            SendReplyHolder sendReplyHolder = null;

            // The type is computed before inflation. Because ListView recycles views by type, a
            // non-null convertView here carries the holder created for this same type, which keeps
            // the casts below valid.
            int type = getItemViewType(position);

            if (convertView == null) {
                switch (type) {
                    case 0:
                        // Each new view stores its holder as its tag, so a recycled view later
                        // skips the findViewById lookups.
                        convertView = inflater.inflate(R.layout.consult_new_reply_item, null);
                        replyHolder = new ReplyHolder();
                        convertView.setTag(replyHolder);
                        replyHolder.avatar = (CircleImageView) convertView.findViewById(R.id.consult_new_reply_item_avatar);
                        replyHolder.nickname = (TextView) convertView.findViewById(R.id.consult_new_reply_nickname);
                        replyHolder.time = (TextView) convertView.findViewById(R.id.consult_new_reply_time);
                        replyHolder.content = (AutoLinkTextView) convertView.findViewById(R.id.consult_new_reply_item_content);
                        replyHolder.docTitle = (TextView) convertView.findViewById(R.id.consult_new_reply_doc_title);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.consult_audio_reply_item, null);
                        audioReplyHolder = new AudioReplyHolder();
                        convertView.setTag(audioReplyHolder);
                        audioReplyHolder.avatar = (CircleImageView) convertView.findViewById(R.id.consult_audio_reply_item_avatar);
                        audioReplyHolder.nickname = (TextView) convertView.findViewById(R.id.consult_audio_reply_nickname);
                        audioReplyHolder.time = (TextView) convertView.findViewById(R.id.consult_audio_reply_time);
                        audioReplyHolder.docTitle = (TextView) convertView.findViewById(R.id.consult_audio_reply_doc_title);
                        audioReplyHolder.player = (AudioPlayView) convertView.findViewById(R.id.consult_audio_reply_item_play);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.consult_send_reply_item, null);
                        sendReplyHolder = new SendReplyHolder();
                        convertView.setTag(sendReplyHolder);
                        sendReplyHolder.avatar = (CircleImageView) convertView.findViewById(R.id.consult_send_reply_item_avatar);
                        sendReplyHolder.nickname = (TextView) convertView.findViewById(R.id.consult_send_reply_nickname);
                        sendReplyHolder.time = (TextView) convertView.findViewById(R.id.consult_send_reply_time);
                        sendReplyHolder.docTitle = (TextView) convertView.findViewById(R.id.consult_send_reply_doc_title);
                        sendReplyHolder.content = (AutoLinkTextView) convertView.findViewById(R.id.consult_send_reply_item_content);
                        sendReplyHolder.typeIcon = (ImageView) convertView.findViewById(R.id.consult_send_reply_item_type_img);
                }
            } else {
                switch (type) {
                    case 0:
                        replyHolder = (ReplyHolder) convertView.getTag();
                        break;
                    case 1:
                        audioReplyHolder = (AudioReplyHolder) convertView.getTag();
                        break;
                    case 2:
                        sendReplyHolder = (SendReplyHolder) convertView.getTag();
                }
            }
            // reply item data bind
            switch (type) {
                case 0:
                    bindCommonViews(replyHolder.avatar, replyHolder.nickname, replyHolder.content, replyHolder.time, replyHolder.docTitle, position);
                    break;
                case 1:
                    // The audio layout has no text view, so null is passed for content and
                    // bindCommonViews skips it. The player gets the URL and the parsed length.
                    bindCommonViews(audioReplyHolder.avatar, audioReplyHolder.nickname, null, audioReplyHolder.time, audioReplyHolder.docTitle, position);
                    audioReplyHolder.player.setAudio(replies.get(position).audioUrl, CommonUtils.parseInt(replies.get(position).audioLength));
                    break;
                case 2:
                    bindCommonViews(sendReplyHolder.avatar, sendReplyHolder.nickname, sendReplyHolder.content, sendReplyHolder.time, sendReplyHolder.docTitle, position);
                    // The icon follows the content type: 6 and 9 share the article icon, 7 uses
                    // the video icon and 8 the activity icon.
                    int contentType = CommonUtils.parseInt(replies.get(position).contentType);
                    if (contentType == 9 || contentType == 6) {
                        sendReplyHolder.typeIcon.setImageResource(R.mipmap.send_article_icon);
                    } else if (contentType == 7) {
                        sendReplyHolder.typeIcon.setImageResource(R.mipmap.send_video_icon);
                    } else if (contentType == 8) {
                        sendReplyHolder.typeIcon.setImageResource(R.mipmap.send_act_icon);
                    }
                    // The paid check runs after the type check and overrides its icon: payReply 1
                    // shows the closed lock, anything else the open lock. Example: contentType 7
                    // with isPayPostMsg 1 and payReply 0 ends with the open lock, not the video
                    // icon.
                    if (CommonUtils.parseInt(replies.get(position).isPayPostMsg) == 1) {
                        if (CommonUtils.parseInt(replies.get(position).payReply) == 1) {
                            sendReplyHolder.typeIcon.setImageResource(R.mipmap.close_lock);
                        } else {
                            sendReplyHolder.typeIcon.setImageResource(R.mipmap.open_lock);
                        }
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Fills the fields that all three layouts share. An empty avatar URL, nickname, time or
         * content resets that view, since the row view may be a recycled one.
         */
        private void bindCommonViews(CircleImageView avatar, TextView nickname, AutoLinkTextView content,
                                     TextView time, TextView docTitle, int position){
            String avatarUrl = replies.get(position).senderPic;
            String replyNickname = replies.get(position).senderName;
            String docSign = replies.get(position).doctorTitle;
            String replyTime = replies.get(position).createTime;
            String replyContent = replies.get(position).simpleContent;

            if (!TextUtils.isEmpty(avatarUrl)) {
                Picasso.with(context).load(avatarUrl)
                        .placeholder(R.mipmap.login_account_icon)
                        .into(avatar);
            } else {
                // Cancelling first stops a pending Picasso load started for the view's previous
                // row from later replacing the default avatar.
                Picasso.with(context).cancelRequest(avatar);
                avatar.setImageResource(R.mipmap.login_account_icon);
            }
            if (!TextUtils.isEmpty(replyNickname)) {
                nickname.setText(replyNickname);
            } else {
                nickname.setText("");
            }
            if (!TextUtils.isEmpty(docSign)) {
                // Visibility is switched both ways because a recycled view may still carry the
                // previous row's state.
                if (docTitle.getVisibility() == View.GONE) {
                    docTitle.setVisibility(View.VISIBLE);
                }
                docTitle.setText(docSign);
            } else {
                if (docTitle.getVisibility() == View.VISIBLE) {
                    docTitle.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(replyTime)) {
                time.setText(replyTime);
            } else {
                time.setText("");
            }
            if (!TextUtils.isEmpty(replyContent) && content != null) {
                // The content view is set up again on every bind: link color, a reset, then URL
                // link mode, before the text is applied.
                content.setUrlModeColor(ContextCompat.getColor(context, R.color.other_web_url_text_color));
                content.resetAutoLink();
                content.setAutoLinkMode(AutoLinkMode.MODE_URL);
                content.setAutoLinkText(replyContent);
            } else if (content != null) {
                content.setAutoLinkText("");
            }
        }

        /**
         * Fields that every row layout has, filled by bindCommonViews; the subclasses add the
         * views specific to their layout.
         */
        public class BaseReplyHolder {
            public CircleImageView avatar;
            public TextView nickname;
            public TextView time;
            public TextView docTitle;
        }

        public class ReplyHolder extends BaseReplyHolder {
            public AutoLinkTextView content;
        }

        public class AudioReplyHolder extends BaseReplyHolder {
            public AudioPlayView player;
        }

        public class SendReplyHolder extends BaseReplyHolder {
            public AutoLinkTextView content;
            /**
             * Shows the article, video, activity or lock icon chosen in getView.
             */
            public ImageView typeIcon;
        }

    }

    /**
     * Called only after the user confirms in the dialog, and only with a non-empty list. It asks
     * the server to mark the notifications read and clears the local rows only when errorCode is
     * 0.
     */
    public void clearReplies() {
        showLoading();
        ApiClient.getInstance(this)
                .markNotificationsRead(new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                        if (response.isSuccessful()) {
                            CommonData data = response.body();
                            if (CommonUtils.parseInt(data.errorCode) == 0) {
                                // Clearing in place keeps the same list object the adapter reads.
                                // After the refresh, newReplyClearEvent is posted through
                                // eventPost.
                                replies.clear();
                                adapter.notifyDataSetChanged();
                                eventPost.newReplyClearEvent();
                            } else {
                                // A non-zero errorCode shows the server's errorMsg, while a
                                // non-success HTTP status shows nothing.
                                showToast(data.errorMsg);
                            }
                        }
                        dismissLoadingIfShowing();
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable throwable) {
                        // A network failure leaves the rows as they were and shows the generic
                        // network error text.
                        showToastRes(R.string.network_error_text);
                        dismissLoadingIfShowing();
                    }
                });
    }
}
