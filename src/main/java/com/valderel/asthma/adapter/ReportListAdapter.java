/*
 * Binds diary remarks to list rows, reusing recycled rows and filling each with one remark's date
 * and text.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.SyItemData;

import java.util.ArrayList;

/**
 * One row per diary remark of the asthma report: its date and its text. The list is the caller's,
 * refilled in place before notifyDataSetChanged.
 */
public class ReportListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SyItemData> remarks;

    public ReportListAdapter(Context context, ArrayList<SyItemData> remarks) {
        this.context = context;
        this.remarks = remarks;
    }

    @Override
    public int getCount() {
        // The list is read live on every call, so it must not be null.
        return remarks.size();
    }

    @Override
    public Object getItem(int i) {
        return remarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable when the list is refilled.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is and only its two texts are reset, so the layout is
        // inflated once per visible row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.diary_item, viewGroup, false);
        }
        SyItemData remark = remarks.get(i);
        ((TextView) view.findViewById(R.id.diary_date)).setText(remark.createdTime);
        ((TextView) view.findViewById(R.id.diary_content)).setText(remark.userRemark);
        return view;
    }
}
