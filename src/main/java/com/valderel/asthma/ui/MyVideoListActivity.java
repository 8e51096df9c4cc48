/*
 * Shows the user's video consultation rooms as a paged, pull-to-refresh list. onCreate first fills
 * roomList from a Gson-serialized cache, then posts message 3 to the UI-thread handler, which
 * resets pageIndex to 1 and calls loadRoomList. The Retrofit callback passes a good page to
 * showRoomList, which replaces or extends roomList, rewrites the cache, advances pageIndex and
 * sets the list's has-more state; errors leave pageIndex alone so the same page can be retried.
 * RoomListAdapter reads the current roomList field on each call, so replacing the list needs only
 * notifyDataSetChanged, and two Otto subscribers patch one room's read state and reply count.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.ConsultRoomList;
import com.valderel.asthma.beans.ConsultRoomMsgData;
import com.valderel.asthma.ottomodel.ConsultReadOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.view.PullUpListView;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频-视频列表界面
 */
public class MyVideoListActivity extends BaseActivity implements View.OnClickListener{
    private EventPost eventPost;
    private RelativeLayout titleLayout;
    private TextView backButton,titleText;
    private PtrClassicFrameLayout refreshLayout;
    private PullUpListView listView;
    private RoomListAdapter adapter;
    /**
     * Backing list for the adapter. It starts empty so getCount works before any load, and it is
     * either replaced (by the cache, or by page 1 and refresh results) or appended to (later
     * pages).
     */
    private List<ConsultRoomList> roomList = new ArrayList<>();
    private RelativeLayout loginTipsLayout;/** 登录提示*/
    private TextView loginTipsText;
    /**
     * pageSize is both the count that marks a full page and the limit for caching in showRoomList.
     * pageIndex is the next page to request and grows by one for each non-empty page.
     */
    private int pageSize = 10,pageIndex = 1;
    /**
     * Built on the UI thread, so messages sent from the pull-to-refresh worker thread run
     * loadRoomList back on the UI thread, where the list and header views may be touched.
     */
    private android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 3 means reload from the first page. Passing page 1 makes showRoomList
                // replace roomList instead of appending to it.
                case 3:
                    pageIndex = 1;
                    // The third argument, "1", is sent as the dataSource value on every request
                    // made by this screen.
                    loadRoomList(pageSize,pageIndex,String.valueOf(1));
                    break;
            }
        }
    };
    private ImageView noVideoView;/**没有视频的时候*/
    private RelativeLayout floatingTab;/**浮动tab*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_list_layout);
        // initData must run before initViews because initViews hands the adapter created there to
        // the list view.
        initData();
        initViews();
        // Cached rooms are shown at once. loadCachedRooms returns an empty list when nothing is
        // stored, and the null check guards against a null result from Gson.
        List<ConsultRoomList> temp = loadCachedRooms();
        if(temp != null)
            roomList = temp;
        // The network reload is queued rather than run inline, so it starts after onCreate
        // returns. Until the response arrives, the empty image reflects only the cached data.
        handler.sendEmptyMessage(3);
        updateEmptyView(roomList == null || roomList.size() <= 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Ends any refresh animation still running when the screen comes back to the foreground.
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData so the bus drops its reference to this activity.
        eventPost.busUnregister(this);
    }
    private void initData(){
        eventPost = new EventPost();
        eventPost.busRegister(this);
        adapter = new RoomListAdapter(this);
    }
    private void initViews(){
        loginTipsLayout = (RelativeLayout)findViewById(R.id.my_video_login_tips_relative);
        loginTipsLayout.setOnClickListener(this);
        // The tips area is disabled, and onClick takes no action for the tips text.
        loginTipsLayout.setEnabled(false);
        loginTipsText = (TextView)findViewById(R.id.my_video_login_tips_text);
        loginTipsText.setOnClickListener(this);
        titleLayout = (RelativeLayout)findViewById(R.id.my_video_title_title);
        backButton = (TextView)titleLayout.findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView)titleLayout.findViewById(R.id.title_noBtn_textView);
        titleText.setText(R.string.title_my_video_title_text);
        noVideoView = (ImageView)findViewById(R.id.my_video_no_rl);
        floatingTab = (RelativeLayout)findViewById(R.id.my_video_floating_tab);
        floatingTab.setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.my_video_refresh);
        listView = (PullUpListView)findViewById(R.id.my_video_listView);
        listView.setAdapter(adapter);
        // The list starts with the bottom load control off; showRoomList sets this style to true
        // when a full page of pageSize rooms arrives.
        listView.setOnBottomStyle(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes roomList directly. The try block keeps an out-of-range position
                // from crashing the tap, which opens ConsultDetailActivity with the room's id and
                // enterType 16.
                try{
                    Intent intent = new Intent(MyVideoListActivity.this,ConsultDetailActivity.class);
                    intent.putExtra("postId",roomList.get(position).id);
                    intent.putExtra("enterType",16);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom load asks for pageIndex as it stands. After a good page it has
                // already been advanced; after a failure it is unchanged, so the same page is
                // requested again.
                loadRoomList(pageSize,pageIndex,String.valueOf(1));
            }
        });
        initRefresh();
    }
    private void initRefresh(){
        final MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width header as tall as its
        // content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtil.getInstance(this).dpToPx(15), 0, ScreenUtil.getInstance(this).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);
        // Each refresh keeps the header showing for at least 1000 ms, even if the response is
        // faster.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Starting a refresh only posts message 3 from a worker thread, so the real reload still
        // runs on the UI thread through handler.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }).start();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // With resistance 1.7 the header moves slower than the finger, and it must be pulled to
        // 1.2 times its height to trigger. The 1000 ms header close duration set last is the one
        // in effect.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
    }

    /**
     * 控制当没有数据的时候显示空页面
     * @param emptyStatus
     */
    private void updateEmptyView(boolean emptyStatus){
        // Visibility changes only when it differs from the wanted state. If the image is
        // INVISIBLE, neither branch applies and it stays as it is.
        if(emptyStatus){
            /**显示图片*/
            if(noVideoView.getVisibility() == View.GONE)
                noVideoView.setVisibility(View.VISIBLE);
            else
                return;
        }else{
            /**隐藏图片*/
            if(noVideoView.getVisibility() == View.VISIBLE)
                noVideoView.setVisibility(View.GONE);
            else
                return;
        }
    }

    /**
     * 获取咨询室列表请求
     * @param _pageSize
     * @param _pageIndex
     */
    private void loadRoomList(int _pageSize,final int _pageIndex,String dataSource){
        // The app version name with its dots removed is sent with each request.
        String version = AppInfoUtil.getVersionName(this).replace(".", "");
        ApiClient.getInstance(this).fetchConsultRoomMsg(String.valueOf(_pageSize), String.valueOf(_pageIndex),version, dataSource,
                new Callback<ConsultRoomMsgData>() {
                    @Override
                    public void onResponse(Call<ConsultRoomMsgData> call, Response<ConsultRoomMsgData> response) {
                        // A successful HTTP response can still carry a non-zero errorCode. That
                        // case and an HTTP error both leave roomList and pageIndex untouched, turn
                        // auto-load off and keep the list marked as having more, with the bottom
                        // control shown for a manual retry.
                        if(response.isSuccessful()){
                            ConsultRoomMsgData mData = response.body();
                            int errorCode = CommonUtils.parseInt(mData.errorCode);
                            Logger.d("errorCode is " + errorCode);
                            if(errorCode != 0) {
                                listView.setAutoLoadOnBottom(false);
                                listView.setHasMore(true);
                                listView.setOnBottomStyle(true);
                            }else{
                                // isRefresh is false, so showRoomList uses its paging branch with
                                // the page index captured when this request was made.
                                showRoomList(false,mData.dataList,_pageIndex);
                            }
                        }else{
                            listView.setAutoLoadOnBottom(false);
                            listView.setHasMore(true);
                            listView.setOnBottomStyle(true);
                        }
                        // Both outcomes end the pull-to-refresh header and the bottom loading
                        // state, whichever one started the request.
                        refreshLayout.refreshComplete();
                        listView.finishLoad();
                    }
                    @Override
                    public void onFailure(Call<ConsultRoomMsgData> call, Throwable t) {
                        // A network failure shows a toast and then sets the same retry-ready
                        // bottom state as an error response.
                        showToastRes(R.string.network_error_text);
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                        listView.finishLoad();
                        refreshLayout.refreshComplete();
                    }
                });
    }
    /**
     * 刷新聊天室
     * @param isRefresh
     * @param data
     */
    private void showRoomList(boolean isRefresh, List<ConsultRoomList> data,int _pageIndex){
        // A null list from the server ends paging without touching roomList or the empty image.
        if(data == null){
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
            return;
        }
        int msgCount = data.size();
        Logger.d("room msg size is " + msgCount);
        if(msgCount > 0){
            // With isRefresh true the list is replaced and paging stops; the only call in this
            // class passes false.
            if(isRefresh){
                roomList = data;
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            }else{
                // Page 1 replaces the list, so a pull-to-refresh drops cached rows and any earlier
                // pages. Later pages are appended.
                if(_pageIndex == 1)//重新加载
                    roomList = data;
                else
                    roomList.addAll(data);
                //添加缓冲逻辑，只缓存前9页
                if(_pageIndex < pageSize){
                    // The cache is written only while _pageIndex is below pageSize. With pageSize
                    // 10, pages 1 to 9 each store the whole accumulated list; from page 10 on, the
                    // cache keeps the state after page 9.
                    DataCache.getNamedCache(this, CacheKeys.myVideoListCache).
                            putString(CacheKeys.SpKeys.myVideoListKey,new Gson().toJson(roomList));
                }

                // A full page of exactly 10 rooms means more may follow, so auto-load at the
                // bottom is enabled. A shorter page, for example 7 rooms, ends paging.
                if(msgCount == pageSize){
                    listView.setAutoLoadOnBottom(true);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                }else{
                    listView.setHasMore(false);
                    listView.setOnBottomStyle(false);
                }
                // Advanced only after a non-empty page, so the next bottom load asks for the
                // following page. For example, when page 1 returns 10 rooms, pageIndex becomes 2.
                pageIndex ++;
            }
            adapter.notifyDataSetChanged();
        }else{
            // An empty page 1 clears rows shown from the cache or from earlier loads. An empty
            // later page only ends paging.
            if(_pageIndex == 1 && roomList != null && roomList.size() > 0){
                roomList.clear();
                adapter.notifyDataSetChanged();
            }
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }
        // Whenever data is non-null, the empty image follows the final size of roomList.
        if(roomList != null && roomList.size() > 0)
            updateEmptyView(false);
        else
            updateEmptyView(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No action is taken for the login tips text.
            case R.id.my_video_login_tips_text:
                break;
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.my_video_floating_tab://跳转到找视频界面
                openActivity(DrugVideoActivity.class);
                break;
        }
    }

    /**
     * 列表适配器
     */
    public class RoomListAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;
        public RoomListAdapter(Context _context) {
            this.context = _context;
            this.inflater = LayoutInflater.from(_context);
        }
        @Override
        public int getCount() {
            // Reads the outer roomList field on every call, so it follows each replacement of the
            // list. The ternary gives the same value as size().
            return roomList.size() > 0 ? roomList.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the room; the item click reads roomList by
            // position instead.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // Views are looked up once per inflated row. Recycled rows get them back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.consult_video_item,null);
                mHolder = new ViewHolder();
                convertView.setTag(mHolder);
                mHolder.timeLinePoint = (ImageView)convertView.findViewById(R.id.consult_video_room_time_line_point);
                mHolder.nicknameText = (TextView)convertView.findViewById(R.id.consult_video_room_nickname);
                mHolder.avatar = (CircleImageView)convertView.findViewById(R.id.consult_video_room_avatar);
                mHolder.contentText = (TextView)convertView.findViewById(R.id.consult_video_room_content);
                mHolder.timeText = (TextView)convertView.findViewById(R.id.consult_video_room_time);
                mHolder.docTitleText = (TextView)convertView.findViewById(R.id.consult_video_room_doc_title);
                mHolder.newReplyView = (TextView)convertView.findViewById(R.id.consult_video_room_new_reply_view);
                mHolder.replyNumberView = (TextView)convertView.findViewById(R.id.consult_video_room_reply_number_view);
                mHolder.videoImage = (ImageView)convertView.findViewById(R.id.consult_video_room_img);
                mHolder.invisibleView = convertView.findViewById(R.id.consult_video_room_invisible_view);
            }else{
                mHolder = (ViewHolder)convertView.getTag();
            }
            // Only the first row shows this spacer view.
            mHolder.invisibleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // newReplyView is passed in the titleText slot, so it is the view that updateReadState
            // shows or hides.
            bindRoomItem(mHolder.avatar, mHolder.nicknameText, mHolder.docTitleText, mHolder.timeText, mHolder.contentText,
                    mHolder.replyNumberView, mHolder.newReplyView, mHolder.timeLinePoint, position);
            String videoCoverUrl = roomList.get(position).videoPic;
            // The cover is loaded only when the room has a picture URL.
            if(!TextUtils.isEmpty(videoCoverUrl)){
                Picasso.with(context).load(videoCoverUrl).placeholder(R.color.invalidate_color).into(mHolder.videoImage);
            }
            // A new listener is set on each bind and captures this row's position. It reads
            // roomList when tapped, so it plays whichever room is at that position at that time.
            mHolder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl = roomList.get(position).videoUrl;
                    String videoCover = roomList.get(position).videoPic;
                    //判断网络状况
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        showToastRes(R.string.network_error_text);
                        return;
                    }
                    // On a non-Wi-Fi connection a dialog is shown with the URL and cover. On
                    // Wi-Fi, playback starts at once with a slide-in animation.
                    if(!NetworkUtils.isWifiConnected(context)){
                        DialogFactory.showPlayVideoNetworkDialog(context,videoUrl,videoCover);
                    }else{
                        ConsultVideoActivity.start(context,videoUrl,videoCover);
                        overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_anim);
                    }
                }
            });
            // The doctor title view is hidden on every row of this list.
            mHolder.docTitleText.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * 更新回复内容
         * @param titleText
         * @param timeLinePoint
         * @param notifyType
         * @param name
         */
        private void updateReadState(TextView titleText,ImageView timeLinePoint,int notifyType,String name){
            // Types 1 and 2 show the unread dot; 0 and any other value show the read dot. Only
            // type 1 with a non-empty name shows the new-reply line, so a name N renders as "N
            // 有新回复" in two colors.
            switch (notifyType){
                case 1:
                    timeLinePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                    if(!TextUtils.isEmpty(name)){
                        if(titleText.getVisibility() == View.GONE)
                            titleText.setVisibility(View.VISIBLE);
                        titleText.setText(Html.fromHtml("<font color=\'#FF606987\'>"+name+"</font><font color=\'#07A3FF\'> 有新回复</font>"));
                    }else{
                        if(titleText.getVisibility() == View.VISIBLE)
                            titleText.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    timeLinePoint.setImageResource(R.mipmap.consult_room_no_read_icon);
                    if(titleText.getVisibility() == View.VISIBLE)
                        titleText.setVisibility(View.GONE);
                    break;
                case 0:
                    if(titleText.getVisibility() == View.VISIBLE)
                        titleText.setVisibility(View.GONE);
                    timeLinePoint.setImageResource(R.mipmap.consult_room_read_icon);
                    break;
                default:
                    timeLinePoint.setImageResource(R.mipmap.consult_room_read_icon);
                    if(titleText.getVisibility() == View.VISIBLE)
                        titleText.setVisibility(View.GONE);
                    break;
            }
        }
        /**
         * 绑定元素
         * @param avatar
         * @param nicknameText
         * @param docTitleText
         * @param timeText
         * @param contentText
         * @param replyNumberView
         * @param position
         */
        private void bindRoomItem(CircleImageView avatar,TextView nicknameText,TextView docTitleText,
                                  TextView timeText,TextView contentText,TextView replyNumberView,TextView titleText,
                                  ImageView timeLinePoint,int position){
            // All values come from the same roomList entry. createTime is converted from the
            // pattern yyyy-MM-dd HH:mm:ss to M月d日 HH:mm by CommonUtils.reformatDate.
            String senderPic = roomList.get(position).senderPic;
            String content = roomList.get(position).content;
            String time = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","M月d日 HH:mm",roomList.get(position).createTime);
            String senderName = roomList.get(position).senderName;
            String notifyType = roomList.get(position).notifyType;
            String newReplyPersonName = roomList.get(position).newReplyPersonName;
            String totalCount = roomList.get(position).totalCount;
            updateReadState(titleText, timeLinePoint, CommonUtils.parseInt(notifyType), newReplyPersonName);
            // A count of 5 shows as 回复(5). An empty count clears the text so a recycled row does
            // not keep another room's number.
            if(!TextUtils.isEmpty(totalCount))
                replyNumberView.setText("回复("+totalCount+")");
            else
                replyNumberView.setText("");
            if(!TextUtils.isEmpty(senderPic)){
                Picasso.with(context).load(senderPic)
                        .placeholder(R.mipmap.login_account_icon)
                        .into(avatar);
            }else{
                // Cancelling first stops an earlier load for this recycled avatar from replacing
                // the default icon.
                Picasso.with(context).cancelRequest(avatar);
                avatar.setImageResource(R.mipmap.login_account_icon);
            }
            if(!TextUtils.isEmpty(senderName)){
                nicknameText.setText(senderName);
            }else{
                nicknameText.setText("");
            }
            if(!TextUtils.isEmpty(content) && contentText != null){
                contentText.setText(content);
            }else if(contentText != null){
                contentText.setText("");
            }
            // The time text is set only when reformatting returns non-empty text.
            if(!TextUtils.isEmpty(time)){
                timeText.setText(time);
            }
        }

        /**
         * Holds one row's views so getView can skip findViewById on recycled rows.
         */
        public class ViewHolder{
            public TextView nicknameText,docTitleText,timeText,contentText,replyNumberView,newReplyView;
            public CircleImageView avatar;
            public ImageView timeLinePoint;
            public ImageView videoImage;
            public View invisibleView;
        }
    }

    /**
     * 加载缓存数据
     * @return
     */
    private List<ConsultRoomList> loadCachedRooms(){
        // Returns an empty list when nothing is cached. Otherwise it returns whatever Gson decodes
        // from the JSON that showRoomList writes.
        List<ConsultRoomList> data = new ArrayList<>();
        String roomJson = DataCache.getNamedCache(this,CacheKeys.myVideoListCache).getString(CacheKeys.SpKeys.myVideoListKey);
        if(!TextUtils.isEmpty(roomJson)){
            Gson gson = new Gson();
            // The TypeToken keeps the element type, so Gson builds ConsultRoomList objects rather
            // than generic maps.
            data = gson.fromJson(roomJson,new TypeToken<List<ConsultRoomList>>() {
            }.getType());
        }else{
            return data;
        }
        return data;
    }

    /**
     * 更新回复的数据状态
     *
     * @param readOtto
     */
    @Subscribe
    public void consultReadChangeEvent(ConsultReadOtto readOtto){
        // Marks the room with the event's post id as read (notifyType "0") so its row shows the
        // read dot. Only the first match changes, and the cache is not rewritten.
        if(readOtto == null)
            return;
        String postId = readOtto.getPostId();
        for(int i = 0; i < roomList.size();i++){
            if(roomList.get(i).id.equals(postId)){
                roomList.get(i).notifyType = "0";
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 更新回复的数量
     */
    @Subscribe
    public void updateReplyNumberEvent(ConsultReadOtto postOtto){
        // Otto delivers each ConsultReadOtto to both @Subscribe methods, so one event both marks
        // the room read and sets its reply count from getTotalCount. The catch covers a null event
        // or a room whose id is null.
        try{
            String postId = postOtto.getPostId();
            String replyNumber = postOtto.getTotalCount();
            for(int i = 0; i < roomList.size();i++){
                if(roomList.get(i).id.equals(postId)){
                    roomList.get(i).totalCount = replyNumber;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
