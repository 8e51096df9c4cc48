/*
 * Header holding a ColumnCharView3 and handing it the year, month and pill list for one set of
 * records.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.SldRecordListData;

import java.util.ArrayList;

public class DrugTimeHeader extends RelativeLayout {

    private ColumnCharView3 columnView ;

    public DrugTimeHeader(Context context) {
        super(context);

        initView(context);

    }

    private void initView(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.activity_drug_time_header_view,null);

        columnView = view.findViewById(R.id.drug_time_column_view) ;

        addView(view);

    }

    /**
     * Takes the first two dash-separated parts of text as year and month. Empty text, or text with
     * no dash, keeps the defaults 2017 and 1. Parts after the second are ignored, and a
     * non-numeric part makes Integer.valueOf throw NumberFormatException.
     */
    public void setYearMonth(String text,SldRecordListData recordsData){

        int year = 2017 ;
        int month = 1 ;

        if(!TextUtils.isEmpty(text)){

            String ym[] = text.split("-");

            if(ym.length > 1){

                year = Integer.valueOf(ym[0]);
                month = Integer.valueOf(ym[1]) ;

            }

        }

        ArrayList list = null ;

        if(recordsData != null){

            // A null recordsData passes a null list on to setMonthData.
            list = recordsData.pillsList ;

        }

        com.orhanobut.logger.Logger.d("month is --------  "+month);

        columnView.setMonthData(year,month,list);

    }

}
