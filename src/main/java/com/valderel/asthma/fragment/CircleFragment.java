/*
 * Shows a paged, pull-to-refresh feed of posts with a banner and unread-count header above the
 * list. On creation it first fills `circleList` from a JSON cache and then fetches pages through
 * `ApiClient`. `updateCircleList` merges each page into `circleList`, which `CircleAdapter` reads
 * directly to build rows. Event-bus subscriptions keep the login state, unread count and per-post
 * like/comment counts current. Handler message 1 jumps to the top and starts an automatic refresh;
 * it is sent after publishing, login, logout and a title-bar double tap. The fragment registers on
 * the bus in `onCreate` and unregisters in `onDestroy`.
 */
package com.valderel.asthma.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ListAdapterBase;
import com.valderel.asthma.beans.CircleFromData;
import com.valderel.asthma.beans.CircleListData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.ImageResize;
import com.valderel.asthma.beans.OperationAdviceListData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.CommentOrLikeOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.MsgOttoModel;
import com.valderel.asthma.ottomodel.PublishOttoModel;
import com.valderel.asthma.ui.CircleDetailActivity;
import com.valderel.asthma.ui.CircleMessageActivity;
import com.valderel.asthma.ui.CirclePublishActivity;
import com.valderel.asthma.ui.LoginActivity;
import com.valderel.asthma.ui.OtherUserDetailActivity;
import com.valderel.asthma.ui.OtherWebContentActivity;
import com.valderel.asthma.ui.PersonalCenterActivity;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ImagePreviewHelper;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PatientHeaderView;
import com.valderel.asthma.view.PictureItem;
import com.valderel.asthma.view.PullUpListView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 圈子界面
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView userNameView;
    private TextView askQuestionView;
    private PatientHeaderView adHeaderView;
    private PullUpListView listView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Holds the most recent image preview popup opened from a row's picture grid.
     */
    private PopupWindow popupWindow;
    /**
     * Created and shown in `initAdapter`; every network callback of `loadCircleList` dismisses it
     * if it is still showing.
     */
    private BaseDialog progressDialog;
    private CircleAdapter adapter; // 列表适配器
    /**
     * Created in `onCreate` before any view exists, so `onRefreshBegin` can use it to post the
     * new-message request.
     */
    private EventPost eventPost;

    /**
     * A page that returns exactly this many items is taken to mean more pages may follow.
     */
    private int pageSize = 10;
    /**
     * Next page to request; `onRefreshBegin` resets it to 1, and `updateCircleList` increments it
     * after each non-empty page.
     */
    private int pageNo = 1;
    /**
     * Shared with `CircleAdapter`; page 1 and item updates replace the reference instead of
     * clearing it, so the adapter must be notified afterwards.
     */
    private List<CircleListData> circleList = new ArrayList<>();

    /**
     * Times of the last two title-bar taps, oldest first; the double-tap check compares the older
     * one against now.
     */
    private long[] clickTimes = new long[2];
    /**
     * Message 1 jumps the list to row 0, then starts the pull-to-refresh animation and its reload
     * 100 ms later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                listView.setSelection(0);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 100);
            }
        }
    };

    /**
     * The ad header is added to the list, so it occupies position 0; for example, a click at
     * position 3 opens the post at `circleList` index 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, CircleDetailActivity.class);
            // ListView中第一项为mHeaderView，其余为列表项
            position = position - 1;
            if (position < 0) { // 点击的是头部
                return;
            }

            String mConsultId = circleList.get(position).id;
            // Click type 1 with a consult id is the same pair of extras the banner sends when its
            // `goType` is "1".
            intent.putExtra(CircleDetailActivity.clickTypeExtra, 1);
            intent.putExtra(CircleDetailActivity.consultIdExtra, mConsultId);
            startActivity(intent);
        }
    };

    /**
     * Starts a smooth scroll, then checks every 200 ms; while the first visible row is still below
     * 0, it jumps there, sends message 1 and schedules another check. If the smooth scroll has
     * already reached the top by the first check, nothing further happens.
     */
    private void scrollToTop(final AbsListView view) {
        final int firstItemPosition = 0;
        view.smoothScrollToPosition(firstItemPosition);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getFirstVisiblePosition() > firstItemPosition) {
                    view.setSelection(firstItemPosition);
                    handler.sendEmptyMessage(1);
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Sends a like request; the caller has already raised the local count and updated the row, and
     * neither callback changes the list.
     */
    private void submitLike(String consultId, String ownerId) {
        ApiClient.getInstance(context).likeCirclePost(consultId, ownerId, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {

                }
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    /**
     * A null or empty list hides the banner unless it is already gone. A banner that is already
     * visible is left as it is. Only a list with exactly one entry binds text and a click action;
     * longer lists leave the header unchanged.
     */
    private void showAdvert(List<OperationAdviceListData> advertisements) {
        if (advertisements == null) {
            if (adHeaderView.getADViewVisibility() != View.GONE) {
                adHeaderView.hideAd();
            }
            return;
        }

        if (advertisements.size() <= 0) {
            if (adHeaderView.getADViewVisibility() != View.GONE) {
                adHeaderView.hideAd();
            }
            return;
        }

        // 目前只显示一个广告
        if (adHeaderView.getADViewVisibility() == View.VISIBLE) {
            return;
        }
        if (advertisements.size() == 1) {
            String bannerText = advertisements.get(0).pushTitle;
            final String goType = advertisements.get(0).goType; // 为1时去圈子详情页面，为2时打开h5页面
            final String consultId = advertisements.get(0).consultId;     // goType为1时为圈子id
            final String h5Url = advertisements.get(0).h5Url;  // goType为2时为的h5的url
            adHeaderView.setAdText(bannerText);
            // Only `goType` "1" (post detail) and "2" (web page) react to a click; any other value
            // does nothing.
            adHeaderView.setOnADListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 去圈子详情页面
                    if (!TextUtils.isEmpty(goType) && "1".equals(goType)) {
                        Intent intent = new Intent(context, CircleDetailActivity.class);
                        intent.putExtra(CircleDetailActivity.clickTypeExtra, 1);
                        intent.putExtra(CircleDetailActivity.consultIdExtra, consultId);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(goType) && "2".equals(goType)) {
                        OtherWebContentActivity.start(getActivity(), h5Url);
                    }
                }
            });
        }
    }

    /**
     * With `onItemUpdate`, the given list replaces everything and paging stops. Otherwise page 1
     * replaces the list and later pages append. For example, page 1 with 10 items enables more
     * loading and moves `pageNo` to 2; page 2 with 4 items turns it off and moves `pageNo` to 3.
     * An empty page stops paging, keeps `pageNo` and does not notify the adapter.
     */
    private void updateCircleList(boolean onItemUpdate, List<CircleListData> circles, int pageNo) {
        int size = circles.size();
        com.orhanobut.logger.Logger.d("setBbsList size is ---- " + size);

        if (size > 0) {
            if (onItemUpdate) {
                circleList = circles;
                listView.setHasMore(false);
                listView.setOnBottomStyle(false);
            } else {
                if (pageNo == 1) {
                    circleList = circles;
                } else {
                    circleList.addAll(circles);
                }
                // The cache is rewritten only while the loaded page is below 10, so it holds at
                // most the first nine pages (90 items with the page size of 10).
                if (pageNo < 10) {
                    DataCache.getNamedCache(context, CacheKeys.patientBbsListCache).
                            putString(CacheKeys.SpKeys.patientBbsListKey, new Gson().toJson(circleList));
                }
                if (size == pageSize) { // 代表还有更多
                    listView.setAutoLoadOnBottom(true);
                    listView.setHasMore(true);
                    listView.setOnBottomStyle(true);
                } else {
                    listView.setHasMore(false);
                    listView.setOnBottomStyle(false);
                }
                // Advances the field, not the parameter, so the next bottom load requests the
                // following page.
                this.pageNo++;
            }

            adapter.notifyDataSetChanged();
        } else {
            listView.setHasMore(false);
            listView.setOnBottomStyle(false);
        }
    }

    /**
     * Must run before `initViews`, which hands `adapter` to the list. Filling `circleList` from
     * the cache here lets the first layout show cached posts while the network request is pending.
     */
    private void initAdapter() {
        adapter = new CircleAdapter(context);
        progressDialog = DialogFactory.showLoadingDialog(context);
        // `loadCachedList` returns an empty list when nothing is cached, so `circleList` is never
        // null here.
        circleList = loadCachedList();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.circle_title);
        titleView = (TextView) rootView.findViewById(R.id.circle_title_textView);
        titleView.setText(R.string.title_circle_text);
        askQuestionView = (TextView) rootView.findViewById(R.id.circle_ask_question);
        userNameView = (TextView) rootView.findViewById(R.id.circle_main_user_name);
        userNameView.setOnClickListener(this);
        askQuestionView.setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.circle_layout);
        listView = (PullUpListView) rootView.findViewById(R.id.circle_listView);
        // The header is added before `setAdapter`; older Android versions require that order, and
        // the item-click offset of 1 depends on the header being present.
        adHeaderView = new PatientHeaderView(context);
        // The fragment's own `onClick` serves as the header listener; its `patient_header_view_tv`
        // case opens the message screen or the login screen.
        adHeaderView.setOnHeaderListener(this);
        listView.addHeaderView(adHeaderView);
        listView.setOnBottomStyle(false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // The bottom "load more" click requests the page at the current `pageNo`.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCircleList(pageSize, pageNo);
            }
        });

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 双击标题栏回到顶部
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 500L) {
                    scrollToTop(listView);
                }
            }
        });
        initPullRefresh();
    }

    private void initPullRefresh() {
        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        // -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtil.getInstance(context).dpToPx(15), 0, ScreenUtil.getInstance(context).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);

        // 刷新一次的最小时间
        refreshLayout.setLoadingMinTime(1000);
        // 刷新成功后头部关闭的时间
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Ties the header's "last updated" record to this fragment instance.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Resets to page 1 so the reply replaces the list, then asks, through the
                // main-thread handler, for the new-message count with argument 0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        loadCircleList(pageSize, pageNo);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventPost.postGetNewMsg(0);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Reads the JSON that `updateCircleList` writes; a missing or empty string yields an empty
     * list.
     */
    private List<CircleListData> loadCachedList() {
        List<CircleListData> circleListData = new ArrayList<>();
        String result = DataCache.getNamedCache(context, CacheKeys.patientBbsListCache).
                getString(CacheKeys.SpKeys.patientBbsListKey);
        if (TextUtils.isEmpty(result))
            return circleListData;
        Gson gson = new Gson();
        circleListData = gson.fromJson(result, new TypeToken<List<CircleListData>>() {
        }.getType());
        return circleListData;
    }

    /**
     * Passes page size and number as strings along with the fixed arguments "2", "0" and "0". A
     * reply with error code 0 merges the page and updates the banner. A non-zero code or a network
     * failure turns auto-load off but keeps the bottom button in its "more" state, so the user can
     * retry by tapping it. Every callback finishes the refresh and the load and dismisses the
     * dialog.
     */
    private void loadCircleList(int newPageSize, final int newPageNo) {
        com.orhanobut.logger.Logger.d("page no is:  " + newPageNo);
        ApiClient.getInstance(context).fetchCircleList(String.valueOf(newPageSize), String.valueOf(newPageNo),
                String.valueOf(2), String.valueOf(0), String.valueOf(0), new Callback<CircleFromData>() {
            @Override
            public void onResponse(Call<CircleFromData> call, Response<CircleFromData> response) {
                if (response.isSuccessful()) {
                    CircleFromData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        List<CircleListData> circles = data.dataList;
                        updateCircleList(false, circles, newPageNo);
                        showAdvert(data.operationAdviceList);
                    } else {
                        listView.setAutoLoadOnBottom(false);
                        listView.setHasMore(true);
                        listView.setOnBottomStyle(true);
                        showToast(data.errorMsg);
                    }
                }
                // Also runs for HTTP error responses, which skip the parsing above, so the
                // spinners never stay open.
                refreshLayout.refreshComplete();
                listView.finishLoad();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CircleFromData> call, Throwable t) {
                showToastRes(R.string.network_error_text);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                refreshLayout.refreshComplete();
                listView.setAutoLoadOnBottom(false);
                listView.setHasMore(true);
                listView.setOnBottomStyle(true);
                listView.finishLoad();
            }
        });
    }

    /**
     * `rootView` is kept across view recreation, so setup runs only once. A fetch of the page at
     * the current `pageNo` still runs on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_layout, null);
            initAdapter();
            initViews();
        }
        loadCircleList(pageSize, pageNo);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // 成功发布返回
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Counts above 99 show "99+", 1 to 99 show the number, and 0 or a negative count hides the
     * header; any exception is only printed.
     */
    @Subscribe
    public void disPlayMsg(MsgOttoModel msg) {
        try {
            int bbsNum = msg.getBbsMsgNum();
            if (bbsNum > 99) {
                adHeaderView.setUnreadCount("99+");
            } else if (bbsNum > 0 && bbsNum <= 99) {
                adHeaderView.setUnreadCount(bbsNum);
            } else {
                adHeaderView.hideHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the logged-in user so later clicks route to login, hides the unread header and
     * reloads from the top.
     */
    @Subscribe
    public void exitLogin(ExitLoginOtto model) {
        this.userInfo = null;
        adHeaderView.hideHeader();
        handler.sendEmptyMessage(1);
    }

    /**
     * Registering here, before the view exists, means bus events can arrive before `onCreateView`;
     * `onDestroy` undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    /**
     * The event's payload is ignored; the user is re-read as the first stored `UserInfoDbModel`
     * row, then the list reloads from the top.
     */
    @Subscribe
    public void loginStatus(UserInfoDbModel userInfoDbModel) {
        this.userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        handler.sendEmptyMessage(1);
    }

    @Subscribe
    public void modifiyUserEvent(ModifyUserOtto model) {
        this.userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    /**
     * Ask-question opens the publish screen for result (type "2", request code 0). The user name
     * opens login or the personal center depending on `userInfo`. The unread header opens login
     * when logged out, otherwise the message screen.
     */
    @Override
    public void onClick(View view) {
        Class<?> classType = null;
        switch (view.getId()) {
            case R.id.circle_ask_question:
                StatService.onEvent(context, "circle_detail", "圈子：查看", 1);
                Intent intent = new Intent(context, CirclePublishActivity.class);
                intent.putExtra(AppConstants.PUBLISH_TYPE, "2");
                startActivityForResult(intent, 0);
                return;
            case R.id.circle_main_user_name:
                classType = userInfo == null ? LoginActivity.class : PersonalCenterActivity.class;
                break;
            case R.id.patient_header_view_tv:
                classType = CircleMessageActivity.class;

                if (userInfo == null) {
                    launchActivity(LoginActivity.class);
                    try {
                        // `getActivity()` can be null once the fragment is detached; that
                        // exception is caught and printed.
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                break;
            default:
                return;
        }
        launchActivity(classType);
    }

    @Subscribe
    public void publishSuccess(PublishOttoModel model) {
        int submitType = CommonUtils.parseInt(model.getSubmitType());
        boolean isPublishSubmit = model.isPublish();
    }

    /**
     * Applies the counts to the first post whose id matches. A like count takes priority over a
     * comment count. If both are empty, the search continues to later entries, and the adapter is
     * notified only when a value was written.
     */
    @Subscribe
    public void updateCommentOrLike(CommentOrLikeOttoModel model) {
        // 更新列表信息
        String mLikeNum = model.getZanNum();
        String myZanFlag = model.getZanFlag();
        String mCommentNum = model.getCommentNum();
        String mConsultId = model.getConsultId();
        int size = circleList.size();
        for (int i = 0; i < size; i++) {
            if (mConsultId.equals(circleList.get(i).id)) {
                if (!TextUtils.isEmpty(mLikeNum)) {
                    circleList.get(i).zanNum = mLikeNum;
                    circleList.get(i).myZanFlag = myZanFlag;
                } else if (!TextUtils.isEmpty(mCommentNum)) {
                    circleList.get(i).commentNum = mCommentNum;
                } else {
                    continue;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    /**
     * Reads the outer `circleList` field directly, so a replaced list is picked up on the next
     * `notifyDataSetChanged`.
     */
    private class CircleAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ListAdapterBase imageAdapter;

        public CircleAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return circleList.size() > 0 ? circleList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a post; rows read `circleList` directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row reuses its `ViewHolder`; the child views are still looked up again on
            // every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.circle_item_layout, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nicknameView = (TextView) convertView.findViewById(R.id.circle_nickname);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.circle_avatar);
            holder.timeView = (TextView) convertView.findViewById(R.id.circle_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.circle_content);
            holder.nineGridView = (NineGridlayout) convertView.findViewById(R.id.circle_nineGrid);
            holder.likeView = (TextView) convertView.findViewById(R.id.circle_like_view);
            holder.commentView = (TextView) convertView.findViewById(R.id.circle_comment_view);
            holder.avatarNicknameLayout = (RelativeLayout) convertView.findViewById(R.id.circle_avatar_nickname);
            holder.commentLikeLayout = (RelativeLayout) convertView.findViewById(R.id.comment_like_rl);
            holder.nicknameView.setText(circleList.get(position).nickname);

            String avatar = circleList.get(position).avatar;
            if (!TextUtils.isEmpty(avatar)) {
                // Appends a resize query suffix carrying h/100 and w/100 to the avatar URL.
                avatar += "?imageView2/0/h/100/w/100/";
                Picasso.with(context).load(avatar).placeholder(R.mipmap.login_account_icon).into(holder.avatarView);
            } else {
                // Cancels any load still pending for this recycled view, so an earlier row's
                // avatar cannot arrive after the placeholder is set.
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.mipmap.login_account_icon);
            }

            holder.contentView.setText(circleList.get(position).content);


            String oldFormat = "yyyy-MM-dd HH:mm:ss";
            String newFormat = "M月d日 HH:mm";
            // Converts the server time, for example "2019-03-05 08:07:00" to "3月5日 08:07".
            String formatDate = CommonUtils.reformatDate(oldFormat, newFormat, circleList.get(position).createdAt);
            if (!TextUtils.isEmpty(formatDate)) {
                holder.timeView.setText(formatDate);
            }
            int likeNum = CommonUtils.parseInt(circleList.get(position).zanNum);
            // Counts up to 1000 are shown as is, so 1000 shows "1000 鼓励" and 1001 shows "1000+
            // 鼓励"; zero or a negative count shows "0 鼓励".
            if (likeNum > 0) {
                if (likeNum <= 1000) {
                    String text = String.valueOf(likeNum) + " 鼓励";
                    holder.likeView.setText(text);
                } else {
                    holder.likeView.setText("1000+ 鼓励");
                }
            } else {
                holder.likeView.setText("0 鼓励");
            }
            // Updates the row at once, treating a negative or unparsable count as 0. For example,
            // "5" becomes "6" and the like flag becomes "1"; the change is then sent to the
            // server.
            holder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int likeNum = Math.max(CommonUtils.parseInt(circleList.get(position).zanNum), 0) + 1;
                    circleList.get(position).zanNum = String.valueOf(likeNum);
                    circleList.get(position).myZanFlag = String.valueOf(1);

                    // 超过1000时显示为1000+
                    if (likeNum > 1000) {
                        holder.likeView.setText("1000+ 鼓励");
                    } else {
                        holder.likeView.setText(String.valueOf(likeNum) + " 鼓励");
                    }

                    StatService.onEvent(context, "circle_zan", "圈子：点赞", 1);
                    submitLike(circleList.get(position).id, "");
                }
            });
            int commentNum = CommonUtils.parseInt(circleList.get(position).commentNum);
            if (commentNum > 0) {
                String text = String.valueOf(commentNum) + " 评论";
                holder.commentView.setText(text);
            } else {
                holder.commentView.setText("0 评论");
            }
            // The post's picture URLs become grid items; with no pictures the grid is hidden,
            // which also clears anything a recycled row showed.
            List<PictureItem> pictureItems = CommonUtils.splitToLabels(circleList.get(position).picUrls);
            if (pictureItems.size() > 0) {
                holder.nineGridView.setVisibility(View.VISIBLE);
                bindImages(holder, pictureItems);
            } else {
                holder.nineGridView.setVisibility(View.GONE);
            }

            // An empty user id is treated as anonymous and ignored. The logged-in user's own id
            // opens the personal center; any other id opens that user's detail page with their
            // nickname and avatar.
            holder.avatarNicknameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userId = circleList.get(position).userId;
                    if (TextUtils.isEmpty(userId)) { // 匿名用户
                        return;
                    }
                    if (userInfo != null) { // 登录的是自己，跳到个人中心
                        if (userId.equals(userInfo.getUserId())) {
                            launchActivity(PersonalCenterActivity.class);
                            return;
                        }
                    }
                    // 游客及其他登录用户的点击
                    OtherUserDetailActivity.start(context, userId, circleList.get(position).nickname, circleList.get(position).avatar);
                }
            });
            return convertView;
        }

        /**
         * A single picture uses the computed size when both dimensions are positive, otherwise
         * 120×160 dp, the same size every multi-picture grid uses. `imageResize` stays null for
         * multiple pictures, and `ImageAdapter` reads it only when it holds exactly one.
         */
        private void bindImages(ViewHolder vHolder, List<PictureItem> pictureItems) {
            ImageResize imageResize = null;

            if (pictureItems.size() == 1) {   // 是否只有一个图片，auto-size显示图片，多图片正常处理
                String label = pictureItems.get(0).getUrl();
                imageResize = CommonUtils.computeImageResize(label, context);
                if (imageResize.targetWidth > 0 && imageResize.targetHeight > 0) {
                    vHolder.nineGridView.setDefaultWidth((int) imageResize.targetWidth);
                    vHolder.nineGridView.setDefaultHeight((int) imageResize.targetHeight);
                } else {
                    vHolder.nineGridView.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                    vHolder.nineGridView.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
                }
            } else {
                vHolder.nineGridView.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                vHolder.nineGridView.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
            }

            final List<PictureItem> pics = pictureItems;
            imageAdapter = new ImageAdapter(context, pictureItems, imageResize);
            vHolder.nineGridView.setAdapter(imageAdapter);
            vHolder.nineGridView.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    popupWindow = ImagePreviewHelper.getInstance(context).
                            showPreview(titleLayout, pics, position);
                }
            });
        }

        private class ViewHolder {
            private TextView nicknameView;
            private ImageView avatarView;
            private TextView timeView;
            private TextView contentView;
            private NineGridlayout nineGridView;
            private TextView likeView;
            private TextView commentView;
            private RelativeLayout avatarNicknameLayout;
            private RelativeLayout commentLikeLayout;
        }
    }

    /**
     * Builds one drawee view per picture for the grid and requests each image at a size chosen by
     * the picture count.
     */
    class ImageAdapter extends ListAdapterBase {
        private ImageResize imageResize;

        public ImageAdapter(Context context, List<?> list, ImageResize imageResize) {
            super(context, list);
            this.imageResize = imageResize;
        }

        @Override
        public int getCount() {
            // Null data counts as zero pictures.
            return data == null ? 0 : data.size();
        }

        public String getUrl(int position) {
            return getItem(position) == null
                    ? null
                    : ((PictureItem) getItem(position)).getUrl();
        }

        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public View getView(int position, View convertView) {
            SimpleDraweeView simpleDraweeView;
            // Reuses the old view only when it is an image view; otherwise a new drawee view is
            // created.
            if (convertView != null && convertView instanceof ImageView) {
                simpleDraweeView = (SimpleDraweeView) convertView;
            } else {
                simpleDraweeView = new SimpleDraweeView(context);
            }
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.CENTER_INSIDE);
            simpleDraweeView.setHierarchy(hierarchy);
            simpleDraweeView.setBackgroundResource(R.color.invalidate_color);
            simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String label = getUrl(position);
            String urlPath = "";
            // A single picture whose split path has more than three parts is requested at the
            // height and width computed in `bindImages`; otherwise the fixed h/300 and w/400
            // suffix is used.
            if (data.size() == 1) {
                String[] thumbUrl = CommonUtils.splitImagePath(label);   // list中的图片地址信息
                if (null == thumbUrl || thumbUrl.length <= 3) {
                    // 使用固定尺寸的缩略图
                    urlPath = label + "?imageView2/0/h/300/w/400/";
                } else {
                    // 按计算出的宽高显示
                    urlPath = label + "?imageView2/0/" + "h/"
                            + (int) imageResize.targetHeight + "/" + "w/" + (int) imageResize.targetWidth + "/";
                }
            } else {
                urlPath = label + "?imageView2/0/h/300/w/400/";   // 图片固定宽高显示
            }

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urlPath)).build();
            // Passing the old controller lets the drawee library reuse it when this view is
            // rebound to another picture.
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setOldController(simpleDraweeView.getController())
                    .build());
            return simpleDraweeView;
        }
    }
}
