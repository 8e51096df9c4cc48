/*
 * Shows a list of drug products fetched from the server for the user id stored in preferences, and
 * opens one of two detail screens when a row is tapped. loadDrugList runs at creation and on each
 * refresh tap; it shows a loading indicator and hides the refresh button. On success it fills the
 * adapter and keeps the list as JSON, which the search button passes to the search screen. A
 * failed call, a non-zero error code or an empty list brings the refresh button back, and a
 * back-to-top button appears once the list has scrolled past its first row.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.DrugListAdapter;
import com.valderel.asthma.beans.GetDrugData;
import com.valderel.asthma.beans.GetDrugListData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.util.PrefsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class MoreDrugActivity extends BaseActivity {
    private ListView drugListView;
    private ImageView backToTopButton;
    private DrugListAdapter drugAdapter;
    /**
     * Gson JSON of the last non-empty list; null until a load succeeds, so search opened earlier
     * receives a null extra.
     */
    private String drugListJson;
    private ImageView refreshButton;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_drug);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshButton = (ImageView) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDrugList();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreDrugActivity.this, DrugSearchActivity.class);
                intent.putExtra("data", drugListJson);
                startActivity(intent);
            }
        });
        backToTopButton = (ImageView) findViewById(R.id.bottom_icon);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to row 0 without animation.
                drugListView.setSelection(0);
            }
        });
        drugAdapter = new DrugListAdapter(this, new ArrayList<GetDrugListData>());
        drugListView = (ListView) findViewById(R.id.lv);
        drugListView.setAdapter(drugAdapter);
        drugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                GetDrugListData drug = (GetDrugListData) adapterView.getAdapter().getItem(i);
                String prdChannel = drug.prdChannel;
                // A channel of exactly "1" opens the web-style detail screen with name and
                // redirect URL; any other value, including null or empty, opens the other detail
                // screen by id.
                if (!TextUtils.isEmpty(prdChannel) && prdChannel.equals("1")) {
                    DrugDetailsActivity.start(MoreDrugActivity.this, drug.prdName, drug.redirectUrl);
                } else {
                    DevDetailsActivity.start(MoreDrugActivity.this, drug.id);
                }
            }
        });
        drugListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem above 0 means row 0 has scrolled out of view; the visibility
                // checks skip setting the same state again on each scroll callback.
                if (firstVisibleItem > 0) {
                    if (backToTopButton.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    if (backToTopButton.getVisibility() == View.GONE) {
                        return;
                    }
                    backToTopButton.setVisibility(View.GONE);
                }
            }
        });
        // Falls back to an empty string when no user id is stored, and that value is still sent
        // with the request.
        userId = (String) PrefsUtil.get(this, "userId", "");
        loadDrugList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadDrugList() {
        // The refresh button stays hidden while the request is in flight and comes back on every
        // outcome except a non-empty list.
        showLoading();
        refreshButton.setVisibility(View.GONE);
        ApiClient.getInstance(this).fetchDrug("2", "", userId, new Callback<GetDrugData>() {
            @Override
            public void onResponse(Call<GetDrugData> call, Response<GetDrugData> response) {
                dismissLoadingIfShowing();
                // When response.isSuccessful() is false, the list keeps its previous rows.
                if (!response.isSuccessful()) {
                    refreshButton.setVisibility(View.VISIBLE);
                    return;
                }
                GetDrugData drugData = response.body();
                // errorCode is parsed with Integer.valueOf, so only 0 counts as success; a
                // non-numeric code throws NumberFormatException.
                int resultCode = Integer.valueOf(drugData.errorCode);
                if (resultCode == 0) {
                    ArrayList<GetDrugListData> drugs = drugData.dataList;
                    if (drugs != null && drugs.size() > 0) {
                        Gson gson = new Gson();
                        // Serialized from the same list the adapter receives, so the search screen
                        // sees the rows shown here.
                        drugListJson = gson.toJson(drugs);
                        drugAdapter.setDrugs(drugs);
                    } else {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<GetDrugData> call, Throwable t) {
                // Network or conversion failure: the list keeps its previous rows and only the
                // refresh button returns.
                dismissLoadingIfShowing();
                refreshButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
