/*
 * Shows a user's comment replies as a paged list, first from a per-user cache and then from the
 * server. initData reads the user id from the arguments and loads the cached list, and initViews
 * wires the list and its bottom-load trigger. onCreateView then requests page 1. loadComments
 * fetches a page and passes it to addComments. addComments replaces or extends the shared comments
 * list, rewrites the cache, sets the list's load-more state and advances pageNumber.
 * CommentAdapter renders whatever the comments field holds at each call.
 */
package com.valderel.asthma.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CircleCommentItems;
import com.valderel.asthma.beans.GetCommentFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.PullUpListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复
 */
public class ReplyFragment  extends BaseFragment {
    private PullUpListView listView;
    private ImageView emptyImageView;
    private CommentAdapter adapter;

    private List<CircleCommentItems> comments = new ArrayList<CircleCommentItems>();

    private EventPost eventPost;
    private String userId;

    /**
     * A page that returns exactly this many items is taken to mean more may follow.
     */
    private int pageSize = 10;
    /**
     * Next page to request. It starts at 1 and advances only when a page returns items.
     */
    private int pageNumber = 1;

    private void loadComments(String userId,int pageSize,int pageNumber){
        // An empty user id shows a failure toast and sends no request.
        if(TextUtils.isEmpty(userId)){
            showToast("拉取数据失败");
            return;
        }
        ApiClient.getInstance(context).fetchUserCommentList(userId, String.valueOf(pageSize), String.valueOf(pageNumber), new retrofit2.Callback<GetCommentFromData>() {
            @Override
            public void onResponse(retrofit2.Call<GetCommentFromData> call, retrofit2.Response<GetCommentFromData> response) {
                if(response.isSuccessful()){
                    GetCommentFromData result = response.body();
                    // errorCode 0 means success. The callback passes on the requested page number
                    // (the method parameter), not the field.
                    if(CommonUtils.parseInt(result.errorCode) == 0){
                        List<CircleCommentItems> dataList = result.dataList;
                        addComments(dataList,pageNumber,userId);
                    }
                    else{
                        // On every failure path, hasMore stays true with auto-load off and
                        // pageNumber does not advance, so the next bottom click asks for the same
                        // page again.
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                        showToast(ErrorMessages.getErrorMessage(result));
                    }
                    listView.finishLoad();
                }
                else{
                    showToast(ErrorMessages.getNetworkErrorMessage(response.code()));
                    listView.setAutoLoadOnBottom(false);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                    listView.finishLoad();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetCommentFromData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                listView.setAutoLoadOnBottom(false);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
                listView.finishLoad();
            }
        });
    }

    private void addComments(List<CircleCommentItems> commentItems,int pageNum,String userId){
        int items = commentItems.size();
        if(items > 0){
            if(pageNum == 1){
                // Page 1 replaces the list, dropping the cached entries shown at start; later
                // pages append to it.
                comments = commentItems;
            }
            else{
                comments.addAll(commentItems);
            }
            // Pages 1 to 9 rewrite the cache with the whole list as JSON under userId + "_reply".
            // From page 10 on, the cache keeps the list as it stood after page 9.
            if(pageNum < 10){
                DataCache dataCache = DataCache.getNamedCache(context,userId + "_reply");
                dataCache.putString(userId + "_reply",new Gson().toJson(comments));
            }
            // A full page, for example 10 items with pageSize 10, turns on auto-load. A short
            // page, such as 4 items, marks the end.
            if( (items== pageSize)){
                listView.setAutoLoadOnBottom(true);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
            }
            else{
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            }
            // After page 1 returns 10 items, pageNumber becomes 2, so the next bottom click asks
            // for page 2.
            pageNumber++;
            adapter.notifyDataSetChanged();
        }
        else{
            // An empty page marks the end and leaves the list and pageNumber unchanged.
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }
        if(comments != null && comments.size() > 0){
            updateEmptyView(false);
        }
        else{
            updateEmptyView(true);
        }
    }
    // ------------- 初始化数据 -------------
    private void initData(){
        // The arguments must hold the user id; it also keys the cache.
        userId = getArguments().getString(AppConstants.userIdKey);
        com.orhanobut.logger.Logger.d("userId is -------  " + userId);
        // Cached comments are shown until the first page arrives.
        comments = loadCachedComments(userId);
        adapter = new CommentAdapter(context);
    }

    /**
     *  界面初始化
     */
    private void initViews(){
        emptyImageView = (ImageView)rootView.findViewById(R.id.reply_no_img);
        listView = (PullUpListView) rootView.findViewById(R.id.reply_listView);
        listView.setAdapter(adapter);
        listView.setOnBottomStyle(false);

        // 上拉翻页

        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the page held in the pageNumber field, which addComments advances.
                loadComments(userId,pageSize,pageNumber);
            }
        });
        if(comments != null && comments.size() > 0){
            updateEmptyView(false);
        }
        else{
            updateEmptyView(true);
        }
    }

    private List<CircleCommentItems> loadCachedComments(String userId){

        List<CircleCommentItems> list = new ArrayList<>();
        DataCache dataCache = DataCache.getNamedCache(context,userId + "_reply");
        String homeCachedInfo = dataCache.getString(userId + "_reply");
        // A missing or empty cache entry gives an empty list rather than null.
        if(TextUtils.isEmpty(homeCachedInfo)){
            return list;
        }
        // TypeToken keeps the element type so Gson builds CircleCommentItems objects, not plain
        // maps.
        Type collectonType = new TypeToken<List<CircleCommentItems>>(){}.getType();
        Gson gson = new Gson();
        List<CircleCommentItems> comments = gson.fromJson(homeCachedInfo, collectonType);
        return comments;
    }

    /**
     * Only switches between GONE and VISIBLE; a view in any other visibility is left as it is.
     */
    private void updateEmptyView(boolean isEmpty){
        if(isEmpty){
            if(emptyImageView.getVisibility() == View.GONE){
                emptyImageView.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(emptyImageView.getVisibility() == View.VISIBLE){
                emptyImageView.setVisibility(View.GONE);
            }
        }
    }

    // 创建视图
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Views and the first request are set up only once for a kept rootView.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.reply_layout, null);
            initData();
            initViews();
            loadComments(userId,pageSize,pageNumber);
        }
        return rootView;
    }

    
    // 创建时注册事件总线
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    
    @Override
    public void onResume() {
        super.onResume();
    }

    // 注销事件总线
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    //-----------------------circle item adapter----------------
    private class  CommentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public CommentAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.size() > 0 ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.circle_comment_item,null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            // These lookups run on every call, recycled view or not, so the holder does not save
            // any lookups.
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.circle_comment_item_avatar);
            holder.nicknameText = (TextView)convertView.findViewById(R.id.circle_comment_item_nickname);
            holder.contentText = (TextView)convertView.findViewById(R.id.circle_comment_item_comment_text);
            holder.timeText = (TextView)convertView.findViewById(R.id.circle_comment_item_time);
            holder.dividerView = convertView.findViewById(R.id.circle_comment_item_line);
            holder.nicknameAvatarLayout = (RelativeLayout) convertView.findViewById(R.id.circle_comment_nickname_avatar_rl);

            String avatar = comments.get(position).avatar;
            String nickname = comments.get(position).nickname;
            String commentTargetName = comments.get(position).commentTargetName;
            String comment = comments.get(position).content;
            String date = comments.get(position).createdAt;

            // Converts the server timestamp into a month-day and time string for display.
            String newDate = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","M月d日 HH:mm",date);

            if(!TextUtils.isEmpty(avatar)){
                // A suffix with height and width 100 is added to the avatar URL before Picasso
                // loads it, showing the placeholder until then. An empty avatar hides the image
                // but keeps its space.
                String avatarSuffix = "?imageView2/0/h/100/w/100/";
                avatar = avatar + avatarSuffix;
                holder.avatarView.setVisibility(View.VISIBLE);
                com.squareup.picasso.Picasso.with(context).load(avatar).placeholder(R.mipmap.login_account_icon).into(holder.avatarView);
            }
            else{
                holder.avatarView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(nickname)){
                holder.nicknameText.setText(nickname);
            }
            if(!TextUtils.isEmpty(comment)){
                if(!TextUtils.isEmpty(commentTargetName)){
                    // With a target name, the content is rendered as HTML: 回复, then the target
                    // name and a colon in the nickname colour, then the comment.
                    holder.contentText.setText(Html.fromHtml("回复<font color=\"" + getResources().getColor(R.color.circle_nickname_color) + "\">" + commentTargetName + "：</font>" + comment));
                }
                else{
                    holder.contentText.setText(comment);
                }
            }
            if(!TextUtils.isEmpty(newDate)){
                holder.timeText.setText(newDate);
            }
            return convertView;
        }


        //-------------viewholder ------------
        private class ViewHolder{
           private CircleImageView avatarView;
           private TextView nicknameText;
           private TextView contentText;
           private TextView timeText;
           private View dividerView;
           private RelativeLayout nicknameAvatarLayout;
        }
    }
}
