/*
 * Shows a paid consultation as a list: row 0 is the question header and each later row is a reply,
 * all fed by setData with a ConsultPayDetailData. getItemViewType maps each row to one of three
 * layouts. getView inflates a view or reuses one with a matching holder kept in the view's tag,
 * then binds fields from detail or from the reply at position minus one. The header binds through
 * bindHeader, which also sets up URL links and text selection via setupLinkText. Its comment image
 * forwards clicks to the listener given by setCommentClickListener, and replies that are paid but
 * not unlocked get a short layout with name and time only.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.ConsultPayDetailData;
import com.valderel.asthma.beans.PayReplyList;
import com.valderel.asthma.ui.OtherWebContentActivity;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NineGridHelper;
import com.valderel.asthma.util.selecttext.SelectListener;
import com.valderel.asthma.util.selecttext.TextSelectHelper;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.autolinkview.AutoLinkMode;
import com.valderel.asthma.view.autolinkview.AutoLinkTextView;
import com.valderel.asthma.view.autolinkview.LinkClickListener;
import com.valderel.asthma.view.PictureItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConsultDetailAdapter extends BaseAdapter {

    /**
     * Starts as an empty list and is replaced by detail.replyList in setData; list row n reads
     * element n - 1.
     */
    private List<PayReplyList> replies = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;
    /**
     * Stays null until setData receives a non-null value; getCount returns 0 while it is null, so
     * no row is ever bound without it.
     */
    private ConsultPayDetailData detail;
    private OnCommentClickListener listener;
    private int itemCount;


    /**
     * May be set before or after rows are bound, because the click handler reads the field only
     * when a click happens.
     */
    public void setCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public interface OnCommentClickListener {
        void onCommentClick();
    }

    /**
     * Reads listener at click time and skips the call when it is null.
     */
    private void setupCommentImage(ImageView image) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        });
    }

    public ConsultDetailAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        AssetManager am = this.context.getAssets();
        // Loads the font from the app assets once per adapter instance.
        typeface = Typeface.createFromAsset(am, "fonts/text_otf.otf");
    }

    /**
     * A null argument is ignored, leaving the previous detail and replies in place.
     */
    public void setData(ConsultPayDetailData detail) {
        if (detail != null) {
            this.detail = detail;
            replies = detail.replyList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (detail == null) {
            return 0;
        }
        // One header row plus one row per reply: with no replies both branches give 1, and with 3
        // replies the list has 4 rows.
        itemCount = replies.size() > 0 ? 1 + replies.size() : 1;
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a data object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: 0 for a reply with its content, 1 for the header, 2 for a reply shown
        // without content. ListView requires every value returned by getItemViewType to be below
        // this count.
        return 3;
    }

    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // Position 1 maps to replies element 0. A reply with payReply 1 is shown in full (type 0)
        // only when havePay is also 1, and as type 2 otherwise; any other payReply value gives
        // type 0.
        if (CommonUtils.parseInt(replies.get(position - 1).payReply) == 1) {
            if (CommonUtils.parseInt(replies.get(position - 1).havePay) == 1) {
                return 0;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FeeCommentHolder holder = null;
        CloseCommentHolder closeHolder = null;
        HeaderHolder headerHolder = null;
        int type = getItemViewType(i);
        // ListView hands back only a recycled view of the same type, so the tag cast in the else
        // branch matches the holder created here.
        if (view == null) {
            switch (type) {
                case 1:
                    view = inflater.inflate(R.layout.consult_detail_header, null);
                    headerHolder = new HeaderHolder();
                    view.setTag(headerHolder);
                    headerHolder.avatar = (CircleImageView) view.findViewById(R.id.consult_detail_avatar);
                    headerHolder.nickname = (TextView) view.findViewById(R.id.consult_detail_nickname);
                    headerHolder.time = (TextView) view.findViewById(R.id.consult_detail_time);
                    headerHolder.content = (AutoLinkTextView) view.findViewById(R.id.consult_detail_content);
                    headerHolder.pictureGrid = (NineGridlayout) view.findViewById(R.id.consult_detail_nineGrid);
                    headerHolder.commentImage = (ImageView) view.findViewById(R.id.consult_detail_comment_img);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.cf_detial_consult_fee_comment_item, null);
                    holder = new FeeCommentHolder();
                    view.setTag(holder);
                    holder.head = (ImageView) view.findViewById(R.id.cf_comment_head_chat_iv);
                    holder.contentView = (AutoLinkTextView) view.findViewById(R.id.cf_comment_content_ll);
                    holder.nicknameView = (TextView) view.findViewById(R.id.cf_comment_nickname);
                    holder.timeView = (TextView) view.findViewById(R.id.cf_comment_time);
                    holder.line = view.findViewById(R.id.cf_comment_line);
                    holder.lockIcon = (ImageView) view.findViewById(R.id.cf_comment_lock);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.cf_detail_comment_close_item, null);
                    closeHolder = new CloseCommentHolder();
                    view.setTag(closeHolder);
                    closeHolder.head = (ImageView) view.findViewById(R.id.cf_comment_head_chat_iv_close);
                    closeHolder.nicknameView = (TextView) view.findViewById(R.id.cf_comment_nickname_close);
                    closeHolder.timeView = (TextView) view.findViewById(R.id.cf_comment_time_close);
                    closeHolder.line = view.findViewById(R.id.cf_comment_line_close);
                    break;
            }

        } else {
            switch (type) {
                case 0:
                    holder = (FeeCommentHolder) view.getTag();
                    break;
                case 1:
                    headerHolder = (HeaderHolder) view.getTag();
                    break;
                case 2:
                    closeHolder = (CloseCommentHolder) view.getTag();
                    break;

            }
        }

        // Binding runs on both fresh and recycled views, so each field a row shows is set again on
        // every call.
        switch (type) {
            case 1:
                bindHeader(headerHolder.avatar, headerHolder.nickname, headerHolder.time, headerHolder.content);
                // The picture grid is hidden when pictureUrl yields no labels.
                List<PictureItem> labels = CommonUtils.splitToLabels(detail.pictureUrl);
                if (labels.size() > 0) {
                    headerHolder.pictureGrid.setVisibility(View.VISIBLE);
                    NineGridHelper.setupImages(context, headerHolder.pictureGrid, labels);
                } else {
                    headerHolder.pictureGrid.setVisibility(View.GONE);
                }
                setupCommentImage(headerHolder.commentImage);
                break;
            case 0:
                // Only the first reply row shows the avatar; INVISIBLE rather than GONE keeps
                // later rows aligned the same way.
                holder.head.setVisibility(i == 1 ? View.VISIBLE : View.INVISIBLE);
                String name = replies.get(i - 1).senderName;
                String time = replies.get(i - 1).createTime;
                String content = replies.get(i - 1).content;

                holder.nicknameView.setText(name);
                holder.timeView.setText(time);
                // resetAutoLink is called before the mode and text are set on each bind, since a
                // recycled view may have shown another reply.
                holder.contentView.setUrlModeColor(ContextCompat.getColor(this.context, R.color.other_web_url_text_color));
                holder.contentView.resetAutoLink();
                holder.contentView.setAutoLinkMode(AutoLinkMode.MODE_URL);
                holder.contentView.setAutoLinkText(content);
                holder.contentView.setAutoLinkOnClickListener(new LinkClickListener() {
                    @Override
                    public void onLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                        // A tapped URL opens in OtherWebContentActivity with the matched text.
                        OtherWebContentActivity.start(context, matchedText);
                    }
                });
                // The divider is hidden on the last row: with 3 replies getCount is 4, so row 3
                // hides it.
                holder.line.setVisibility(getCount() - 1 == i ? View.INVISIBLE : View.VISIBLE);
                int senderType = CommonUtils.parseInt(replies.get(i - 1).senderType);
                // Sender types 2 and 3 show the lock icon; every other value hides it.
                if (senderType == 2 || senderType == 3) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                break;
            case 2:
                // This short layout shows the sender and time only; the reply text is not bound.
                closeHolder.head.setVisibility(i == 1 ? View.VISIBLE : View.INVISIBLE);
                String name2 = replies.get(i - 1).senderName;
                String time2 = replies.get(i - 1).createTime;

                closeHolder.nicknameView.setText(name2);
                closeHolder.timeView.setText(time2);
                closeHolder.line.setVisibility(getCount() - 1 == i ? View.INVISIBLE : View.VISIBLE);
                break;
        }
        return view;
    }
    /**
     * Holds the views shared by header layouts; HeaderHolder adds the content text and the picture
     * grid.
     */
    public class ConsultHeaderBase {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView time;
        public ImageView commentImage;
    }

    public class HeaderHolder extends ConsultHeaderBase {
        public AutoLinkTextView content;
        public NineGridlayout pictureGrid;
    }

    /**
     * Holds the views common to both reply layouts; FeeCommentHolder adds the linked content and
     * the lock icon, while CloseCommentHolder adds nothing.
     */
    public class CommentHolderBase {
        public ImageView head;
        public TextView nicknameView;
        public TextView timeView;
        public View line;
    }

    public class CloseCommentHolder extends CommentHolderBase {

    }

    public class FeeCommentHolder extends CommentHolderBase {
        public AutoLinkTextView contentView;
        public ImageView lockIcon;
    }

    /**
     * Copies the header fields from detail. Each view is set only when its value is non-empty, so
     * an empty value leaves the view as it was inflated.
     */
    private void bindHeader(CircleImageView avatar, TextView nickname, TextView time, AutoLinkTextView content) {
        String avatarUrl = detail.avatar;
        String name = detail.fullname;
        String textContent = detail.content;
        String updateTime = detail.createTime;
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Appends a fixed query asking for a 100 by 100 image before Picasso loads it; the
            // placeholder icon shows until the image arrives.
            String afterAvatarUrl = avatarUrl + "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(afterAvatarUrl).placeholder(R.mipmap.login_account_icon).into(avatar);
        }
        if (!TextUtils.isEmpty(name)) {
            nickname.setText(name);
        }
        if (!TextUtils.isEmpty(updateTime)) {
            time.setText(updateTime);
        }
        if (!TextUtils.isEmpty(textContent) && content != null) {
            content.setUrlModeColor(ContextCompat.getColor(this.context, R.color.other_web_url_text_color));
            content.resetAutoLink();
            content.setAutoLinkMode(AutoLinkMode.MODE_URL);
            content.setAutoLinkText(textContent);
            content.setAutoLinkOnClickListener(new LinkClickListener() {
                @Override
                public void onLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                    OtherWebContentActivity.start(context, matchedText);
                }
            });
            // Selection support is added only when the content text was bound.
            setupLinkText(content);
        }
    }

    /**
     * 内容文本的选择设置
     */
    private void setupLinkText(AutoLinkTextView mTextView) {
        if (mTextView == null) {
            return;
        }
        // Selection uses its own colours and a text size of 20, with copying turned off.
        final TextSelectHelper help = new TextSelectHelper.Builder(mTextView)
                .selectTextColor(ContextCompat.getColor(this.context, R.color.copy_select_text_color))
                .textSize(20)
                .copyable(false)
                .selectColor(ContextCompat.getColor(this.context, R.color.copy_select_color))
                .build();

        help.setSelectListener(new SelectListener() {
            @Override
            public void onTextSelected(CharSequence selectedText) {
            }
        });

        // The text view reports the touched character offsets, and these become the selection
        // start and end in the helper.
        mTextView.setAutoLinkonTouch(new AutoLinkTextView.TouchPositionListener() {
            @Override
            public void onTouchPosition(int start, int end) {
                help.setStart(start);
                help.setEnd(end);
            }
        });
    }
}
