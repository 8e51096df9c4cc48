/*
 * An icon paired with a count label, with the count drawn in a font loaded from the app assets.
 * Callers set the icon and the count text after construction.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class ThumbCommentView extends RelativeLayout {

    private RelativeLayout container;
    private ImageView iconView;
    private TextView countView;
    private Typeface font;
    private Context context;

    public ThumbCommentView(Context context) {
        super(context);
        this.context =context;
        initView(context);
    }

    public ThumbCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        initView(context);
    }

    private void initView(Context context) {
        // createFromAsset throws a RuntimeException when the asset cannot be loaded, so
        // constructing this view fails without the font file.
        font=Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
        View v=LayoutInflater.from(context).inflate(R.layout.thumb_comment_item,null);
        container=(RelativeLayout)v.findViewById(R.id.tc_relative);
        iconView=(ImageView)v.findViewById(R.id.tc_image_view);
        countView=(TextView)v.findViewById(R.id.tc_count_view);
        countView.setTypeface(font);
        addView(v);
    }

    public void setTcResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * resId must be a string resource. A plain count passed here is treated as an id, so numbers
     * should go through the String overload.
     */
    public void setTcText(int resId) {
        countView.setText(resId);
    }

    public void setTcText(String text) {
        countView.setText(text);
    }


}
