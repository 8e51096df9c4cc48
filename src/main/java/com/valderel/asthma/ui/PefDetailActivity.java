/*
 * Shows one day's PEF records passed in through the launching Intent and lets the user mark and
 * delete them. The title's right button toggles inDeleteMode. While it is on, tapping a row whose
 * sourceType is not 1 flips that record's delType between 0 and 1, and the left button changes
 * from back to delete. Confirming in the DeleteDialog removes the marked records from the list,
 * sends their ids to the server as one comma-joined string, and returns the screen to normal mode.
 * The inner adapter reads the shared inDeleteMode flag and each record's delType to draw the
 * selection markers.
 */
package com.valderel.asthma.ui;

import android.content.Context;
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

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.LandRecordList;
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

public class PefDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleLeftBtn;
    private TextView titleRightBtn;
    private TextView titleText;

    private ListView listView;
    private TextView bottomText;
    /**
     * The adapter is handed this same list object, so delType changes made here show up after the
     * adapter is notified. After a delete it is reassigned to the same list, pruned in place.
     */
    private ArrayList<LandRecordList> pefDetailList;
    private PefDetailAdapter adapter;
    private String pefDate;
    /**
     * Read both by the click handlers and by the adapter's getView. It decides whether taps toggle
     * marks and whether rows show a selector.
     */
    private boolean inDeleteMode = false; // 是否处于删除编辑状态
    private DeleteDialog dialog;
    private EventPost eventPost;


    /**
     * 数据初始化
     */
    private void initData() {
        eventPost = new EventPost();
        pefDetailList = getIntent().getParcelableArrayListExtra("pefDetailList");
        pefDate = getIntent().getStringExtra("pefDate");
        adapter = new PefDetailAdapter(this);
    }

    /**
     * view初始化
     */
    private void initViews() {
        dialog = new DeleteDialog(this, R.style.fullScreenDialogStyle);
        titleLeftBtn = (TextView) findViewById(R.id.pef_detail_title_left_btn);
        titleRightBtn = (TextView) findViewById(R.id.pef_detail_title_right_btn);
        titleText = (TextView) findViewById(R.id.pef_detail_title_text);
        bottomText = (TextView) findViewById(R.id.pef_detail_bottom_text);
        // For example, pefDate "03-15" is reformatted from "MM-dd" to "MM月dd日", giving
        // "03月15日PEF详情". An empty date leaves the title blank.
        titleText.setText(TextUtils.isEmpty(pefDate) ? "" : CommonUtils.reformatDate("MM-dd", "MM月dd日", pefDate) + "PEF详情");
        listView = (ListView) findViewById(R.id.pef_detail_listView);
        dialog.setButtonTexts(R.string.del_tips_left_btn, R.string.del_tips_right_btn);
        dialog.setListener(dialogListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pefDetailList != null && pefDetailList.size() > 0) {
                    // Records with sourceType 1 can never be marked, so taps on them are ignored
                    // even in delete mode; getView applies the same rule when drawing selectors.
                    if (inDeleteMode && CommonUtils.parseInt(pefDetailList.get(position).sourceType) != 1) {
                        if (pefDetailList.get(position).delType == 1) {
                            pefDetailList.get(position).delType = 0;
                        } else {
                            pefDetailList.get(position).delType = 1;
                        }
                        // After each toggle the whole list is rescanned. The left button shows the
                        // highlighted icon and delete colour if at least one record is marked,
                        // otherwise the plain icon and back colour.
                        if (hasMarkedForDelete(pefDetailList)) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_yes);
                            // setCompoundDrawables uses the drawable's current bounds, so they
                            // must be set first or the icon is drawn with zero size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleLeftBtn.setCompoundDrawables(drawable, null, null, null);
                            titleLeftBtn.setTextColor(ContextCompat.getColor(PefDetailActivity.this, R.color.land_detail_del_text_color));
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_no);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            titleLeftBtn.setCompoundDrawables(drawable, null, null, null);
                            titleLeftBtn.setTextColor(ContextCompat.getColor(PefDetailActivity.this, R.color.title_back_text_color));
                        }
                        // Passes the same list again only so that notifyDataSetChanged runs and
                        // the selectors are redrawn.
                        adapter.setRecords(pefDetailList);
                    }
                }
            }
        });
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        listView.setAdapter(adapter);
        // setRecords notifies the adapter, so the list is drawn once the adapter is attached.
        adapter.setRecords(pefDetailList);
    }

    private DeleteDialog.DeleteListener dialogListener = new DeleteDialog.DeleteListener() {
        @Override
        public void onLeftClick() {

        }

        @Override
        public void onRightClick() {
            // 删除
            SyncRecordBundle bundle = removeMarkedRecords(pefDetailList);
            pefDetailList = bundle.landRecords;
            deleteRecords(bundle.title);
            adapter.setRecords(pefDetailList);
            // Restores the title bar to the same state that leaving delete mode in onClick
            // produces.
            titleLeftBtn.setText(R.string.land_detail_back);
            titleRightBtn.setText(R.string.land_detail_edit);
            Drawable drawable = getResources().getDrawable(R.mipmap.back_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleLeftBtn.setCompoundDrawables(drawable, null, null, null);
            bottomText.setVisibility(View.VISIBLE);
            titleLeftBtn.setTextColor(ContextCompat.getColor(PefDetailActivity.this, R.color.title_back_text_color));
            inDeleteMode = false;

        }
    };


    //  将删除的id取出
    private SyncRecordBundle removeMarkedRecords(ArrayList<LandRecordList> pefs) {
        SyncRecordBundle bundle = new SyncRecordBundle();
        StringBuffer buffer = new StringBuffer();
        if (pefs != null && pefs.size() > 0) {
            Iterator<LandRecordList> iterator = pefs.iterator();
            while (iterator.hasNext()) {
                LandRecordList pef = iterator.next();
                if (pef.delType == 1) {
                    iterator.remove();

                    buffer.append(pef.id).append(",");
                }
            }
            bundle.landRecords = pefs;
            // Drops the trailing comma left by the last append.
            bundle.title = buffer.substring(0, buffer.length() - 1).toString();
        }
        return bundle;
    }


    /**
     * 清空标记为删除的状态
     */
    private ArrayList<LandRecordList> clearDelTypes(ArrayList<LandRecordList> pefs) {
        ArrayList<LandRecordList> lists = new ArrayList<>();
        if (pefs != null && pefs.size() > 0) {
            for (int i = 0; i < pefs.size(); i++) {
                if (pefs.get(i).delType != 0)
                    pefs.get(i).delType = 0;
            }
            return pefs;
        } else
            return lists;
    }

    /**
     * 查找被标记为删除的
     */
    private boolean hasMarkedForDelete(ArrayList<LandRecordList> pefs) {
        if (pefs != null && pefs.size() > 0) {
            for (int i = 0; i < pefs.size(); i++) {
                if (pefs.get(i).delType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows loading, then calls the delete API with the comma-joined ids. An errorCode that parses
     * to 0 posts DeleteDeviceDataOtto(0) as a bus event. Any other code shows the message from
     * ErrorMessages, a transport failure shows the network error text, and a non-successful HTTP
     * response only dismisses the loading.
     */
    private void deleteRecords(String ids) {
        showLoading();
        ApiClient.getInstance(this).deletePefRecords(ids, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        dismissLoadingIfShowing();
                        eventPost.postObject(new DeleteDeviceDataOtto(0));
                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Outside delete mode this closes the screen. In delete mode it opens the confirmation
            // dialog only when something is marked, so a tap with nothing marked does nothing.
            case R.id.pef_detail_title_left_btn:
                if (!inDeleteMode) {
                    finish();
                }
                if (hasMarkedForDelete(pefDetailList)) {
                    dialog.setContentText(R.string.land_del_tips_text);
                    dialog.show();
                }
                break;
            case R.id.pef_detail_title_right_btn:
                // Entering delete mode turns the left button into delete with the unmarked icon,
                // hides the bottom text and redraws rows so selectors appear. Leaving it restores
                // the back button.
                inDeleteMode = !inDeleteMode;
                if (inDeleteMode) {
                    titleLeftBtn.setText(R.string.land_detail_del);
                    titleRightBtn.setText(R.string.land_detail_cancel);
                    bottomText.setVisibility(View.INVISIBLE);
                    Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleLeftBtn.setCompoundDrawables(drawable, null, null, null);
                    titleLeftBtn.setTextColor(ContextCompat.getColor(this, R.color.title_back_text_color));
                    adapter.notifyDataSetChanged();
                } else {
                    titleLeftBtn.setText(R.string.land_detail_back);
                    titleRightBtn.setText(R.string.land_detail_edit);
                    Drawable drawable = getResources().getDrawable(R.mipmap.back_black);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleLeftBtn.setCompoundDrawables(drawable, null, null, null);
                    bottomText.setVisibility(View.VISIBLE);
                    titleLeftBtn.setTextColor(ContextCompat.getColor(this, R.color.title_back_text_color));
                    // Marks are cleared on leaving delete mode so they do not carry over into the
                    // next edit session. clearDelTypes returns the same list, and setRecords both
                    // stores and redraws it.
                    if (hasMarkedForDelete(pefDetailList)) {
                        adapter.setRecords(clearDelTypes(pefDetailList));
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pef_detail_activity);
        // initData must run first because initViews reads pefDate and hands pefDetailList to the
        // adapter it creates.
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
     * Renders each record as one row from land_pef_detial_item. Because it is an inner class,
     * getView reads the activity's current inDeleteMode on every redraw.
     */
    public class PefDetailAdapter extends BaseAdapter {
        private ArrayList<LandRecordList> records;
        private LayoutInflater inflater;
        private Context context;

        public PefDetailAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, so later in-place edits are
         * visible after any notify.
         */
        public void setRecords(ArrayList<LandRecordList> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (records == null) {
                return 0;
            } else {
                return records.size() > 0 ? records.size() : 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the record; rows are always looked up through records
            // by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when nothing is recycled; the holder travels with the
            // view as its tag, though its fields are looked up again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.land_pef_detial_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.timeText = (TextView) convertView.findViewById(R.id.land_pef_detail_item_time);
            holder.pefText = (TextView) convertView.findViewById(R.id.land_pef_detail_pef);
            holder.pev1Text = (TextView) convertView.findViewById(R.id.land_pef_detail_pev1);
            holder.fromText = (TextView) convertView.findViewById(R.id.land_pef_detail_from);
            holder.changeText = (TextView) convertView.findViewById(R.id.land_pef_detail_change);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.land_pef_detail_select);
            // A null entry skips all binding for that row.
            if (records.get(position) != null) {
                // Every empty text field is shown as "_ _".
                holder.timeText.setText(TextUtils.isEmpty(records.get(position).recordTime) ? "_ _" : records.get(position).recordTime);
                holder.pefText.setText(TextUtils.isEmpty(records.get(position).pef) ? "_ _" : records.get(position).pef);
                holder.pev1Text.setText(TextUtils.isEmpty(records.get(position).fev1) ? "_ _" : records.get(position).fev1);
                holder.fromText.setText(TextUtils.isEmpty(records.get(position).source) ? "_ _" : records.get(position).source);
                if (!TextUtils.isEmpty(records.get(position).variation)) {
                    // variation is a fraction, scaled by 100 and truncated to an int. For example,
                    // "0.256" gives 25.6, then 25, shown as "25%" in the pef_byl_80 colour. Values
                    // 0–19 use the default colour, 20–30 use pef_byl_80, above 30 use pef_byl_60,
                    // and negative values show "_ _".
                    int bl = (int) (CommonUtils.parseFloat(records.get(position).variation) * 100);
                    if (bl < 20 && bl >= 0) {
                        holder.changeText.setText(String.valueOf(bl) + "%");
                        holder.changeText.setTextColor(ContextCompat.getColor(context, R.color.pef_byl_def_color));
                    } else if (bl >= 20 && bl <= 30) {
                        holder.changeText.setText(String.valueOf(bl) + "%");
                        holder.changeText.setTextColor(ContextCompat.getColor(context, R.color.pef_byl_80_color));
                    } else if (bl > 30) {
                        holder.changeText.setText(String.valueOf(bl) + "%");
                        holder.changeText.setTextColor(ContextCompat.getColor(context, R.color.pef_byl_60_color));
                    } else {
                        holder.changeText.setText("_ _");
                        holder.changeText.setTextColor(ContextCompat.getColor(context, R.color.title_back_text_color));
                    }
                } else {
                    holder.changeText.setText("_ _");
                    holder.changeText.setTextColor(ContextCompat.getColor(context, R.color.title_back_text_color));
                }

                // The selector is visible only in delete mode and only for records that can be
                // marked; its selected state mirrors delType. Other rows are explicitly reset
                // because recycled views may still carry an earlier selection.
                if (inDeleteMode && CommonUtils.parseInt(records.get(position).sourceType) != 1) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    if (records.get(position).delType == 1) {
                        holder.selectImage.setSelected(true);
                    } else {
                        holder.selectImage.setSelected(false);
                    }
                } else {
                    holder.selectImage.setVisibility(View.INVISIBLE);
                    holder.selectImage.setSelected(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            public TextView timeText;
            public TextView pefText;
            public TextView pev1Text;
            public TextView fromText;
            public TextView changeText;
            public ImageView selectImage;
        }
    }
}
