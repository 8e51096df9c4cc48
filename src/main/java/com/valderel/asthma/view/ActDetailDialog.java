/*
 * Shows a dialog that lists a questionnaire's answers, one row per question with its title, chosen
 * answer and points. A caller passes a comma-separated string of answer codes and a type to
 * showItems. buildItems turns each code into a score, uses that score to pick the answer text and
 * points from the string-array resources for that type, and hands the rows to the inner adapter,
 * which refreshes the list. The back icon dismisses the dialog.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.ActDetailData;
import com.valderel.asthma.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActDetailDialog extends BaseDialog {

    private ActDetailAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initView, so the list shows no rows until
     * showItems supplies built rows.
     */
    private List<ActDetailData> items = new ArrayList<>();

    public ActDetailDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView();
    }

    /**
     * Keeps the arrays in argument order, so entry i is the array of answer texts for question i;
     * buildItems indexes it by question position.
     */
    private List<String[]> toRowList(String[]... arr){

        List<String[]> rows = new ArrayList<>();
        for (String[] item : arr){
            rows.add(item);
        }
        return rows;
    }

    private void initView() {
        // The adapter is created before the layout is inflated and gets the empty items list, so
        // the ListView has an adapter from the start.
        adapter = new ActDetailAdapter(context);
        adapter.setItems(items);
        View layout = LayoutInflater.from(context).inflate(R.layout.act_detail_layout, null);
        setContentView(layout);
        ListView listView = (ListView) layout.findViewById(R.id.act_detail_list);
        listView.setAdapter(adapter);
        ImageView back = (ImageView) layout.findViewById(R.id.act_detail_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is on screen, so a repeated tap does nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Turns the comma-separated answer codes in asth into rows and returns an empty list when asth
     * is null or empty. act_type picks the resource set: 1 and 2 name their own title, answer and
     * points arrays, and any other value uses the track arrays. Each code position i needs a title
     * at titleStr[i] and an entry in both the answer list and the points list.
     */
    private List<ActDetailData> buildItems(String asth, int act_type) {

        List<ActDetailData> tempItem = new ArrayList<>();
        List<String[]> answerList = new ArrayList<>();
        List<String[]> points = new ArrayList<>();

        String[] titleStr = {};
        if (!TextUtils.isEmpty(asth)) {
            // String.split drops trailing empty strings, so the appended comma adds no element:
            // "3,2" becomes "3,2," and splits to ["3","2"], while an empty slot inside, as in
            // "3,,2", stays as an empty string.
            String[] item = (asth + ",").split(",");
            if(item != null && item.length > 0) {
                if (act_type == 1) {
                    titleStr = context.getResources().getStringArray(R.array.act_ask_array);

                    answerList = toRowList(
                            context.getResources().getStringArray(R.array.act_ask_answer_array_1),
                            context.getResources().getStringArray(R.array.act_ask_answer_array_2),
                            context.getResources().getStringArray(R.array.act_ask_answer_array_3),
                            context.getResources().getStringArray(R.array.act_ask_answer_array_4),
                            context.getResources().getStringArray(R.array.act_ask_answer_array_5));

                    String[] p = context.getResources().getStringArray(R.array.act_ask_answer_point_array);
                    // All five questions share one points array.
                    points = toPointList(p, p, p, p, p);

                } else if (act_type == 2) {
                    titleStr = context.getResources().getStringArray(R.array.c_act_ask_array);
                    
                    answerList = toRowList(
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_1),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_2),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_3),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_4),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_5),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_6),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_array_7)
                    );
                    // Questions one to four share one points array and questions five to seven
                    // share another.
                    points = toPointList(
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7),
                            context.getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7)
                    );

                } else {
                    titleStr = context.getResources().getStringArray(R.array.track_ask_array);

                    answerList = toRowList(
                            context.getResources().getStringArray(R.array.track_ask_answer_array_1),
                            context.getResources().getStringArray(R.array.track_ask_answer_array_2),
                            context.getResources().getStringArray(R.array.track_ask_answer_array_3),
                            context.getResources().getStringArray(R.array.track_ask_answer_array_4),
                            context.getResources().getStringArray(R.array.track_ask_answer_array_5));

                    String[] p = context.getResources().getStringArray(R.array.track_ask_answer_point_array);
                    points = toPointList(p, p, p, p, p);
                }

                for (int i = 0; i < item.length; i++) {
                    ActDetailData data = new ActDetailData();
                    String s = item[i];
                    int score;
                    // For type 2, a two-character code is scored in two ways. For the first four
                    // questions its two digits are added, so "12" scores 3; from the fifth on, the
                    // first digit is subtracted from 6, so "25" scores 4. Any other code is parsed
                    // whole.
                    if (act_type == 2 && item[i].length() == 2) {
                        if (i < 4) {
                            score = CommonUtils.parseInt(s.substring(0, 1)) + CommonUtils.parseInt(s.substring(1, 2));
                        } else {
                            score = 6 - CommonUtils.parseInt(s.substring(0, 1));
                        }
                    } else {
                        score = CommonUtils.parseInt(s);
                    }

                    // The score picks the entry at score - 1 in both the question's points row and
                    // its answer row, so a score of 3 takes the third entry; a score of zero or
                    // less falls back to the first entry.
                    data.title = titleStr[i];
                    data.score = points.get(i)[score > 0 ? score - 1 : 0];
                    Logger.d("answerList size is ----- " + answerList.size());
                    data.answer = answerList.get(i)[score > 0 ? score - 1 : 0];
                    tempItem.add(data);
                }
            }
        }
        return tempItem;
    }

    /**
     * Collects the arrays the same way as toRowList, here for the points arrays: entry i holds the
     * points texts for question i.
     */
    private List<String[]> toPointList(String[]... arr) {

        List<String[]> points = new ArrayList<>();

        for (String[] item : arr){

            points.add(item);
        }
        return points;
    }

    /**
     * Rebuilds the rows from the answer string and the questionnaire type and hands them to the
     * adapter, which refreshes the list.
     */
    public void showItems(String item, int type) {
        adapter.setItems(buildItems(item, type));
    }

    /**
     * Binds ActDetailData rows to act_detail_item views, reusing views through a ViewHolder stored
     * as each view's tag.
     */
    private class ActDetailAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<ActDetailData> items;

        private ActDetailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ActDetailData> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns zero when no list has been set, otherwise the list's size.
            return items == null ? 0 : (items.size() > 0 ? items.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.act_detail_item, null);
                holder = new ViewHolder();
                itemView.setTag(holder);
                holder.topLine = itemView.findViewById(R.id.act_detail_v_line_top);
                holder.bottomLine = itemView.findViewById(R.id.act_detail_v_line_bottom);
                holder.titleView = (TextView) itemView.findViewById(R.id.act_detail_title);
                holder.answerView = (TextView) itemView.findViewById(R.id.act_detail_answer_txt);
                holder.scoreView = (TextView) itemView.findViewById(R.id.act_detail_answer_score);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // The line above the first row and the line below the last row are hidden. Both are
            // reset on every bind, since a recycled view may come from another position.
            if (position == 0){
                holder.topLine.setVisibility(View.INVISIBLE);
            }else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if(position == items.size() - 1){
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            String title = items.get(position).title;
            String answer = items.get(position).answer;
            String score = items.get(position).score;
            // Shows only the answer text before the first full-width opening parenthesis. If that
            // part is empty, as when the answer starts with "（", the whole answer is shown.
            String[] choose = items.get(position).answer.split("（");
            if(choose != null && !TextUtils.isEmpty(choose[0])){
                holder.answerView.setText(choose[0]);
            }else {
                holder.answerView.setText(TextUtils.isEmpty(answer) ? "" : answer);
            }
            holder.titleView.setText(TextUtils.isEmpty(title) ? "" : title);
            // The points appear in parentheses followed by 分, e.g. "(3分)", or as "(分)" when the
            // score text is empty.
            holder.scoreView.setText("(" + (TextUtils.isEmpty(score) ? "" : score) + "分)");

            return itemView;
        }

        public class ViewHolder {
            public View topLine;
            public View bottomLine;
            public TextView titleView;
            public TextView answerView;
            public TextView scoreView;
        }
    }
}
