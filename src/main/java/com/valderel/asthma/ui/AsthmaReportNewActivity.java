/*
 * Shows an asthma report screen: a header view with PEF and test results sits above a list of
 * diary remarks, and one server call fills both. onCreate registers on the shared Otto bus and
 * builds the list. It then computes a default PEF from the first stored user record's gender, age,
 * height and weight, and requests the report. Each successful loadReport replaces the remark list,
 * so the request can run again. A PefValueOtto post overrides the default and reloads the report,
 * while ActTestOttoModel posts go straight into the header. The bus registration is undone in
 * onDestroy.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ReportListAdapter;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AsthmaReportFromData;
import com.valderel.asthma.beans.SyItemData;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.GuideUpdateOtto;
import com.valderel.asthma.ottomodel.PefValueOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.GuideDialogUtil;
import com.valderel.asthma.view.PullUpListView;
import com.valderel.asthma.view.ReportHeaderView;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class AsthmaReportNewActivity extends BaseActivity {
    private GuideModel guideModel;
    private PullUpListView listView;
    private ReportHeaderView reportHeader;
    private UserInfoDbModel userInfo;
    private ReportListAdapter adapter;
    /**
     * Backing list handed to the adapter. loadReport clears and refills this same instance in
     * place, so the adapter keeps seeing it.
     */
    private ArrayList<SyItemData> remarkList;
    /**
     * Reference PEF for the header. It starts as the value computed from the stored profile and is
     * later replaced by any value posted through PefValueOtto.
     */
    private int defaultPef;



    private void initViews() {
        findViewById(R.id.asthma_report_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullUpListView) findViewById(R.id.asthma_report_lv);
        reportHeader = new ReportHeaderView(this);
        // The header is added before initData sets the adapter, which ListView required before API
        // 19. It takes position 0, so remark rows start at position 1.
        listView.addHeaderView(reportHeader);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    // Any remark row opens the diary screen. The clicked position is not passed
                    // on.
                    DiaryActivity.launch(AsthmaReportNewActivity.this);
                }
            }
        });
    }

    private void initData() {
        remarkList = new ArrayList<>();
        adapter = new ReportListAdapter(this, remarkList);
        listView.setAdapter(adapter);
        // All remarks arrive in one response, so pull-up paging is switched off.
        listView.setHasMore(false);
        guideModel = GuideModel.findFirst(GuideModel.class);
        // The report guide dialog appears only while the stored counter is zero or below. With no
        // GuideModel row, nothing is shown.
        if (null != guideModel && guideModel.getReportGuide() <= 0) {
            GuideDialogUtil.showReportGuide(this);
        }

        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        String bindDeviceTypes = userInfo.getBindDeviceTypes();
        // The cast truncates the computed PEF; for example, 412.8 becomes 412.
        defaultPef = (int) CommonUtils.calculatePef(userInfo.getGender(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
        // Both header values start from the same computed PEF, but only setDefaultPef is updated
        // again by setPefEvent.
        reportHeader.setDefPefValue(defaultPef);
        reportHeader.setDefaultPef(defaultPef);
        reportHeader.setBindDeviceTypes(bindDeviceTypes);
        loadReport();
    }


    private void loadReport() {
        // Both callbacks dismiss the loading indicator, whether or not the body reports success.
        showLoading();
        ApiClient.getInstance(this).getAsthmaReport(new Callback<AsthmaReportFromData>() {
            @Override
            public void onResponse(retrofit2.Call<AsthmaReportFromData> call, Response<AsthmaReportFromData> response) {
                if (response.isSuccessful()) {
                    AsthmaReportFromData reportFromData = response.body();
                    // errorCode arrives as a string. Only 0 counts as success; any other code
                    // leaves the header and list as they were.
                    int errorCode = CommonUtils.parseInt(reportFromData.errorCode);
                    if (errorCode == 0) {
                        reportHeader.setReportData(reportFromData);
                        // The diary heading is shown only when at least one remark exists.
                        if (reportFromData.userRemarkList != null && reportFromData.userRemarkList.size() > 0) {
                            reportHeader.setDiaryTopVisible(true);
                        } else {
                            reportHeader.setDiaryTopVisible(false);
                        }
                        // Clearing before addAll makes each reload replace rows rather than append
                        // them, so repeated loads from setPefEvent do not duplicate entries.
                        remarkList.clear();
                        if (reportFromData.userRemarkList != null) {
                            remarkList.addAll(reportFromData.userRemarkList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // finishLoad runs for every HTTP outcome, including non-2xx responses that skip
                // the update above.
                listView.finishLoad();
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(retrofit2.Call<AsthmaReportFromData> call, Throwable t) {
                listView.finishLoad();
                dismissLoadingIfShowing();
            }
        });
    }

    @Subscribe
    public void GuideEvent(GuideUpdateOtto event) {
        // Re-reads the guide row when a GuideUpdateOtto arrives, so the cached guideModel reflects
        // the stored counter.
        guideModel = GuideModel.findFirst(GuideModel.class);
    }

    @Subscribe
    public void getActTestData(ActTestOttoModel model) {
        String actType = model.getActType();
        String actScores = model.getActScores();
        // The header is updated only when both the type and the scores are non-empty.
        if (!TextUtils.isEmpty(actType) && !TextUtils.isEmpty(actScores)) {
            reportHeader.setActTestResult(actType, actScores);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asthma_report_new_layout);
        // Paired with unregister in onDestroy. While registered, the three @Subscribe methods
        // receive GuideUpdateOtto, ActTestOttoModel and PefValueOtto posts.
        SharedHolder.getSharedInstance().register(this);
        // initViews must run first, because initData uses the listView and reportHeader it
        // creates.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Subscribe
    public void setPefEvent(PefValueOtto pefValueOtto) {
        // The posted value is truncated to int and replaces the profile-based default. The report
        // is then fetched again.
        defaultPef = (int) pefValueOtto.getPefValue();
        reportHeader.setDefaultPef(defaultPef);
        loadReport();
    }
}
