/*
 * Shows one day's drug-time records passed in through the Intent and lets the user delete some of
 * them. The right title button toggles edit mode. In edit mode a tap on a row flips its delType
 * mark between 0 and 1, and the left title button becomes a delete button that opens a
 * confirmation dialog when any row is marked. Confirming removes the marked rows from drugTimeList
 * in place, sends their ids to the server and returns the title bar to its normal state. The
 * adapter reads the editMode field directly, so each mode change is followed by setData to redraw
 * the rows.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.data.SyncRecordBundle;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.DeleteDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;

public class DrugTimeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleLeftButton, titleRightButton, titleText, bottomText;
    private ListView listView;
    private String date;

    /**
     * True while rows can be marked for deletion. It is read by both the row-click handler and the
     * adapter's getView, and set back to false after a confirmed delete or a cancel.
     */
    private boolean editMode = false;
    private DeleteDialog deleteDialog;

    /**
     * Records for the day, each with a delType mark (1 means marked for deletion, 0 means not).
     * The same list object is handed to the adapter, so marks set here show up after setData.
     */
    private ArrayList<SldRecordListItemChildData> drugTimeList;
    private DrugTimeDetailAdapter adapter;

    /**
     * Event poster created in initData, used here only to announce a successful server-side
     * delete.
     */
    private EventPost bus;

    /**
     * Listener for the confirmation dialog. The left button has no action here, so marks and edit
     * mode stay as they are.
     */
    private DeleteDialog.DeleteListener dialogListener = new DeleteDialog.DeleteListener() {
        @Override
        public void onLeftClick() {

        }

        @Override
        public void onRightClick() {
            // Drops the marked rows from drugTimeList and collects their ids; for example, marked
            // ids 7 and 9 give the title "7,9".
            SyncRecordBundle syncRecordBundle = removeMarkedRecords(drugTimeList);

            drugTimeList = syncRecordBundle.sldRecords;
            // The server call runs asynchronously while the list has already been changed locally,
            // so the rows disappear before the server answers.
            deleteRecords(syncRecordBundle.title);
            adapter.setData(drugTimeList);

            // Restores the normal-mode title bar: back text and arrow on the left, edit text on
            // the right, and the bottom text shown again. This mirrors the leaving-edit branch of
            // onClick.
            titleLeftButton.setText(R.string.land_detail_back);
            titleRightButton.setText(R.string.land_detail_edit);
            Drawable backImg = getResources().getDrawable(R.mipmap.back_black);
            backImg.setBounds(0, 0, backImg.getMinimumWidth(), backImg.getMinimumHeight());
            titleLeftButton.setCompoundDrawables(backImg, null, null, null);
            titleLeftButton.setTextColor(ContextCompat.getColor(DrugTimeDetailActivity.this, R.color.title_back_text_color));
            bottomText.setVisibility(View.VISIBLE);
            editMode = false;
        }
    };

    /**
     * Sends a comma-separated id string to the delete endpoint behind a loading indicator. When
     * the HTTP call succeeds and errorCode parses to 0, a DeleteDeviceDataOtto(1) event is posted
     * so other screens can react. A nonzero code shows the server's error message instead.
     */
    private void deleteRecords(String title) {
        showLoading();
        ApiClient.getInstance(this).deleteSldRecords(title, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData jsonData = response.body();
                    int errorCode = CommonUtils.parseInt(jsonData.errorCode);
                    if (errorCode == 0) {
                        dismissLoadingIfShowing();
                        DeleteDeviceDataOtto ddData = new DeleteDeviceDataOtto(1);
                        bus.postObject(ddData);

                    } else {
                        showToast(ErrorMessages.getErrorMessage(jsonData));
                    }
                }
                // Reached for every HTTP response, successful or not, so the indicator is
                // dismissed even after an error toast.
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
    }

    /**
     * Returns true as soon as one record has delType 1, and false for a null or empty list. It
     * drives both the delete button's look and whether the dialog is shown.
     */
    private boolean hasItemsToDelete(ArrayList<SldRecordListItemChildData> sldRecords) {
        if (null != sldRecords && sldRecords.size() > 0) {
            for (int i = 0; i < sldRecords.size(); i++) {
                if (sldRecords.get(i).delType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the list with an Iterator so that marked records can be removed during the loop
     * without a ConcurrentModificationException. The list passed in is changed in place, and the
     * same object is stored in the bundle. Each removed id is followed by a comma and the final
     * comma is cut off, so ids 3, 5 and 8 give "3,5,8". For a null or empty list the bundle is
     * returned with its fields unset.
     */
    private SyncRecordBundle removeMarkedRecords(ArrayList<SldRecordListItemChildData> sldRecords) {
        SyncRecordBundle syncRecordBundle = new SyncRecordBundle();
        StringBuffer sb = new StringBuffer();
        if (null != sldRecords && sldRecords.size() > 0) {
            Iterator<SldRecordListItemChildData> it = sldRecords.iterator();
            while (it.hasNext()) {
                SldRecordListItemChildData itemChildData = it.next();
                if (itemChildData.delType == 1) {
                    sb.append(itemChildData.id).append(",");
                    it.remove();
                }
            }
            syncRecordBundle.sldRecords = sldRecords;
            syncRecordBundle.title = sb.substring(0, sb.length() - 1).toString();
        }
        return syncRecordBundle;
    }


    /**
     * Resets every delType to 0 in place and returns the same list, so leaving edit mode forgets
     * all marks. A null or empty input yields a new empty list instead.
     */
    private ArrayList<SldRecordListItemChildData> clearDeleteMarks(ArrayList<SldRecordListItemChildData> sldRecords) {
        ArrayList<SldRecordListItemChildData> initSldRecords = new ArrayList<SldRecordListItemChildData>();
        if (null != sldRecords && sldRecords.size() > 0) {
            for (int i = 0; i < sldRecords.size(); i++) {
                if (sldRecords.get(i).delType != (0)) {
                    sldRecords.get(i).delType = (0);
                }
            }
            return sldRecords;
        }
        return initSldRecords;
    }

    /**
     * Reads the day's records and date from the Intent extras "drugTimeList" and "drugTimeDate".
     * It must run before initViews, which uses date for the title and hands drugTimeList to the
     * adapter.
     */
    private void initData() {
        bus = new EventPost();

        Intent intent = getIntent();
        drugTimeList = intent.getParcelableArrayListExtra("drugTimeList");
        date = intent.getStringExtra("drugTimeDate");
        Logger.d("mDate --- " + date);

        adapter = new DrugTimeDetailAdapter(this);
    }

    private void initViews() {
        // The dialog is created once and reused for every delete; its listener is dialogListener.
        deleteDialog = new DeleteDialog(this, R.style.fullScreenDialogStyle);

        titleLeftButton = (TextView) findViewById(R.id.drugTime_detail_title_left_btn);
        titleRightButton = (TextView) findViewById(R.id.drugTime_detail_title_right_btn);
        titleText = (TextView) findViewById(R.id.drugTime_detail_title_text);
        bottomText = (TextView) findViewById(R.id.drugTime_detail_bottom_text);
        listView = (ListView) findViewById(R.id.drugTime_detail_listView);

        // The title is the date followed by a fixed Chinese suffix, or empty text when no date was
        // passed.
        titleText.setText(TextUtils.isEmpty(date) ? "" : (date + "用药详情"));

        deleteDialog.setButtonTexts(R.string.del_tips_left_btn, R.string.del_tips_right_btn);
        deleteDialog.setListener(dialogListener);

        // Acts only in edit mode and only on a non-empty list. Position indexes drugTimeList
        // directly, which works because this list has no header views.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != drugTimeList && drugTimeList.size() > 0) {
                    if (editMode) {
                        // Rows whose sourceType parses to 1 can't be marked; the adapter also
                        // hides their select icon.
                        if (CommonUtils.parseInt(drugTimeList.get(position).sourceType) == 1) {
                            return;
                        }
                        if (drugTimeList.get(position).delType == 1) {
                            drugTimeList.get(position).delType = 0;
                        } else {
                            drugTimeList.get(position).delType = 1;
                        }

                        // After each toggle, the left button shows the active delete icon and
                        // color if any row is still marked, and the inactive look otherwise.
                        if (hasItemsToDelete(drugTimeList)) {
                            Drawable del_yes = getResources().getDrawable(R.mipmap.land_detail_del_yes);
                            del_yes.setBounds(0, 0, del_yes.getMinimumWidth(), del_yes.getMinimumHeight());
                            titleLeftButton.setCompoundDrawables(del_yes, null, null, null);
                            titleLeftButton.setTextColor(ContextCompat.getColor(DrugTimeDetailActivity.this, R.color.land_detail_del_text_color));
                        } else {
                            Drawable del_no = getResources().getDrawable(R.mipmap.land_detail_del_no);
                            del_no.setBounds(0, 0, del_no.getMinimumWidth(), del_no.getMinimumHeight());
                            titleLeftButton.setCompoundDrawables(del_no, null, null, null);
                            titleLeftButton.setTextColor(ContextCompat.getColor(DrugTimeDetailActivity.this, R.color.title_back_text_color));
                        }
                        // Passes the same list again to trigger notifyDataSetChanged, so the
                        // toggled row's select icon is redrawn.
                        adapter.setData(drugTimeList);
                    }
                }
            }
        });

        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        adapter.setData(drugTimeList);
    }

    @Override
    public void onClick(View v) {
        // Left button: goes back outside edit mode, and in edit mode opens the delete
        // confirmation. Right button: toggles edit mode and restyles the title bar to match.
        switch (v.getId()) {
            case R.id.drugTime_detail_title_left_btn:
                if (!editMode) {
                    finish();
                }

                // In edit mode, a tap with no marked row does nothing.
                if (hasItemsToDelete(drugTimeList)) {
                    deleteDialog.setContentText(R.string.land_del_tips_text);
                    deleteDialog.show();
                }

                break;
            case R.id.drugTime_detail_title_right_btn:
                editMode = !editMode;
                if (editMode) {
                    titleLeftButton.setText(R.string.land_detail_del);
                    titleRightButton.setText(R.string.land_detail_cancel);
                    Drawable del_no = getResources().getDrawable(R.mipmap.land_detail_del_no);
                    del_no.setBounds(0, 0, del_no.getMinimumWidth(), del_no.getMinimumHeight());
                    titleLeftButton.setCompoundDrawables(del_no, null, null, null);
                    titleLeftButton.setTextColor(ContextCompat.getColor(DrugTimeDetailActivity.this, R.color.title_back_text_color));
                    // INVISIBLE hides the bottom text but keeps its space, so the layout does not
                    // shift while editing.
                    bottomText.setVisibility(View.INVISIBLE);
                } else {
                    titleLeftButton.setText(R.string.land_detail_back);
                    titleRightButton.setText(R.string.land_detail_edit);
                    Drawable backImg = getResources().getDrawable(R.mipmap.back_black);
                    backImg.setBounds(0, 0, backImg.getMinimumWidth(), backImg.getMinimumHeight());
                    titleLeftButton.setCompoundDrawables(backImg, null, null, null);
                    titleLeftButton.setTextColor(ContextCompat.getColor(DrugTimeDetailActivity.this, R.color.title_back_text_color));
                    bottomText.setVisibility(View.VISIBLE);
                    // Leaving edit mode drops all marks so they don't reappear the next time edit
                    // mode is entered.
                    if (hasItemsToDelete(drugTimeList)) {
                        drugTimeList = clearDeleteMarks(drugTimeList);
                    }
                }

                adapter.setData(drugTimeList);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_time_detail_activity);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Draws each record's time, pill value and source, plus a select icon whose visibility follows
     * the activity's editMode and a balance icon driven by isSmooth. It keeps a reference to the
     * list it is given, not a copy.
     */
    public class DrugTimeDetailAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        private ArrayList<SldRecordListItemChildData> items;

        public DrugTimeDetailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setData(ArrayList<SldRecordListItemChildData> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as before setData is first called, counts as empty.
            if (null == items) {
                return 0;
            } else {
                return items.size() > 0 ? items.size() : 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the record; getView reads items directly by
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            DrugTimeDetailViewHolder holder = null;

            // The holder is cached on the view as its tag, but its child views are looked up again
            // on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.drug_time_detail_item, null);
                holder = new DrugTimeDetailViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (DrugTimeDetailViewHolder) convertView.getTag();
            }

            holder.time = (TextView) convertView.findViewById(R.id.land_drugTime_detail_item_time);
            holder.value = (TextView) convertView.findViewById(R.id.land_drugTime_detail_value);
            holder.from = (TextView) convertView.findViewById(R.id.land_drugTime_detail_from);
            holder.select = (ImageView) convertView.findViewById(R.id.land_drugTime_detail_select);
            holder.balance = (ImageView) convertView.findViewById(R.id.land_drugTime_detail_balance);
            // Made visible here and then possibly hidden again below, depending on isSmooth.
            holder.balance.setVisibility(View.VISIBLE);
            holder.balance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showToastRes(R.string.land_drug_time_detail_balance_text);
                }
            });
            if (items.get(position) != null) {
                // Empty fields show a "_ _" placeholder instead of blank text.
                holder.time.setText(TextUtils.isEmpty(items.get(position).recordTime) ? "_ _" : items.get(position).recordTime);
                holder.value.setText(TextUtils.isEmpty(items.get(position).hasPills) ? "_ _" : items.get(position).hasPills);
                holder.from.setText(TextUtils.isEmpty(items.get(position).source) ? "_ _" : items.get(position).source);

                // The select icon is hidden outside edit mode and for rows with sourceType 1.
                // Otherwise it is shown, with its selected state matching delType == 1.
                if (editMode) {
                    if (CommonUtils.parseInt(items.get(position).sourceType) == 1) {
                        holder.select.setVisibility(View.INVISIBLE);
                    } else {
                        holder.select.setVisibility(View.VISIBLE);
                        if (items.get(position).delType == 1) {
                            holder.select.setSelected(true);
                        } else {
                            holder.select.setSelected(false);
                        }
                    }
                } else {
                    holder.select.setVisibility(View.INVISIBLE);
                }

                // An isSmooth that parses to 0 shows the balance icon; any other value removes it
                // from the layout with GONE.
                int isSmooth = CommonUtils.parseInt(items.get(position).isSmooth);
                holder.balance.setVisibility(isSmooth == 0 ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        class DrugTimeDetailViewHolder {
            public TextView time;
            public TextView value;
            public TextView from;
            public ImageView select;
            public ImageView balance;
        }
    }
}
