/*
 * Shows one month of diary entries in a pull-to-refresh list and keeps that list in step with bus
 * events. On first view creation it sets the month to the current year-month, builds the adapter,
 * wires the views and fetches that month, and a swipe refetches the same month. A date-switch
 * event replaces the month and refetches. A diary-update event edits or drops the matching entry
 * in place. The bus subscription runs from onCreate to onDestroy.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valderel.asthma.R;
import com.valderel.asthma.adapter.LandDiaryAdapter;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LandDiaryData;
import com.valderel.asthma.beans.LandDiaryDataList;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.ottomodel.UpdateDiaryOtto;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.MySwipeRefreshLayout;

import java.util.ArrayList;

//日记界面的日记部分
public class LandDiaryFragment extends BaseFragment implements View.OnClickListener {
    private MySwipeRefreshLayout refreshLayout;
    private ListView diaryListView;
    private ImageView emptyView;

    /**
     * Holds the list from the last successful response; the update handler edits this same list
     * and passes it back to the adapter after each change.
     */
    private ArrayList<LandDiaryDataList> diaryList = new ArrayList<>();
    /**
     * Year-month string used for every fetch; date-switch events replace it, so a later swipe
     * refresh reloads whichever month was last chosen.
     */
    private String currentDate;
    private EventPost eventPost;
    private LandDiaryAdapter diaryAdapter;
    /**
     * Original date of the entry most recently tapped in the list.
     */
    private String selectedDiaryDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited rootView, so a recreated view reuses it and
        // the setup and first fetch run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.land_diary_fragment, null);
            // initData must run first: initViews attaches the adapter it creates, and the fetch
            // uses the month it sets.
            initData();
            initViews();
            loadDiaries(currentDate);
        }
        return rootView;
    }

    private void initData() {
        currentDate = CommonUtils.formatCurrentTime("yyyy-MM");
        diaryAdapter = new LandDiaryAdapter(context);
    }

    private void initViews() {
        refreshLayout = (MySwipeRefreshLayout) findView(R.id.land_diary_refresh);
        diaryListView = (ListView) findView(R.id.land_diary_list);
        emptyView = (ImageView) findView(R.id.land_diary_no_data);
        diaryListView.setAdapter(diaryAdapter);
        refreshLayout.setColorSchemeResources(R.color.title_background, R.color.error_red_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDiaries(currentDate);
            }
        });
        diaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null entry for the tapped position means the tap is ignored.
                LandDiaryDataList diaryData = diaryAdapter.getDiary(position);
                if (diaryData == null) {
                    return;
                }
                selectedDiaryDate = diaryData.originDiaryDate;
                // The original date sent to the detail screen is the same key a later diary-update
                // event uses to find this entry.
                ActivityLauncher.startLandDiaryDetailActivity(context, diaryData.notePicture, diaryData.userRemark, diaryData.originDiaryDate);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        // Registered before any view exists, so bus events can reach the fragment from creation
        // until onDestroy.
        eventPost.busRegister(this);
    }

    private void loadDiaries(String date) {
        ApiClient.getInstance(context).fetchLandDiary(date, new retrofit2.Callback<LandDiaryData>() {
            @Override
            public void onResponse(retrofit2.Call<LandDiaryData> call, retrofit2.Response<LandDiaryData> response) {
                if (response.isSuccessful()) {
                    LandDiaryData responseBody = response.body();
                    // Only an error code that parses to 0 counts as success; any other code shows
                    // the empty image and leaves the current list in place.
                    if (CommonUtils.parseInt(responseBody.errorCode) == 0) {
                        diaryList = responseBody.dataList;
                        // A null or empty list shows the empty image, and the list is handed to
                        // the adapter in both branches.
                        if (diaryList == null || diaryList.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            diaryAdapter.setDiaries(diaryList);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            diaryAdapter.setDiaries(diaryList);
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // The spinner is stopped after every response, successful or not, and also on
                // failure below, so a swipe never leaves it spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(retrofit2.Call<LandDiaryData> call, Throwable t) {
                // A network failure keeps the current list and empty-image state unchanged.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Finds the entry by original date. Example: an event for date D with both note and pictures
     * empty removes D's entry, and if that was the last one the empty image appears. A non-empty
     * note or pictures instead overwrite D's remark and pictures. Only the first match is handled.
     */
    @com.squareup.otto.Subscribe   //ottobus注解方法
    public void diaryUpdateEvent(UpdateDiaryOtto otto) {
        String note = otto.getNote();
        String notePictures = otto.getNotePictures();
        String originDiaryDate = otto.getOriginDiaryDate();
        // No list has been received yet, so there is nothing to edit.
        if (diaryList == null) {
            return;
        }
        for (int i = 0; i < diaryList.size(); i++) {
            if (originDiaryDate.equals(diaryList.get(i).originDiaryDate)) {
                if (TextUtils.isEmpty(note) && TextUtils.isEmpty(notePictures)) {
                    diaryList.remove(i);
                    if (diaryList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    diaryList.get(i).userRemark = note;
                    diaryList.get(i).notePicture = notePictures;
                }
                diaryAdapter.setDiaries(diaryList);
                return;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // No view id has a case, so every click falls through to default.
        switch (view.getId()) {
            default:
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void reportSwitchDateEvent(ReportSwitchDateOtto otto) {
        // The new date is stored before loading so that later swipe refreshes also use the newly
        // chosen month.
        currentDate = otto.getDate();
        loadDiaries(currentDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops calling into the destroyed
        // fragment.
        eventPost.busUnregister(this);
    }
}
