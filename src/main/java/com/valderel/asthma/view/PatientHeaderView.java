/*
 * Header strip with a new-reply notice and a tappable activity entry. The caller shows, hides and
 * assigns a click handler to each part on its own. Both parts come from one layout that is
 * inflated and attached in the constructor.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valderel.asthma.R;

/**
 * 头部的新回复提示和活动入口
 *
 */

public class PatientHeaderView extends RelativeLayout {
	private TextView headerText;
	private LinearLayout adLayout;
	private SimpleDraweeView adImage;
	private TextView adText;

	public PatientHeaderView(Context context) {
		super(context);
		this.initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.patient_header_view_layout, null);
		headerText = (TextView) view.findViewById(R.id.patient_header_view_tv);
		adLayout = (LinearLayout) view.findViewById(R.id.patient_header_activity);
		adImage = (SimpleDraweeView) view.findViewById(R.id.patient_header_activity_iv);
		adText = (TextView) view.findViewById(R.id.patient_header_activity_tv);
		addView(view);
	}

	public void hideHeader(){
		headerText.setVisibility(View.GONE);
	}

	/**
	 * Both overloads put the value into the same reply-count sentence and make the notice visible,
	 * so either one undoes hideHeader.
	 */
	public void setUnreadCount(int count){
		headerText.setText("您有" + count + "条新的回复");
		headerText.setVisibility(View.VISIBLE);
	}

	public void setUnreadCount(String content){
		headerText.setText("您有" + content + "条新的回复");
		headerText.setVisibility(View.VISIBLE);
	}


	public void hideAd(){
		adLayout.setVisibility(View.GONE);
	}

	/**
	 * Empty or null content leaves the entry's visibility unchanged; non-empty content shows the
	 * entry with that text.
	 */
	public void setAdText(String content){
		if(!TextUtils.isEmpty(content)){
			adLayout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(content)){
				adText.setText(content);
			}
		}
	}

	/**
	 * Returns one of the View visibility constants, for example View.GONE after hideAd.
	 */
	public int getADViewVisibility(){
		return adLayout.getVisibility();
	}


	public void setOnADListener(OnClickListener adListener){
		adLayout.setOnClickListener(adListener);
	}
	public void setOnHeaderListener(OnClickListener adListener){
		// Sets the click handler for the reply notice only; the activity entry keeps its own
		// handler.
		headerText.setOnClickListener(adListener);
	}
}
