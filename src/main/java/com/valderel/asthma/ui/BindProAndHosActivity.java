/*
 * Lets the user pick a province and then a city on two linked wheel pickers, then opens
 * BindCityActivity with the chosen city id. After registering on the shared event bus, onCreate
 * calls initData, which shows loading, disables both wheels and fills them at once from a cached
 * JSON copy of the province list if one exists; loadProvinces then asks the server and, on a
 * non-empty reply, replaces the list, rewrites the cache and rebuilds the pickers. The wheel
 * listeners share provinces, provinceIndex, cityId and cityName: a province choice refills the
 * city wheel and moves the city to its middle entry when that province has cities, and a city
 * choice updates cityId. A FinishBindPageOtto event closes the page.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.BindHospitalList;
import com.valderel.asthma.beans.BindProvinceFromData;
import com.valderel.asthma.beans.BindProvinceList;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.FinishBindPageOtto;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.PickerWheelView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BindProAndHosActivity extends BaseActivity implements View.OnClickListener{

    private PickerWheelView provinceWheel, cityWheel;

    /**
     * Stays null until the cache or the server supplies a non-empty list; provinceIndex is a
     * position in it.
     */
    private ArrayList<BindProvinceList> provinces;
    private int provinceIndex;
    /**
     * cityId and cityName hold the current city; cityId stays null until some province with cities
     * has been shown, and then it is what the next button sends.
     */
    private String cityId;
    private String cityName;

    private void initViews() {
        provinceWheel = (PickerWheelView) findViewById(R.id.pick_hos_wv);
        cityWheel = (PickerWheelView) findViewById(R.id.pick_hos_wv2);

        findViewById(R.id.bind_next).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    private void initData() {
        showLoading();
        // The wheels stay disabled until setupPickers enables them, so with no cache and a failed
        // request nothing can be picked.
        provinceWheel.setEnable(false);
        cityWheel.setEnable(false);
        String bindChache = DataCache.getNamedCache(this, CacheKeys.bindProHosCache).getString(CacheKeys.SpKeys.bindProHosKey);
        if (!TextUtils.isEmpty(bindChache)) {
            // The cache holds the whole BindProvinceFromData as JSON, exactly as loadProvinces
            // wrote it.
            BindProvinceFromData bindProvinceFromData = new Gson().fromJson(bindChache, BindProvinceFromData.class);
            provinces = bindProvinceFromData.provinceList;
            if (null != provinces && provinces.size() > 0) {
                setupPickers();
            }
        }

    }

    private void setupPickers() {
        final ArrayList<String> provinceNames = new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            String proName = provinces.get(i).name;
            // A missing name becomes an empty entry, not a skipped one, so wheel positions keep
            // matching indexes in provinces.
            if (TextUtils.isEmpty(proName)) {
                proName = "";
            }
            provinceNames.add(proName);
        }

        // The middle entry is the default, for example 5 provinces give index 2 and 4 provinces
        // also give index 2.
        provinceIndex = provinceNames.size() / 2;
        provinceWheel.setData(provinceNames);
        provinceWheel.setDefault(provinceIndex);
        provinceWheel.setEnable(provinceNames.size() > 0);
        provinceWheel.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, String text) {
                // Keep the selected index inside the province list
                if (index >= provinces.size()) {
                    // For example, with 3 provinces a reported index of 5 becomes 2.
                    index = provinces.size() - 1;
                    if (index <= 0) {
                        index = 0;
                    }
                }
                provinceIndex = index;
                ArrayList<BindHospitalList> cityList = provinces.get(provinceIndex).cityList;
                final ArrayList<String> cityNames = new ArrayList<>();
                if (null != cityList && cityList.size() > 0) {
                    for (int i = 0; i < cityList.size(); i++) {
                        cityNames.add(cityList.get(i).cityName);
                    }
                    // The default city is the middle one, the same position the wheel is set to
                    // below, for example 3 cities give index 1.
                    cityId = cityList.get(cityNames.size() / 2).cityId;
                    cityName = cityList.get(cityNames.size() / 2).cityName;
                }
                // The city wheel is updated through runOnUiThread so that view changes happen on
                // the main thread whichever thread calls onSelected.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityWheel.refreshData(cityNames);
                        cityWheel.setDefault(cityNames.size() / 2);
                        cityWheel.setEnable(cityNames.size() > 0);
                    }
                });
            }

            @Override
            public void onSelecting(int index, String text) {

            }
        });

        // The city wheel starts with the cities of the default province, using the same
        // middle-entry rule as the province listener.
        final ArrayList<String> cityNames = new ArrayList<>();
        ArrayList<BindHospitalList> cityList = provinces.get(provinceIndex).cityList;
        if (null != cityList && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                cityNames.add(cityList.get(i).cityName);
            }
            cityId = cityList.get(cityNames.size() / 2).cityId;
            cityName = cityList.get(cityNames.size() / 2).cityName;
        }
        cityWheel.setData(cityNames);
        cityWheel.setDefault(cityNames.size() / 2);
        cityWheel.setEnable(cityNames.size() > 0);
        cityWheel.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, String text) {

                // The city index is read against the province chosen last, so it relies on the
                // province listener having already refilled the city wheel with that province's
                // cities.
                ArrayList<BindHospitalList> cityList = provinces.get(provinceIndex).cityList;
                if (null != cityList && cityList.size() >= 0) {
                    cityId = cityList.get(index).cityId;
                    cityName = cityList.get(index).cityName;
                }

            }

            @Override
            public void onSelecting(int index, String text) {

            }
        });
    }

    private void loadProvinces() {
        ApiClient.getInstance(this).fetchBindProvince(new Callback<BindProvinceFromData>() {
            @Override
            public void onResponse(Call<BindProvinceFromData> call, Response<BindProvinceFromData> response) {
                if (response.isSuccessful()) {
                    BindProvinceFromData provinceFromData = response.body();
                    // On success the list is replaced and cached before the pickers are rebuilt;
                    // an empty list leaves the pickers built from the cache untouched.
                    if (CommonUtils.parseInt(provinceFromData.errorCode) == 0) {
                        ArrayList<BindProvinceList> loaded = provinceFromData.provinceList;
                        if (null != loaded && loaded.size() > 0) {
                            provinces = loaded;
                            DataCache.getNamedCache(BindProAndHosActivity.this, CacheKeys.bindProHosCache)
                                    .putString(CacheKeys.SpKeys.bindProHosKey, new Gson().toJson(provinceFromData));
                            setupPickers();
                        }
                    } else {
                        // A non-successful HTTP status shows no message here, and it only
                        // dismisses the loading indicator below.
                        showToast(provinceFromData.errorMsg);
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<BindProvinceFromData> call, Throwable t) {
                showToast(BindProAndHosActivity.this.getResources().getString(R.string.bin_pr_data));
                dismissLoadingIfShowing();
            }
        });
    }

    @Subscribe
    public void finishBindPage(FinishBindPageOtto event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_next:
                Intent intent = new Intent(BindProAndHosActivity.this, BindCityActivity.class);
                // The receiving page reads the extra key "cityid"; the value is null if no city
                // has been set yet.
                intent.putExtra("cityid", cityId);
                startActivity(intent);
                break;
            case R.id.title_back:
                BindProAndHosActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy, so finishBindPage only receives events while this
        // page exists.
        SharedHolder.getSharedInstance().register(this);

        setContentView(R.layout.bind_pro_and_hos_layout);
        initViews();

        initData();

        loadProvinces();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }
}
