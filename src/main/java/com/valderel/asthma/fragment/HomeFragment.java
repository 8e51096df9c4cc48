/*
 * Builds the home screen: a ListView whose header is an image banner of activities and whose five
 * rows are menu entries, one of which shows the latest asthma control test score. Banner data is
 * read first from a named cache, then refreshed from the network and written back; either path
 * posts message 0 to the handler when it has a non-empty list, and the handler hands that list to
 * the banner. onCreate must run before onCreateView because initViews uses the EventPost created
 * there. Row heights are only known after the first layout pass. Otto bus events update the user
 * record and the test fields, then redraw the rows.
 */
package com.valderel.asthma.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.mobstat.StatService;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.ActivityListData;
import com.valderel.asthma.beans.GetActivityFromData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.HomeMenuRefreshOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.MsgOttoModel;
import com.valderel.asthma.ottomodel.NotPayOrderOtto;
import com.valderel.asthma.ui.ActEnterActivity;
import com.valderel.asthma.ui.ActScoreActivity;
import com.valderel.asthma.ui.AsthmaWikiListActivity;
import com.valderel.asthma.ui.DevDetailsActivity;
import com.valderel.asthma.ui.DoctorsCourseActivity;
import com.valderel.asthma.ui.DrugVideoActivity;
import com.valderel.asthma.ui.FeedbackActivity;
import com.valderel.asthma.ui.LoginActivity;
import com.valderel.asthma.ui.PersonalCenterActivity;
import com.valderel.asthma.ui.TopVideoContentActivity;
import com.valderel.asthma.ui.VideoTeachActivity;
import com.valderel.asthma.ui.WebUrlContentActivity;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HomeFragment extends BaseFragment {
    private HomeMenuAdapter adapter;
    /**
     * Parallel to menuTitles by index: getView uses the same position for both arrays and getCount
     * uses the titles' length, so the icon array needs at least that many entries.
     */
    private String[] menuTitles;// 菜单标题
    private int[] menuIcons = new int[]{R.mipmap.menu_main_good_icon, R.mipmap.menu_main_drug_icon, R.mipmap.menu_main_video_icon, R.mipmap.menu_main_doc_icon, R.mipmap.menu_main_act_icon};
    private ConvenientBanner banner;
    private ListView listView;
    private TextView userNameView;
    /**
     * -1 means no test result; both click handlers treat any score above -1 as a finished test and
     * open the score page instead of the test entry page.
     */
    private int actScore = -1;
    private int actType = -1;
    private String actAnswer = "";
    private EventPost eventBus;
    /**
     * Shared by the cache loader, the network callback, the banner pages and banner clicks. A
     * cache read can replace it with a null list, so readers check for null.
     */
    private List<ActivityListData> activityList = new ArrayList<>();

    /**
     * Message 0 gives the current activityList to the banner. The message is queued rather than
     * run at once, so the send made in initData is handled after initViews has created the banner
     * in the same onCreateView call.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    banner.setPages( bannerCreator , activityList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores the last test score, type and answers from preferences, builds the menu adapter and
     * shows cached banner data if there is any. It then starts the network fetch, whose result can
     * replace the cached list.
     */
    private void initData() {
        actScore = CommonUtils.parseInt((String) PrefsUtil.get(context,"act_score","") );
        actType = CommonUtils.parseInt((String) PrefsUtil.get(context,"act_type",""));
        actAnswer = (String) PrefsUtil.get(context,"act_answer","");
        menuTitles = getResources().getStringArray(R.array.home_new_menus);
        adapter = new HomeMenuAdapter(context);
        //本地读取缓存
        activityList= loadCachedActivities();
        if(activityList != null && activityList.size() >0)
            handler.sendEmptyMessage(0);
        fetchActivities();
    }

    //首页item高度
    private int itemHeight;
    private RelativeLayout titleLayout;

    /**
     * Must run after initData, which creates the adapter attached here.
     */
    private void initViews() {

        int screenWidth = ScreenUtils.getScreenWidth(context); //获取屏幕尺寸
        int paddingWidth = ScreenUtil.getInstance(context).dpToPx(360);
        int paddingHeight = ScreenUtil.getInstance(context).dpToPx(196);
        listView = (ListView) rootView.findViewById(R.id.home_new_listView);
        // Keeps the banner at a 360:196 width-to-height ratio. The dp units cancel, so a
        // 1080-pixel-wide screen gives 196*1080/360 = 588 pixels.
        int metricsHeight = paddingHeight * screenWidth / paddingWidth; //按屏幕宽度等比缩放轮播图高度



        userNameView = (TextView) rootView.findViewById(R.id.home_main_user_name);
        banner =new ConvenientBanner(context);

        banner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator_focused, R.mipmap.ic_page_indicator}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        eventBus.addResideIgnoreView(banner);

        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null userInfo means no one is logged in. exitLogin sets it to null, and the
                // login and profile events reload it from the local database.
                if(userInfo == null)
                    launchActivity(LoginActivity.class);
                else
                    launchActivity(PersonalCenterActivity.class);
            }
        });

        // The header's height is set through AbsListView params because the banner is created in
        // code without any layout params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,metricsHeight);
        banner.setLayoutParams(params);
        // The banner becomes list position 0, so the menu rows reach the click listener as
        // positions 1 to 5.
        listView.addHeaderView(banner);
        listView.setOnItemClickListener(itemClickListener);

        //实现对齐
        listView.setAdapter(adapter);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.home_new_title_relative);
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // View heights are still zero before layout, so the row height is computed in the
                // first pre-draw pass and only once. Returning true lets that frame draw.
                if(firstDraw){
                    firstDraw = false;
                    // Six dividers separate the header and the five rows. Example: root 1800,
                    // banner 588, title 150, divider 2 gives (1800-588-150-12)/5 = 210.
                    int totalHeight = rootView.getHeight()-metricsHeight- titleLayout.getHeight()- listView.getDividerHeight()*6;
                    itemHeight = totalHeight/5;
                    // Rebinds the rows so getView applies the new itemHeight.
                    adapter.notifyDataSetChanged();
                }
                    return true;
            }
        });
    }


    /**
     * Stays false after the first pass, so later redraws neither recompute the height nor trigger
     * another rebind.
     */
    private  boolean firstDraw = true;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the banner header as 0, so position 5 is the fifth menu row (adapter
            // position 4), the row that shows the test badge.
            switch (position){
                case 1:
                    Intent wikiIntent = new Intent(context, AsthmaWikiListActivity.class);
                    wikiIntent.putExtra("wikiType", 1);
                    startActivity(wikiIntent);
                    break;
                case 2://视频教学
                    launchActivity(VideoTeachActivity.class);
                    break;
                case 3:
                    launchActivity(DoctorsCourseActivity.class);
                    break;
                case 4://用药视频
                    launchActivity(DrugVideoActivity.class);
                    break;
                case 5://哮喘控制测试 act
                    // A stored score opens the result page with the saved creation time, score,
                    // type and answers; otherwise the test entry page opens.
                    if(actScore>-1){
                        com.orhanobut.logger.Logger.d("mActType is "+ actType);
                        String createTime = (String) PrefsUtil.get(context, "act_create_time", "");
                        ActScoreActivity.launch(getActivity(), createTime, actScore+"", actType+"", true, "", actAnswer,0);
                    }else{
                        ActEnterActivity.launch(getActivity(),"");
                    }
                    break;

                default:break;
            }
        }
    };
    /**
     * Gives the banner a new BannerViewHolder for each page view it needs.
     */
    private com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerViewHolder> bannerCreator = new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
        @Override
        public BannerViewHolder createHolder() {
            return new BannerViewHolder();
        }
    };

    /**
     * Returns an empty list when nothing is cached or the parser returns null. Otherwise it
     * returns the cached object's list as is, and that list can be null if the stored data had
     * none.
     */
    private List<ActivityListData> loadCachedActivities(){
        List<ActivityListData> retList = new ArrayList<>();
        String json = DataCache.getNamedCache(context, CacheKeys.topActivityCache).getString(CacheKeys.SpKeys.topActivityKey);
        if(TextUtils.isEmpty(json)){
            return retList;
        }
        GetActivityFromData cachedActivityData = (GetActivityFromData) JsonUtil.getInstance(context).fromJson(json, GetActivityFromData.class);
        if(cachedActivityData==null){
            return retList;
        }
        retList = cachedActivityData.activityList;
        return retList;
    }

    //获取顶部活动的信息
    private void fetchActivities() {
        ApiClient.getInstance(getActivity()).fetchActivity(new retrofit2.Callback<GetActivityFromData>() {
            @Override
            public void onResponse(retrofit2.Call<GetActivityFromData> call, retrofit2.Response<GetActivityFromData> response) {
                if(response.isSuccessful()){
                    GetActivityFromData data = response.body();
                    // errorCode arrives as a string and is parsed before the comparison.
                    if(CommonUtils.parseInt(data.errorCode)==0){//网络获取最新数据
                        if(data.activityList!=null && data.activityList.size()>0)
                            activityList = data.activityList;

                        // The full response is cached even when its list is empty, so the next
                        // cache read may find no entries.
                        DataCache.getNamedCache(context, CacheKeys.topActivityCache).putString(CacheKeys.SpKeys.topActivityKey,new Gson().toJson(data));
                        if(activityList!=null && activityList.size()>0)
                            handler.sendEmptyMessage(0);
                    }else{//读取本地缓存
                        activityList= loadCachedActivities();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetActivityFromData> call, Throwable t) {

            }
        });
    }

    /**
     * Binds the menu rows. Items are identified only by position, and titles and icons come from
     * the fragment's arrays.
     */
    public class HomeMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int margin = 0;

        public HomeMenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        //即测即评信息更新
        public void updateActStatus(int actScore, int actType, ViewHolder holder){
            if(actType==1){
                if(actScore>=0){
                    holder.actLayout.setVisibility(View.VISIBLE);
                    holder.actScoreView.setText(actScore+"分");
                    if(actScore<20){
                        holder.actTipsView.setText("未控制");
                        // setBackground exists only from API 16 on; older devices need the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                        }
                    }else if(actScore>=20&&actScore<=24){
                        holder.actTipsView.setText("部分控制");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_part_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_part_bg));
                        }
                    }else{
                        holder.actTipsView.setText("完全控制");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                        }
                    }
                }else{
                    holder.actLayout.setVisibility(View.GONE);
                }
            }else if(actType==2){
                if(actScore>=0){
                    holder.actLayout.setVisibility(View.VISIBLE);
                    holder.actScoreView.setText(actScore+"分");
                    if(actScore <= 19){
                        holder.actTipsView.setText("未控制");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                        }
                    }else if(actScore > 19 && actScore <= 22){
                        holder.actTipsView.setText("部分控制");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_part_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_part_bg));
                        }
                    }else{
                        holder.actTipsView.setText("完全控制");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                        } else {
                            //noinspection deprecation
                            holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                        }
                    }
                }else{
                    holder.actLayout.setVisibility(View.GONE);
                }
            }else if(actType==3&&actScore>-1){
                holder.actLayout.setVisibility(View.VISIBLE);
                holder.actScoreView.setText(actScore+"分");
                if(actScore>=80){
                    holder.actTipsView.setText("完全控制");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                    } else {
                        //noinspection deprecation
                        holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_yes_bg));
                    }
                }else{
                    holder.actTipsView.setText("未控制");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        holder.actLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                    } else {
                        //noinspection deprecation
                        holder.actLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.main_act_complete_no_bg));
                    }
                }
            }else{
                holder.actLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // The row count follows the titles resource, not menuIcons.
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in its tag, so the view lookups run only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_new_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.home_new_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.home_new_item_text);
                holder.drugNewView = (TextView) convertView.findViewById(R.id.home_item_drug_new_text);
                holder.actLayout = (LinearLayout) convertView.findViewById(R.id.home_item_act_ll);
                holder.actScoreView = (TextView) convertView.findViewById(R.id.home_item_act_scro_ll);
                holder.actTipsView = (TextView) convertView.findViewById(R.id.home_item_act_tips_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Skipped while itemHeight is still 0 before the first draw, which leaves the layout's
            // default icon size. Sizes scale from a 182-unit row: with itemHeight 210, margin =
            // 210*25/182 = 28, icon side = 210*132/182 = 152, left margin 56 and right margin
            // 28*12/7 = 48. The icon plus its top and bottom margins then takes 208, under the row
            // height.
            if(itemHeight>100){
                RelativeLayout.LayoutParams lay =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //根据item而调整
                margin = itemHeight*25/182;
                lay.height = lay.width = itemHeight*132/182;
                lay.bottomMargin =margin;
                lay.topMargin =margin;
                lay.leftMargin = margin*2;
                lay.rightMargin = margin*12/7;
                holder.icon.setLayoutParams(lay);
            }

            holder.title.setText(menuTitles[position]);
            holder.icon.setImageResource(menuIcons[position]);

            // Adapter position 4 is the test row, which is list position 5 in the click listener.
            if(position==4){
                updateActStatus(actScore, actType, holder);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView title;
            private TextView drugNewView;
            private LinearLayout actLayout;
            private TextView actScoreView;
            private TextView actTipsView;
        }
    }

    /**
     * Builds one full-width image page per activity and routes clicks on it by the activity's
     * type.
     */
    public class BannerViewHolder implements com.bigkoo.convenientbanner.holder.Holder<ActivityListData> {
        private SimpleDraweeView image;

        @Override
        public View createView(final Context context) {
            image = new SimpleDraweeView(context);
            // FIT_XY stretches the image to the banner's fixed size, which initViews sets from the
            // screen width.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            return image;
        }

        @Override
        public void UpdateUI(final Context context, final int position , ActivityListData data) {
            //图片加载
            String imageUrl = data.activityImg;
            // An empty URL leaves the page without an image and without a click listener.
            if(!TextUtils.isEmpty(imageUrl)){
                // With FULL_FETCH as the lowest permitted level, Fresco may go to the network when
                // the image is not cached. Passing the old controller lets the builder reuse it.
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                        .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build();
                com.facebook.drawee.controller.AbstractDraweeController mDraweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest).setOldController(image.getController()).build();
                image.setController(mDraweeController);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the entry by page position from the fragment's current
                        // activityList rather than from the data passed in, so it reflects any
                        // list the network fetch has set.
                        String type = activityList.get(position).type;
                        // Logs a Baidu statistics event for every banner tap before routing.
                        StatService.onEvent(context, "main_banner","Banner页面", 1);
                        // Type "app" opens a screen inside the app, chosen by the numeric
                        // appActivity; any other type opens htmlUrl in WebUrlContentActivity.
                        // appActivity values not listed below do nothing.
                        if(type.equals("app")){
                            int appActivity = Integer.parseInt(activityList.get(position).appActivity);
                            if(appActivity == 10013){
                                String appExtra = activityList.get(position).appExtra.toString();
                                TopShareData shareExtra = activityList.get(position).shareExtra;
                                String lessionId = "";
                                // lessionId stays empty if appExtra is not a JSON object holding
                                // that key; the video page still opens.
                                try {
                                    JSONObject jsonObject = new JSONObject(appExtra);
                                    lessionId = jsonObject.getString("lessionId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                Intent intent = new Intent(getActivity(), TopVideoContentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shareExtra", shareExtra);
                                bundle.putString("lessionId", lessionId);
                                intent.putExtras(bundle);
                                HomeFragment.this.startActivity(intent);

                            }else if(appActivity ==10010){//哮喘控制测试
                                if(actScore>-1){
                                    // HomeFragment.this.context reads the fragment's field,
                                    // because a plain context here would be UpdateUI's parameter.
                                    // The stored answers are re-read before launching, whereas the
                                    // menu click uses the field set by initData or the refresh
                                    // event.
                                    String createTime = (String) PrefsUtil.get(HomeFragment.this.context, "act_create_time", "");
                                    actAnswer = (String) PrefsUtil.get(HomeFragment.this.context,"act_answer","");
                                    ActScoreActivity.launch(getActivity(), createTime, actScore+"", actType+"", true, "", actAnswer,0);
                                }else{
                                    ActEnterActivity.launch(getActivity(),"");
                                }

                            }else if(appActivity == 10012){
                                launchActivity(DrugVideoActivity.class);
                            }else if(appActivity ==10040){//跳转详情
                                // Any exception while starting the detail page is swallowed, so
                                // the tap then does nothing.
                                try{
                                    String productId = activityList.get(position).productId;
                                    DevDetailsActivity.start(getActivity(), productId);
                                }catch(Exception e){}

                            }else if(appActivity ==10030){
                                launchActivity(DoctorsCourseActivity.class);
                            }else if(appActivity ==10099){
                                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                                HomeFragment.this.startActivity(intent);
                            }
                        }else{
                            TopShareData shareExtra = activityList.get(position).shareExtra;
                            Intent intent = new Intent(getActivity(), WebUrlContentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shareExtra", shareExtra);
                            bundle.putString("htmlUrl", activityList.get(position).htmlUrl);
                            intent.putExtras(bundle);
                            HomeFragment.this.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /*
    退出登录
     */
    @com.squareup.otto.Subscribe
    public void exitLogin(ExitLoginOtto exitOtto)
    {
        try
        {
            userInfo = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because initViews uses it and every bus
        // subscriber in this class depends on this registration; onDestroy unregisters it.
        eventBus = new EventPost();
        eventBus.busRegister(this);
    }

    @com.squareup.otto.Subscribe
    public void getAllMsg(MsgOttoModel ottoModel){
        if(ottoModel==null)return;
        adapter.notifyDataSetChanged();
    }
    /*
    刷新Act信息
     */
    @com.squareup.otto.Subscribe
    public void homeMenuRefreshEvent(HomeMenuRefreshOtto refreshOtto){
        if(refreshOtto!=null){
            try{
                HomeMenuRefreshOtto refresh = refreshOtto;
                actScore = refresh.getActScore();
                actType = refresh.getActType();
                actAnswer = refresh.getAnswer();
                com.orhanobut.logger.Logger.d( "mActScore is "+ actScore + " mActType is "+ actType+" mActAnswers "+actAnswer);
                adapter.notifyDataSetChanged();
            }catch (ClassCastException e){
                e.printStackTrace();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel dbModel){
        try
        {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    update user information
     */
    @com.squareup.otto.Subscribe
    public void modifiyUserEvent(ModifyUserOtto modifyOtto){
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @com.squareup.otto.Subscribe
    public void orderDisplayPoint(NotPayOrderOtto succOrder){
       //do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only once per fragment instance. A later onCreateView returns the same
        // root, which keeps listView from gaining a second banner header.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_layout, null);
            initData();
            initViews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scrolls every 3000 ms, but only when the list already has entries at resume time.
        if(activityList !=null && activityList.size()>0) banner.startTurning(3000L);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops calling this fragment.
        eventBus.busUnregister(this);
    }

}
