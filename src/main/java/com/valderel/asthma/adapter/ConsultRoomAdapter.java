/*
 * Feeds a ListView of consultation timeline rows, picking one of six row layouts for each item
 * from its numeric contentType. setConsultRooms supplies the list of ConsultRoomList beans,
 * getItemViewType maps each bean to a layout index, and getView inflates or recycles that layout,
 * caches its child views in a holder, then fills it. Every row shares a header that bindCommonItem
 * fills with help from bindReadStatus and updateTips. Each layout then binds its own body: a
 * picture grid, an audio player, a video thumbnail, a task card, an article card or a score card
 * drawn by bindActScore. Click listeners read the items list at click time and open activities, a
 * dialog or the registered video callback.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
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
import com.valderel.asthma.beans.ConsultRoomList;
import com.valderel.asthma.ui.ActEnterActivity;
import com.valderel.asthma.ui.ActScoreActivity;
import com.valderel.asthma.ui.DrugVideoActivity;
import com.valderel.asthma.ui.VideoPreviewActivity;
import com.valderel.asthma.ui.WikiPreViewWebActivity;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NineGridHelper;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;
import com.valderel.asthma.view.autolinkview.AutoLinkMode;
import com.valderel.asthma.view.autolinkview.AutoLinkTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊页面适配器
 */

public class ConsultRoomAdapter extends BaseAdapter {

    /**
     * Used for inflating, Picasso loads, colour lookups and starting activities from click
     * listeners, so it must be able to start activities.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list rather than null, so getCount and getItemViewType work before any
     * data is set.
     */
    private List<ConsultRoomList> items = new ArrayList<>();
    /**
     * Optional; when unset, taps on a video thumbnail do nothing.
     */
    private OnVideoClickListener listener;
    /**
     * Loaded once here and shared by every score row, instead of reading the asset again on each
     * inflation.
     */
    private Typeface typeface;

    /**
     * Lets the host decide how to play a video; the adapter only passes the row's video URL and
     * cover image URL.
     */
    public interface OnVideoClickListener {
        void onVideoClick(String videoUrl, String videoImg);
    }

    public void setVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public ConsultRoomAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Reads a font file from the app's assets; construction fails if that asset is absent.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
    }

    /**
     * Replaces the list by reference, not by copy, so later changes the caller makes to that list
     * show up on the next redraw. A null or empty list is ignored and the rows already shown stay
     * in place.
     */
    public void setConsultRooms(List<ConsultRoomList> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Returns the list size; an empty list gives zero rows.
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the server contentType to a layout index used by getView: 3 gives 2 (video), 4 gives 1
     * (audio), 6 and 9 give 4 (article card), 7 and 8 give 3 (task card), 10 gives 5 (score card),
     * and any other parsed value gives 0 (text and pictures). For example, contentType "9" parses
     * to 9 and selects the article layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            int contentType = CommonUtils.parseInt(items.get(position).contentType);
            if (contentType == 3) {
                return 2;
            } else if (contentType == 4) {
                return 1;
            } else if (contentType == 6) {
                return 4;
            } else if (contentType == 7) {
                return 3;
            } else if (contentType == 8) {
                return 3;
            } else if (contentType == 9) {
                return 4;
            } else if (contentType == 10) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Must stay equal to the number of distinct indexes getItemViewType can return (0 to 5);
     * ListView keeps one recycle pool per type and a type outside this range would break
     * recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is set below; the other five stay null, and the
        // final switch touches only the one for the same type.
        View rowView;
        int type = getItemViewType(position);
        ImageViewHolder imageViewHolder = null;
        AudioViewHolder audioViewHolder = null;
        VideoViewHolder videoViewHolder = null;
        SendVideoViewHolder sendVideoViewHolder = null;
        ArticleViewHolder articleViewHolder = null;
        ActViewHolder actViewHolder = null;
        // ListView hands back a recycled view only from the pool of the same view type, so each
        // case may safely cast the stored tag to its own holder class.
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Text and picture row: header fields, linkified content and a nine-picture
                    // grid.
                    convertView = inflater.inflate(R.layout.consult_my_item, null);
                    imageViewHolder = new ImageViewHolder();
                    convertView.setTag(imageViewHolder);
                    imageViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_room_time_line_point);
                    imageViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_room_nickname);
                    imageViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_room_avatar);
                    imageViewHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_room_content);
                    imageViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_room_time);
                    imageViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_room_doc_title);
                    imageViewHolder.nineGridLayout = (NineGridlayout) convertView.findViewById(R.id.consult_room_nineGrid);
                    imageViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_room_new_reply_view);
                    imageViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_room_reply_number_view);
                    // The spacer view, shown only on the first row by bindCommonItem.
                    imageViewHolder.invisibleView = convertView.findViewById(R.id.consult_room_invisible_view);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.consult_audio_item, null);
                    audioViewHolder = new AudioViewHolder();
                    convertView.setTag(audioViewHolder);
                    audioViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_audio_room_time_line_point);
                    audioViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_audio_room_nickname);
                    audioViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_audio_room_avatar);
                    audioViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_audio_room_time);
                    audioViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_audio_room_doc_title);
                    audioViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_audio_room_new_reply_view);
                    audioViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_audio_room_reply_number_view);
                    audioViewHolder.audioPlayView = (AudioPlayView) convertView.findViewById(R.id.consult_audio_play);
                    audioViewHolder.invisibleView = convertView.findViewById(R.id.consult_audio_room_invisible_view);
                    break;
                case 2:
                    // Doctor video row: header, content and a clickable thumbnail.
                    convertView = inflater.inflate(R.layout.consult_video_item, null);
                    videoViewHolder = new VideoViewHolder();
                    convertView.setTag(videoViewHolder);
                    videoViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_video_room_time_line_point);
                    videoViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_video_room_nickname);
                    videoViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_video_room_avatar);
                    videoViewHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_video_room_content);
                    videoViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_video_room_time);
                    videoViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_video_room_doc_title);
                    videoViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_video_room_new_reply_view);
                    videoViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_video_room_reply_number_view);
                    videoViewHolder.videoImageView = (ImageView) convertView.findViewById(R.id.consult_video_room_img);
                    videoViewHolder.invisibleView = convertView.findViewById(R.id.consult_video_room_invisible_view);
                    break;
                case 3:
                    // Task card used for both contentType 7 and 8; the icon and tip text are
                    // chosen at bind time.
                    convertView = inflater.inflate(R.layout.consult_send_video_item, null);
                    sendVideoViewHolder = new SendVideoViewHolder();
                    convertView.setTag(sendVideoViewHolder);
                    sendVideoViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_send_video_room_time_line_point);
                    sendVideoViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_send_video_room_nickname);
                    sendVideoViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_send_video_room_avatar);
                    sendVideoViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_send_video_room_time);
                    sendVideoViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_send_video_room_doc_title);
                    sendVideoViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_send_video_room_new_reply_view);
                    sendVideoViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_send_video_room_reply_number_view);
                    sendVideoViewHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_send_video_room_content);
                    sendVideoViewHolder.outLayout = (RelativeLayout) convertView.findViewById(R.id.consult_send_video_room_out);
                    sendVideoViewHolder.statusView = (TextView) convertView.findViewById(R.id.consult_send_video_status);
                    sendVideoViewHolder.invisibleView = convertView.findViewById(R.id.consult_send_video_room_invisible_view);
                    sendVideoViewHolder.tipsView = (TextView) convertView.findViewById(R.id.consult_send_video_tips);
                    sendVideoViewHolder.iconView = (ImageView) convertView.findViewById(R.id.consult_send_video_img);
                    break;
                case 4:
                    // Article card used for both contentType 6 and 9; which bean fields fill it is
                    // chosen at bind time.
                    convertView = inflater.inflate(R.layout.consult_send_article_item, null);
                    articleViewHolder = new ArticleViewHolder();
                    convertView.setTag(articleViewHolder);
                    articleViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_send_article_room_time_line_point);
                    articleViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_send_article_room_nickname);
                    articleViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_send_article_room_avatar);
                    articleViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_send_article_room_time);
                    articleViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_send_article_room_doc_title);
                    articleViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_send_article_room_new_reply_view);
                    articleViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_send_article_room_reply_number_view);
                    articleViewHolder.contentView = (AutoLinkTextView) convertView.findViewById(R.id.consult_send_article_room_content);
                    articleViewHolder.titleView = (TextView) convertView.findViewById(R.id.consult_send_article_title);
                    articleViewHolder.descView = (TextView) convertView.findViewById(R.id.consult_send_article_desc);
                    articleViewHolder.imageView = (ImageView) convertView.findViewById(R.id.consult_send_article_img);
                    articleViewHolder.outLayout = (RelativeLayout) convertView.findViewById(R.id.consult_send_article_room_out);
                    articleViewHolder.invisibleView = convertView.findViewById(R.id.consult_send_article_room_invisible_view);
                    break;
                case 5:
                    // Score card row. Its contentView field is not looked up here, so it stays
                    // null and bindCommonItem writes no content for these rows.
                    convertView = inflater.inflate(R.layout.consult_act_item, null);
                    actViewHolder = new ActViewHolder();
                    convertView.setTag(actViewHolder);
                    actViewHolder.timeLinePoint = (ImageView) convertView.findViewById(R.id.consult_act_room_time_line_point);
                    actViewHolder.nickNameView = (TextView) convertView.findViewById(R.id.consult_act_room_nickname);
                    actViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.consult_act_room_avatar);
                    actViewHolder.timeView = (TextView) convertView.findViewById(R.id.consult_act_room_time);
                    actViewHolder.docTitleView = (TextView) convertView.findViewById(R.id.consult_act_room_doc_title);
                    actViewHolder.newReplyView = (TextView) convertView.findViewById(R.id.consult_act_room_new_reply_view);
                    actViewHolder.replyNumberView = (TextView) convertView.findViewById(R.id.consult_act_room_reply_number_view);
                    actViewHolder.invisibleView = convertView.findViewById(R.id.consult_act_room_invisible_view);
                    actViewHolder.outLayout = (RelativeLayout) convertView.findViewById(R.id.consult_act_room_out);
                    actViewHolder.tipsView = (TextView) convertView.findViewById(R.id.consult_act_tips);
                    actViewHolder.scoreView = (TextView) convertView.findViewById(R.id.consult_act_score);
                    // Set only at inflation, because a recycled score row keeps the typeface it
                    // was given when first created.
                    actViewHolder.tipsView.setTypeface(typeface);
                    actViewHolder.scoreView.setTypeface(typeface);
                    break;
            }
            // Both branches return the same view; the branches differ only in whether the holder
            // is built or fetched from the tag.
            rowView = convertView;
        } else {
            switch (type) {
                case 0:
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case 1:
                    audioViewHolder = (AudioViewHolder) convertView.getTag();
                    break;
                case 2:
                    videoViewHolder = (VideoViewHolder) convertView.getTag();
                    break;
                case 3:
                    sendVideoViewHolder = (SendVideoViewHolder) convertView.getTag();
                    break;
                case 4:
                    articleViewHolder = (ArticleViewHolder) convertView.getTag();
                    break;
                case 5:
                    actViewHolder = (ActViewHolder) convertView.getTag();
                    break;
            }
            rowView = convertView;
        }
        // Binding runs on every call, fresh or recycled, so every view that can differ between
        // items must be written here, or a recycled row would show the previous item's data.
        switch (type) {
            case 0:
                bindCommonItem(imageViewHolder.avatarView, imageViewHolder.nickNameView,
                        imageViewHolder.docTitleView, imageViewHolder.timeView, imageViewHolder.contentView,
                        imageViewHolder.replyNumberView, imageViewHolder.newReplyView, imageViewHolder.timeLinePoint,
                        imageViewHolder.invisibleView, position);
                // splitToLabels turns the stored picture URL field into picture items; an empty
                // result hides the grid so a recycled row does not keep an earlier item's
                // pictures.
                List<PictureItem> pictures = CommonUtils.splitToLabels(items.get(position).picUrls);
                if (pictures.size() > 0) {
                    imageViewHolder.nineGridLayout.setVisibility(View.VISIBLE);
                    NineGridHelper.setupImages(context, imageViewHolder.nineGridLayout, pictures);
                } else {
                    imageViewHolder.nineGridLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Passes null for the content view because the audio layout has no text body.
                bindCommonItem(audioViewHolder.avatarView, audioViewHolder.nickNameView,
                        audioViewHolder.docTitleView, audioViewHolder.timeView, null,
                        audioViewHolder.replyNumberView, audioViewHolder.newReplyView, audioViewHolder.timeLinePoint,
                        audioViewHolder.invisibleView, position);
                String audioUrl = items.get(position).audioUrl;
                // The length is parsed to an int before being handed to the player view along with
                // the URL.
                int audioLength = CommonUtils.parseInt(items.get(position).audioLength);
                audioViewHolder.audioPlayView.setAudio(audioUrl, audioLength);
                break;
            case 2:
                bindCommonItem(videoViewHolder.avatarView, videoViewHolder.nickNameView,
                        videoViewHolder.docTitleView, videoViewHolder.timeView, videoViewHolder.contentView,
                        videoViewHolder.replyNumberView, videoViewHolder.newReplyView, videoViewHolder.timeLinePoint,
                        videoViewHolder.invisibleView, position);
                // When there is no cover URL the view loads the placeholder colour, so a recycled
                // row never keeps an earlier item's thumbnail.
                String imgUrl = items.get(position).videoPic;
                (!TextUtils.isEmpty(imgUrl)
                        ? Picasso.with(context).load(imgUrl) : Picasso.with(context).load(R.color.invalidate_color))
                        .placeholder(R.color.invalidate_color).into(videoViewHolder.videoImageView);
                // The listener is replaced on each bind so it captures this row's position; the
                // URLs are read from items when the tap happens, not when the row was bound.
                videoViewHolder.videoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoUrl = items.get(position).videoUrl;
                        String videoImg = items.get(position).videoPic;
                        if (listener != null) {
                            listener.onVideoClick(videoUrl, videoImg);
                        }
                    }
                });
                break;
            case 3:
                bindCommonItem(sendVideoViewHolder.avatarView, sendVideoViewHolder.nickNameView,
                        sendVideoViewHolder.docTitleView, sendVideoViewHolder.timeView, sendVideoViewHolder.contentView,
                        sendVideoViewHolder.replyNumberView, sendVideoViewHolder.newReplyView,
                        sendVideoViewHolder.timeLinePoint, sendVideoViewHolder.invisibleView, position);
                // Both values are parsed once here and captured by the click listener below, so
                // the tap acts on the state the row was bound with.
                int isComplete = CommonUtils.parseInt(items.get(position).isComplete);
                int contentType = CommonUtils.parseInt(items.get(position).contentType);
                // Only 7 and 8 reach this layout, so exactly one branch sets the icon and tip for
                // every task card.
                if (contentType == 7) {
                    sendVideoViewHolder.iconView.setImageResource(R.mipmap.send_video_icon);
                    sendVideoViewHolder.tipsView.setText(R.string.send_video_tips_text);
                } else if (contentType == 8) {
                    sendVideoViewHolder.iconView.setImageResource(R.mipmap.send_act_icon);
                    sendVideoViewHolder.tipsView.setText(R.string.send_act_tips_text);
                }
                // Any value other than 1, including one that parses to 0, counts as not complete
                // and uses the not-complete text and colour.
                if (isComplete == 1) {
                    sendVideoViewHolder.statusView.setText(R.string.complete_text);
                    sendVideoViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_finish_color));
                } else {
                    sendVideoViewHolder.statusView.setText(R.string.no_complete_text);
                    sendVideoViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.send_video_or_act_no_finish_color));
                }
                // A tap on a row without an id does nothing. A completed task opens a dialog with
                // the id and type. An incomplete task opens the video screen for type 7 or the
                // entry screen for type 8.
                sendVideoViewHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String postId = items.get(position).id;
                        if (TextUtils.isEmpty(postId)) {
                            return;
                        }
                        if (isComplete == 1) {
                            DialogFactory.showTakeVideoDialog(context, postId, contentType);
                        } else {
                            // 跳转到拍摄视频和评测
                            if (contentType == 7) {
                                Intent intent = new Intent(context, DrugVideoActivity.class);
                                intent.putExtra("postId", postId);
                                context.startActivity(intent);
                            } else if (contentType == 8) {
                                ActEnterActivity.launch(context, postId);
                            }
                        }
                    }
                });
                break;
            case 4:
                bindCommonItem(articleViewHolder.avatarView, articleViewHolder.nickNameView,
                        articleViewHolder.docTitleView, articleViewHolder.timeView, articleViewHolder.contentView,
                        articleViewHolder.replyNumberView, articleViewHolder.newReplyView, articleViewHolder.timeLinePoint,
                        articleViewHolder.invisibleView, position);
                // Parsed again because this card serves two content types: 6 fills it from the
                // lesson fields, 9 from the wiki fields. Any other value leaves all three strings
                // empty.
                int articleType = CommonUtils.parseInt(items.get(position).contentType);
                String title = "";
                String desc = "";
                String articleImg = "";
                if (articleType == 6) {
                    title = items.get(position).lessionVideoTitle;
                    desc = items.get(position).lessionVideoDesc;
                    articleImg = items.get(position).lessionPreImg;
                } else if (articleType == 9) {
                    title = items.get(position).wikiTitle;
                    desc = items.get(position).wikiSimpleDesc;
                    articleImg = items.get(position).wikiPreImg;
                }
                // Each field is written on every bind. An empty title or description clears the
                // text, and an empty image shows the placeholder colour.
                articleViewHolder.titleView.setText(title);
                articleViewHolder.descView.setText(desc);
                (!TextUtils.isEmpty(articleImg)
                        ? Picasso.with(context).load(articleImg) : Picasso.with(context).load(R.color.invalidate_color))
                        .placeholder(R.color.invalidate_color).into(articleViewHolder.imageView);
                // The target URL is read at tap time and an empty one ignores the tap. Type 6
                // opens the video preview and type 9 opens the web preview, each with the item id.
                // A NullPointerException thrown while launching is printed and swallowed, so the
                // tap just does nothing.
                articleViewHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (articleType == 6) {
                                String lessionUrl = items.get(position).lessionUrl;
                                if (TextUtils.isEmpty(lessionUrl)) {
                                    return;
                                }
                                VideoPreviewActivity.start(context, lessionUrl, items.get(position).id);
                            } else if (articleType == 9) {
                                String wikiUrl = items.get(position).wikiUrl;
                                if (TextUtils.isEmpty(wikiUrl)) {
                                    return;
                                }
                                WikiPreViewWebActivity.start(context, wikiUrl, items.get(position).id);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 5:
                bindCommonItem(actViewHolder.avatarView, actViewHolder.nickNameView,
                        actViewHolder.docTitleView, actViewHolder.timeView, actViewHolder.contentView,
                        actViewHolder.replyNumberView, actViewHolder.newReplyView, actViewHolder.timeLinePoint,
                        actViewHolder.invisibleView, position);
                // Score and type are parsed to ints only to choose the card's look; the click
                // listener below reads the raw strings again from the bean.
                int actScore = CommonUtils.parseInt(items.get(position).actScore);
                int actType = CommonUtils.parseInt(items.get(position).actType);
                bindActScore(actViewHolder.outLayout, actViewHolder.tipsView, actViewHolder.scoreView, actScore, actType);
                actViewHolder.outLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cuts createTime down to its date part before passing it on; the score
                        // and type go on as the bean's original strings.
                        String sendTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss",
                                "yyyy-MM-dd", items.get(position).createTime);
                        String actScore = items.get(position).actScore;
                        String actType = items.get(position).actType;
                        ActScoreActivity.launch(context, sendTime, actScore, actType,
                                false, items.get(position).id, items.get(position).stepValue, 0);
                    }
                });
                break;
        }
        return rowView;
    }

    /**
     * Chooses the label, the number and a three-level background from the score, with thresholds
     * that depend on actType. Type 1: below 20 is the lowest level, 20 to 24 the middle, 25 and up
     * the top, so 22 gives the middle background. Type 2: 19 or less is lowest, 20 to 22 middle,
     * 23 and up top. Type 3 has only two levels, split at 80. Any other type shows a full-width
     * question mark on a separate background whatever the score.
     */
    private void bindActScore(RelativeLayout actBackground, TextView tipsView, TextView actScoreView,
                              int actScore, int actType) {
        if (actType == 1) {
            tipsView.setText(R.string.act_test_text);
            // Appending an empty string turns the int into its decimal text, for example 22
            // becomes "22".
            actScoreView.setText(actScore + "");
            if (actScore < 20) {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else if (actScore >= 20 && actScore <= 24) {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete_part);
            } else {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else if (actType == 2) {
            tipsView.setText(R.string.cact_test_text);
            actScoreView.setText(actScore + "");
            if (actScore <= 19) {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else if (actScore > 19 && actScore <= 22) {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete_part);
            } else {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else if (actType == 3) {
            tipsView.setText(R.string.track_text_text);
            actScoreView.setText(actScore + "");
            if (actScore < 80) {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete_no);
            } else {
                actBackground.setBackgroundResource(R.drawable.report_act_score_complete);
            }
        } else {
            tipsView.setText(R.string.act_test_text);
            actScoreView.setText("？");
            actBackground.setBackgroundResource(R.drawable.report_act_out_background);
        }
    }

    /**
     * The score card adds its clickable background, label and score number to the shared header.
     */
    private class ActViewHolder extends ConsultViewHolder {
        public RelativeLayout outLayout;
        public TextView tipsView;
        public TextView scoreView;
        public AutoLinkTextView contentView;
    }

    /**
     * Article card fields; the same views show either a lesson or a wiki entry.
     */
    private class ArticleViewHolder extends ConsultViewHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView imageView;
        public RelativeLayout outLayout;
        public AutoLinkTextView contentView;
    }

    /**
     * Task card fields, including the completion status text and the type-dependent icon and tip.
     */
    private class SendVideoViewHolder extends ConsultViewHolder {
        public TextView statusView;
        public RelativeLayout outLayout;
        public AutoLinkTextView contentView;
        public ImageView iconView;
        public TextView tipsView;
    }

    /**
     * Video row fields; the thumbnail also carries the click listener.
     */
    private class VideoViewHolder extends ConsultViewHolder {
        public ImageView videoImageView;
        public AutoLinkTextView contentView;
    }

    /**
     * Audio rows add only the player view and have no content text.
     */
    private class AudioViewHolder extends ConsultViewHolder {
        public AudioPlayView audioPlayView;
    }

    /**
     * Text rows add the picture grid and the linkified content.
     */
    private class ImageViewHolder extends ConsultViewHolder {
        public NineGridlayout nineGridLayout;
        public AutoLinkTextView contentView;
    }

    /**
     * Header views that every layout has, so bindCommonItem can fill any row type from these
     * fields.
     */
    private class ConsultViewHolder {
        public ImageView timeLinePoint;
        public TextView timeView;
        public CircleImageView avatarView;
        public TextView docTitleView;
        public TextView nickNameView;
        public TextView replyNumberView;
        public TextView newReplyView;
        public View invisibleView;
    }

    /**
     * Binds the header fields that every row layout shares. contentView may be null, as audio rows
     * pass none. Empty reply count, nickname and content clear the view, and an empty avatar shows
     * the placeholder. The time is written only when non-empty.
     */
    private void bindCommonItem(CircleImageView avatarView, TextView nickNameView, TextView titleView, TextView timeView,
                                AutoLinkTextView contentView, TextView replyNumberView, TextView newReplyView,
                                ImageView consultTimePoint, View invisibleView, int position) {
        // Every value is read from the bean at this position on each bind, so a recycled row
        // always gets the current item's header.
        String avatar = items.get(position).senderPic;
        String content = items.get(position).content;
        // Reformats the server timestamp from its full date-time form into a short month, day and
        // time form for display.
        String sendTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", items.get(position).createTime);
        String nickName = items.get(position).senderName;
        String readType = items.get(position).notifyType;
        String acctorName = items.get(position).newReplyPersonName;
        String replyNumber = items.get(position).totalCount;
        int senderType = CommonUtils.parseInt(items.get(position).senderType);
        String title = items.get(position).doctorTitle;
        // Sets the timeline dot and the new-reply line first, then the doctor title line.
        bindReadStatus(newReplyView, consultTimePoint, CommonUtils.parseInt(readType), acctorName);
        updateTips(titleView, senderType, title);
        // A non-empty count is shown wrapped in the reply label, for example "3" becomes 回复(3).
        if (!TextUtils.isEmpty(replyNumber)) {
            replyNumberView.setText("回复(" + replyNumber + ")");
        } else {
            replyNumberView.setText("");
        }
        if (!TextUtils.isEmpty(avatar)) {
            // Appends a fixed size query to the avatar URL before loading it.
            String imageHost = avatar + "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(imageHost).placeholder(R.mipmap.login_account_icon).into(avatarView);
        } else {
            // Cancels any load still pending on this recycled view first, so a slow earlier
            // request cannot replace the default icon after it is set.
            Picasso.with(context).cancelRequest(avatarView);
            avatarView.setImageResource(R.mipmap.login_account_icon);
        }
        nickNameView.setText(nickName);
        if (!TextUtils.isEmpty(content) && contentView != null) {
            // The link colour, reset and URL mode are applied before the text each time, so the
            // recycled view finds links in the new content only.
            contentView.setUrlModeColor(ContextCompat.getColor(context, R.color.other_web_url_text_color));
            contentView.resetAutoLink();
            contentView.setAutoLinkMode(AutoLinkMode.MODE_URL);
            contentView.setAutoLinkText(content);
        } else if (contentView != null) {
            contentView.setAutoLinkText("");
        }
        if (!TextUtils.isEmpty(sendTime)) {
            timeView.setText(sendTime);
        }
        // Shows the spacer only on the first row; every other row hides it, which also clears it
        // from a recycled first row.
        invisibleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Picks the timeline dot from readType and shows the new-reply line only for type 1 with a
     * non-empty name. Types 0, 2 and any other value hide that line; 1 and 2 use the unread dot, 0
     * and the rest the read dot.
     */
    private void bindReadStatus(TextView acctorNameView, ImageView consultTimePoint, int readType, String acctorName) {
        switch (readType) {
            case 0:
                if (acctorNameView.getVisibility() == View.VISIBLE) {
                    acctorNameView.setVisibility(View.GONE);
                }
                consultTimePoint.setImageResource(R.mipmap.consult_room_read_icon);
                break;
            case 1:
                consultTimePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                if (!TextUtils.isEmpty(acctorName)) {
                    if (acctorNameView.getVisibility() == View.GONE) {
                        acctorNameView.setVisibility(View.VISIBLE);
                    }
                    // The name is HTML-escaped before going into the markup, so angle brackets or
                    // ampersands in a name appear as text instead of being read as tags. The
                    // result is the name in one colour followed by the new-reply words in another.
                    acctorNameView.setText(Html.fromHtml("<font color='#FF606987'>"
                            + TextUtils.htmlEncode(acctorName) + "</font><font color='#07A3FF'>" + " 有新回复" + "</font>"));
                } else {
                    if (acctorNameView.getVisibility() == View.VISIBLE) {
                        acctorNameView.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                consultTimePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                if (acctorNameView.getVisibility() == View.VISIBLE) {
                    acctorNameView.setVisibility(View.GONE);
                }
                break;
            default:
                consultTimePoint.setImageResource(R.mipmap.consult_room_read_icon);
                if (acctorNameView.getVisibility() == View.VISIBLE) {
                    acctorNameView.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Shows the doctor title line only when senderType is 2 or 3 and the title is non-empty;
     * sender type 1, any other type, or a missing title hides the line.
     */
    private void updateTips(TextView tipsView, int senderType, String title) {
        switch (senderType) {
            case 1:
                if (tipsView.getVisibility() == View.VISIBLE)
                    tipsView.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                if (!TextUtils.isEmpty(title)) {
                    if (tipsView.getVisibility() == View.GONE)
                        tipsView.setVisibility(View.VISIBLE);
                    // Text is set after the view is made visible, so a recycled row that had
                    // hidden this line shows the new title.
                    tipsView.setText(title);
                } else {
                    if (tipsView.getVisibility() == View.VISIBLE)
                        tipsView.setVisibility(View.GONE);
                }
                break;
            default:
                if (tipsView.getVisibility() == View.VISIBLE)
                    tipsView.setVisibility(View.GONE);
                break;
        }
    }


}
