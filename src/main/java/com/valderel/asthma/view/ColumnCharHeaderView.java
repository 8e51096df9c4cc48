/*
 * Header view that holds a column chart: it inflates its layout once, and showData passes a year,
 * a month and the WHQ list to the chart.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.WHQShowData;

import java.util.ArrayList;

/**
 * WHQ 柱状图的头部视图
 * */
public class ColumnCharHeaderView extends RelativeLayout {

    private ColumnCharView columnView;

    public ColumnCharHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.activity_whq_header_view, null);
        columnView = (ColumnCharView) view.findViewById(R.id.whq_column_view);
        addView(view);
    }

    /**
     * The date is split on "-" and its first two parts are parsed as year and month, so
     * "2018-05-20" gives 2018 and 5. An empty date, or one without "-", keeps 2017 and 1, and a
     * non-numeric part makes Integer.valueOf throw.
     */
    public void showData(String date, WHQShowData showData) {
        int year = 2017;
        int month = 1;
        if (!TextUtils.isEmpty(date)) {
            String[] temp = date.split("-");
            if (temp.length > 1) {
                year = Integer.valueOf(temp[0]);
                month = Integer.valueOf(temp[1]);
            }
        }
        ArrayList data = showData != null ? showData.whqList : null;
        columnView.setData(year, month, data);

    }
}
