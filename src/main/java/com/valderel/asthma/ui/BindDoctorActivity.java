/*
 * Shows the doctors of one organisation so the user can pick one to bind. start packs the
 * organisation id and name into the Intent. onCreate registers this page on the shared event bus,
 * reads those extras back, wires the views, then shows a loading indicator and asks ApiClient for
 * that organisation's doctors. A reply with error code 0 and a non-empty doctor list fills the
 * ListView through DoctorListAdapter, an empty list shows the no-data layout, and any other
 * outcome shows a toast. Tapping a row opens BindStatusActivity with that doctor's id, and a
 * FinishBindPageOtto event closes the page.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.BindDoctorFromData;
import com.valderel.asthma.beans.BindDoctorList;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.FinishBindPageOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BindDoctorActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleBackView;
    private LinearLayout noDataLayout;
    private ListView listView;
    private DoctorListAdapter adapter;

    /**
     * Both are filled by loadIntentExtras: orgId selects which doctors are requested, and orgName
     * is shown as the hospital on every row, since the adapter reads it instead of a per-doctor
     * field.
     */
    private String orgId, orgName;

    /**
     * The extra keys "orgId" and "orgName" must match the ones read in loadIntentExtras, or both
     * fields arrive as null.
     */
    public static void start(Context packageContext, String orgId, String orgName) {
        Intent intent = new Intent(packageContext, BindDoctorActivity.class);
        intent.putExtra("orgId", orgId);
        intent.putExtra("orgName", orgName);
        packageContext.startActivity(intent);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // With no Intent both fields stay null, and requestDoctors then passes a null orgId to
        // fetchBindDoctor.
        if (intent != null) {
            orgId = intent.getStringExtra("orgId");
            orgName = intent.getStringExtra("orgName");
        }
    }

    private void initViews() {
        titleBackView = (TextView) findViewById(R.id.title_back);
        titleBackView.setOnClickListener(this);
        noDataLayout = (LinearLayout) findViewById(R.id.bind_doctor_nodata_rl);
        listView = (ListView) findViewById(R.id.bind_doctor_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the clicked list's own adapter at that position, and the
                // cast holds because DoctorListAdapter.getItem returns elements of the doctor
                // list.
                String doctorId = ((BindDoctorList) parent.getAdapter().getItem(position)).doctorId;
                BindStatusActivity.startFromBind(BindDoctorActivity.this, doctorId, true);
            }
        });
    }

    private void loadData() {
        // The loading indicator shown here is dismissed at the end of both onResponse and
        // onFailure in requestDoctors.
        showLoading();

        requestDoctors();
    }

    private void requestDoctors() {
        ApiClient.getInstance(this).fetchBindDoctor(orgId, new Callback<BindDoctorFromData>() {
            @Override
            public void onResponse(Call<BindDoctorFromData> call, Response<BindDoctorFromData> response) {
                if (response.isSuccessful()) {
                    BindDoctorFromData bindDocterData = response.body();

                    com.orhanobut.logger.Logger.t("xyz").i("bindDocterData:" + new Gson().toJson(bindDocterData));

                    // Three checks must pass before rows appear: errorCode must parse to 0,
                    // doctorSize must parse above 0, and doctorList must be non-null and
                    // non-empty. For example, doctorSize "3" with an empty list still shows the
                    // no-data layout.
                    if (CommonUtils.parseInt(bindDocterData.errorCode) == 0) {
                        if (CommonUtils.parseInt(bindDocterData.doctorSize) > 0) {
                            ArrayList<BindDoctorList> doctorLists = bindDocterData.doctorList;
                            if (null != doctorLists && doctorLists.size() > 0) {
                                adapter = new DoctorListAdapter(BindDoctorActivity.this, doctorLists);
                                listView.setAdapter(adapter);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a server-side error the no-data layout stays hidden and only the
                        // server's own message is shown.
                        showToast(bindDocterData.errorMsg);
                    }
                } else {
                    // A non-successful HTTP status gets the same generic message as a network
                    // failure in onFailure.
                    showToast(getResources().getString(R.string.bi_do_no));
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<BindDoctorFromData> call, Throwable e) {
                showToast(BindDoctorActivity.this.getResources().getString(R.string.bi_do_no));
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Closes this page when a FinishBindPageOtto arrives, so the bind flow does not come back here
     * once binding is done.
     */
    @Subscribe
    public void finishBindPage(FinishBindPageOtto event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the title back view is registered with this listener, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the request starts, and it is undone in onDestroy.
        SharedHolder.getSharedInstance().register(this);

        setContentView(R.layout.bind_doctor_layout);
        loadIntentExtras();
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with the register call in onCreate. Once finished, this activity receives
        // no more FinishBindPageOtto.
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the page, which has a repeat count of 0; repeats from
        // a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Backs the ListView with the list from one server response; getItemId returns the position
     * itself, since no other id is exposed.
     */
    private class DoctorListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context context;

        private ArrayList<BindDoctorList> doctors;

        private DoctorListAdapter(Context context, ArrayList<BindDoctorList> doctors) {
            inflater = LayoutInflater.from(context);
            this.doctors = doctors;
            this.context = context;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public Object getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorViewHolder viewHolder;
            // A new row is inflated once and its child views are cached in a DoctorViewHolder
            // stored as the row's tag, so a recycled row skips the findViewById lookups.
            if (convertView == null) {
                viewHolder = new DoctorViewHolder();
                convertView = inflater.inflate(R.layout.bind_doctor_layout_list_item, null);
                viewHolder.headView = (CircleImageView) convertView.findViewById(R.id.doctor_list_item_head_IV);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.doctor_list_item_name_tv);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.doctor_list_item_title_tv);
                viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.doctor_list_item_hospital_tv);
                viewHolder.departmentView = (TextView) convertView.findViewById(R.id.doctor_list_item_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DoctorViewHolder) convertView.getTag();
            }

            String headUrl = doctors.get(position).doctorPic;
            String departmentStr = doctors.get(position).department;
            // An empty field clears its view, so a recycled row does not keep what that view
            // last showed.
            if (!TextUtils.isEmpty(headUrl)) {
                // The picture is loaded asynchronously with a colour placeholder and resized to
                // 100 by 100 pixels before it is set on the head view.
                Picasso.with(context).load(headUrl).placeholder(R.color.act_new_bg_color).resize(100, 100).into(viewHolder.headView);
            } else {
                // Cancelling first stops an earlier load, started for whatever this recycled view
                // showed before, from landing on top of the default icon set next.
                Picasso.with(context).cancelRequest(viewHolder.headView);
                viewHolder.headView.setImageResource(R.mipmap.waiting_open_head_icon);
            }
            String doctorName = doctors.get(position).doctorName;
            if (!TextUtils.isEmpty(doctorName)) {
                viewHolder.nameView.setText(doctorName);
            } else {
                viewHolder.nameView.setText("");
            }
            String doctorTitle = doctors.get(position).doctorTitle;
            if (!TextUtils.isEmpty(doctorTitle)) {
                viewHolder.titleView.setText(doctorTitle);
            } else {
                viewHolder.titleView.setText("");
            }
            // The hospital text is the organisation name passed to this page, so it is identical
            // on every row.
            if (!TextUtils.isEmpty(orgName)) {
                viewHolder.hospitalView.setText(orgName);
            }
            if (!TextUtils.isEmpty(departmentStr)) {
                viewHolder.departmentView.setText(departmentStr);
            } else {
                viewHolder.departmentView.setText("");
            }

            return convertView;
        }
    }

    /**
     * One holder is created per inflated row and kept as that row's tag; its fields point at the
     * row's child views.
     */
    class DoctorViewHolder {
        public CircleImageView headView;
        public TextView nameView;
        public TextView titleView;
        public TextView hospitalView;
        public TextView departmentView;
    }
}
