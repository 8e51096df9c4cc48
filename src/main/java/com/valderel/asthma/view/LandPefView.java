/*
 * Landscape card that shows one day's morning and evening PEF, FEV1 and source readings with a
 * colored variation percentage, and holds a PefColumnView that callers reach through
 * getPefColumnView. init inflates the layout, caches its child views and registers this object as
 * the click handler for four of them. onClick then relays each tap to the OnPefClickListener
 * supplied through setPefClickListener. setData fills the fields or shows the no-data text, and
 * setSwitchVisible hides or shows the switch button. All of these need init to have run first.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.LandPefDataList;
import com.valderel.asthma.util.CommonUtils;

/**
 * 横屏PefView
 * 
 */
public class LandPefView extends BaseCardView implements View.OnClickListener {
	private TextView noDataView;
	private TextView dateView;
	private TextView amPefView;
	private TextView amFev1View;
	private TextView changeView;
	private TextView amSourceView;
	private TextView pmPefView;
	private TextView pmFev1View;
	private TextView pmSourceView;
	private TextView defValueView;
	private TextView switchButton;
	private TextView tipsView;
	private RelativeLayout moreLayout;
	private RelativeLayout detailLayout;
	private RelativeLayout defLayout;
	private PefColumnView columnView;
	/**
	 * Receiver of the tap callbacks; while it is null, onClick does nothing.
	 */
	private OnPefClickListener clickListener;

	public LandPefView(Context context) {
		super(context);
	}

	/**
	 * Equivalent to setData(null); the more layout is left at its current visibility.
	 */
	public void showNoData() {
		detailLayout.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void init(Context context) {
		this.context = context;
		// Inflated with no parent and attached by addView at the end of init, once every child has
		// been looked up.
		view = LayoutInflater.from(context).inflate(R.layout.land_pef_view,
				null);
		tipsView = (TextView) findView(R.id.land_pef_tips_view);
		tipsView.setOnClickListener(this);
		noDataView = (TextView) findView(R.id.land_pef_no_date);
		defValueView = (TextView) findView(R.id.land_def_value_text);
		dateView = (TextView) findView(R.id.land_pef_date);
		amPefView = (TextView) findView(R.id.land_pef_am_value);
		pmPefView = (TextView) findView(R.id.land_pef_pm_value);
		amFev1View = (TextView) findView(R.id.land_pef_pev1_value);
		pmFev1View = (TextView) findView(R.id.land_pef_pm_fev1_value);
		amSourceView = (TextView) findView(R.id.land_pef_from);
		pmSourceView = (TextView) findView(R.id.land_pm_pef_from);
		changeView = (TextView) findView(R.id.land_pef_change_value);
		switchButton = (TextView) findView(R.id.land_pef_switch_btn);
		switchButton.setOnClickListener(this);
		detailLayout = (RelativeLayout) findView(R.id.land_pef_detail_rl);
		moreLayout = (RelativeLayout) findView(R.id.land_pef_more);
		defLayout = (RelativeLayout) findView(R.id.land_pef_def_rl);
		moreLayout.setOnClickListener(this);
		defLayout.setOnClickListener(this);
		columnView = (PefColumnView) findView(R.id.land_pef_view);
		addView(view);
	}

	/**
	 * Numeric fields show their original string only when the parsed value is above zero, so "0"
	 * shows "_ _" and "420" shows "420". An empty date or an empty source text also shows "_ _".
	 */
	public void setData(LandPefDataList dataList) {
		if (dataList != null) {
			detailLayout.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			// A non-empty date goes to CommonUtils.reformatDate with MM-dd as the input pattern
			// and a month-day pattern with Chinese characters as the output.
			dateView.setText(TextUtils.isEmpty(dataList.recordDate) ? "_ _"
					: CommonUtils.reformatDate("MM-dd", "MM月dd日",
                            dataList.recordDate));
			amPefView.setText((CommonUtils.parseInt(dataList.dayPef) > 0) ? dataList.dayPef : "_ _");
			amFev1View.setText((CommonUtils.parseFloat(dataList.dayFev1) > 0) ? dataList.dayFev1 : "_ _");
			amSourceView.setText(!TextUtils.isEmpty(dataList.daySource) ? dataList.daySource
					: "_ _");
			pmPefView
					.setText((CommonUtils.parseInt(dataList.nightPef) > 0) ? dataList.nightPef : "_ _");
			pmFev1View.setText((CommonUtils.parseFloat(dataList.nightFev1) > 0) ? dataList.nightFev1
					: "_ _");
			pmSourceView
					.setText(TextUtils.isEmpty(dataList.nightSource) ? "_ _"
							: dataList.nightSource);
			if (!TextUtils.isEmpty(dataList.variation)) {
				// Fraction ×100, truncated toward zero: "0.31" gives 31 and "0.205" gives 20. Text
				// that CommonUtils.parseFloat rejects reads as -1 and shows "_ _".
				int pefVariation = (int) (CommonUtils.parseFloat(dataList.variation) * 100);
				// For example "0.1" gives 10, which is in the 0 to 19 band and uses the default
				// color. The 20 to 30 band takes the 80 color and anything above 30 takes the 60
				// color.
				if (pefVariation < 20 && pefVariation >= 0) {
					changeView.setText(String.valueOf(pefVariation) + "%");
					changeView.setTextColor(ContextCompat.getColor(context,
							R.color.pef_byl_def_color));
				} else if (pefVariation >= 20 && pefVariation <= 30) {
					changeView.setText(String.valueOf(pefVariation) + "%");
					changeView.setTextColor(ContextCompat.getColor(context,
							R.color.pef_byl_80_color));
				} else if (pefVariation > 30) {
					changeView.setText(String.valueOf(pefVariation) + "%");
					changeView.setTextColor(ContextCompat.getColor(context,
							R.color.pef_byl_60_color));
				} else {
					// Reached only for a negative percentage, which is shown as missing in the
					// neutral text color.
					changeView.setText("_ _");
					changeView
							.setTextColor(ContextCompat.getColor(context, R.color.title_back_text_color));
				}
			} else {
				changeView.setText("_ _");
				changeView.setTextColor(ContextCompat.getColor(context, R.color.title_back_text_color));
			}
		} else {
			detailLayout.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
	 */
	public void setSwitchVisible(boolean visible) {
		if (visible) {
			switchButton.setVisibility(View.VISIBLE);
		} else {
			switchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives callers the chart so they can fill it; this class does not write to it.
	 */
	public PefColumnView getPefColumnView() {
		return columnView;
	}

	@Override
	public void onClick(View v) {
		// Each registered id triggers exactly one callback; no other ids are handled.
		switch (v.getId()) {
		case R.id.land_pef_tips_view:
			if (clickListener != null) {
				clickListener.onNoRecord();
			}
			break;
		case R.id.land_pef_def_rl:
			if (clickListener != null) {
				clickListener.onAnimate();
			}
			break;
		case R.id.land_pef_more:
			if (clickListener != null) {
				clickListener.onMore();
			}
			break;
		case R.id.land_pef_switch_btn:
			if (clickListener != null) {
				clickListener.onPefClick();
			}
			break;
		}
	}

	/**
	 * Passes the measure specs through unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setDefValue(String pefDefValue) {
		// Displays the given text as is, without a placeholder for empty input.
		defValueView.setText(pefDefValue);
	}

	@Override
	public void setPefClickListener(OnPefClickListener listener) {
		this.clickListener = listener;
	}
}
