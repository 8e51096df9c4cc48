/*
 * Shows diary entries supplied through setDiaries, one row per element, each with a date, a remark
 * and an optional picture grid. getView reuses the holder stored in the view tag and rebinds all
 * three parts on every call. It uses CommonUtils to reformat the date and to split the picture
 * field into grid items.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.LandDiaryDataList;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NineGridHelper;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;

import java.util.ArrayList;
import java.util.List;

public class LandDiaryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LandDiaryDataList> diaries;

    public LandDiaryAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public LandDiaryDataList getDiary(int index) {
        // Throws for an index outside the list; getItem delegates here.
        return diaries.get(index);
    }

    public void setDiaries(ArrayList<LandDiaryDataList> diaries) {
        this.diaries = diaries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (diaries == null) {
            return 0;
        }
        // Returns 0 for a null list and the list size otherwise; both branches agree when the list
        // is empty.
        return diaries.size() > 0 ? diaries.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getDiary(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DiaryViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.land_diary_item, null);
            holder = new DiaryViewHolder();
            view.setTag(holder);
            holder.timeView = (TextView) view.findViewById(R.id.land_diary_time);
            holder.contentView = (TextView) view.findViewById(R.id.land_diary_content);
            holder.picturesGrid = (NineGridlayout) view.findViewById(R.id.land_diary_nineGrid);
        } else {
            holder = (DiaryViewHolder) view.getTag();
        }
        // The stored date is read with the pattern yyyy-MM-dd and rewritten as month and day
        // followed by the full weekday name; an empty date gives empty text.
        holder.timeView.setText(!TextUtils.isEmpty(diaries.get(i).originDiaryDate) ? CommonUtils.reformatDate("yyyy-MM-dd", "MM月dd日 EEEE", diaries.get(i).originDiaryDate) : "");
        holder.contentView.setText(!TextUtils.isEmpty(diaries.get(i).userRemark) ? diaries.get(i).userRemark : "");
        // The grid is shown only when notePicture yields at least one item, and is set to GONE
        // otherwise so the row collapses.
        List<PictureItem> labels = CommonUtils.splitToLabels(diaries.get(i).notePicture);
        if (labels.size() > 0) {
            holder.picturesGrid.setVisibility(View.VISIBLE);
            NineGridHelper.setupImages(context, holder.picturesGrid, labels);
        } else {
            holder.picturesGrid.setVisibility(View.GONE);
        }
        return view;
    }

    public class DiaryViewHolder {
        public TextView timeView;
        public TextView contentView;
        public NineGridlayout picturesGrid;
    }
}
