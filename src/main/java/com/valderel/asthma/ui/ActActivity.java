/*
 * Loads the user's act records from the API and shows them as one scrolling list, with a date
 * header on the first record of each day. loadRecords flattens the server's per-day groups into
 * actRecords, tagging each item type "1" with the day's date or type "2", and hands that same list
 * to ActRecordAdapter. The adapter's getView shows or hides the header by type, and bindScoreView
 * colors each row by score bands that depend on intActType. Tapping a row reads actRecords at that
 * position and opens ActDetailDialog with its stepValue and act type, or shows a toast when
 * stepValue is empty.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.ActRecordListChildData;
import com.valderel.asthma.beans.ActRecordListChildItemData;
import com.valderel.asthma.beans.ActRecordListData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.ActDetailDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ActActivity extends BaseActivity {


    private ListView listView;
    private ActRecordAdapter adapter;

    private Typeface typeface;
    private ActDetailDialog actDetailDialog;

    private LinearLayout noDataView;

    private ArrayList<ActRecordListChildItemData> actRecords;

    /**
     * Both ids are sent to fetchActRecordList as empty strings; nothing in this class assigns
     * them.
     */
    private String deviceId = "";
    private String userId = "";


    public static void start(Context context) {
        Intent intent = new Intent(context, ActActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);

        // Loaded once and applied to every score view when a row is first inflated.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actDetailDialog = new ActDetailDialog(this, R.style.fullScreenDialogStyle);

        listView = (ListView) findViewById(R.id.act_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes actRecords directly, which works because the adapter holds
                // that very list; a click can only happen after a load has set it.
                String singValue = actRecords.get(position).stepValue;
                int actType = CommonUtils.parseInt(actRecords.get(position).intActType);
                // Records without a stepValue have no detail to show, so the dialog is not opened.
                if (TextUtils.isEmpty(singValue)) {
                    showToast("暂无法查看act详情");
                    return;
                }
                // The dialog's contents are filled before it is shown.
                actDetailDialog.showItems(singValue, actType);
                actDetailDialog.show();
            }
        });

        noDataView = (LinearLayout) findViewById(R.id.no_data);
        // Records are loaded once per onCreate; there is no reload on resume.
        loadRecords();
    }

    private void loadRecords() {
        // The loading indicator is dismissed on every path: success, server error code or network
        // failure.
        showLoading();
        ApiClient.getInstance(this).fetchActRecordList(userId, deviceId, new Callback<ActRecordListData>() {
            @Override
            public void onResponse(Call<ActRecordListData> call, Response<ActRecordListData> response) {
                // A failed HTTP status or a nonzero errorCode leaves the list as it was, with no
                // message.
                if (response.isSuccessful()) {
                    ActRecordListData recordListData = response.body();
                    int errorCode = CommonUtils.parseInt(recordListData.errorCode);
                    if (errorCode == 0) {
                        ArrayList<ActRecordListChildData> dataList = recordListData.dataList;

                        // A new list is built on each load and replaces the old one in both
                        // actRecords and the adapter.
                        actRecords = new ArrayList<>();

                        // An empty dataList shows the no-data view and still installs an empty
                        // adapter below.
                        if (dataList.size() > 0) {
                            for (int i = 0; i < dataList.size(); i++) {
                                ActRecordListChildData actRecordListData = dataList.get(i);
                                String recordDate = actRecordListData.recordDate;
                                ArrayList<ActRecordListChildItemData> recordList = actRecordListData.recordList;

                                // the first record of each day carries the date header
                                for (int j = 0; j < recordList.size(); j++) {
                                    String type;
                                    ActRecordListChildItemData itemData = recordList.get(j);
                                    // For example, a day with three records yields types "1", "2",
                                    // "2", and only the first carries dateStr, which getView shows
                                    // as the header.
                                    if (j == 0) {
                                        itemData.dateStr = recordDate;
                                        type = "1";
                                    } else {
                                        type = "2";
                                    }
                                    itemData.type = type;
                                    actRecords.add(itemData);
                                }
                            }
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        // The adapter is created on the first load; later loads swap its list
                        // through setItems.
                        if (adapter == null) {
                            adapter = new ActRecordAdapter(actRecords);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setItems(actRecords);
                        }
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<ActRecordListData> call, Throwable t) {
                showToast("加载失败");
                dismissLoadingIfShowing();
            }
        });
    }


    private class ActRecordAdapter extends BaseAdapter {

        private ArrayList<ActRecordListChildItemData> items;
        private LayoutInflater inflater;

        /**
         * Gets the inflater from the activity once for all rows.
         */
        private ActRecordAdapter(ArrayList<ActRecordListChildItemData> items) {
            this.items = items;
            this.inflater = (LayoutInflater) ActActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Replacing the reference and calling notifyDataSetChanged makes the ListView rebind every
         * visible row.
         */
        private void setItems(ArrayList<ActRecordListChildItemData> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Equals the list size, which is zero for an empty list.
            return items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            // Rows are inflated once and their views are cached in a ViewHolder stored as the tag;
            // recycled rows reuse it and skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating without a parent means the root's layout_ attributes in list_act_item
                // are not applied.
                rowView = inflater.inflate(R.layout.list_act_item, null);
                holder.rowLayout = (RelativeLayout) rowView.findViewById(R.id.act_his_rl);
                holder.dateText = (TextView) rowView.findViewById(R.id.act_his_date);
                holder.typeText = (TextView) rowView.findViewById(R.id.act_his_type);
                holder.scoreText = (TextView) rowView.findViewById(R.id.act_his_score);
                holder.controlText = (TextView) rowView.findViewById(R.id.act_his_control_text);
                holder.scoreText.setTypeface(typeface);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }
            ActRecordListChildItemData actNormalData = (ActRecordListChildItemData) getItem(position);
            if (actNormalData != null) {

                String dateStr;
                String type = actNormalData.type;
                // The date view is shown or hidden in both branches, so a recycled row never keeps
                // a header from its previous item.
                if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    dateStr = actNormalData.dateStr;
                    holder.dateText.setText(dateStr);
                    holder.dateText.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }


                // A dash stands in when the record has no actType text; bindScoreView replaces
                // this text, so it stays visible only for rows with a negative score.
                String actType = "-";

                if (!TextUtils.isEmpty(actNormalData.actType)) {
                    actType = actNormalData.actType;
                }
                holder.typeText.setText(actType);

                int score = CommonUtils.parseInt(actNormalData.score);


                Logger.d("act score is " + score);

                int intActType = CommonUtils.parseInt(actNormalData.intActType);

                // Negative scores skip styling entirely.
                if (score >= 0) {
                    bindScoreView(holder.rowLayout, holder.typeText, holder.scoreText, holder.controlText, score, intActType);
                }
            }

            return rowView;
        }


        /**
         * Picks the background, subject text color and control label from score bands per
         * intActType, and writes the score into scoreText. For type 2, scores up to 19 get the
         * "no" style with act_control_3, 20 to 22 get the "part" style with act_control_2, and 23
         * and above get the complete style with act_control_1; for example, 21 is partial.
         */
        private void bindScoreView(RelativeLayout rowLayout, TextView subjectText, TextView scoreText, TextView controlText, int score, int intActType) {

            switch (intActType) {
                case 2:
                    subjectText.setText(R.string.cact_test_text);
                    scoreText.setText(score + "");

                    if (score <= 19) {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete_no);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_no_bg_color));

                        controlText.setText(R.string.act_control_3);


                    } else if (score > 19 && score <= 22) {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete_part);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_part_bg_color));
                        controlText.setText(R.string.act_control_2);

                    } else {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_yes_bg_color));
                        controlText.setText(R.string.act_control_1);

                    }

                    break;
                case 1:
                    subjectText.setText(R.string.act_test_text);
                    scoreText.setText(score + "");

                    // Type 1 bands are shifted: below 20 is no, 20 to 24 is partial, and 25 and
                    // above is complete; for example, 24 is partial and 25 complete.
                    if (score < 20) {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete_no);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_no_bg_color));

                        controlText.setText(R.string.act_control_3);

                    } else if (score >= 20 && score <= 24) {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete_part);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_part_bg_color));

                        controlText.setText(R.string.act_control_2);


                    } else {

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_yes_bg_color));

                        controlText.setText(R.string.act_control_1);

                    }

                    break;

                case 3:
                    scoreText.setText(score + "");

                    subjectText.setText(R.string.track_text_text);

                    // Type 3 has no partial band: below 80 uses the track-specific background and
                    // color with act_control_3, and 80 and above uses the complete style.
                    if (score < 80) {

                        rowLayout.setBackgroundResource(R.drawable.act_track_no_complete_bg);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.track_no_control));


                        controlText.setText(R.string.act_control_3);

                    } else {


                        controlText.setText(R.string.act_control_1);

                        rowLayout.setBackgroundResource(R.drawable.report_act_score_complete);
                        subjectText.setTextColor(ContextCompat.getColor(ActActivity.this, R.color.act_complete_yes_bg_color));

                    }

                    break;

                // Any other type shows a question mark instead of the score, uses the out
                // background, and leaves controlText and the text color unchanged.
                default:
                    subjectText.setText(R.string.act_test_text);
                    scoreText.setText("？");

                    rowLayout.setBackgroundResource(R.drawable.report_act_out_background);
                    break;
            }

        }


        /**
         * Holds one row's views so getView can rebind them without looking them up again.
         */
        private class ViewHolder {
            public TextView dateText;
            public TextView typeText;
            public TextView scoreText;
            public TextView controlText;

            public RelativeLayout rowLayout;
        }
    }
}
