/*
 * Searches a list of drug products passed in as JSON. onCreate deserializes the list into allDrugs
 * and builds drugNames, a parallel list of display names at the same indices, then wires the
 * search box so every edit reruns filterDrugs. filterDrugs copies the matching entries into
 * filteredDrugs, which backs the list adapter, and the clear button shows only while the query is
 * non-empty. A tapped item opens one of two detail screens depending on its channel, and touches
 * on the list or background hide the keyboard.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.DrugListAdapter;
import com.valderel.asthma.beans.GetDrugListData;

import java.util.ArrayList;

public class DrugSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView clearButton;
    private DrugListAdapter drugAdapter; //适配器
    private ArrayList<GetDrugListData> filteredDrugs; //筛选的药品品牌
    private ArrayList<GetDrugListData> allDrugs; //所有药品品牌
    /**
     * Has the same length and order as allDrugs. filterDrugs tests entry i here and takes item i
     * from allDrugs, so the two lists must be built together.
     */
    private ArrayList<String> drugNames; //药品品牌名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_search);
        allDrugs = new ArrayList<>();
        filteredDrugs = new ArrayList<>();
        drugNames = new ArrayList<>();

        //接收数据
        if (getIntent() != null){
            String json = getIntent().getStringExtra("data");
            if (!TextUtils.isEmpty(json)){
                Gson gson = new Gson();
                // Gson needs the TypeToken to keep the element type of the generic list. A null
                // result leaves all three lists empty.
                ArrayList<GetDrugListData> drugs = gson.fromJson(json,new TypeToken<ArrayList<GetDrugListData>>(){}.getType());
                if (drugs != null){
                    allDrugs.addAll(drugs);
                    for (int i=0; i<allDrugs.size(); i++){
                        StringBuilder drugName = new StringBuilder();
                        // A display name is the product name followed directly by the subname, so
                        // "A" and "B" give "AB". An empty result still adds a placeholder, which
                        // keeps the indices aligned with allDrugs.
                        drugName.append(allDrugs.get(i).prdName);
                        drugName.append(allDrugs.get(i).prdSubname);
                        if (!TextUtils.isEmpty(drugName.toString())){
                            drugNames.add(drugName.toString());
                        } else {
                            drugNames.add("<空>");
                        }
                    }
                }
            }
        }

        //初始化控件
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DrugSearchActivity.this.finish();
            }
        });
        clearButton = (ImageView) findViewById(R.id.title_clear);
        clearButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which runs filterDrugs with an empty
                // query; that empties the list and hides this button.
                searchEdit.setText("");
            }
        });
        searchEdit = (EditText) findViewById(R.id.title_et);
        searchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so a query made only of spaces counts as empty.
                String drugNameFilter = s.toString().trim();
                filterDrugs(drugNameFilter);
            }
        });
        // filteredDrugs starts empty, so no results are listed until something is typed.
        drugAdapter = new DrugListAdapter(this, filteredDrugs);
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(drugAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to GetDrugListData. Channel "1" opens
                // DrugDetailsActivity with the name and redirect URL; any other or missing channel
                // opens DevDetailsActivity with the id.
                GetDrugListData drug = (GetDrugListData) parent.getAdapter().getItem(position);
                String channel = drug.prdChannel;//药品渠道
                if (!TextUtils.isEmpty(channel) && channel.equals("1")){
                    DrugDetailsActivity.start(DrugSearchActivity.this,drug.prdName,drug.redirectUrl);
                }else {
                    DevDetailsActivity.start(DrugSearchActivity.this, drug.id);
                }
            }
        });

        //绑定列表滑动事件到关闭软键盘
        listView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // xl and yl are locals reset to 0 on every event. On ACTION_DOWN they hold that
                // touch's coordinates, and on UP or CANCEL they become negative. The keyboard
                // therefore hides when a press starts more than 20 pixels from the list's left or
                // top edge: a down at (5, 40) hides it, and an up never does.
                float xl = 0;
                float yl = 0;
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        xl += e.getX();
                        yl += e.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        xl -= e.getX();
                        yl -= e.getY();
                    default:
                        break;
                }
                if (xl > 20 || yl > 20){
                    hideSoftInput(searchEdit);
                }
                // Returning false leaves the touch for the list, so scrolling and item clicks
                // still work.
                return false;
            }

        });
        //绑定父布局点击事件
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideSoftInput(searchEdit);
            }
        });
    }

    /**
     * 模糊筛选指定药品
     */
    private void filterDrugs(String drugName){
        // The result list is rebuilt from scratch on each call.
        filteredDrugs.clear();
        if (!TextUtils.isEmpty(drugName)){
            clearButton.setVisibility(View.VISIBLE);
            for (int i=0; i<drugNames.size(); i++){
                // Matching is a case-sensitive substring test on the joined name, so the query "B"
                // matches "AB".
                if (drugNames.get(i).contains(drugName)){
                    filteredDrugs.add(allDrugs.get(i));
                }
            }
            drugAdapter.setDrugs(filteredDrugs);
        } else {
            clearButton.setVisibility(View.GONE);
            // An empty query leaves filteredDrugs empty and only notifies the adapter, instead of
            // calling setDrugs.
            drugAdapter.notifyDataSetChanged();
        }
    }
}
