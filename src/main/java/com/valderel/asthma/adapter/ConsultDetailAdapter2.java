/*
 * Renders a consultation thread in a list: row 0 is a header built from one InquiryMsgDetailsData,
 * and each later row shows one entry of that object's dataList reply list. setData stores the post
 * id and the detail, then triggers a refresh. getCount, getItemViewType and getView then all read
 * that shared state. getView inflates a layout for each view type, or reuses a recycled one, and
 * caches the child views in holder objects kept in the view tag. The header layout is chosen from
 * the detail's contentType, while reply rows are plain text, audio or thank rows. Taps on header
 * media either go to a ConsultActionListener or start other screens with the stored post id.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.audio.AudioPlayView;
import com.valderel.asthma.beans.InquiryDetailDataList;
import com.valderel.asthma.beans.InquiryMsgDetailsData;
import com.valderel.asthma.ui.ActEnterActivity;
import com.valderel.asthma.ui.ActScoreActivity;
import com.valderel.asthma.ui.DrugVideoActivity;
import com.valderel.asthma.ui.OtherWebContentActivity;
import com.valderel.asthma.ui.VideoPreviewActivity;
import com.valderel.asthma.ui.WikiPreViewWebActivity;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NineGridHelper;
import com.valderel.asthma.util.selecttext.SelectListener;
import com.valderel.asthma.util.selecttext.TextSelectHelper;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;
import com.valderel.asthma.view.autolinkview.AutoLinkMode;
import com.valderel.asthma.view.autolinkview.AutoLinkTextView;
import com.valderel.asthma.view.autolinkview.LinkClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one thread at a time. Rows are computed on demand from detail and replies rather than from
 * a prebuilt item list, so calling setData again swaps the header and all replies together.
 */
public class ConsultDetailAdapter2 extends BaseAdapter {

    /**
     * Last value computed by getCount. It is rewritten on every getCount call and is not read
     * anywhere else in this adapter.
     */
    private int itemCount;

    private Context context;
    /**
     * Reply rows in display order: list row n (n ≥ 1) shows element n − 1. After setData this
     * field refers to detail.dataList itself, not to a copy.
     */
    private List<InquiryDetailDataList> replies = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Loaded once in the constructor from the app assets and applied only to the ACT score
     * header's tips and score text.
     */
    private Typeface typeface;
    /**
     * Optional receiver for header taps. Every call site checks it for null, so leaving it unset
     * makes those taps do nothing.
     */
    private ConsultActionListener listener;
    /**
     * Source of all header content. It stays null until setData receives non-null data, and while
     * it is null getCount returns 0, so no row is ever bound without it.
     */
    private InquiryMsgDetailsData detail;
    /**
     * Post id handed to the activities and dialog started from header taps. setData stores it even
     * when the details argument is null.
     */
    private String postId;

    /**
     * Reads the font file from assets once here, so every ACT header row can reuse the same
     * Typeface instead of loading it on each bind.
     */
    public ConsultDetailAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        AssetManager fonts = context.getAssets();
        typeface = Typeface.createFromAsset(fonts, "fonts/text_otf.otf");
    }

    /**
     * Callbacks for header taps that the adapter forwards to its host instead of handling them
     * itself.
     */
    public interface ConsultActionListener {
        /**
         * Fired when the comment icon of any of the six header layouts is tapped; the wiring is
         * done in bindImageClick.
         */
        void onImageClick();

        /**
         * Fired only by the thumbnail of the video header, view type 3.
         */
        void onVideoClick();
    }

    /**
     * The listener field is read when the tap happens, not when the click handler is attached. A
     * listener set after the row was bound therefore still receives the tap.
     */
    private void bindImageClick(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick();
                }
            }
        });
    }

    /**
     * Fills the ACT score card: the label, the score text and one of three backgrounds, with
     * thresholds that depend on actType. For example, a score of 22 gets the partial background
     * under both type 1 and type 2. A score of 23 is complete under type 2 but only partial under
     * type 1.
     */
    private void bindActScore(RelativeLayout relativeLayout, TextView tips, TextView score, int actScore, int actType) {
        // Type 1 bands: below 20 gives the "no" background, 20 to 24 the partial one, and 25 or
        // more the complete one.
        if (actType == 1) {
            tips.setText(R.string.act_test_text);
            // Adding an empty string selects the CharSequence overload of setText. Passing the int
            // directly would make TextView treat the score as a string resource id.
            score.setText(actScore + "");
            if (actScore < 20) {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else if (actScore >= 20 && actScore <= 24) {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete_part);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else if (actType == 2) {
            // Type 2 uses lower bands: 19 or less, then 20 to 22, then 23 and above.
            tips.setText(R.string.cact_test_text);
            score.setText(actScore + "");
            if (actScore <= 19) {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else if (actScore > 19 && actScore <= 22) {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete_part);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else if (actType == 3) {
            // Type 3 has only two bands, split at 80. There is no partial background, so 79 shows
            // "no" and 80 shows complete.
            tips.setText(R.string.track_text_text);
            score.setText(actScore + "");
            if (actScore < 80) {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else {
            // Any other actType ignores actScore entirely and shows a question mark on the "out"
            // background.
            tips.setText(R.string.act_test_text);
            score.setText("？");
            relativeLayout.setBackgroundResource(R.drawable.report_act_out_background);
        }
    }

    /*TextView 添加复制*/
    private void setupSelectableText(AutoLinkTextView textView) {
        // Returns early on null so that callers can pass a text view that a layout does not have.
        if (textView == null) {
            return;
        }
        // A new helper is built on every call, including each rebind of a recycled row. Copying is
        // disabled, and the selection colours and the text size of 20 are fixed here.
        final TextSelectHelper helper = new TextSelectHelper.Builder(textView)
                .selectTextColor(ContextCompat.getColor(context, R.color.copy_select_text_color))
                .textSize(20)
                .copyable(false)
                .selectColor(ContextCompat.getColor(context, R.color.copy_select_color))
                .build();
        // The selection callback is empty, so selecting text triggers nothing further from this
        // adapter.
        helper.setSelectListener(new SelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {
            }
        });
        // The AutoLinkTextView reports the character range under a touch, and the helper takes it
        // as its selection start and end.
        textView.setAutoLinkonTouch(new AutoLinkTextView.TouchPositionListener() {
            @Override
            public void onTouchPosition(int start, int end) {
                helper.setStart(start);
                helper.setEnd(end);
            }
        });
    }

    /**
     * Fills the avatar, name, time and body that all header layouts share, taking every value from
     * detail. Each view is written only when its value is non-empty; an empty value leaves that
     * view as it was.
     */
    private void bindHeader(CircleImageView avatar, TextView nickname, TextView time, AutoLinkTextView autoLinkTextView) {
        String senderPic = detail.senderPic;
        String senderName = detail.senderName;
        String content = detail.content;
        String dateTime = detail.createTime;
        // Turns the server timestamp from "yyyy-MM-dd HH:mm:ss" into a month, day and time string
        // without the year.
        String times = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", dateTime);
        if (!TextUtils.isEmpty(senderPic)) {
            // Appends an image-processing query suffix to the sender's picture URL, then loads it
            // into the round avatar with a placeholder shown meanwhile.
            String imgUrl = senderPic + "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(imgUrl).placeholder(R.mipmap.login_account_icon).into(avatar);
        }
        if (!TextUtils.isEmpty(senderName)) {
            nickname.setText(senderName);
        }
        if (!TextUtils.isEmpty(times)) {
            time.setText(times);
        }
        // The audio and ACT headers pass null here, so link styling and text selection run only
        // for headers that have a text body.
        if (!TextUtils.isEmpty(content) && null != autoLinkTextView) {
            /*txt链接显示*/
            autoLinkTextView.setUrlModeColor(ContextCompat.getColor(context, R.color.other_web_url_text_color));
            // Clears the link state from any earlier bind before new text is set, because a
            // recycled view may have held different content.
            autoLinkTextView.resetAutoLink();
            autoLinkTextView.setAutoLinkMode(AutoLinkMode.MODE_URL);
            autoLinkTextView.setAutoLinkText(content);
            // Tapping a URL found in the body opens it in OtherWebContentActivity.
            autoLinkTextView.setAutoLinkOnClickListener(new LinkClickListener() {
                @Override
                public void onLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                    OtherWebContentActivity.start(context, matchedText);
                }
            });
            setupSelectableText(autoLinkTextView);
        }
    }

    public void setListener(ConsultActionListener listener) {
        this.listener = listener;
    }

    /**
     * The post id is always replaced. The detail, the replies and the refresh happen only for
     * non-null data, so passing null keeps the previous thread on screen.
     */
    public void setData(String postId, InquiryMsgDetailsData detailsData) {
        this.postId = postId;
        if (detailsData != null) {
            this.detail = detailsData;
            this.replies = detail.dataList;
            notifyDataSetChanged();
        }
    }

    /**
     * ListView keeps a separate recycle pool for each type. The count must be greater than the
     * largest value getItemViewType returns, which is 8, so types 0 to 8 make nine.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Counts one header row plus one row per reply. For example, three replies give four rows, and
     * zero replies give just the header.
     */
    @Override
    public int getCount() {
        // Without detail there is nothing to show, not even the header.
        if (detail == null) return 0;
        if (replies.size() > 0) {
            itemCount = replies.size() + 1;
        } else {
            itemCount = 1;
        }
        return itemCount;
    }

    /**
     * Returns the position itself rather than a data object; rows are bound straight from detail
     * and replies.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header's type comes from detail.contentType: 3 gives video (3), 4 gives audio (2), 6 and
     * 9 give the lesson or wiki card (5), 7 and 8 give the task card (4), 10 gives ACT (6), and
     * anything else gives text (1). The header never uses type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            String replyContentType = detail.contentType;
            int type = CommonUtils.parseInt(replyContentType);
            if (type == 3) {
                return 3;
            } else if (type == 4) {
                return 2;
            } else if (type == 6) {
                return 5;
            } else if (type == 7) {
                return 4;
            } else if (type == 8) {
                return 4;
            } else if (type == 9) {
                return 5;
            } else if (type == 10) {
                return 6;
            } else {
                return 1;
            }
        } else {
            // An audio reply (replyContentType 4) is checked before thanks, so an audio reply that
            // also carries a thankType is still drawn as audio.
            int pos = position - 1;
            String replyContentType = replies.get(pos).replyContentType;
            int type = CommonUtils.parseInt(replyContentType);
            if (type == 4) {
                return 7;
            }

            String thankType = replies.get(pos).thankType;
            int typeThank = CommonUtils.parseInt(thankType);
            // A positive thankType marks a thank row. Otherwise control falls through to 0, the
            // plain text comment.
            if (typeThank > 0) {
                return 8;
            }
        }
        return 0;
    }

    /**
     * Works in three steps: resolve the view type, get a holder, then bind by type. ListView only
     * passes a convertView that was created for the same type, which keeps the tag casts valid.
     * Only the holder variable for the current type is non-null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        TextHolder textHolder = null;
        AudioHolder audioHolder = null;
        VideoHolder videoHolder = null;
        SendVideoHolder sendVideoHolder = null;
        ArticleHolder articleHolder = null;
        ActHolder actHolder = null;
        CommentHolder commentHolder = null;
        ThankCommentHolder thankCommentHolder = null;
        AudioCommentHolder audioCommentHolder = null;
        View view;
        if (convertView == null) {
            switch (viewType) {
                case 1:
                    // Inflating with a null parent drops the root's own layout params; ListView
                    // supplies default ones when it adds the row.
                    view = inflater.inflate(R.layout.consult_detail_header, null);
                    textHolder = new TextHolder();
                    // The holder goes into the tag before its fields are filled. Because it is the
                    // same object, the later assignments are what a recycled view returns.
                    view.setTag(textHolder);
                    textHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_detail_avatar);
                    textHolder.nickname = (TextView) view.findViewById(R.id.consult_detail_nickname);
                    textHolder.time = (TextView) view.findViewById(R.id.consult_detail_time);
                    textHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_detail_content);
                    textHolder.gridLayout = (NineGridlayout) view.findViewById(R.id.consult_detail_nineGrid);
                    textHolder.commentImg = (ImageView) view.findViewById(R.id.consult_detail_comment_img);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.consult_detail_audio_header, null);
                    audioHolder = new AudioHolder();
                    view.setTag(audioHolder);
                    audioHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_audio_detail_avatar);
                    audioHolder.nickname = (TextView) view.findViewById(R.id.consult_audio_detail_nickname);
                    audioHolder.time = (TextView) view.findViewById(R.id.consult_audio_detail_time);
                    audioHolder.audioPlay = (AudioPlayView) view.findViewById(R.id.consult_audio_play);
                    audioHolder.commentImg = (ImageView) view.findViewById(R.id.consult_audio_detail_comment_img);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.consult_detail_video_header, null);
                    videoHolder = new VideoHolder();
                    view.setTag(videoHolder);
                    videoHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_video_detail_avatar);
                    videoHolder.nickname = (TextView) view.findViewById(R.id.consult_video_detail_nickname);
                    videoHolder.time = (TextView) view.findViewById(R.id.consult_video_detail_time);
                    videoHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_video_detail_content);
                    videoHolder.videoImg = (ImageView) view.findViewById(R.id.consult_video_img);
                    videoHolder.commentImg = (ImageView) view.findViewById(R.id.consult_video_detail_comment_img);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.consult_detail_send_video_header, null);
                    sendVideoHolder = new SendVideoHolder();
                    view.setTag(sendVideoHolder);
                    sendVideoHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_send_video_detail_avatar);
                    sendVideoHolder.nickname = (TextView) view.findViewById(R.id.consult_send_video_detail_nickname);
                    sendVideoHolder.time = (TextView) view.findViewById(R.id.consult_send_video_detail_time);
                    sendVideoHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_send_video_detail_content);
                    sendVideoHolder.status = (TextView) view.findViewById(R.id.consult_send_video_detail_status);
                    sendVideoHolder.imgLayout = (RelativeLayout) view.findViewById(R.id.consult_send_video_detail_img_rl);
                    sendVideoHolder.tips = (TextView) view.findViewById(R.id.consult_send_video_detail_tips);
                    sendVideoHolder.image = (ImageView) view.findViewById(R.id.consult_send_video_detail_img);
                    sendVideoHolder.commentImg = (ImageView) view.findViewById(R.id.consult_send_video_detail_comment_img);
                    break;
                case 5:
                    view = inflater.inflate(R.layout.consult_detail_send_article_header, null);
                    articleHolder = new ArticleHolder();
                    view.setTag(articleHolder);
                    articleHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_send_article_detail_avatar);
                    articleHolder.nickname = (TextView) view.findViewById(R.id.consult_send_article_detail_nickname);
                    articleHolder.time = (TextView) view.findViewById(R.id.consult_send_article_detail_time);
                    articleHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_send_article_detail_content);
                    articleHolder.title = (TextView) view.findViewById(R.id.consult_send_article_title);
                    articleHolder.desc = (TextView) view.findViewById(R.id.consult_send_article_desc);
                    articleHolder.cover = (ImageView) view.findViewById(R.id.consult_send_article_img);
                    articleHolder.imgLayout = (RelativeLayout) view.findViewById(R.id.consult_send_article_detail_img_rl);
                    articleHolder.commentImg = (ImageView) view.findViewById(R.id.consult_send_article_detail_comment_img);
                    break;
                case 6:
                    view = inflater.inflate(R.layout.consult_detail_act_header, null);
                    actHolder = new ActHolder();
                    view.setTag(actHolder);
                    actHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_act_detail_avatar);
                    actHolder.nickname = (TextView) view.findViewById(R.id.consult_act_detail_nickname);
                    actHolder.time = (TextView) view.findViewById(R.id.consult_act_detail_time);
                    actHolder.imgLayout = (RelativeLayout) view.findViewById(R.id.consult_act_detail_img_rl);
                    actHolder.tips = (TextView) view.findViewById(R.id.consult_act_detail_tips);
                    actHolder.score = (TextView) view.findViewById(R.id.consult_act_detail_score);
                    actHolder.commentImg = (ImageView) view.findViewById(R.id.consult_act_detail_comment_img);
                    // The custom typeface is applied once at inflation, and recycled ACT views
                    // keep it.
                    actHolder.tips.setTypeface(typeface);
                    actHolder.score.setTypeface(typeface);
                    break;
                case 7:
                    view = inflater.inflate(R.layout.consult_detail_comment_audio_item, null);
                    audioCommentHolder = new AudioCommentHolder();
                    view.setTag(audioCommentHolder);
                    audioCommentHolder.avatar = (ImageView) view.findViewById(R.id.consult_comment_audio_iv);
                    audioCommentHolder.nickname = (TextView) view.findViewById(R.id.consult_comment_audio_nickname);
                    audioCommentHolder.audioPlay = (AudioPlayView) view.findViewById(R.id.consult_comment_audio_play);
                    audioCommentHolder.time = (TextView) view.findViewById(R.id.consult_comment_audio_time);
                    // Only the first reply row shows an avatar. INVISIBLE rather than GONE keeps
                    // the avatar's space on the other rows. The bind step sets this again, because
                    // a recycled view may move to another position.
                    audioCommentHolder.avatar.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                    audioCommentHolder.divider = view.findViewById(R.id.consult_comment_audio_line);
                    break;
                case 8:
                    view = inflater.inflate(R.layout.consult_detail_comment_thank_item, null);
                    thankCommentHolder = new ThankCommentHolder();
                    view.setTag(thankCommentHolder);
                    thankCommentHolder.time = (TextView) view.findViewById(R.id.consult_comment_thank_time);
                    thankCommentHolder.avatar = (ImageView) view.findViewById(R.id.consult_comment_thank_head_chat_iv);
                    thankCommentHolder.nickname = (TextView) view.findViewById(R.id.consult_comment_thank_nickname);
                    thankCommentHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_comment_thank_content);
                    thankCommentHolder.thankIcon = (ImageView) view.findViewById(R.id.consult_comment_thank_iv);
                    thankCommentHolder.divider = view.findViewById(R.id.consult_comment_thank_line);
                    break;
                default:
                    view = inflater.inflate(R.layout.consult_detail_comment_item, null);
                    commentHolder = new CommentHolder();
                    view.setTag(commentHolder);
                    commentHolder.avatar = (ImageView) view.findViewById(R.id.consult_comment_head_chat_iv);
                    commentHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_comment_content_ll);
                    commentHolder.nickname = (TextView) view.findViewById(R.id.consult_comment_nickname);
                    commentHolder.time = (TextView) view.findViewById(R.id.consult_comment_time);
                    commentHolder.divider = view.findViewById(R.id.consult_comment_line);
                    break;
            }
        } else {
            // Recycled path: the view is reused as-is, and only its holder is fetched so the bind
            // step below can overwrite the contents.
            view = convertView;
            switch (viewType) {
                case 1:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case 2:
                    audioHolder = (AudioHolder) convertView.getTag();
                    break;
                case 3:
                    videoHolder = (VideoHolder) convertView.getTag();
                    break;
                case 4:
                    sendVideoHolder = (SendVideoHolder) convertView.getTag();
                    break;
                case 5:
                    articleHolder = (ArticleHolder) convertView.getTag();
                    break;
                case 6:
                    actHolder = (ActHolder) convertView.getTag();
                    break;
                case 7:
                    audioCommentHolder = (AudioCommentHolder) convertView.getTag();
                    break;
                case 8:
                    thankCommentHolder = (ThankCommentHolder) convertView.getTag();
                    break;
                default:
                    commentHolder = (CommentHolder) convertView.getTag();
                    break;
            }
        }
        switch (viewType) {
            case 1:
                bindHeader(textHolder.avatar, textHolder.nickname, textHolder.time, textHolder.content);
                /*显示图片*/
                List<PictureItem> pictures = CommonUtils.splitToLabels(detail.imgUrls);
                if (pictures.size() > 0) {
                    textHolder.gridLayout.setVisibility(View.VISIBLE);
                    NineGridHelper.setupImages(context, textHolder.gridLayout, pictures);
                } else {
                    textHolder.gridLayout.setVisibility(View.GONE);
                }
                bindImageClick(textHolder.commentImg);
                break;
            case 2:
                bindHeader(audioHolder.avatar, audioHolder.nickname, audioHolder.time, null);
                /*显示语音*/
                String audioUrl = detail.audioUrl;
                String audioLength = detail.audioLength;
                // The audio length string is parsed to an int before it is handed to the player
                // together with the URL.
                audioHolder.audioPlay.setAudio(audioUrl, CommonUtils.parseInt(audioLength));
                bindImageClick(audioHolder.commentImg);
                break;
            case 3:
                bindHeader(videoHolder.avatar, videoHolder.nickname, videoHolder.time, videoHolder.content);
                /*显示视频*/
                String videoImg = detail.videoPic;
                if (!TextUtils.isEmpty(videoImg)) {
                    Picasso.with(context).load(videoImg).placeholder(R.color.invalidate_color).into(videoHolder.videoImg);
                }
                // A new click listener replaces the old one on every bind, so a recycled header
                // never fires twice.
                videoHolder.videoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVideoClick();
                        }
                    }
                });
                bindImageClick(videoHolder.commentImg);
                break;
            case 4:
                bindHeader(sendVideoHolder.avatar, sendVideoHolder.nickname, sendVideoHolder.time, sendVideoHolder.content);
                /*status判断是否有成功*/
                String isComplete = detail.isComplete;
                // The parsed completion flag and content type are final because the click listener
                // below captures them. A value of 1 is treated as complete; any other value is
                // treated as not complete.
                final int isCompleteType = CommonUtils.parseInt(isComplete);
                /*类型*/
                String contentType = detail.contentType;
                final int intContentType = CommonUtils.parseInt(contentType);
                // getItemViewType maps only contentType 7 and 8 to this layout, so one of these
                // two branches always runs.
                if (intContentType == 7) {
                    sendVideoHolder.image.setImageResource(R.mipmap.send_video_icon);
                    sendVideoHolder.tips.setText(R.string.send_video_tips_text);
                } else if (intContentType == 8) {
                    sendVideoHolder.image.setImageResource(R.mipmap.send_act_icon);
                    sendVideoHolder.tips.setText(R.string.send_act_tips_text);
                }
                if (isCompleteType == 1) {
                    sendVideoHolder.status.setText(R.string.complete_text);
                    sendVideoHolder.status.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_finish_color));
                } else {
                    sendVideoHolder.status.setText(R.string.no_complete_text);
                    sendVideoHolder.status.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_no_finish_color));
                }
                // Does nothing without a post id. A completed task opens the take-video dialog for
                // either kind. An incomplete one starts DrugVideoActivity with the id as the
                // "postId" extra for 7, or ActEnterActivity for 8.
                sendVideoHolder.imgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(postId)) return;
                        if (isCompleteType == 1) {
                            DialogFactory.showTakeVideoDialog(context, postId, intContentType);
                        } else {
                            if (intContentType == 7) {
                                Intent intent = new Intent(context, DrugVideoActivity.class);
                                intent.putExtra("postId", postId);
                                context.startActivity(intent);
                            } else if (intContentType == 8) {
                                ActEnterActivity.launch(context, postId);
                            }
                        }
                    }
                });
                bindImageClick(sendVideoHolder.commentImg);
                break;
            case 5:
                bindHeader(articleHolder.avatar, articleHolder.nickname, articleHolder.time, articleHolder.content);
                /*类型*/
                String dataContentType = detail.contentType;
                // Only contentType 6 and 9 reach this layout. 6 reads the lesson video fields and
                // 9 the wiki fields, and the empty defaults leave the card views untouched for
                // anything else.
                final int intDataContentType = CommonUtils.parseInt(dataContentType);
                String lessonTitle = "";
                String lessonDesc = "";
                String lessonUrl = "";
                if (intDataContentType == 6) {
                    lessonTitle = detail.lessionVideoTitle;
                    lessonDesc = detail.lessionVideoDesc;
                    lessonUrl = detail.lessionPreImg;
                } else if (intDataContentType == 9) {
                    lessonTitle = detail.wikiTitle;
                    lessonDesc = detail.wikiSimpleDesc;
                    lessonUrl = detail.wikiPreImg;
                }

                if (!TextUtils.isEmpty(lessonTitle)) {
                    articleHolder.title.setText(lessonTitle);
                }
                if (!TextUtils.isEmpty(lessonDesc)) {
                    articleHolder.desc.setText(lessonDesc);
                }
                if (!TextUtils.isEmpty(lessonUrl)) {
                    Picasso.with(context).load(lessonUrl).placeholder(R.color.invalidate_color).into(articleHolder.cover);
                }
                // The URL is read from detail when the card is tapped, and an empty URL does
                // nothing. A NullPointerException raised while starting the preview is caught and
                // printed instead of reaching the click dispatch.
                articleHolder.imgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (intDataContentType == 6) {
                            try {
                                String url = detail.lessionUrl;
                                if (TextUtils.isEmpty(url)) return;
                                VideoPreviewActivity.start(context, url, postId);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        } else if (intDataContentType == 9) {
                            try {
                                String url = detail.wikiUrl;
                                if (TextUtils.isEmpty(url)) return;
                                WikiPreViewWebActivity.start(context, url, postId);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                bindImageClick(articleHolder.commentImg);
                break;
            case 6:
                bindHeader(actHolder.avatar, actHolder.nickname, actHolder.time, null);
                /*显示 act*/
                String score = detail.actScore;
                // Both the score and the type are parsed to ints here; bindActScore decides the
                // label, the text and the background from them.
                int intActScore = CommonUtils.parseInt(score);
                String actType = detail.actType;
                int intActType = CommonUtils.parseInt(actType);
                bindActScore(actHolder.imgLayout, actHolder.tips, actHolder.score, intActScore, intActType);
                // On tap, the creation time is cut down to "yyyy-MM-dd". It is passed with the raw
                // score string, the ACT type string, stepValue and the post id to
                // ActScoreActivity.
                actHolder.imgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String createTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", detail.createTime);
                        String gradeScore = detail.actScore;
                        String actType = detail.actType;
                        String actUrl = detail.stepValue;
                        ActScoreActivity.launch(context, createTime, gradeScore, actType, false, postId, actUrl, 0);
                    }
                });
                bindImageClick(actHolder.commentImg);
                break;
            case 7:
                // Reply rows read replies[position − 1] because row 0 is the header. The time is
                // set even when empty, while the name is set only when present.
                String audioCommentTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", replies.get(position - 1).createTime);
                String audioCommentName = replies.get(position - 1).senderName;
                if (!TextUtils.isEmpty(audioCommentName)) {
                    audioCommentHolder.nickname.setText(audioCommentName);
                }
                audioCommentHolder.time.setText(audioCommentTime);
                audioCommentHolder.avatar.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                audioCommentHolder.audioPlay.setAudio(replies.get(position - 1).audioUrl, CommonUtils.parseInt(replies.get(position - 1).audioLength));
                // The last row hides its divider. getCount() − 1 is the last position: with three
                // replies getCount is 4, so the divider at position 3 is hidden. The call also
                // refreshes itemCount.
                audioCommentHolder.divider.setVisibility(getCount() - 1 == position ? View.INVISIBLE : View.VISIBLE);
                break;
            case 8:
                String thankName = replies.get(position - 1).senderName;
                String thankTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", replies.get(position - 1).createTime);
                String thankContent = replies.get(position - 1).replyContent;
                String thankType = replies.get(position - 1).thankType;
                thankCommentHolder.nickname.setText(thankName);
                thankCommentHolder.time.setText(thankTime);
                thankCommentHolder.content.setText(thankContent);
                thankCommentHolder.avatar.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                // The thank icon is shown whenever thankType is non-empty, even though the row
                // type was chosen by thankType being positive.
                if (!TextUtils.isEmpty(thankType)) {
                    thankCommentHolder.thankIcon.setVisibility(View.VISIBLE);
                }
                thankCommentHolder.divider.setVisibility(getCount() - 1 == position ? View.INVISIBLE : View.VISIBLE);
                break;
            default:
                // Plain text reply: the first reply row shows the avatar and the rest keep an
                // invisible placeholder.
                commentHolder.avatar.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                String commentName = replies.get(position - 1).senderName;
                String commentTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", replies.get(position - 1).createTime);
                String commentContent = replies.get(position - 1).replyContent;
                commentHolder.nickname.setText(commentName);
                commentHolder.time.setText(commentTime);
                /*txt链接显示*/
                commentHolder.content.setUrlModeColor(ContextCompat.getColor(context, R.color.other_web_url_text_color));
                commentHolder.content.resetAutoLink();
                commentHolder.content.setAutoLinkMode(AutoLinkMode.MODE_URL);
                commentHolder.content.setAutoLinkText(commentContent);
                commentHolder.content.setAutoLinkOnClickListener(new LinkClickListener() {
                    @Override
                    public void onLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                        OtherWebContentActivity.start(context, matchedText);
                    }
                });
                commentHolder.divider.setVisibility(getCount() - 1 == position ? View.INVISIBLE : View.VISIBLE);
                // Text selection is set up on every bind here too, with a fresh helper each time.
                setupSelectableText(commentHolder.content);
                break;
        }
        return view;
    }

    /**
     * Views shared by all six header layouts. commentImg is the icon wired through bindImageClick
     * in every header case.
     */
    public class HeaderBaseHolder {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView time;
        public ImageView commentImg;
    }

    /**
     * Text header: adds the linkified body and the nine-cell picture grid.
     */
    public class TextHolder extends HeaderBaseHolder {
        public AutoLinkTextView content;
        public NineGridlayout gridLayout;
    }

    public class AudioHolder extends HeaderBaseHolder {
        public AudioPlayView audioPlay;
    }

    /**
     * Video header: videoImg shows detail.videoPic and forwards taps to onVideoClick.
     */
    public class VideoHolder extends HeaderBaseHolder {
        public AutoLinkTextView content;
        public ImageView videoImg;
    }

    /**
     * Task card for contentType 7 or 8: image and tips show the task kind, status shows
     * completion, and imgLayout is the tap target.
     */
    public class SendVideoHolder extends HeaderBaseHolder {
        public AutoLinkTextView content;
        public RelativeLayout imgLayout;
        public TextView status;
        public TextView tips;
        public ImageView image;
    }

    /**
     * Lesson or wiki card: title, desc and cover are filled from the fields picked by contentType,
     * and imgLayout opens the preview.
     */
    public class ArticleHolder extends HeaderBaseHolder {
        public AutoLinkTextView content;
        public TextView title;
        public TextView desc;
        public ImageView cover;
        public RelativeLayout imgLayout;
    }

    /**
     * ACT card: imgLayout carries the score-band background, and tips and score use the custom
     * typeface.
     */
    public class ActHolder extends HeaderBaseHolder {
        public RelativeLayout imgLayout;
        public TextView tips;
        public TextView score;
    }

    /**
     * Views shared by the three reply layouts. The avatar is visible only on the first reply row,
     * and the divider is hidden on the last row.
     */
    public class CommentBaseHolder {
        public ImageView avatar;
        public TextView nickname;
        public TextView time;
        public View divider;
    }

    public class CommentHolder extends CommentBaseHolder {
        public AutoLinkTextView content;
    }

    public class AudioCommentHolder extends CommentBaseHolder {
        public AudioPlayView audioPlay;
    }

    /**
     * Thank reply: adds the message text and the thank icon shown when thankType is non-empty.
     */
    public class ThankCommentHolder extends CommentBaseHolder {
        public AutoLinkTextView content;
        public ImageView thankIcon;
    }
}
