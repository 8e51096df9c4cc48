/*
 * Shows a paged list of asthma wiki articles for one category, taken from the intent extra
 * wikiType, in a pull-up list with swipe-to-refresh. onCreate runs initData before initViews, so
 * the cached list, the adapter and the first request are set up before the views are bound. The
 * list starts from the JSON copy saved for that category. loadPage then fetches page after page,
 * and showWikiList merges each page into wikiList, advances pageNum and rewrites the cache. The
 * adapter, the item click handler and the like-count subscriber all read the shared wikiList
 * field, which is replaced on page one and appended to afterwards.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.WikiDataList;
import com.valderel.asthma.beans.WikiFromData;
import com.valderel.asthma.ottomodel.WebZanOttoModel;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.MySwipeRefreshLayout;
import com.valderel.asthma.view.PullUpListView;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 哮喘百科列表
 */
public class AsthmaWikiListActivity extends BaseActivity implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView backButton;
    private MySwipeRefreshLayout refreshLayout;
    private PullUpListView listView;

    private WikiListAdapter adapter;
    /**
     * Backing data for the adapter. The adapter reads this field on every call, so reassigning it
     * (from the cache or on page one) takes effect without building a new adapter.
     */
    private List<WikiDataList> wikiList = new ArrayList<>();

    private int pageSize = 10;   //每页个数
    /**
     * Next page to request. It starts at 1, is set back to 1 by onRefresh, and only increases
     * after a non-empty network page is shown.
     */
    private int pageNum = 1;     //页码

    /**
     * Category to load, read from the intent. 1 selects the good-list cache keys, and any other
     * value selects the three-list keys.
     */
    private int wikiType = 1;

    //加载的dialog
    private BaseDialog progressDialog;

    /**
     * Requests one page of the category asynchronously. A 2xx response whose errorCode is 0 hands
     * its items to showWikiList; any other outcome leaves wikiList as it is. Every branch ends the
     * refresh spinner and the list load, and closes the loading dialog if it is still showing.
     */
    private void loadPage(int pageSize, int page, int wikiType){
        ApiClient.getInstance(this).fetchWikiList(String.valueOf(page),
                String.valueOf(pageSize),
                String.valueOf(wikiType),
                new Callback<WikiFromData>() {
                    @Override
                    public void onResponse(Call<WikiFromData> apiCall, Response<WikiFromData> apiResponse) {
                        if(apiResponse.isSuccessful()){
                            WikiFromData wikiFromData = apiResponse.body();
                            // The HTTP status alone is not enough: the body's errorCode must also
                            // parse to 0.
                            if(CommonUtils.parseInt(wikiFromData.errorCode) == 0){
                                List<WikiDataList> tempList = wikiFromData.dataList;
                                showWikiList(false, tempList,page);

                            }
                            else{
                                //获取失败
                                listView.setAutoLoadOnBottom(false);
                                listView.setHasMore(true);
                                listView.setOnBottomStyle(true);
                            }
                            // Reached after both success and errorCode failure, so every 2xx
                            // response ends the refresh indicator and the pending list load.
                            refreshLayout.setRefreshing(false);
                            listView.finishLoad();
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        else{
                            // A non-2xx response gets the same list state as an errorCode failure:
                            // auto-loading is off but more pages are still flagged. The bottom
                            // listener can then request the same pageNum again, because pageNum
                            // only advances on success.
                            listView.setAutoLoadOnBottom(false);
                            listView.setHasMore(true);
                            listView.setOnBottomStyle(true);
                            refreshLayout.setRefreshing(false);
                            listView.finishLoad();
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WikiFromData> apiCall, Throwable throwable) {
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // On network failure a toast is shown and the same retry state as the
                        // other failures is set; pageNum is unchanged.
                        showToastRes(R.string.network_error_text);
                        refreshLayout.setRefreshing(false);
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                        listView.finishLoad();
                    }


                });
    }

    /**
     * Applies a list of items to wikiList and to the list footer state. When isCache is true the
     * list is replaced and no more pages are flagged. Otherwise page 1 replaces the list and later
     * pages append to it. An empty list leaves wikiList untouched and only marks the end, so after
     * a refresh that returns nothing the old items stay shown.
     */
    private void showWikiList(boolean isCache, List<WikiDataList> tempList, int page){
        int size = tempList.size();
        if(size > 0){
            if(isCache){
                wikiList = tempList;
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            }
            else{
                if(page == 1){
                    wikiList = tempList;
                }
                else{
                    wikiList.addAll(tempList);
                }
                // Only pages 1 to 9 are saved, and the whole accumulated wikiList is serialised.
                // With ten-item pages, the cache holds up to 30 items after page 3. From page 10
                // on, the stored copy stays as it was after page 9.
                if(page < 10){
                    //缓存前9页数据
                    DataCache cache;
                    String key;
                    String temString;
                    // Category 1 writes the good-list cache and any other category writes the
                    // three-list cache; the JSON is built the same way in both branches.
                    if(wikiType == 1){
                        cache = DataCache.getNamedCache(this, CacheKeys.wikiGoodListCache);
                        key = CacheKeys.SpKeys.wikiGoodListKey;
                        temString = new Gson().toJson(wikiList);
                    }
                    else{
                        cache = DataCache.getNamedCache(this,CacheKeys.wikiThreeListCache);
                        key = CacheKeys.SpKeys.wikiThreeListKey;
                        temString = new Gson().toJson(wikiList);
                    }
                    cache.putString(key,temString);
                }
                // A full page means more may follow. With pageSize 10, a page of 10 items turns
                // auto-loading on, while a page of 7 marks the end of the list.
                if(size == pageSize){
                    listView.setAutoLoadOnBottom(true);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }
                else{
                    listView.setHasMore(false);
                    listView.setOnBottomStyle(false);
                }
                // This is the only place pageNum advances, so the next loadPage asks for the
                // following page; empty or failed pages leave it unchanged.
                pageNum = pageNum + 1;
            }

            adapter.notifyDataSetChanged();
        }
        else{
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);

        }
    }

    /**
     * Reads the saved JSON list for the category with Gson. A null or empty string gives an empty
     * list.
     */
    private List<WikiDataList> loadCachedWikis(int wikiType){
        List<WikiDataList> tempList = new ArrayList<>();
        DataCache cache;
        String key;
        if(wikiType == 1){
            cache = DataCache.getNamedCache(this, CacheKeys.wikiGoodListCache);
            key = CacheKeys.SpKeys.wikiGoodListKey;
        }
        else{
            cache = DataCache.getNamedCache(this, CacheKeys.wikiThreeListCache);
            key = CacheKeys.SpKeys.wikiThreeListKey;
        }
        String json = cache.getString(key);
        if(TextUtils.isEmpty(json)){
        }
        else{
            // The anonymous TypeToken keeps the generic element type of the List, which Gson needs
            // to build WikiDataList objects rather than maps.
            Type type = new TypeToken<List<WikiDataList>>(){

            }.getType();
            tempList = new Gson().fromJson(json,type);
        }
        return tempList;
    }


    /**
     * Reads the category and registers on the shared bus for like updates. It then shows the
     * loading dialog and fills wikiList from the cache, so items can appear before the first
     * response. Last, it creates the adapter and sends the request for pageNum 1.
     */
    private void initData() {
        Intent intent =getIntent();
        wikiType = intent.getIntExtra("wikiType",1);
        // Paired with the unregister in onDestroy; zanSub only receives events while registered.
        SharedHolder.getSharedInstance().register(this);
        progressDialog = DialogFactory.showLoadingDialog(this);

        wikiList = loadCachedWikis(wikiType);

        adapter = new WikiListAdapter(this);

        //网络请求
        loadPage(pageSize,pageNum,wikiType);

    }

    /**
     * Binds the title bar, refresh layout and list. setAdapter here relies on initData having
     * created the adapter already.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.asthma_wikiList_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        titleText.setText("哮喘防治必修课");

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.asthma_wikiList_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_background, R.color.error_red_color);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullUpListView) findViewById(R.id.asthma_wikiList_listView);

        listView.setOnBottomStyle(false);
        listView.setOnItemClickListener(itemClickListener);
        // Tapping the bottom of the list requests the current pageNum. After a success that is the
        // next page; after a failure it is the same page again.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载下一页
                loadPage(pageSize,pageNum,wikiType);
            }
        });
        listView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // Page 1 makes showWikiList replace the list instead of appending to it, and pageNum
        // becomes 2 once that page succeeds.
        pageNum = 1;
        loadPage(pageSize,pageNum,wikiType);

    }

    /**
     * Opens the article screen for the tapped row, using position as a direct index into wikiList.
     * The share and like counts go into the intent only when non-empty, so otherwise the target
     * gets no such extra.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String wikiId = wikiList.get(position).wikiId;
            String shareC = wikiList.get(position).shareTimes;
            String zanC = wikiList.get(position).zanNum;
            Intent intent = new Intent(AsthmaWikiListActivity.this, WikiWebViewActivity.class);
            intent.putExtra("wikiId", wikiId);
            if (!TextUtils.isEmpty(shareC)) {
                intent.putExtra("shareTimes", shareC);
            }
            if (!TextUtils.isEmpty(zanC)) {
                intent.putExtra("zanNum", zanC);
            }

            startActivity(intent);
        }
    };


    /**
     * Reads the outer wikiList on every call and picks one of two row layouts per item according
     * to showType.
     */
    private class WikiListAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;

        private final int viewTypeBaike = 0;
        private final int viewTypeWiki = 1;

        public WikiListAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Same as wikiList.size(); an empty list gives zero rows.
            return wikiList.size() > 0 ? wikiList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the item; row data is always taken from wikiList by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle a row only into a row of the same type, which
            // the getTag casts in getView depend on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            String showType = wikiList.get(position).showType;
            // showType "1" uses the baike_item layout, which has a description. Anything else,
            // including null, uses wiki_item_two.
            if(!TextUtils.isEmpty(showType) && showType.equals("1")){
                return viewTypeBaike;
            }else {
                return viewTypeWiki;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaikeItemHolder baikeItemHolder = null;
            WikiItemTwoHolder wikiItemTwoHolder = null;
            //这里判断类型 根据 类型类加载不同的item界面
            int viewType = getItemViewType(position);
            com.orhanobut.logger.Logger.d("view type is "+viewType );
            // A new row is inflated and its holder stored as the tag. A recycled row reuses that
            // holder, and its type matches thanks to getItemViewType.
            if(convertView == null){
                if(viewType == viewTypeBaike){
                    baikeItemHolder = new BaikeItemHolder();
                    convertView = inflater.inflate(R.layout.baike_item,null);
                    baikeItemHolder.pic =(SimpleDraweeView) convertView.findViewById(R.id.baiKe_item_pic);
                    baikeItemHolder.title = (TextView) convertView.findViewById(R.id.baiKe_item_title);
                    baikeItemHolder.desc = (TextView) convertView.findViewById(R.id.baiKe_item_desc);
                    baikeItemHolder.likeCount = (TextView) convertView.findViewById(R.id.baiKe_like_count_view);
                    baikeItemHolder.readCount = (TextView) convertView.findViewById(R.id.baiKe_read_count_view);
                    baikeItemHolder.type = (TextView) convertView.findViewById(R.id.baiKe_item_type_text);
                    convertView.setTag(baikeItemHolder);
                }else {
                    wikiItemTwoHolder = new WikiItemTwoHolder();
                    convertView = inflater.inflate(R.layout.wiki_item_two,null);
                    wikiItemTwoHolder.pic = (SimpleDraweeView)convertView.findViewById(R.id.wiki_item_two_img);
                    wikiItemTwoHolder.type = (TextView) convertView.findViewById(R.id.wiki_item_two_type);
                    wikiItemTwoHolder.title = (TextView) convertView.findViewById(R.id.wiki_item_two_title);
                    wikiItemTwoHolder.readCount = (TextView)convertView.findViewById(R.id.wiki_item_two_read_count_view);
                    wikiItemTwoHolder.likeCount = (TextView)convertView.findViewById(R.id.wiki_item_two_like_count_view);
                    convertView.setTag(wikiItemTwoHolder);
                }

            }
            else{
                if(viewType == viewTypeBaike){
                    baikeItemHolder = (BaikeItemHolder) convertView.getTag();
                }else {
                    wikiItemTwoHolder = (WikiItemTwoHolder) convertView.getTag();
                }

            }
            // A null preview image becomes an empty string, so Uri.parse never gets null.
            String imgUrl = wikiList.get(position).preImg == null ? "" : wikiList.get(position).preImg;
            String title = wikiList.get(position).title;
            String desc = wikiList.get(position).simpleDesc;
            String zanNum = wikiList.get(position).zanNum;
            String type = wikiList.get(position).viewedTimes; //瞄了几眼这里使用了viewedTimes 字段 表示阅读数
            String baikeType = wikiList.get(position).wikiTypeName;

            if(viewType == viewTypeBaike){
                // Placeholder, background and scale type are set on every bind because the view
                // may be a recycled row.
                GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) baikeItemHolder.pic.getHierarchy();
                hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
                baikeItemHolder.pic.setHierarchy(hierarchy);
                baikeItemHolder.pic.setBackgroundResource(R.color.invalidate_color);
                baikeItemHolder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // FULL_FETCH lets the request go to the network when the image is not already
                // cached.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();
                // Passing the old controller lets Fresco reuse it for the recycled view instead of
                // building a fresh one.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(baikeItemHolder.pic.getController())
                        .build();
                baikeItemHolder.pic.setController(controller);
                if(!TextUtils.isEmpty(title)){
                    baikeItemHolder.title.setText(title);
                }else {
                    baikeItemHolder.title.setText("");
                }
                // Missing counts show as "0" and a missing title or description as empty text, so
                // a recycled row never keeps another item's values.
                if(!TextUtils.isEmpty(zanNum)){
                    baikeItemHolder.likeCount.setText(zanNum);
                }else {
                    baikeItemHolder.likeCount.setText("0");
                }
                if(!TextUtils.isEmpty(type)){
                    baikeItemHolder.readCount.setText(type);
                }else {
                    baikeItemHolder.readCount.setText("0");
                }
                // The category label is hidden when the item has no type name.
                if(!TextUtils.isEmpty(baikeType)){
                    baikeItemHolder.type.setVisibility(View.VISIBLE);
                    baikeItemHolder.type.setText(baikeType);
                }else {
                    baikeItemHolder.type.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(desc)){
                    baikeItemHolder.desc.setText(desc);
                }else {
                    baikeItemHolder.desc.setText("");
                }
            }else {
                // Same binding as the baike row, except this holder has no description view to
                // fill.
                GenericDraweeHierarchy hierarchy  = (GenericDraweeHierarchy) wikiItemTwoHolder.pic.getHierarchy();
                hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
                wikiItemTwoHolder.pic.setHierarchy(hierarchy);
                wikiItemTwoHolder.pic.setBackgroundResource(R.color.invalidate_color);
                wikiItemTwoHolder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(wikiItemTwoHolder.pic.getController())
                        .build();
                wikiItemTwoHolder.pic.setController(controller);
                if(!TextUtils.isEmpty(title)){
                    wikiItemTwoHolder.title.setText(title);
                }else {
                    wikiItemTwoHolder.title.setText("");
                }
                if(!TextUtils.isEmpty(zanNum)){
                    wikiItemTwoHolder.likeCount.setText(zanNum);
                }else {
                    wikiItemTwoHolder.likeCount.setText("0");
                }
                if(!TextUtils.isEmpty(type)){
                    wikiItemTwoHolder.readCount.setText(type);
                }else {
                    wikiItemTwoHolder.readCount.setText("0");
                }
                if(!TextUtils.isEmpty(baikeType)){
                    wikiItemTwoHolder.type.setVisibility(View.VISIBLE);
                    wikiItemTwoHolder.type.setText(baikeType);
                }else {
                    wikiItemTwoHolder.type.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class BaikeItemHolder{
            private SimpleDraweeView pic;
            private TextView title;
            private TextView desc;
            private TextView type;
            private TextView readCount;
            private TextView likeCount;
        }
        private class WikiItemTwoHolder{
            private SimpleDraweeView pic;
            private TextView type;
            private TextView title;
            private TextView readCount;
            private TextView likeCount;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled; it closes the screen.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asthma_wiki_list_layout);
        // initData must run first, because it creates the adapter that initViews attaches.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }


    /**
     * Bus event for a like change; only zanType 0 is handled. The first row with the same wikiId
     * gets the new count and the list is redrawn, then the loop stops. The saved cache is not
     * updated.
     */
    @Subscribe
    public void zanSub(WebZanOttoModel model){
        int zanType = model.getZanType();
        String wikiId  = model.getWikiId();
        String zNum = model.getZanNum();
        if(zanType == 0){
            int size = wikiList.size();
            for (int i = 0 ;i < size;i++){
                String tempId = wikiList.get(i).wikiId;
                // The event's wikiId is the receiver of equals, so a row with a null id simply
                // does not match.
                if(wikiId.equals(tempId)){
                    wikiList.get(i).zanNum = zNum;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
