/*
 * Shows the signed-in user's consultation posts in a pull-to-refresh list that loads one page at a
 * time, and starts the screens for reading, paying for and publishing consultations. The first
 * page comes from a local JSON cache at startup and is then replaced from the server, while the
 * related-doctor status and the new-reply count feed the list header. Refreshes are requested by
 * sending numbered messages to a single Handler: 0 opens login, 1 reloads page one, 2 scrolls up
 * and auto-refreshes, 3 fetches doctor status and 4 fetches the reply count. Otto bus events for
 * login, logout, binding, pushes, uploads and read changes trigger those codes or patch list items
 * in place.
 */
package com.valderel.asthma.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ConsultRoomAdapter;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.audio.AudioPlayView;
import com.valderel.asthma.beans.ConsultRoomList;
import com.valderel.asthma.beans.ConsultRoomMsgData;
import com.valderel.asthma.beans.GetApplyDocStatusData;
import com.valderel.asthma.beans.NewReplyCountData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.BindDocOtto;
import com.valderel.asthma.ottomodel.ConsultReadOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.NewReplyClearOtto;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.ottomodel.VideoUploadOttoModel;
import com.valderel.asthma.ui.BindProAndHosActivity;
import com.valderel.asthma.ui.BindStatusActivity;
import com.valderel.asthma.ui.ConsultDetailActivity;
import com.valderel.asthma.ui.ConsultFeeDetailActivity;
import com.valderel.asthma.ui.ConsultFeePublishActivity;
import com.valderel.asthma.ui.ConsultNewReplyActivity;
import com.valderel.asthma.ui.ConsultPublishActivity;
import com.valderel.asthma.ui.ConsultVideoActivity;
import com.valderel.asthma.ui.EditUserInfoActivity;
import com.valderel.asthma.ui.LoginActivity;
import com.valderel.asthma.ui.PersonalCenterActivity;
import com.valderel.asthma.ui.SettingActivity;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.ConsultRoomHeader;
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

import org.litepal.crud.DataSupport;

/**
 * 问询问医
 */
public class ConsultRoomFragment extends BaseFragment implements OnClickListener {
    private RelativeLayout titleBtnLayout;
    private PullUpListView listView;
    private RelativeLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ConsultRoomHeader headerView;
    private ImageView floatingTab;
    private TextView roomNameView, addDocText;
    private View loginTipsView;
    private ConsultRoomAdapter adapter;
    private ActivityNavigator navigator;
    /**
     * Set to true in initData so the first onCreateView with a logged-in user sends message 1
     * exactly once; loginStatus clears it because it reloads the list itself.
     */
    private boolean needRefresh;
    /**
     * Latest doctor status from the server, kept even when its errorCode is non-zero; the floating
     * tab reads payPostMsgStatus, postMsgPrice, doctorPic and doctorName from it, and it stays
     * null until the first response arrives.
     */
    private GetApplyDocStatusData docStatus;
    private EventPost eventPost;

    /**
     * Number of posts requested per page.
     */
    private int pageSize = 10;
    /**
     * Next page to request, starting at 1; handleRoomList increments it after each successful
     * non-empty page, and message 1 resets it to 1 before reloading.
     */
    private int pageIndex = 1;
    /**
     * Set when message 0 opens the login screen, so later onCreateView calls with no user show the
     * tip but do not redirect again.
     */
    private boolean loginRedirected = false;
    /**
     * Timestamps of the last two title-bar clicks, oldest first, used to detect a double tap.
     */
    private long[] clickTimes = new long[2];

    /**
     * Holds the posts shown by the adapter; the adapter gets this same reference, so a page-one
     * response replaces the field with the server list rather than copying into it.
     */
    private List<ConsultRoomList> roomList = new ArrayList<>();

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment; that is
     * why the refresh thread in setupRefresh can post codes here and still have the view and
     * network calls below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Mark the redirect before starting login, so that returning to this fragment
                    // without logging in does not send the user back to login again.
                    loginRedirected = true;
                    navigator.startActivity(LoginActivity.class);
                    try {
                        // getActivity() returns null once the fragment is detached; the
                        // NullPointerException from that case is caught so the login screen still
                        // opens, only without the slide animation.
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Page one replaces the list in handleRoomList, so resetting the counter here
                    // makes a refresh discard earlier pages instead of appending to them.
                    pageIndex = 1;
                    loadRoomList(pageSize, pageIndex);
                    break;
                case 2:
                    listView.setSelection(0);
                    // autoRefresh is delayed 100 ms so the jump to position 0 is applied first;
                    // the refresh header can only be pulled out when the content is at its top.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.autoRefresh();
                        }
                    }, 100);
                    requestNewReplyCount();
                    break;
                case 3:
                    requestDocStatus();
                    break;
                case 4:
                    requestNewReplyCount();
                    break;
            }
        }
    };

    /**
     * The list has a header view at position 0, so data index is position - 1; tapping the header
     * makes that -1, and the resulting IndexOutOfBoundsException is swallowed by the catch below.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // 获取点击item对应的数据
                Class activityClass;
                Intent i;
                // Paid posts (isPayPostMsg 1) open the fee detail screen and return early; every
                // other value, including one that fails to parse, opens the normal detail screen.
                // Both pass the post id and enterType 16.
                if (CommonUtils.parseInt(roomList.get(position - 1).isPayPostMsg) == 1) {
                    activityClass = ConsultFeeDetailActivity.class;
                    i = new Intent(context, activityClass);
                    i.putExtra("postId", roomList.get(position - 1).id);
                    i.putExtra("enterType", 16);
                    startActivity(i);
                    return;
                }
                activityClass = ConsultDetailActivity.class;
                i = new Intent(context, activityClass);
                i.putExtra("postId", roomList.get(position - 1).id);
                i.putExtra("enterType", 16);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts a smooth scroll, then every 200 ms checks whether the first visible row is still past
     * the top; if so it jumps to row 0, sends message 2 and checks again, stopping once the first
     * visible position is 0.
     */
    private void scrollToTop(final AbsListView listView) {
        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                    handler.sendEmptyMessage(2);
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Builds a full-screen dialog offering a free question or a paid one to the related doctor;
     * price is already in yuan as text. Both buttons dismiss the dialog and open a publish screen
     * with request code 0, whose RESULT_OK triggers a list refresh in onActivityResult.
     */
    private void showConsultFeeDialog(final String headImg, String price, String doctorName) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.consult_fee, null);
        dialog.setContentView(contentView);
        // 医生头像
        CircleImageView docHeadImg = (CircleImageView) contentView.findViewById(R.id.consult_fee_doc_img);
        if (!TextUtils.isEmpty(headImg)) {
            com.squareup.picasso.Picasso.with(context)
                    .load(headImg)
                    .into(docHeadImg);
        }
        // 医生名字
        TextView docNameView = (TextView) contentView.findViewById(R.id.consult_fee_doc_name);
        // 付费咨询费用
        TextView priceView = (TextView) contentView.findViewById(R.id.consult_fee_price);
        if (!TextUtils.isEmpty(price)) {
            priceView.setText("咨询费：(" + price + "元/次)");
        }
        // 付费咨询描述
        TextView descView = (TextView) contentView.findViewById(R.id.consult_fee_desc);
        // 免费咨询
        TextView freeView = (TextView) contentView.findViewById(R.id.consult_free_btn);
        freeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The free route still needs a complete profile; otherwise the complete-info
                // dialog appears instead of the publish screen.
                if (!isUserInfoComplete(userInfo)) {
                    showCompleteInfoDialog();
                    return;
                }
                Intent publishIntent = new Intent(getActivity(), ConsultPublishActivity.class);
                startActivityForResult(publishIntent, 0);
            }
        });
        // 支付按钮
        TextView payView = (TextView) contentView.findViewById(R.id.consult_fee_btn);
        payView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 支付
                Intent intent = new Intent(getActivity(), ConsultFeePublishActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Name, description and pay-button label are only set when a doctor name is given;
        // otherwise they keep the layout's default text.
        if (!TextUtils.isEmpty(doctorName)) {
            docNameView.setText(doctorName);
            descView.setText(doctorName + "回复您后，您需要支付" + price + "元才能查看相关内容。若" + doctorName + "在24小时内未回复，则由晴川医疗免费回复您");
            payView.setText("咨询" + doctorName);
        }
        dialog.show();
    }

    /**
     * Merges one server page into roomList and updates the load-more footer. A null list or an
     * empty page ends paging; an empty page one also clears an already shown list. Page one
     * replaces the list, later pages append, and the field pageIndex advances after each non-empty
     * page so the footer requests the next one. loadRoomList passes loadMore false, which takes
     * the replace-or-append branch.
     */
    private void handleRoomList(boolean loadMore, List<ConsultRoomList> list, int pageIndex) {
        if (list == null) {
            this.listView.setHasMore(false);
            this.listView.setOnBottomStyle(false);
            return;
        }
        int dataListSize = list.size();
        if (dataListSize > 0) {
            if (loadMore) {
                this.roomList = list;
                this.listView.setHasMore(false);
                this.listView.setOnBottomStyle(false);
            } else {
                // 新数据
                if (pageIndex == 1) {
                    this.roomList = list;
                    // Page one is the newest data, so a new-message event carrying 0 is posted
                    // through EventPost once it arrives.
                    eventPost.postGetNewMsg(0);
                    // The down arrow in the header is shown only while the list holds at most one
                    // post; with two or more posts it is hidden.
                    if (this.roomList.size() > 1) {
                        headerView.setDownLayoutVisible(false);
                    } else {
                        headerView.setDownLayoutVisible(true);
                    }
                } else {
                    // 分页数据
                    this.roomList.addAll(list);
                }
                //缓存前十页的数据翻页数据
                if (pageIndex < 10) {
                    DataCache.getNamedCache(context, CacheKeys.consultRoomMsgCache)
                            .putString(CacheKeys.SpKeys.consultRoomMsgDataKey, new Gson().toJson(this.roomList));
                }

                if (dataListSize > 0) {
                    this.listView.setAutoLoadOnBottom(true);
                    this.listView.setHasMore(true);
                    this.listView.setOnBottomStyle(true);
                } else {
                    this.listView.setHasMore(false);
                    this.listView.setOnBottomStyle(false);
                }
                // This increments the field, not the parameter of the same name; after page 1
                // loads the field becomes 2, so the footer's next tap calls loadRoomList(10, 2).
                this.pageIndex++;
            }
            adapter.setConsultRooms(roomList);
        } else {

            // 没有新数据且第一页中有数据，则清空列表
            if (pageIndex == 1 && this.roomList != null && this.roomList.size() > 0) {
                this.roomList.clear();
                adapter.setConsultRooms(roomList);
            }
            this.listView.setHasMore(false);
            this.listView.setOnBottomStyle(false);
        }
    }

    /**
     * 初始化参数
     */
    private void initData() {
        eventPost = new EventPost();
        // 注册EventBus
        eventPost.busRegister(this);
        // 需要加载数据
        needRefresh = true;
        // 界面跳转
        navigator = new ActivityNavigator(context);
        // 缓存
        if (loadCachedRoomList() != null) {
            roomList = loadCachedRoomList();
        }
        // 适配器
        adapter = new ConsultRoomAdapter(context);
        adapter.setVideoClickListener(new ConsultRoomAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(String mediaUri, String videoPicUri) {
                // Video playback is gated on connectivity: no network shows a toast, a non-Wi-Fi
                // connection shows a confirmation dialog built by DialogFactory, and only Wi-Fi
                // starts the player directly.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                if (!NetworkUtils.isWifiConnected(context)) {
                    DialogFactory.showPlayVideoNetworkDialog(context, mediaUri, videoPicUri);
                    return;
                }
                ConsultVideoActivity.start(context, mediaUri, videoPicUri);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
            }
        });
    }

    /**
     * Binds the title bar, floating button, header and list, then sets up pull-to-refresh. Relies
     * on initData having already created adapter and roomList.
     */
    private void initView() {
        // RefreshLayout
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.inquiry_my_layout);
        // 标题栏
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.consult_room_title);
        titleBtnLayout = (RelativeLayout) rootView.findViewById(R.id.consult_room_title_btn);
        titleBtnLayout.setOnClickListener(this);
        roomNameView = (TextView) rootView.findViewById(R.id.consult_room_name);
        roomNameView.setOnClickListener(this);
        // 添加关联医生
        addDocText = (TextView) rootView.findViewById(R.id.consult_room_add_doc_text);
        // HeaderView
        headerView = new ConsultRoomHeader(context);
        // Header clicks are routed to this fragment's onClick, which handles the header's doctor
        // and new-reply button ids.
        headerView.setOnHeaderListener(this);
        // 根据消息列表的大小，设置HeaderView下拉箭头的显示或隐藏
        if (roomList.size() > 1) {
            headerView.setDownLayoutVisible(false);
        } else {
            headerView.setDownLayoutVisible(true);
        }
        // 浮动底栏
        floatingTab = (ImageView) rootView.findViewById(R.id.consult_room_floating_tab);
        floatingTab.setOnClickListener(this);
        // 列表
        listView = (PullUpListView) rootView.findViewById(R.id.inquiry_my_listView);
        // The header is added before setAdapter, which ListView requires on platform versions
        // before API 19; it also shifts every row position by one, which itemClickListener
        // compensates for.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnBottomStyle(false);
        // Tapping the load-more footer requests the page held in pageIndex, which is also how a
        // failed page is retried.
        listView.setOnBottomListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRoomList(pageSize, pageIndex);
            }
        });
        listView.setAdapter(adapter);
        // 调用数据
        adapter.setConsultRooms(roomList);
        // 设置刷新控件
        setupRefresh();
        // 双击标题栏时滚动到顶部
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the older timestamp to index 0 and stores now at the end; with clicks at
                // 1000 ms and 1300 ms the array is [1000, 1300], and 1000 >= 1300 - 500 = 800, so
                // the list scrolls up.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
                    scrollToTop(listView);
                }
            }
        });
    }

    /**
     * Asks the user to fill in their profile. Closing with the X still opens the publish screen,
     * while the OK button opens the profile editor instead.
     */
    private void showCompleteInfoDialog() {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.complete_user_info_dialog, null);
        dialog.setContentView(contentView);
        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.comp_userInfo_close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ConsultPublishActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        TextView okBtn = (TextView) contentView.findViewById(R.id.comp_userInfo_ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launchActivity(EditUserInfoActivity.class);
            }
        });
        dialog.show();
    }

    /**
     * 隐藏登录提示
     */
    private void hideLoginTips() {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加下拉刷新控件
     */
    private void setupRefresh() {
        // MaterialHeader is sized to the full width with 15 dp above and 10 dp below its spinner,
        // and registered as a UI handler so it animates with the pull.
        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtil.getInstance(context).dpToPx(15), 0, ScreenUtil.getInstance(context).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);

        // A refresh keeps the header visible for at least 1000 ms even when the responses arrive
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The worker thread only posts codes 3, 1 and 4 to the handler, so the doctor
                // status, page one and reply count requests are all started on the handler's
                // thread, in that order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessage(1);
                        handler.sendEmptyMessage(4);
                    }
                }).start();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Resistance 1.7 makes the header move slower than the finger, and a refresh fires once it
        // is pulled 1.2 times the header height.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
    }

    /**
     * 加载缓存
     */
    private List<ConsultRoomList> loadCachedRoomList() {
        // Returns an empty list when nothing is cached, so callers can use the result without a
        // null check in that case.
        List<ConsultRoomList> roomList = new ArrayList<>();
        String cachedJson = DataCache.getNamedCache(context, CacheKeys.consultRoomMsgCache)
                .getString(CacheKeys.SpKeys.consultRoomMsgDataKey);
        if (!TextUtils.isEmpty(cachedJson)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds ConsultRoomList objects
            // rather than untyped maps.
            roomList = gson.fromJson(cachedJson, new TypeToken<List<ConsultRoomList>>() {
            }.getType());
        }
        return roomList;
    }

    /**
     * Fetches whether a doctor is related to the user. On a successful HTTP response with
     * errorCode 0 the header receives the status, and the title text becomes "my doctor" when
     * applyStatus is 1 and "add doctor" otherwise. Failures are ignored and leave the previous
     * status in place.
     */
    private void requestDocStatus() {
        ApiClient.getInstance(context).fetchApplyDocStatus(new Callback<GetApplyDocStatusData>() {
            @Override
            public void onResponse(Call<GetApplyDocStatusData> call, Response<GetApplyDocStatusData> response) {
                if (response.isSuccessful()) {
                    docStatus = response.body();
                    if (CommonUtils.parseInt(docStatus.errorCode) == 0) {
                        headerView.setDocStatus(docStatus);
                        if (CommonUtils.parseInt(docStatus.applyStatus) == 1) {
                            addDocText.setText(R.string.my_doc_text);
                        } else {
                            addDocText.setText(R.string.add_doc_text);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetApplyDocStatusData> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the count of unseen replies and shows it on the header badge when errorCode is 0;
     * the null check covers a response arriving before initView has created the header.
     */
    private void requestNewReplyCount() {
        ApiClient.getInstance(context).fetchNewReplyCount(new Callback<NewReplyCountData>() {
            @Override
            public void onResponse(Call<NewReplyCountData> call, Response<NewReplyCountData> response) {
                if (response.isSuccessful()) {
                    NewReplyCountData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    Logger.d("errorCode is " + errorCode + " newReplyCount is " + data.newReplyCount);
                    if (errorCode == 0 && headerView != null) {
                        headerView.setNewReply(CommonUtils.parseInt(data.newReplyCount));
                    }
                }
            }

            @Override
            public void onFailure(Call<NewReplyCountData> call, Throwable t) {

            }
        });
    }

    /**
     * 显示登录提示
     *
     * @param action 动作：点击去登陆
     */
    private void showLoginTips(String action) {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.VISIBLE);
        } else {
            ViewStub loginStub = (ViewStub) rootView.findViewById(R.id.consult_room_login);
            if (loginStub != null) {
                loginTipsView = loginStub.inflate();
                // 登录提示文字
                TextView textView = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
                textView.setOnClickListener(this);
                // The HTML renders a white prefix followed by the action word in blue.
                textView.setText(Html.fromHtml("<font color='#ffffff'>请</font>" + "<font color='#07A3FF'>" + action + "</font>"));
                RelativeLayout relativeLayout = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
                relativeLayout.setOnClickListener(this);
                relativeLayout.setEnabled(false);
            }
        }
    }

    /**
     * Warns that notifications are off. type 0 opens the system details page for this app's
     * package, any other value opens the app's own settings screen; closing the dialog continues
     * to the publish screen after the profile check.
     */
    private void showNotificationDialog(int resId, final int type) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.notification_enable_layout, null);
        contentView.setFocusable(false);
        contentView.setEnabled(false);
        TextView contentText = (TextView) contentView.findViewById(R.id.notification_content);
        contentText.setText(resId);
        Button notificationBtn = (Button) contentView.findViewById(R.id.notification_set_btn);
        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.notification_close_btn);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isUserInfoComplete(userInfo)) {
                    showCompleteInfoDialog();
                    return;
                }
                Intent publishIntent = new Intent(getActivity(), ConsultPublishActivity.class);
                startActivityForResult(publishIntent, 0);
            }
        });
        notificationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 0) {
                    //系统Setting
                    Uri packageURI = Uri.parse("package:com.valderel.asthma");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                } else {
                    launchActivity(SettingActivity.class);
                }

            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Requests one page of posts. The version name has its dots removed, so "2.1.0" is sent as
     * "210". The page number is captured as final so the callback reports the page it asked for,
     * even if the field changes meanwhile.
     */
    private void loadRoomList(int pageSize, final int pageIndex) {
        ApiClient.getInstance(context)
                .fetchConsultRoomMsg(String.valueOf(pageSize), String.valueOf(pageIndex),
                        AppInfoUtil.getVersionName(context).replace(".", ""), String.valueOf(0),
                        new Callback<ConsultRoomMsgData>() {
                            @Override
                            public void onResponse(Call<ConsultRoomMsgData> call,
                                          Response<ConsultRoomMsgData> response) {
                                if (response.isSuccessful()) {
                                    ConsultRoomMsgData consultRoomMsgData = response.body();
                                    int errorCode = CommonUtils.parseInt(consultRoomMsgData.errorCode);
                                    Logger.d("errorCode is " + errorCode);
                                    if (errorCode == 0) {
                                        handleRoomList(false, consultRoomMsgData.dataList, pageIndex);
                                    } else {
                                        // On a server error code or HTTP error, auto-loading is
                                        // turned off but the footer stays active, so the user can
                                        // tap it to retry the same page; pageIndex is not
                                        // advanced.
                                        listView.setAutoLoadOnBottom(false);
                                        listView.setHasMore(true);
                                        listView.setOnBottomStyle(true);
                                    }
                                } else {
                                    listView.setAutoLoadOnBottom(false);
                                    listView.setHasMore(true);
                                    listView.setOnBottomStyle(true);
                                }
                                // Runs on both branches so the pull header and the footer spinner
                                // always stop once a response arrives.
                                refreshLayout.refreshComplete();
                                listView.finishLoad();
                            }

                            @Override
                            public void onFailure(Call<ConsultRoomMsgData> call, Throwable t) {
                                // A network failure shows a toast and, like the error branches,
                                // leaves a tappable footer for a manual retry.
                                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                                listView.setAutoLoadOnBottom(false);
                                listView.setHasMore(true);
                                listView.setOnBottomStyle(true);
                                listView.finishLoad();
                                refreshLayout.refreshComplete();
                            }

                        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so data and views are initialised only on the first
        // call; later calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.inquiry_my_layout, null);
            // 初始化参数
            initData();
            // 初始化view
            initView();
        }
        if (userInfo == null) {
            // Without a signed-in user the list is cleared and the login screen opens after
            // ActivityNavigator.defaultCode milliseconds via message 0, but only until one
            // redirect has happened.
            if (!loginRedirected) {
                showLoginTips("登录");
                if (roomList.size() > 0) {
                    roomList.clear();
                    adapter.setConsultRooms(roomList);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, ActivityNavigator.defaultCode);
            }
        } else {
            // 主动刷新
            if (needRefresh) {
                needRefresh = false;
                handler.sendEmptyMessage(1);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Request code 0 is used by every publish screen started here; a RESULT_OK return jumps to
        // the top and auto-refreshes so the new post appears.
        if (resultCode == activity.RESULT_OK && requestCode == 0) {
            listView.setSelection(0);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * 刷新消息列表
     */
    @Subscribe
    public void actFinishEvent(ActTestOttoModel event) {
        // Scrolls to the top with the same 200 ms check loop as scrollToTop but without message 2,
        // then reloads page one through message 1.
        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        handler.sendEmptyMessage(1);
    }

    /**
     * 刷新关联医生的状态
     */
    @Subscribe
    public void bindDocEvent(BindDocOtto event) {
        // Binding changes affect the header status, the list and the reply count, so codes 3, 1
        // and 4 are all sent.
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    @Subscribe
    public void consultReadChangeEvent(ConsultReadOtto event) {
        if (event == null) return;
        String postId = event.getPostId();
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).id.equals(postId)) {
                roomList.get(i).notifyType = "0";
                adapter.setConsultRooms(roomList);
                return;
            }
        }
    }

    /**
     * 退出登录时，userInfo设为null
     */
    @Subscribe
    public void exitsLogin(ExitLoginOtto event) {
        // 将userInfo置为null
        userInfo = null;
        // 显示登录提示
        showLoginTips("登录");
        // 清空列表
        if (roomList.size() > 0) {
            roomList.clear();
            listView.setOnBottomStyle(false);
            adapter.setConsultRooms(roomList);
        }
        //清空头像，回复数目
        if (headerView != null) {
            headerView.setMyDocVisible(false);
            headerView.setDownLayoutVisible(true);
            headerView.setNewReply(0);
        }
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel event) {
        // Reloads the user as the first stored UserInfoDbModel row, then loads page one at once;
        // needRefresh is cleared so onCreateView does not load it a second time.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        hideLoginTips();
        needRefresh = false;
        handler.sendEmptyMessage(1);
    }

    @Subscribe
    public void modifiyUserEvent(ModifyUserOtto event) {
        // Reloads the stored user so later profile-completeness checks see the edited fields.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @Subscribe
    public void newReplyClearEvent(NewReplyClearOtto event) {
        if (event == null) return;
        // A cleared reply count changes the list and the badge, so both are refreshed.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onClick(View v) {
        // Cases that set activityClass are opened by the shared launchActivity call after the
        // switch; cases that start their own screen break or return without setting it.
        Class activityClass = null;
        switch (v.getId()) {
            case R.id.login_tips_text:
                if (userInfo == null) {
                    navigator.startActivity(LoginActivity.class);
                    try {
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.consult_room_floating_tab:

                // 首先判断通知是否打开：检查通知是否打开
                if (!isNotificationEnabled()) {
                    showNotificationDialog(R.string.notification_setting_tips_text, 0);
                    return;
                }

                if (JPushInterface.isPushStopped(context)) {
                    showNotificationDialog(R.string.push_switch_tips_text, 1);
                    return;
                }

                // 判断是否要收费
                if (docStatus != null && CommonUtils.parseInt(docStatus.payPostMsgStatus) == 1) {
                    // The price arrives in fen and is shown in yuan using integer division, so
                    // "2550" becomes 25 and anything below 100 becomes 0.
                    int docPrice = CommonUtils.parseInt(docStatus.postMsgPrice) / 100;
                    showConsultFeeDialog(docStatus.doctorPic, String.valueOf(docPrice), docStatus.doctorName);
                    return;
                }
                // 首先判断用户个人信息是否完整
                if (!isUserInfoComplete(userInfo)) {
                    showCompleteInfoDialog();
                    return;
                }
                Intent publishIntent = new Intent(getActivity(), ConsultPublishActivity.class);
                startActivityForResult(publishIntent, 0);
                break;
            case R.id.consult_room_title_btn:
            case R.id.consult_room_header_doc:
                // 关联医生或医院
                int bindDocStatus = headerView.getBindDocStatus();
                String bindDocId = headerView.getBindDocId();
                // 状态0、1、2进入关联状态页面
                if (bindDocStatus == 0 || bindDocStatus == 1 || bindDocStatus == 2) {
                    BindStatusActivity.startWithStatus(context, bindDocId, bindDocStatus, false);
                    break;
                }
                // 状态3、-1进入绑定省份和医院页面
                if (bindDocStatus == 3 || bindDocStatus == -1) {
                    activityClass = BindProAndHosActivity.class;
                }
                break;
            case R.id.consult_room_name:
                activityClass = PersonalCenterActivity.class;
                break;
            case R.id.consult_room_header_new_reply_btn:
                activityClass = ConsultNewReplyActivity.class;
                break;
        }
        if (activityClass != null) {
            launchActivity(activityClass);
        }
    }

    @Subscribe
    public void pushNOtifiyReceivedEvent(PushNotifiyReceivedOtto event) {
        // A received push can change the doctor status, the posts and the reply count, so all
        // three are refreshed.
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refreshes the doctor status and reply badge for a signed-in
        // user, and closes any refresh header left open while the fragment was hidden.
        if (userInfo != null) {
            handler.sendEmptyMessage(3);
            handler.sendEmptyMessage(4);
        }
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止音频
        AudioPlayView.stopAudio();
        // 还原音频模式
        resetAudioMode();
    }


    /**
     * Runs for the same ConsultReadOtto event as consultReadChangeEvent. It updates the reply
     * total of the matching post only when the parsed count is above -1, and the catch absorbs a
     * null event or post id.
     */
    @Subscribe
    public void updateReplyNumberEvent(ConsultReadOtto event) {
        try {
            String postId = event.getPostId();
            int totalCount = CommonUtils.parseInt(event.getTotalCount());
            // 更新消息列表中的状态
            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).id.equals(postId)) {
                    if (totalCount > -1) {
                        roomList.get(i).totalCount = String.valueOf(totalCount);
                    }
                    adapter.setConsultRooms(roomList);
                    return;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销eventbus
        eventPost.busUnregister(this);
        // A null token removes every pending message and Runnable, so a queued login redirect or
        // scroll-to-top loop does not run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        // 停止播放音频
        AudioPlayView.stopAudio();
    }

    @Subscribe
    public void videoUploadEvent(VideoUploadOttoModel event) {
        // Same top-scroll and page-one reload as actFinishEvent, here after a video upload event.
        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        handler.sendEmptyMessage(1);
    }
}
