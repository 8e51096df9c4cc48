/*
 * Lists hospitals for the city id passed in the "cityid" intent extra and lets the user pick one
 * to go on binding. onCreate registers with the SharedHolder bus, shows the loading dialog and
 * calls ApiClient.fetchHos. The callback keeps only entries whose enable field is "1", shows them
 * through HospitalAdapter, and on a tap starts BindDoctorActivity with the chosen orgId and
 * orgName. A non-zero error code, an empty list or an unsuccessful HTTP status shows the ll layout
 * instead, while a network failure only hides the loading dialog. A FinishBindPageOtto event
 * closes the screen, and onDestroy unregisters from the bus.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.HosData;
import com.valderel.asthma.beans.HosListData;
import com.valderel.asthma.ottomodel.FinishBindPageOtto;
import com.valderel.asthma.util.SharedHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindCityActivity extends BaseActivity{


    /**
     * Any FinishBindPageOtto posted on the shared bus closes this screen. It is received only
     * while the activity is registered, between onCreate and onDestroy.
     */
    @Subscribe
    public  void finishBindPage(FinishBindPageOtto stub){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);
        SharedHolder.getSharedInstance().register(this);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        final String city = intent.getStringExtra("cityid");

        final LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // Every branch of both callbacks dismisses this dialog.
        showLoading();
        ApiClient.getInstance(this).fetchHos(city, new Callback<HosData>() {
            @Override
            public void onResponse(Call<HosData> apiCall, Response<HosData> apiResponse) {

                if (apiResponse.isSuccessful()) {
                    HosData hsl = apiResponse.body();
                    // errorCode is parsed with Integer.valueOf, so the response must carry it as a
                    // numeric string.
                    int errCode = Integer.valueOf(hsl.errorCode);
                    ArrayList<HosListData> hd = hsl.orgList;
                    if (errCode == 0 && hd != null && hd.size() > 0) {

                        // Keeps the entries whose enable equals "1". For example, enable values
                        // "1", "0" and "" keep only the first entry.
                        ArrayList<HosListData> fils = new ArrayList<HosListData>();
                        for(int i = 0; i < hd.size(); i++){
                            String enableStr = hd.get(i).enable;
                            if(!TextUtils.isEmpty(enableStr) && "1".equals(enableStr)){
                                fils.add(hd.get(i));
                            }
                        }
                        ListView lv = (ListView) findViewById(R.id.lv);
                        lv.setAdapter(new HospitalAdapter(fils));

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The item is read back from the adapter by position, so it comes
                                // from the filtered list, not from the raw response.
                                HosListData item = (HosListData) parent.getAdapter().getItem(position);
                                BindDoctorActivity.start(BindCityActivity.this, item.orgId, item.orgName);
                            }
                        });
                    } else {
                        ll.setVisibility(View.VISIBLE);
                    }
                    dismissLoadingIfShowing();
                } else {
                    ll.setVisibility(View.VISIBLE);
                    dismissLoadingIfShowing();
                }
            }

            @Override
            public void onFailure(Call<HosData> apiCall, Throwable throwable) {
                dismissLoadingIfShowing();
            }
        });
    }



    /**
     * Read-only adapter over the filtered list. Each item's id is its position.
     */
    private class HospitalAdapter extends BaseAdapter {

        private HospitalAdapter(ArrayList<HosListData> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ArrayList<HosListData> items;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are inflated once and then reused through the view tag. The TextView is looked
            // up and filled on every call, for new and reused rows alike.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BindCityActivity.this).inflate(R.layout.city_list_item, null);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText = (TextView) convertView.findViewById(R.id.item_tv);
            holder.nameText.setText(items.get(position).orgName);

            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the destroyed activity stops receiving bus
        // events.
        SharedHolder.getSharedInstance().unregister(this);
    }
}
