/*
 * Landscape card that shows one day's morning and evening PEF, FEV1 and source readings with a
 * colored variation percentage, and holds a Fev1ColumnView that callers get through
 * getPefColumnView. init inflates the layout, caches its child views and routes taps on four of
 * them to onClick. onClick forwards each tap to the OnPefClickListener set through
 * setPefClickListener. setData fills the fields or falls back to the no-data text, and showNoData
 * hides the details. Both need init to have run, because they use the cached views.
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
 * 横屏的Fev1View
 * 
 */
public class LandFev1View extends BaseCardView implements View.OnClickListener {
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
	private Fev1ColumnView columnView;
	private RelativeLayout moreLayout;
	private RelativeLayout detailLayout;
	private RelativeLayout defLayout;
	/**
	 * Receives the four tap callbacks; while it is null, those taps do nothing.
	 */
	private OnPefClickListener clickListener;

	public LandFev1View(Context context) {
		super(context);
	}

	/**
	 * Has the same effect as setData(null): the detail area is hidden and the no-data text is
	 * shown, while the more layout keeps whatever visibility it had.
	 */
	public void showNoData() {
		detailLayout.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void init(Context context) {
		this.context = context;
		// Inflated without a parent, then attached by the addView call at the end of init.
		view = LayoutInflater.from(context).inflate(R.layout.land_fev1_view,
				null);
		tipsView = (TextView) findView(R.id.land_fev1_tips_view);
		tipsView.setOnClickListener(this);
		noDataView = (TextView) findView(R.id.land_fev1_no_date);
		defValueView = (TextView) findView(R.id.land_def_value_text);
		dateView = (TextView) findView(R.id.land_pef_date);
		amPefView = (TextView) findView(R.id.land_pef_am_value);
		pmPefView = (TextView) findView(R.id.land_pef_pm_value);
		amFev1View = (TextView) findView(R.id.land_pef_pev1_value);
		pmFev1View = (TextView) findView(R.id.land_pef_pm_fev1_value);
		amSourceView = (TextView) findView(R.id.land_pef_from);
		pmSourceView = (TextView) findView(R.id.land_pm_pef_from);
		changeView = (TextView) findView(R.id.land_pef_change_value);
		switchButton = (TextView) findView(R.id.land_fev1_switch_btn);
		switchButton.setOnClickListener(this);

		detailLayout = (RelativeLayout) findView(R.id.land_pef_detail_rl);
		moreLayout = (RelativeLayout) findView(R.id.land_pef_more);
		defLayout = (RelativeLayout) findView(R.id.land_fev1_def_rl);
		moreLayout.setOnClickListener(this);
		defLayout.setOnClickListener(this);
		columnView = (Fev1ColumnView) findView(R.id.land_fev1_view);
		addView(view);
	}

	/**
	 * Each numeric field shows the raw string when it parses above zero and "_ _" otherwise, so
	 * "0" or a negative reading counts as missing; for example a dayPef of "350" shows "350". An
	 * empty date or an empty source text also becomes "_ _".
	 */
	public void setData(LandPefDataList dataList) {
		if (dataList != null) {
			detailLayout.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			// A non-empty recordDate goes to CommonUtils.reformatDate with MM-dd as the input
			// pattern and a month-day pattern with Chinese characters as the output.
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
				// Variation arrives as a fraction; ×100 and the int cast truncate toward zero, so
				// "0.257" gives 25 and "0.199" gives 19. A string CommonUtils.parseFloat cannot read
				// reads as -1 and shows "_ _".
				int pefVariation = (int) (CommonUtils.parseFloat(dataList.variation) * 100);
				// The bands are 0 to 19 in the default color, 20 to 30 in the 80 color and above
				// 30 in the 60 color; "0.5" gives 50, which falls in the 60 color. A negative
				// result falls through to the placeholder branch.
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
	 * Lets callers feed the chart; nothing in this class writes data to it.
	 */
	public Fev1ColumnView getPefColumnView() {
		return columnView;
	}

	@Override
	public void onClick(View v) {
		// Each of the four registered ids maps to exactly one callback, and any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.land_fev1_tips_view:
			if (clickListener != null) {
				clickListener.onNoRecord();
			}
			break;
		case R.id.land_fev1_def_rl:
			if (clickListener != null) {
				clickListener.onAnimate();
			}
			break;
		case R.id.land_pef_more:
			if (clickListener != null) {
				clickListener.onMore();
			}
			break;
		case R.id.land_fev1_switch_btn:
			if (clickListener != null) {
				clickListener.onPefClick();
			}
			break;
		}

	}

	@Override
	public void setDefValue(String fev1DefValue) {
		// Shows the text exactly as given, with no placeholder for empty input.
		defValueView.setText(fev1DefValue);
	}

	@Override
	public void setPefClickListener(OnPefClickListener listener) {
		this.clickListener = listener;
	}
}
