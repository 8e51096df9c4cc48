/*
 * Inflates the speaker layout into this RelativeLayout once, keeps its avatar, name and
 * introduction views, and fills them from a CoursePlayInfo through setSpeakerInfo.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.CoursePlayInfo;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The speaker block above a course (live or replay): avatar, name and introduction.
 */
public class CoursePlayHeaderView extends RelativeLayout {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView introView;

    public CoursePlayHeaderView(Context context) {
        this(context, null);
    }

    public CoursePlayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the layout's views children of this view; the returned view is
        // this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.course_play_header_view, this, true);
        avatarView = (CircleImageView) view.findViewById(R.id.course_header_avatar);
        nameView = (TextView) view.findViewById(R.id.course_header_speaker);
        introView = (TextView) view.findViewById(R.id.course_header_intro);
    }

    /**
     * An empty picture keeps the default avatar; empty texts show as empty.
     */
    public void setSpeakerInfo(CoursePlayInfo info) {
        // Nothing resets the avatar here, so a call with an empty picture leaves whatever image
        // the view already shows; info must not be null.
        if (!TextUtils.isEmpty(info.speakerPic)) {
            // Picasso loads the picture asynchronously, showing the account icon until it arrives.
            Picasso.with(getContext()).load(info.speakerPic).placeholder(R.mipmap.login_account_icon).into(avatarView);
        }
        // Both texts are set as given, so null fields show as empty text.
        nameView.setText(info.speaker);
        introView.setText(info.speakerIntro);
    }
}
