/*
 * Builds the record screen's tab pager from the loaded user's bound device types and keeps it in
 * step with bus events. loadTabTypes turns the user record into a list of tab type codes.
 * buildTabs turns those codes into SlidingTabData entries, reusing entries already in tabs that
 * have the same order, and sorts them. RecordPagerAdapter serves fragments from the shared tabs
 * field. The bind, delete, login and logout handlers rebuild tabs, refresh the adapter and the tab
 * strip, and can leave a target tab for onResume to select. With no user loaded, a login hint is
 * shown and a delayed Handler message opens the login screen once.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.healthcareinc.mytablayout.SlidingTabLayout;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.SlidingTabData;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BindDevMacOttoModel;
import com.valderel.asthma.ottomodel.DelDeviceOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.GuideUpdateOtto;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.ResideCloseOtto;
import com.valderel.asthma.ottomodel.SyncSuccessOtto;
import com.valderel.asthma.ui.LoginActivity;
import com.valderel.asthma.ui.PersonalCenterActivity;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 *  History Tab 碎片：里面包含多个子碎片（DiaryFragment，DeviceFragment，RecordDeviceFragment，WhqDeviceFragment，BindDeviceFragment）
 *
 *  说明：
 *  1、
 *    动态生成tab ，tab显示状态有三种：
 *    （1）登录状态下，一般三个tab：一个为手动，一个为设备，一个为绑定新设备
 *    （2）登录状态下，当没有绑定任何设备的时候，只有两个tab ：一个手动，一个为绑定新设备
 *    （3）没有登录的时候，两个tab：一个手动，一个为绑定新设备
 *
 *  2、Handler主要是处理用户没有登录的情况下,进入登录界面
 *
 */

public class RecordFragment extends BaseFragment  implements View.OnClickListener{

    private ViewPager viewPager;
    private TextView userNameText; // 用户名称
    private RecordPagerAdapter pagerAdapter; // 滑动内容页，提供各个tab的碎片
    private List<SlidingTabData> tabs = new ArrayList<>(); //多个tab
    /**
     * Type codes in display order; each code also becomes the order of its tab, which is how
     * findTabByOrder finds a tab to reuse.
     */
    private List<Integer> tabTypes = new ArrayList<>(); // 0 手动，1 峰速仪 ，2 准纳器， 3 雾化器，4 绑定新设备
    private boolean ready = true;
    private boolean visible = true; // 是否显示着
    /**
     * Set once the delayed message has opened the login screen, so later onCreateView calls do not
     * schedule it again.
     */
    private boolean loginRedirected = false; // 是否跳转到登录界面
    private View loginTipView;
    private GuideModel guideModel;
    private ActivityNavigator navigator;
    private EventPost eventPost;
    private SlidingTabLayout tabLayout; // 导航栏
    /**
     * When true, onResume selects pendingTabIndex and posts a tab switch event, then clears the
     * flag, so a switch requested by an event while paused happens on return.
     */
    private boolean pendingTabSwitch; // 恢复显示时是否切换tab
    private int pendingTabIndex = 0;
    private boolean dataLoaded;
    private boolean syncSucceeded; // 同步是否成功
    /**
     * 查找对应的Tab的Index
     */
    private int findTabIndex(int deviceType,List<SlidingTabData> list){
        // Returns the index of the first tab whose deviceType matches. An empty or null list, or
        // no match, gives 0, which after sorting is the manual tab.
        if(list != null && list.size() > 0){
            for(int i = 0;i < list.size();i++){
                if(list.get(i).deviceType == deviceType){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 创建Tab页
     */
    private SlidingTabData createTab(String title,Fragment fragment,int order,int type){
        SlidingTabData item = new SlidingTabData();
        item.title = title;
        item.fragment = fragment;
        // order is boxed so buildTabs can sort with Integer.compareTo; createTabForType passes the
        // type code itself as the order.
        item.order = new Integer(order);
        item.deviceType = type;
        return item;
    }

    /**
     * 创建完整的Tab列表
     */
    private List<SlidingTabData> buildTabs(List<Integer> tabTypeList,int type){
        List<SlidingTabData> buildTabs = new ArrayList<SlidingTabData>();
        for(int i = 0;i< tabTypeList.size();i++){
            // An existing tab with the same order is kept with its fragment instance, so the type
            // argument only reaches fragments created for types that were not shown before.
            SlidingTabData mTab = findTabByOrder(tabTypeList.get(i));
            if(mTab != null){
                buildTabs.add(mTab);
            }
            else{
                mTab = createTabForType(tabTypeList.get(i),type);
                if(mTab != null){
                    buildTabs.add(mTab);
                }
            }
        }
        // Sorting by order puts tabs in code sequence whatever the input order; for example, codes
        // [0,1,2,4] give 手动, 峰速仪, 准纳器, 新设备.
        Collections.sort(buildTabs, new Comparator<SlidingTabData>() {
            @Override
            public int compare(SlidingTabData item1, SlidingTabData item2) {
                return item1.order.compareTo(item2.order);
            }
        });
        return buildTabs;
    }

    /** 初始化数据
     *   创建 RecordPagerAdapter
    */
    private void initData() {
        
        guideModel = GuideModel.findFirst(GuideModel.class);
        pendingTabSwitch = false;
        syncSucceeded = false;
        dataLoaded = false;

        navigator = new ActivityNavigator(context);
        // The adapter and tabs must exist before initViews attaches the adapter to the ViewPager;
        // onCreateView calls initData first.
        pagerAdapter = new RecordPagerAdapter(getChildFragmentManager());
        loadTabTypes();
        // -1 is passed as the device type to every device fragment created at start.
        tabs = buildTabs(tabTypes,-1);
    }

    /**
     *  初始化view
     */
    private void initViews(){

        //----------------头布其中的个人View-----------------

        userNameText = (TextView)rootView.findViewById(R.id.record_user_name);
        userNameText.setOnClickListener(this);
        rootView.findViewById(R.id.record_statistics_iv).setOnClickListener(this);  // 报表

        //---------------tab组件设置----------------------

        tabLayout = (SlidingTabLayout)rootView.findViewById(R.id.record_switch_tab);

        viewPager = (ViewPager)rootView.findViewById(R.id.record_viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Four is the most tabs loadTabTypes can produce: manual plus three devices when all are
        // bound, otherwise at most manual, two devices and new-device. So every page stays alive.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);

        //-------------切换到的Tab页以及显示的类型来定---------

        int tabType = 0;
        // More than two tabs means a device tab exists, since manual and new-device are the only
        // others. Index 1 is then the first device tab; otherwise the manual tab at 0 is shown.
        if(tabs.size() > 2){
            tabType = 1;
        }
        tabLayout.setCurrentTab(tabType);
        // The first selection is posted by hand because the page change listener is attached only
        // after setCurrentTab.
        eventPost.recordTabSwitchEvent(tabType, tabs);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // 切换 tab 后，post 事件通知对应的 fragment

                eventPost.recordTabSwitchEvent(position, tabs);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    
    /**
    *  加载可用的tab：始终有手动；如果用户没有登录，则只有手动和新设备；如果用户登录，则加上已绑定的设备，未绑定全部设备时再加上新设备
     *
     *            构建 RecordPagerAdapter 所用的 tabTypeList
     *           0 手动，1 峰速仪 ，2 准纳器， 3 雾化器，4 绑定新设备
    */

    private void loadTabTypes(){

        if(tabTypes.size() > 0){
            tabTypes.clear();
        }

        // 添加手动项
        tabTypes.add(new Integer(0));

        // 增加其他 tab 项
        if(userInfo == null){
            tabTypes.add(new Integer(4));
        }else{
            // The codes 30, 10 and 40 are looked up as substrings of this string, so it must be
            // non-null.
            String devicesStr = userInfo.getBindDeviceTypes();

            // 添加峰速仪

            if(devicesStr.contains(String.valueOf(30))){
                tabTypes.add(new Integer(1));
            }

            // 添加准纳器

            if(devicesStr.contains(String.valueOf(10))){
                tabTypes.add(new Integer(2));
            }

            // 添加雾化器

            if(devicesStr.contains(String.valueOf(40))){
                tabTypes.add(new Integer(3));
            }

            // 未绑定全部设备时添加新设备

            if(!devicesStr.contains(String.valueOf(10)) ||
                    !devicesStr.contains(String.valueOf(30)) ||
                    !devicesStr.contains(String.valueOf(40))){
                tabTypes.add(new Integer(4));
            }
        }
    }
    
    
    //--------------------登录提示界面---------------------

     //当登录成功的时候隐藏登录提示界面
    private void hideLoginTips(){
        if(loginTipView != null){
            loginTipView.setVisibility(View.GONE);
        }
    }

     //显示登录的提示界面

    private void showLoginTips(String tips){
        // The stub is inflated only on the first call and later calls just show the existing view,
        // so the tips text is whatever the first caller passed.
        if(loginTipView != null){
            loginTipView.setVisibility(View.VISIBLE);
            return;
        }
        // Once inflated, a ViewStub is replaced in the layout and this lookup returns null, which
        // the check covers.
        ViewStub stub = (ViewStub)rootView.findViewById(R.id.record_login);
        if(stub != null){
            loginTipView  = stub.inflate();

            TextView loginTextView = (TextView)loginTipView.findViewById(R.id.login_tips_text);
            loginTextView.setOnClickListener(this);
            // Rendered as HTML: a white prefix followed by the tips text in blue.
            loginTextView.setText(Html.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>" + tips +"</font>"));

            RelativeLayout relativeLayout = (RelativeLayout)loginTipView.findViewById(R.id.login_tips_relative);
            relativeLayout.setOnClickListener(this);
            relativeLayout.setEnabled(false);
        }
    }


    // ---------------------  RecordPagerAdapter ------------------------

    /* 0 手动，1 峰速仪 ，2 准纳器， 3 雾化器，4 绑定新设备*/
     private SlidingTabData createTabForType(int type,int devType){
         // Maps a type code to a new tab whose order equals the code. Device tabs get deviceType
         // 30, 10 or 40; manual and new-device tabs get -1. Codes outside 0 to 4 return null,
         // which buildTabs skips.
         SlidingTabData recordItem = null;
        if(type == 0){
            recordItem = createTab("手动",new DiaryFragment(),0,-1);
        }
        else if(type == 1){
            recordItem = createTab("峰速仪",DeviceFragment.newInstance(devType),1,30);
        }
        else if(type == 2){
            recordItem = createTab("准纳器",RecordDeviceFragment.newInstance(devType),2,10);
        }
        else if(type == 3){
            recordItem = createTab("雾化器",WhqDeviceFragment.newInstance(devType),3,40);
        }
        else if(type == 4){
            recordItem = createTab("新设备",new BindDeviceFragment(),4,-1);
        }
        return recordItem;
    }

    /**
     * Matches on order, which equals the type code for every tab made by createTabForType.
     */
    private SlidingTabData findTabByOrder(int type){
        for(int i = 0;i< tabs.size();i++){
            if(tabs.get(i).order.intValue() == type){
                return tabs.get(i);
            }
        }
        return null;
    }

       /**
     *  PagerAdapter返回ViewPager中各个页面的碎片
       */
    public class RecordPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 返回指定位置的碎片
        @Override
        public Fragment getItem(int position) {
            // Reads the shared tabs field, so replacing tabs and calling notifyDataSetChanged
            // changes what the pager shows.
            return  tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            int cnt = tabs.size();
            if(cnt <= 0){
                cnt = 0;
            }
            return cnt;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-request every page on each
            // notifyDataSetChanged, which the event handlers need after replacing tabs.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no page state to restore.
            return null;
        }

    }

    // ---------------------GuideEvent ------------------------

    @com.squareup.otto.Subscribe
    public void GuideEvent(GuideUpdateOtto event){

        guideModel = GuideModel.findFirst(GuideModel.class);
    }

    // 创建视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and tabs are built once. A later call with the kept rootView only repeats the
        // login check below.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.record_fragment, null);
            initData();
            initViews();
        }

        // With no user loaded and no redirect yet, the hint is shown and message 0 is sent after
        // ActivityNavigator.defaultCode milliseconds.
        if(userInfo == null && !loginRedirected) {

            showLoginTips("登录");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            },ActivityNavigator.defaultCode);
        }
        return rootView;
    }

    //---------------- 监听该 event：更新列表，并切换至相应tab ---------------
    @com.squareup.otto.Subscribe
    public void bindDevEvent(BindDevMacOttoModel event){
        if(event == null) {
            return;
        }
        // The user is re-read first because loadTabTypes reads userInfo.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        com.orhanobut.logger.Logger.d("bind devType is " + event.getDevType());
        pendingTabSwitch = true;

        loadTabTypes();
        tabs = buildTabs(tabTypes,event.getDevType());
        pagerAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();
        // The index is looked up in the rebuilt list and applied in onResume. For example, binding
        // devType 10 with tabs 手动, 准纳器, 新设备 gives index 1.
        pendingTabIndex = findTabIndex(event.getDevType(),tabs);
    }

    //---- 监听：删除了设备。更新列表，并切换至最后一个tab ---------
    @com.squareup.otto.Subscribe
    public void delDeviceEvent(DelDeviceOtto event){
        if(event == null){
            return;
        }
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        loadTabTypes();
        // Taken before the rebuild, so it holds the old tab count.
        pendingTabIndex = tabs.size();
        tabs = buildTabs(tabTypes,-1);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();
        // For a positive device type with more than one tab left, the strip moves to the last tab,
        // the one with the highest order.
        if(event.getDevType() > 0){
            if((tabs.size() -1) > 0){
                tabLayout.setCurrentTab(tabs.size() - 1); // 切换至最后一个 tab
            }
        }
    }

    //--------------------监听：退出登录 ---------------------

    @com.squareup.otto.Subscribe
    public void exitsLogin(ExitLoginOtto event){
        // Clearing userInfo before loadTabTypes leaves only the manual and new-device tabs,
        // reusing their existing tab objects.
        userInfo = null;
        showLoginTips("登录");
        tabLayout.setCurrentTab(0);

        loadTabTypes();
        tabs = buildTabs(tabTypes, -1);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();

        pendingTabIndex = 0;
        pendingTabSwitch = true;
    }

    // 创建时注册事件总线
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before onCreateView, so eventPost exists when initViews posts
        // the first tab event; onDestroy unregisters it.
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    //------------------------登录状态下更新列表 -------每次从登录界面返回--------------

   @com.squareup.otto.Subscribe
   public void loginEnterType(LoginEnterTypeOtto event) {
      try{
          // Runs after a return from the login screen. A NullPointerException anywhere in the
          // refresh is caught and printed, and the remaining steps are skipped.
          userInfo = DataSupport.findFirst(UserInfoDbModel.class);
          hideLoginTips();

          loadTabTypes();
          tabs = buildTabs(tabTypes, -1);
          pagerAdapter.notifyDataSetChanged();
          tabLayout.notifyDataSetChanged();
          // Same rule as initViews: select the first device tab when one exists, else the manual
          // tab.
          if(tabs.size() > 2){
              pendingTabIndex = 1;
          }
          else{
              pendingTabIndex = 0;
          }

          pendingTabSwitch = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel event){

    }

    @com.squareup.otto.Subscribe
    public void modifiyUserEvent(ModifyUserOtto event){
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    //-----------------------Handler -----用 handler 延迟一下再显示登陆界面--------------------

    private Handler handler = new Handler() {
        // Message 0 opens the login screen with enter type 2 and marks the redirect as done. With
        // no activity attached, the transition call's NullPointerException is caught.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //提示登录
                    loginRedirected = true;
                    navigator.startActivityForEnterType(2, LoginActivity.class);
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    }
                    catch(NullPointerException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.record_user_name: // 个人中心
                launchActivity(PersonalCenterActivity.class);
                break;
            case R.id.record_statistics_iv: //报表
                ActivityLauncher.startAsthmaReportActivity(context, 0);
                break;
            case R.id.login_tips_text: //用户没有登录的情况下，点击“登录”
                if(userInfo == null) {
                    // Pending delayed work is dropped so the timer does not open the login screen
                    // a second time after this tap.
                    handler.removeCallbacksAndMessages(null);
                    navigator.startActivityForEnterType(2, LoginActivity.class);
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    }
                    catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     *  显示在前台的时候，是否进行tab切换
     */

    @Override
    public void onResume() {
        super.onResume();
        visible = true;  // 显示在前台？
        // The stored switch is applied only once the fragment is back in front; the flag is
        // cleared either way.
        if(pendingTabSwitch){
            tabLayout.setCurrentTab(pendingTabIndex); // 切换到指定的tab
            eventPost.recordTabSwitchEvent(pendingTabIndex, tabs); // 切换到指定的 tab
        }
        pendingTabSwitch = false;
    }

    @com.squareup.otto.Subscribe
    public void resideCloseEvent(ResideCloseOtto event){
        if(!visible){
        }
    }


    // 不在前台显示
    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

     // ------------------ syncSuccessEvent ------------------------

     @com.squareup.otto.Subscribe
     public void syncSuccessEvent(SyncSuccessOtto otto){
       if(otto == null){
            return;
       }
       // Only a successful sync sets the flag; a failed one leaves it unchanged.
       if(otto.isSyncSuccess()){
            syncSucceeded = true;
       }
     }

    // 注销事件总线
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing callbacks keeps a pending login redirect from running after destruction.
        handler.removeCallbacksAndMessages(null);
        if(eventPost != null){
            eventPost.busUnregister(this);
        }
    }
}
