/*
 * Lists one day's records, passed in as a Parcelable list and a date string, and lets the user
 * delete some of them. The right title button toggles editMode, and row taps in edit mode flip
 * each row's delType mark. The left button then opens a confirm dialog, whose right button removes
 * the marked rows from itemList, sends their ids to the server and returns the title bar to browse
 * mode. itemList and editMode are shared with the inner adapter, which reads both on every bind.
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

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.WHQListItemData;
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

public class WhqDetailActivity extends BaseActivity implements View.OnClickListener{
  private TextView leftButton,rightButton,titleText,bottomText;
  private ListView listView;
  /**
   * True while the title buttons act as delete/cancel; the row click handler and the adapter's
   * getView both read it to decide whether rows can be marked.
   */
  private boolean editMode = false;
  private String recordDate;
  /**
   * Same list object the adapter holds after setItems, so delType changes made here show on the
   * adapter's next refresh.
   */
  private ArrayList<WHQListItemData> itemList;
  private EventPost eventPost;
  private WhqListAdapter adapter;
  private DeleteDialog confirmDialog;

  /**
   * Sends the comma-joined ids to the server. removeSelected has already trimmed the displayed
   * list before this runs, so the reply does not change what is on screen. When errorCode parses
   * to 0, it posts DeleteDeviceDataOtto(2) through EventPost for subscribers to react to.
   */
  private void deleteRecords(String idstr) {
    showLoading();
    ApiClient.getInstance(this).deleteWhqRecords(idstr, new Callback<CommonData>() {
      @Override
      public void onResponse(Call<CommonData> call, Response<CommonData> response) {
        if (response.isSuccessful()){
          CommonData commonData = response.body();
          if (CommonUtils.parseInt(commonData.errorCode) == 0){
            dismissLoadingIfShowing();
            eventPost.postObject(new DeleteDeviceDataOtto(2));
          }else {
            showToast(ErrorMessages.getErrorMessage(commonData));
          }
        }
        // Reached for every HTTP response, including non-2xx ones, so the loading indicator is
        // hidden whatever the outcome; onFailure only shows a toast.
        dismissLoadingIfShowing();
      }

      @Override
      public void onFailure(Call<CommonData> call, Throwable t) {
        showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
      }
    });
  }

  /**
   * Stops at the first item with delType 1 and returns true; a null or empty list gives false. The
   * result drives both the delete button's look and whether the confirm dialog opens.
   */
  private boolean hasDeletable(ArrayList<WHQListItemData> items){
    if (items == null || items.size() <= 0){
      return false;
    }
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).delType == 1){
        return true;
      }
    }
    return false;
  }

  /**
   * Removes marked items in place through the iterator, which avoids
   * ConcurrentModificationException, and joins their ids into the bundle's title. For example,
   * marked ids 12 and 15 give "12,15" once the trailing comma is cut. whqItems is the same, now
   * shorter, list. This is only called from the confirm dialog, which opens only after
   * hasDeletable finds a marked item.
   */
  private SyncRecordBundle removeSelected(ArrayList<WHQListItemData> items){
    SyncRecordBundle bundle = new SyncRecordBundle();
    StringBuffer idBuffer = new StringBuffer();
    if (items != null && items.size() > 0){
      Iterator<WHQListItemData> iterator = items.iterator();
      while (iterator.hasNext()){
        WHQListItemData data = iterator.next();
        if (data.delType == 1){
          iterator.remove();
          idBuffer.append(data.id);
          idBuffer.append(",");
        }
      }
      bundle.whqItems = items;
      bundle.title = idBuffer.substring(0,idBuffer.toString().length() - 1).toString();
    }
    return bundle;
  }

  /**
   * Resets every delType to 0 in place and returns the same list; a null or empty input returns a
   * new empty list instead.
   */
  private ArrayList<WHQListItemData> clearSelection(ArrayList<WHQListItemData> selectList){
    ArrayList<WHQListItemData> cleanList = new ArrayList<WHQListItemData>();
    if (selectList != null && selectList.size() > 0){
      for (int i = 0; i < selectList.size(); i++) {
        if (selectList.get(i).delType != 0){
          selectList.get(i).delType = 0;
        }
      }
      return selectList;
    }else {
      return cleanList;
    }
  }

  private void initData() {
    eventPost = new EventPost();
    // The list comes from the launching intent, and the log line below dereferences it, so the
    // "whqDetailList" extra must be present.
    itemList = getIntent().getParcelableArrayListExtra("whqDetailList");
    com.orhanobut.logger.Logger.d("whq list size is " + itemList.size());
    recordDate = getIntent().getStringExtra("whqDate");
    adapter = new WhqListAdapter(this);
  }

  private void initViews() {
    confirmDialog = new DeleteDialog(this,R.style.fullScreenDialogStyle);
    leftButton = (TextView) findViewById(R.id.whq_detail_title_left_btn);
    rightButton = (TextView) findViewById(R.id.whq_detail_title_right_btn);
    titleText = (TextView) findViewById(R.id.whq_detail_title_text);
    bottomText =  (TextView) findViewById(R.id.whq_detail_bottom_text);
    titleText.setText(!TextUtils.isEmpty(recordDate) ? recordDate + "雾化详情":"");
    listView = (ListView) findViewById(R.id.whq_detail_listView);
    confirmDialog.setButtonTexts(R.string.del_tips_left_btn,R.string.del_tips_right_btn);
    confirmDialog.setListener(dialogListener);
    // Taps only act in edit mode and on rows whose sourceType does not parse to 1. Such a row's
    // delType flips between 0 and 1. The delete button then shows its active icon and color if at
    // least one row is marked, or its inactive look otherwise.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemList != null && itemList.size() > 0 ){
          if (editMode){
            if (CommonUtils.parseInt(itemList.get(position).sourceType) != 1){
              if (itemList.get(position).delType == 1){
                itemList.get(position).delType = 0;
              }else {
                itemList.get(position).delType = 1;
              }
              if (hasDeletable(itemList)){
                Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_yes);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                leftButton.setCompoundDrawables(drawable,null,null,null);
                leftButton.setTextColor(androidx.core.content.ContextCompat.getColor(WhqDetailActivity.this, R.color.land_detail_del_text_color));
              }else {
                Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_no);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                leftButton.setCompoundDrawables(drawable,null,null,null);
                leftButton.setTextColor(androidx.core.content.ContextCompat.getColor(WhqDetailActivity.this, R.color.title_back_text_color));
              }
              // Rebinding the same list notifies the adapter, so the tapped row's check image
              // follows its new delType.
              adapter.setItems(itemList);
            }
          }
        }
      }
    });
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    listView.setAdapter(adapter);
    adapter.setItems(itemList);
  }


  //del tips listener
  private DeleteDialog.DeleteListener dialogListener = new DeleteDialog.DeleteListener() {
    @Override
    public void onLeftClick() {

    }

    // Strips the marked rows, sends their ids, refreshes the list, and puts the title bar back
    // into browse mode: back/edit labels, back arrow, bottom text visible, editMode false.
    @Override
    public void onRightClick() {
      SyncRecordBundle recordBundle = removeSelected(itemList);
      itemList = recordBundle.whqItems;
      deleteRecords(recordBundle.title);
      adapter.setItems(itemList);
      leftButton.setText(R.string.land_detail_back);
      rightButton.setText(R.string.land_detail_edit);
      Drawable drawable = getResources().getDrawable(R.mipmap.back_black);
      drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
      leftButton.setCompoundDrawables(drawable,null,null,null);
      leftButton.setTextColor(androidx.core.content.ContextCompat.getColor(WhqDetailActivity.this, R.color.title_back_text_color));
      bottomText.setVisibility(View.VISIBLE);
      editMode = false;
    }
  };

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id){
      case R.id.whq_detail_title_left_btn:
        // Outside edit mode the left button works as back and closes the screen. In edit mode it
        // works as delete and opens the confirmation only when at least one row is marked.
        if (!editMode){
          finish();
        }
        if (hasDeletable(itemList)){
          confirmDialog.setContentText(R.string.land_del_tips_text);
          confirmDialog.show();
        }
        break;
      case R.id.whq_detail_title_right_btn:
        // Entering edit mode swaps the labels to delete/cancel with the inactive delete icon and
        // hides the bottom text. Leaving it restores back/edit and clears any marks, so they do
        // not carry into the next edit session.
        editMode = !editMode;
        if (editMode){
          leftButton.setText(R.string.land_detail_del);
          rightButton.setText(R.string.land_detail_cancel);
          Drawable drawable = getResources().getDrawable(R.mipmap.land_detail_del_no);
          drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
          leftButton.setCompoundDrawables(drawable,null,null,null);
          leftButton.setTextColor(androidx.core.content.ContextCompat.getColor(WhqDetailActivity.this, R.color.title_back_text_color));
          bottomText.setVisibility(View.INVISIBLE);
          adapter.notifyDataSetChanged();
        }else {
          leftButton.setText(R.string.land_detail_back);
          rightButton.setText(R.string.land_detail_edit);
          Drawable drawable = getResources().getDrawable(R.mipmap.back_black);
          drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
          leftButton.setCompoundDrawables(drawable,null,null,null);
          leftButton.setTextColor(androidx.core.content.ContextCompat.getColor(WhqDetailActivity.this, R.color.title_back_text_color));
          bottomText.setVisibility(View.VISIBLE);
          if (hasDeletable(itemList)){
            adapter.setItems(clearSelection(itemList));
          }else {
            adapter.notifyDataSetChanged();
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.whq_detail_activity);
    // initData has to run first, because initViews uses recordDate, itemList and the adapter that
    // initData creates.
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

  public class WhqListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WHQListItemData> items;

    public WhqListAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<WHQListItemData> items) {
      this.items = items;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // A null list counts as zero rows; otherwise the count is the list size.
      return items == null ? 0 : items.size() > 0 ? items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself, not the record; the activity reads records from itemList
      // directly.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null){
        // A holder is created once per inflated row; its child views are still looked up again on
        // each bind below.
        convertView = inflater.inflate(R.layout.land_whq_detail_item,null);
        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);
      }else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.timeView = (TextView) convertView.findViewById(R.id.land_whq_detail_item_time);
      viewHolder.lengthView = (TextView) convertView.findViewById(R.id.land_whq_detail_length);
      viewHolder.fromView = (TextView) convertView.findViewById(R.id.land_whq_detail_from);
      viewHolder.selectView = (ImageView) convertView.findViewById(R.id.land_whq_detail_select);
      if (items.get(position) != null){
        viewHolder.timeView.setText(TextUtils.isEmpty(items.get(position).recordTime) ? "_ _":items.get(position).recordTime);
        viewHolder.lengthView.setText(TextUtils.isEmpty(items.get(position).length) ? "_ _":items.get(position).length+"min");
        viewHolder.fromView.setText(TextUtils.isEmpty(items.get(position).source) ? "_ _":items.get(position).source);
        // The selector appears only in edit mode and only for rows whose sourceType is not 1, the
        // same rows the click handler lets the user toggle. It shows selected when delType is 1.
        // Otherwise it is hidden and unselected, so a recycled row keeps no stale check.
        if (editMode && CommonUtils.parseInt(items.get(position).sourceType) != 1){
          viewHolder.selectView.setVisibility(View.VISIBLE);
          if (items.get(position).delType == 1) {
            viewHolder.selectView.setSelected(true);
          }else {
            viewHolder.selectView.setSelected(false);
          }
        }else {
          viewHolder.selectView.setVisibility(View.INVISIBLE);
          viewHolder.selectView.setSelected(false);
        }
      }
      return convertView;
    }

    class ViewHolder{
      public TextView timeView,lengthView,fromView;
      public ImageView selectView;
    }
  }
}
