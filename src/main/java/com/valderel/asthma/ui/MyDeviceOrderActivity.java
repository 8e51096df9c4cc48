/*
 * Shows the signed-in user's device orders as a paged list that can be pulled down to refresh and
 * loaded further from the bottom, falling back to a locally cached copy when the server call fails
 * or reports an error. onCreate runs initData, initViews and then the first page request. Every
 * load passes through loadOrderList into updateOrderList, which replaces or extends the shared
 * orders list, writes it to the cache, sets the bottom-loading state and advances pageIndex.
 * OrderAdapter draws rows straight from orders, and bus events registered in initData edit or
 * remove entries in place until onDestroy unregisters them.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.DeviceOrderData;
import com.valderel.asthma.beans.DeviceOrderList;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.MyDeviceOrderOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.view.MySwipeRefreshLayout;
import com.valderel.asthma.view.PullUpListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备订单界面
 */
public class MyDeviceOrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Status codes carried as strings in each order's mdStatus; getView maps 0 to 5 to labels, and
     * the item click sends 0 to payment and every other parsed value to the details screen.
     */
    private static final int ORDER_STATUS_NOT_PAY = 0;
    private static final int ORDER_STATUS_NOT_GOODS = 1;
    private static final int ORDER_STATUS_HAS_GOODS = 2;
    private static final int ORDER_STATUS_RECEIVE_GOODS = 3;
    private static final int ORDER_STATUS_REFOUNDING = 4;
    private static final int ORDER_STATUS_REFOUNDED = 5;

    /**
     * View references bound in initViews; they are used only after onCreate has run it.
     */
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout titleBar;
    private com.valderel.asthma.view.MySwipeRefreshLayout swipeRefreshLayout;
    private com.valderel.asthma.view.PullUpListView orderListView;
    private OrderAdapter orderAdapter;
    private String userId;
    /**
     * Rows asked for per request; a page that returns exactly this many rows is taken as a sign
     * that more may follow.
     */
    private int pageSize = 10;
    /**
     * Number of the next page to request; it starts at 1, is reset to 1 by onRefresh, and is
     * raised only after a non-empty server page.
     */
    private int pageIndex = 1;
    private RelativeLayout noOrderView;
    /**
     * Rows the adapter renders and the click and bus handlers index into; it may be swapped for
     * the list a load returns, so code must read this field rather than keep its own reference.
     */
    private List<DeviceOrderList> orders = new ArrayList<>();

    /**
     * Bus helper created and registered in initData and unregistered in onDestroy.
     */
    private EventPost eventPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_device_order);

        // Must come before initViews, because initViews hands orderAdapter to the list view, and
        // before the load, which needs userId.
        initData();

        initViews();

        loadOrderList(pageSize, pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches one page for userId and routes the outcome to updateOrderList; an error code or a
     * failed call shows the cached list rather than an empty screen.
     */
    private void loadOrderList(int pageSize, final int currentPage) {
        ApiClient.getInstance(MyDeviceOrderActivity.this).fetchDeviceOrder(String.valueOf(pageSize),
                String.valueOf(currentPage), userId, String.valueOf(1), new Callback<DeviceOrderData>() {
                    @Override
                    public void onResponse(Call<DeviceOrderData> call, Response<DeviceOrderData> response) {
                        // A non-2xx reply only stops both progress indicators and leaves the
                        // current list and pageIndex unchanged.
                        if (!response.isSuccessful()) {
                            orderListView.finishLoad();
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        DeviceOrderData jsonResult = response.body();
                        // errorCode arrives as a string; only a parsed 0 counts as success.
                        int errorCode = CommonUtils.parseInt(jsonResult.errorCode);
                        Logger.d("device order errorCode is " + errorCode);
                        List<DeviceOrderList> result;
                        if (errorCode == 0) {
                            result = jsonResult.dataList;
                            updateOrderList(false, result, currentPage);
                        } else {
                            // A nonzero code is handled like a network failure, with the last
                            // cached list.
                            result = loadCachedOrders();
                            updateOrderList(true, result, currentPage);
                        }
                        orderListView.finishLoad();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<DeviceOrderData> call, Throwable t) {
                        // On a failed call the cached list is shown and a network-error toast
                        // appears, and the pull-down spinner is stopped.
                        List<DeviceOrderList> result = loadCachedOrders();
                        updateOrderList(true, result, currentPage);
                        showToast("网络异常");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Merges one load into orders. Worked example with pageSize 10: page 1 brings 10 rows, so
     * orders becomes those 10, more loading is enabled and pageIndex becomes 2; page 2 brings 4
     * rows, so orders grows to 14, loading stops and pageIndex becomes 3.
     */
    private void updateOrderList(boolean fromCache, List<DeviceOrderList> dataList, int pageNum) {
        int size = dataList.size();
        if (size > 0) {
            showNoOrderView(false);
            if (fromCache) {
                // Cached data is a complete snapshot, so it replaces the list, turns off further
                // loading and leaves pageIndex as it was.
                orders = dataList;
                orderListView.setHasMore(false);
                orderListView.setOnBottomStyle(false);
            } else {
                if (pageNum == 1) {
                    // The first page, whether from a fresh start or a refresh, discards the old
                    // rows; later pages append to them.
                    orders = dataList;
                } else {
                    orders.addAll(dataList);
                }
                // 页码小于10时缓存已加载的订单数据
                if (pageNum < 10) {
                    // The whole accumulated list is saved, not only this page, so with pageSize 10
                    // the cache holds at most the first 90 rows, pages 1 to 9.
                    DataCache.getNamedCache(this, CacheKeys.deviceOrderListCache).putString(CacheKeys.SpKeys.deviceOrderListKey, new Gson().toJson(orders));
                }
                if (size == pageSize) {
                    orderListView.setHasMore(true);
                    orderListView.setOnBottomStyle(true);
                } else {
                    orderListView.setHasMore(false);
                    orderListView.setOnBottomStyle(false);
                }
                pageIndex++;
            }
            orderAdapter.notifyDataSetChanged();
        } else {
            // 当加载的第一页数据就为空时，显示暂无数据图片，其他页数据为空时保持之前的状态
            if (pageNum == 1) {
                showNoOrderView(true);
            }
            // An empty page ends loading; on a later page the rows already shown stay in place and
            // pageIndex is not advanced.
            orderListView.setHasMore(false);
            orderListView.setOnBottomStyle(false);
        }
    }

    /**
     * true shows the empty-state view and false hides it.
     */
    private void showNoOrderView(boolean mustShow) {
        if (mustShow) {
            noOrderView.setVisibility(View.VISIBLE);
        } else {
            noOrderView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.my_device_order_title);
        backButton = (TextView) titleBar.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.title_noBtn_textView);
        titleText.setText(R.string.my_device_list_title);

        noOrderView = (RelativeLayout) findViewById(R.id.my_device_no_order_view);

        // The bottom control starts hidden and is enabled only once a full server page arrives.
        orderListView = (PullUpListView) findViewById(R.id.my_device_order_list);
        orderListView.setOnBottomStyle(false);

        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.my_device_order_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.title_background, R.color.error_red_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        orderListView.setOnItemClickListener(onItemClickListener);
        // Tapping the bottom control requests pageIndex, the page after the last non-empty server
        // page.
        orderListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderList(pageSize, pageIndex);
            }
        });
        orderListView.setAdapter(orderAdapter);
    }

    // 从缓存读取订单数据
    private List<DeviceOrderList> loadCachedOrders() {
        List<DeviceOrderList> orderList = new ArrayList<>();
        String json = DataCache.getNamedCache(this, CacheKeys.deviceOrderListCache).getString(CacheKeys.SpKeys.deviceOrderListKey);
        if (TextUtils.isEmpty(json)) {
            return orderList;
        }
        orderList = new Gson().fromJson(json, new TypeToken<List<DeviceOrderList>>() {
        }.getType());
        return orderList;
    }

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        // userInfo comes from BaseActivity; its id is sent with every order request.
        userId = userInfo.getUserId();
        orderAdapter = new OrderAdapter(this);
    }

    /**
     * Opens the screen that matches the tapped order's status.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes orders directly, the same list getView draws from.
            DeviceOrderList orderList = orders.get(position);
            if (orderList == null) {
                return;
            }
            String orderNo = orderList.id;
            String productUrl = orderList.prdImg;
            int status;
            try {
                // mdStatus is a string; when it cannot be parsed the exception is caught and
                // printed, and nothing opens.
                status = Integer.valueOf(orderList.mdStatus);
                if (status == ORDER_STATUS_NOT_PAY) {  // 待支付
                    DevPayActivity.launch(MyDeviceOrderActivity.this, orderNo, productUrl);
                } else {
                    DevOrderDetailsActivity.start(MyDeviceOrderActivity.this, orderNo, productUrl, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes updateOrderList replace the list instead of appending to it.
        pageIndex = 1;
        loadOrderList(pageSize, pageIndex);
    }

    /**
     * Applies a status change posted on the bus to the first order whose id equals the event's
     * order id; when no id matches, nothing changes.
     */
    @Subscribe
    public void deviceOrderEvent(MyDeviceOrderOtto myDeviceOrderOtto) {
        if (myDeviceOrderOtto == null) {
            return;
        }
        String orderId = myDeviceOrderOtto.getOrderId();
        int status = myDeviceOrderOtto.getMdStatus();
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.get(i).id)) {
                // Status 99 deletes the row, and the empty-state view appears once the last row is
                // gone; any other status is written back as a string so the row and the click
                // handler pick it up.
                if (status == 99) {
                    orders.remove(i);
                    if (orders.size() < 1) {
                        showNoOrderView(true);
                    }
                } else {
                    orders.get(i).mdStatus = String.valueOf(status);
                }
                orderAdapter.notifyDataSetChanged();
                // Returning right after the first match keeps the loop from going on over a list
                // whose indices have just shifted after a removal.
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData so the destroyed activity no longer receives order
        // events.
        eventPost.busUnregister(this);
    }

    /**
     * Inner adapter that reads the activity's orders field on every call, so any change to that
     * list is shown only after notifyDataSetChanged.
     */
    public class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return orders.size() > 0 ? orders.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the order; callers read orders themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the tag, though every child view is still looked up on each
         * call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_device_order_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each holder field is reassigned here whether the view is new or reused.
            holder.orderNo = (TextView) convertView.findViewById(R.id.device_order_item_no);
            holder.statusText = (TextView) convertView.findViewById(R.id.device_order_item_status);
            holder.productImage = (ImageView) convertView.findViewById(R.id.device_order_item_pic);
            holder.productDetail = (TextView) convertView.findViewById(R.id.device_order_item_detail);
            holder.price = (TextView) convertView.findViewById(R.id.device_order_item_price);
            holder.pricePenny = (TextView) convertView.findViewById(R.id.device_order_item_price_penny);
            holder.productNum = (TextView) convertView.findViewById(R.id.device_order_item_num);
            holder.sumPrice = (TextView) convertView.findViewById(R.id.device_order_item_sum_price);
            holder.sumPricePenny = (TextView) convertView.findViewById(R.id.device_order_item_sum_price_penny);
            holder.nowPayText = (TextView) convertView.findViewById(R.id.device_order_item_now_pay);

            String orderNo = orders.get(position).id;
            // Empty fields in this method skip their setText, so a reused row keeps the text it
            // already had for those views.
            if (!TextUtils.isEmpty(orderNo)) {
                holder.orderNo.setText("订单号:" + orderNo);
            }
            String status = orders.get(position).mdStatus;
            String statusText;
            // parseInt turns mdStatus into a code; codes outside 0 to 5 reach default and leave
            // the status text and pay label as they were.
            switch (CommonUtils.parseInt(status)) {
                case ORDER_STATUS_NOT_PAY:
                    statusText = "待支付";
                    // Only an unpaid order gets the pay label and the unpaid colour; every other
                    // known status hides the label and shares one colour.
                    setItemStatus(holder, statusText, R.color.order_no_pay, true);
                    break;
                case ORDER_STATUS_NOT_GOODS:
                    statusText = "待发货";
                    setItemStatus(holder, statusText, R.color.order_pay, false);
                    break;
                case ORDER_STATUS_HAS_GOODS:
                    statusText = "已发货";
                    setItemStatus(holder, statusText, R.color.order_pay, false);
                    break;
                case ORDER_STATUS_RECEIVE_GOODS:
                    statusText = "已收货";
                    setItemStatus(holder, statusText, R.color.order_pay, false);
                    break;
                case ORDER_STATUS_REFOUNDING:
                    statusText = "已申请退款";
                    setItemStatus(holder, statusText, R.color.order_pay, false);
                    break;
                case ORDER_STATUS_REFOUNDED:
                    statusText = "已退款";
                    setItemStatus(holder, statusText, R.color.order_pay, false);
                    break;
                default:
                    break;
            }
            String imageUrl = orders.get(position).prdImg;
            if (!TextUtils.isEmpty(imageUrl)) {
                // A colour placeholder fills the image until Picasso loads the product picture.
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.color.invalidate_color)
                        .into(holder.productImage);
            }
            String productTitle = orders.get(position).mdTitle;
            if (!TextUtils.isEmpty(productTitle)) {
                holder.productDetail.setText(productTitle);
            }
            String productNum = orders.get(position).mdNumber;
            if (!TextUtils.isEmpty(productNum)) {
                holder.productNum.setText("共 " + productNum + " 件商品");
            }

            String priceText = orders.get(position).prdPrice;
            if (!TextUtils.isEmpty(priceText)) {
                // The unit price is split by CommonUtils into whole and fractional parts, which go
                // into two separate views.
                String priceInt = CommonUtils.getIntegerPart(priceText);
                holder.price.setText(priceInt);
                String priceFraction = CommonUtils.getFractionalPart(priceText);
                holder.pricePenny.setText(priceFraction);
            }
            // The order total is split the same way into its own pair of views.
            String sumPrice = orders.get(position).mdAmount;
            if (!TextUtils.isEmpty(sumPrice)) {
                String priceInt = CommonUtils.getIntegerPart(sumPrice);
                holder.sumPrice.setText(priceInt);
                String priceFraction = CommonUtils.getFractionalPart(sumPrice);
                holder.sumPricePenny.setText(priceFraction);
            }
            return convertView;
        }

        /**
         * Sets the status label and colour, and shows the pay label only when isPay is true.
         */
        public void setItemStatus(ViewHolder holder, String status, int colorId, boolean isPay) {
            holder.statusText.setText(status);
            holder.statusText.setTextColor(ContextCompat.getColor(context, colorId));
            holder.nowPayText.setVisibility(isPay ? View.VISIBLE : View.GONE);
        }

        /**
         * Caches one row's child views; it is attached to the row as its tag.
         */
        public class ViewHolder {
            public TextView orderNo;
            public TextView statusText;
            public ImageView productImage;
            public TextView productDetail;
            public TextView price;
            public TextView pricePenny;
            public TextView productNum;
            public TextView sumPrice;
            public TextView sumPricePenny;
            public TextView nowPayText;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
        }
    }
}
