/*
 * Instruction page that uses Picasso to load one image from a URL into its inflated image view.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;

/**
 * 使用说明的View
 */

public class PptView extends RelativeLayout {

    private Context context;
    private ImageView pptImage;

    public PptView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ppt_view_layout,
                null);
        pptImage = (ImageView) view.findViewById(R.id.ppt_view_img);
        addView(view);
    }

    public void setPptRes(String pptImg) {
		// An empty or null URL leaves the current image in place; otherwise the invalidate_color
		// resource is shown until the load completes.
		if(!TextUtils.isEmpty(pptImg)){
			com.squareup.picasso.Picasso.with(context).load(pptImg).placeholder(R.color.invalidate_color).into(pptImage);
		}
	}
}
