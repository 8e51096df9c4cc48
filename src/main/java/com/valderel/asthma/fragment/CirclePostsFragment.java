/*
 * Shows a paged list of posts for one circle, chosen by the circle key in the fragment arguments.
 * On first view creation, the cached list for that key is loaded and the first page is fetched
 * through ApiClient. refreshList merges each page into dataList, writes early pages back to the
 * cache, and sets the list footer's load state. Both adapters, the item click handler and the Otto
 * subscriber all read the shared dataList, so any change to it must be followed by
 * notifyDataSetChanged. The fragment registers on the event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.valderel.asthma.fragment;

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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ListAdapterBase;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CircleFromData;
import com.valderel.asthma.beans.CircleListData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.ImageResize;
import com.valderel.asthma.ottomodel.CommentOrLikeOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ui.CircleDetailActivity;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ImagePreviewHelper;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;
import com.valderel.asthma.view.PullUpListView;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CirclePostsFragment extends BaseFragment {

    /**
     * Read from the fragment arguments in initData; it is both the request key for the server and
     * the name and key of the local cache.
     */
    private String circleKey;
    private int pageSize = 10;
    /**
     * The next page to request, starting at 1; refreshList advances it only when a non-empty page
     * arrives, so a failed or empty load requests the same page again.
     */
    private int pageNo = 1;
    private CircleListAdapter adapter;
    /**
     * Shared by the adapter, the click listeners and the Otto handler; refreshList may replace it
     * with a new list on page 1, so callers read the field each time rather than keeping a
     * reference.
     */
    private List<CircleListData> dataList = new ArrayList<>();

    private PullUpListView listView;

    private EventPost eventPost;
    private ImageView noDataImage;

    /**
     * @param pageSize
     * @param pageNo
     * @param curCircleKey  圈子类型
     */
    private void loadPosts(int pageSize, final int pageNo, final String curCircleKey){
        Logger.d("page no is:  " + pageNo);
        // With no circle key there is nothing to query, so the footer is left as is and only a
        // toast is shown.
        if (TextUtils.isEmpty(curCircleKey)){
            showToast("获取数据失败");
            return;
        }

        ApiClient.getInstance(context).fetchUserCircleList(curCircleKey, String.valueOf(pageSize),
                String.valueOf(pageNo), new Callback<CircleFromData>() {
                    @Override
                    public void onResponse(Call<CircleFromData> call,
                                           Response<CircleFromData> response) {
                        // Every branch below ends in finishLoad so the footer leaves its loading
                        // state whatever the outcome.
                        if (response.isSuccessful()) {
                            CircleFromData resp = response.body();
                            if (CommonUtils.parseInt(resp.errorCode) == 0) {
                                List<CircleListData> list = resp.dataList;
                                refreshList(list, pageNo, curCircleKey);
                            } else {
                                // On a server error the footer is put back into tap-to-retry mode:
                                // auto loading off but more data still reported. The bottom
                                // listener then calls loadPosts again with the unchanged pageNo.
                                listView.setAutoLoadOnBottom(false);
                                listView.setHasMore(true);
                                listView.setOnBottomStyle(true);
                                String errMsg = ErrorMessages.getErrorMessage(resp);
                                showToast(errMsg);
                            }

                            listView.finishLoad();
                        } else {
                            String errMsg = ErrorMessages.getNetworkErrorMessage(response.code());
                            showToast(errMsg);
                            listView.setAutoLoadOnBottom(false);
                            listView.setHasMore(true);
                            listView.setOnBottomStyle(true);
                            listView.finishLoad();
                        }
                    }

                    @Override
                    public void onFailure(Call<CircleFromData> call, Throwable error) {
                        // Transport failures such as having no connection use the fixed network
                        // error code for their message, then restore the same retry footer.
                        showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                        listView.finishLoad();
                    }
                });
    }

    /**
     * Sends a like for a post; both callbacks are empty, so the count already shown locally by the
     * like click handler stays as it is whether or not the request succeeds.
     */
    private void sendZan(String id, String cid){
        ApiClient.getInstance(context).likeCirclePost(id, cid, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable error) {
            }
        });
    }

    /**
     * Applies one fetched page: page 1 replaces the whole list, including any cached entries shown
     * before, and later pages are appended.
     */
    private void refreshList(List<CircleListData> list, int pageNo, String curCircleKey){
        int len = list.size();
        if (len > 0){
            if (pageNo == 1){
                dataList = list;
            }else {
                dataList.addAll(list);
            }

            // Only the first nine pages are written to the cache, serialized as JSON under the
            // circle key. Page 10 onward is still shown but no longer saved.
            if (pageNo < 10 ){
                String dataCache = new Gson().toJson(dataList);
                DataCache.getNamedCache(context, curCircleKey).putString(curCircleKey, dataCache);
            }

            // A full page suggests more may follow. With pageSize 10, a page of 10 items turns on
            // auto loading, while a page of 7 marks the end and switches the footer style off.
            if (len == pageSize){
                listView.setAutoLoadOnBottom(true);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
            }else {
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            }

            // The instance field is advanced here, not the pageNo parameter, so the next footer
            // load asks for the following page.
            this.pageNo++;
            adapter.notifyDataSetChanged();
        }else {
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }

        // The empty image is driven by the whole list, not this page, so an empty later page keeps
        // the existing rows visible.
        if (dataList != null && dataList.size() > 0){
           toggleEmptyView(false);
        }else {
            toggleEmptyView(true);
        }
    }

    /**
     * Runs before initView so the adapter and the cached list exist when the list view is bound to
     * them.
     */
    private void initData(){
        circleKey = getArguments().getString(AppConstants.EXTRA_CIRCLE_KEY);
        adapter = new CircleListAdapter(context);
        // Cached posts are shown right away, before the first network page replaces them.
        dataList = loadCachedList(circleKey);
    }

    private void initView(){
        noDataImage = (ImageView) rootView.findViewById(R.id.posts_no_img);
        listView = (PullUpListView)rootView.findViewById(R.id.posts_listView);
        listView.setAdapter(adapter);
        // The footer starts with its style off; the first refreshList or error path sets it to
        // match the result.
        listView.setOnBottomStyle(false);
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts(pageSize, pageNo, circleKey);
            }
        });

        listView.setOnItemClickListener(itemClickListener);

        if (dataList != null && dataList.size() > 0){
            toggleEmptyView(false);
        }else {
            toggleEmptyView(true);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, CircleDetailActivity.class);
            // A negative position is ignored before any list lookup; otherwise the post id from
            // dataList is passed to the detail screen with click type 0.
            if (position < 0){
                return;
            }
            String postId = dataList.get(position).id;
            intent.putExtra(CircleDetailActivity.consultIdExtra, postId);
            intent.putExtra(CircleDetailActivity.clickTypeExtra, 0);
            startActivity(intent);
        }
    };

    private class CircleListAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;
        private ListAdapterBase picAdapter;

        public CircleListAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the live dataList on every call, so a list replaced in refreshList is picked
            // up on the next notifyDataSetChanged.
            return (dataList.size() > 0) ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the post; callers look up posts in dataList by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           final ViewHolder holder;
            // The ViewHolder travels on the view's tag, so a recycled row reuses the holder
            // created for it.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.circle_item_layout, null);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.nicknameView = (TextView)convertView.findViewById(R.id.circle_nickname);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.circle_avatar);
            holder.timeView = (TextView)convertView.findViewById(R.id.circle_time);
            holder.contentView = (TextView)convertView.findViewById(R.id.circle_content);
            holder.picGrid = (NineGridlayout)convertView.findViewById(R.id.circle_nineGrid);
            holder.likeView = (TextView)convertView.findViewById(R.id.circle_like_view);
            holder.commentView = (TextView)convertView.findViewById(R.id.circle_comment_view);

            holder.nicknameView.setText(dataList.get(position).nickname);
            String avatar = dataList.get(position).avatar;
            if (! TextUtils.isEmpty(avatar)){
                // The avatar URL gets a query suffix that asks the image host for a 100 by 100
                // version.
                String remoteUrl = avatar + "?imageView2/0/h/100/w/100/";
                Picasso.with(context)
                        .load(remoteUrl)
                        .placeholder(R.mipmap.login_account_icon)
                        .into(holder.avatarView);
            }else {
                // Cancelling any pending load first stops an earlier avatar request on this
                // recycled view from overwriting the default icon.
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.mipmap.login_account_icon);
            }
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            holder.contentView.setText(dataList.get(position).content);
            // Converts the server timestamp into a short month-day form; if the result is empty,
            // the time view's text is left unchanged.
            String dateStr = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", dataList.get(position).createdAt);
            if (!TextUtils.isEmpty(dateStr)){
                holder.timeView.setText(dateStr);
            }

            int zan = CommonUtils.parseInt(dataList.get(position).zanNum);
            // Counts above 1000 are shown as "1000+", so 1000 itself shows as "1000 鼓励" and 1001
            // as "1000+ 鼓励"; counts of zero or below show 0.
            if (zan > 0){
                if (zan <= 1000){
                    holder.likeView.setText(String.valueOf(zan) + " 鼓励");
                }else {
                    holder.likeView.setText("1000+ 鼓励");
                }
            }else {
                holder.likeView.setText("0 鼓励");
            }
            // The listener refers to the holder through this final copy, so it updates the like
            // view of the row it was attached to.
            final ViewHolder current = holder;
            holder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments the stored count by one, treating a negative count as 0, and
                    // marks the post as liked by this user. The new text is written straight to
                    // the row without notifying the adapter.
                    int zan = Math.max(CommonUtils.parseInt(dataList.get(position).zanNum), 0);
                    zan += 1;
                    dataList.get(position).zanNum = String.valueOf(zan);
                    dataList.get(position).myZanFlag = String.valueOf(1);
                    if (zan > 1000){
                        current.likeView.setText("1000+ 鼓励");
                    }else {
                        current.likeView.setText(String.valueOf(zan)+" 鼓励");
                    }
                    StatService.onEvent(context, "circle_zan", "圈子：点赞", 1);
                    // The like is sent with an empty second id argument.
                    sendZan(dataList.get(position).id, "");
                }
            });

            int comment = CommonUtils.parseInt(dataList.get(position).commentNum);
            if (comment> 0){
                holder.commentView.setText(String.valueOf(comment)+" 评论");
            }else {
                holder.commentView.setText("0 评论");
            }

            // Posts whose picture list is empty hide the nine-grid entirely; otherwise the grid is
            // sized and bound by bindPictures.
            final List<PictureItem> picItems = CommonUtils.splitToLabels(dataList.get(position).picUrls);
            if (picItems.size() > 0){
                holder.picGrid.setVisibility(View.VISIBLE);
                bindPictures(holder, picItems);
            }else {
                holder.picGrid.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * A single picture gets a size from computeImageResize when both target sides are
         * positive; otherwise, and for two or more pictures, the grid defaults to 120 by 160 dp.
         * The resize is passed to PicGridAdapter and stays null unless there is exactly one
         * picture.
         */
        private void bindPictures(ViewHolder holder, final List<PictureItem> pictures){

            int count = pictures.size();
            ImageResize imageResize = null;
            if (count == 1){
                imageResize = CommonUtils.computeImageResize(pictures.get(0).getUrl(), context);
                if ((imageResize.targetWidth > 0) && (imageResize.targetHeight > 0)){
                    holder.picGrid.setDefaultWidth((int)imageResize.targetWidth);
                    holder.picGrid.setDefaultHeight((int)imageResize.targetHeight);
                }else {
                    holder.picGrid.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                    holder.picGrid.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
                }
            }else {
                holder.picGrid.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                holder.picGrid.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
            }
            // A new grid adapter is built on each bind, and the field only holds the most recent
            // one.
            picAdapter = new PicGridAdapter(context, pictures, imageResize);
            holder.picGrid.setAdapter(picAdapter);
            holder.picGrid.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    // Tapping a picture opens the preview over the fragment's root view, starting
                    // at the tapped index within this post's pictures.
                    ImagePreviewHelper.getInstance(context).showPreview(rootView, pictures, index);
                }
            });
        }

        /**
         * Holds the row's child views; getView looks them up again on each bind.
         */
        private class ViewHolder{
            private TextView nicknameView;
            private ImageView avatarView;
            private TextView timeView;
            private TextView contentView;
            private NineGridlayout picGrid;
            private TextView likeView;
            private TextView commentView;
        }
    }
     //接收Otto事件，更新对应帖子的点赞数或评论数
    @Subscribe
    public void updateCommentOrLike(CommentOrLikeOttoModel commentOrLikeOttoModel) {
        // The event carries new totals, not deltas: the matching post's value is replaced with the
        // string given.
        String incrementZan = commentOrLikeOttoModel.getZanNum();
        String incrementCommentNum = commentOrLikeOttoModel.getCommentNum();
        String pos = commentOrLikeOttoModel.getConsultId();
        int len = dataList.size();
        for (int i = 0; i < len; i++) {
            // When both values are set, only the like count is applied. When both are empty, the
            // loop moves on to later entries, and it stops at the first post it updates.
            if (pos.equals(dataList.get(i).id)) {
                if (!TextUtils.isEmpty(incrementZan)) {
                    dataList.get(i).zanNum = incrementZan;
                } else if (!TextUtils.isEmpty(incrementCommentNum)) {
                    dataList.get(i).commentNum = incrementCommentNum;
                } else {
                    continue;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
    /**
     * Feeds the nine-grid with one SimpleDraweeView per picture URL, loaded through Fresco.
     */
    class  PicGridAdapter extends ListAdapterBase{
        private ImageResize resize;
        public PicGridAdapter(Context context, List<PictureItem> pictures, ImageResize resize) {
            super(context, pictures);
            this.resize = resize;
        }

        @Override
        public int getCount() {
            return (data == null) ? 0 : data.size();
        }

        public Object getItemAt(int i) {
            return (data == null) ? null :  data.get(i);
        }

        @Override
        public View getView(int i, View view) {
            SimpleDraweeView draweeView = null;
            // A recycled view that is an ImageView is cast and reused; anything else gets a new
            // SimpleDraweeView.
            if (view != null && view instanceof ImageView){
                draweeView = (SimpleDraweeView) view;
            }else {
                draweeView = new SimpleDraweeView(context);
            }

            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
            draweeView.setHierarchy(hierarchy);
            draweeView.setBackgroundResource(R.color.invalidate_color);
            draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = getUrl(i);

            // Pictures are requested at 400 wide by 300 high unless a single picture's path splits
            // into more than three segments. In that case the resized size is used, so a resize of
            // 240 by 180 gives "?imageView2/0/h/180/w/240/".
            String imageUrl = url + "?imageView2/0/h/300/w/400/";
            if (data.size() == 1){
                String[] segments = CommonUtils.splitImagePath(url);
                if (segments != null && segments.length > 3){
                    imageUrl = url + "?imageView2/0/h/" + (int) resize.targetHeight + "/w/" +
                            (int) resize.targetWidth + "/";
                }
            }
            ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imgRequest)
                    .setOldController(draweeView.getController())
                    .build();
            draweeView.setController(controller);
            return draweeView;
        }

        public String getUrl(int position){
            return (getItemAt(position) == null) ? null : ((PictureItem)getItemAt(position)).getUrl();
        }
    }
    /**
     * Returns an empty list when nothing is cached for the key; otherwise returns the JSON that
     * refreshList stored, parsed back into post objects.
     */
    private List<CircleListData> loadCachedList(String circleKey){
        List<CircleListData> tmpList = new ArrayList<CircleListData>();

        String dataCache = DataCache.getNamedCache(context, circleKey).getString(circleKey);
        if (TextUtils.isEmpty(dataCache)){
            return tmpList;
        }
        tmpList = new Gson().fromJson(dataCache, new TypeToken<List<CircleListData>>() {
        }.getType());
        return tmpList;
    }

    /**
     * Only switches between GONE and VISIBLE: the image is shown only if it is currently GONE and
     * hidden only if it is currently VISIBLE, so any other state is left unchanged.
     */
    private void toggleEmptyView(boolean isEmpty){

        if (isEmpty){
            if (noDataImage.getVisibility() != View.GONE){
                return;
            }else {
                noDataImage.setVisibility(View.VISIBLE);
            }

        }else{
            if (noDataImage.getVisibility() != View.VISIBLE){
                return;
            }else {
                noDataImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so recreating the view reuses it and data setup plus the
        // first load run only once per fragment instance.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.posts_fragment, null);

            initData();
            initView();

            loadPosts(pageSize, pageNo, circleKey);
        }
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is undone in onDestroy, so like and comment updates arrive
        // for as long as the fragment exists, even while its view is not shown.
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }
}
