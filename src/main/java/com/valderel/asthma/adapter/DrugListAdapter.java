/*
 * Lists drug products from a list of GetDrugListData, one row per element, with a holder cached in
 * each row's tag. setDrugs swaps in a new list and refreshes the list. getView loads the image
 * with Picasso and fills the name, subtitle and price, clearing each empty field so recycled rows
 * show no stale values.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.GetDrugListData;
import com.valderel.asthma.util.CommonUtils;

import java.util.ArrayList;

public class DrugListAdapter extends BaseAdapter {

    private ArrayList<GetDrugListData> drugs;
    private Context context;
    private Typeface typeface;

    public DrugListAdapter(Context context, ArrayList<GetDrugListData> drugs) {
        this.drugs = drugs;
        this.context = context;
        AssetManager mgr = context.getAssets();
        // The asset font is applied to the detail and price views when a row is first inflated.
        typeface = Typeface.createFromAsset(mgr, "fonts/text_otf.otf");
    }

    /**
     * A null list is ignored and the current list is kept.
     */
    public void setDrugs(ArrayList<GetDrugListData> drugs) {
        if (drugs == null) {
            return;
        }
        this.drugs = drugs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the element itself, which getView casts back to GetDrugListData.
        return drugs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DrugViewHolder holder = null;
        if (view == null) {
            holder = new DrugViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_more_drug_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.detailView = (TextView) view.findViewById(R.id.detail);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            // The font is set only when the row is created, since recycled rows already carry it.
            holder.detailView.setTypeface(typeface);
            holder.priceView.setTypeface(typeface);
            view.setTag(holder);
        } else {
            holder = (DrugViewHolder) view.getTag();
        }
        GetDrugListData drug = (GetDrugListData) getItem(i);
        // Each field is set when non-empty and cleared otherwise.
        if (drug != null) {
            if (!TextUtils.isEmpty(drug.imgUrl)) {
                Picasso.with(context).load(drug.imgUrl).into(holder.icon);
            } else {
                // Cancelling the pending load stops an image requested for a previous row from
                // landing in this recycled icon.
                Picasso.with(context).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(drug.prdName)) {
                holder.nameView.setText(drug.prdName);
            } else {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(drug.prdSubname)) {
                holder.detailView.setText(drug.prdSubname);
            } else {
                holder.detailView.setText("");
            }
            if (!TextUtils.isEmpty(drug.prdPrice)) {
                // The price string passes through CommonUtils.centsToDecimal before it is
                // displayed.
                holder.priceView.setText(CommonUtils.centsToDecimal(drug.prdPrice));
            } else {
                holder.priceView.setText("");
            }
        }
        return view;
    }

    private class DrugViewHolder {
        ImageView icon;
        TextView nameView;
        TextView detailView;
        TextView priceView;
    }
}
