/*
 * Runs the personal center: a header with avatar and nickname, buttons that open other screens,
 * and two tabs that show the user's posts and replies in fragments. onCreate calls initTabs first,
 * which registers the event bus and copies the user id into the fragment arguments. It then calls
 * initViews, and requests the post and reply counts only when a user id exists. Bus events refresh
 * the header after a profile change or close the screen on logout, and onDestroy unregisters the
 * same EventPost.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.beans.CircleFromData;
import com.valderel.asthma.beans.GetCommentFromData;
import com.valderel.asthma.fragment.FragmentSwitcher;
import com.valderel.asthma.fragment.CirclePostsFragment;
import com.valderel.asthma.fragment.ReplyFragment;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的中心主界面
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private FragmentSwitcher tabSwitcher;
    private CircleImageView avatarImage;
    private TextView nicknameText;

    //返回按钮
    private TextView backButton;
    private TextView settingButton;

    //设备管理
    private TextView devManagerButton;

    //订单管理
    private TextView orderManagerButton;

    //收货地址
    private TextView addressButton;

    //头像整个布局点击效果
    private RelativeLayout avatarLayout;
    //昵称 签名整个布局效果
    private RelativeLayout infoLayout;
    //我的帖子点击效果
    private RelativeLayout postsLayout;

    //我的回复点击效果
    private RelativeLayout replyLayout;
    //我的帖子数量实时显示
    private TextView postsCountText;
    //我的回复实时显示
    private TextView replyCountText;
    private EventPost eventBus;
    /**
     * Empty until initTabs copies it from userInfo; while it is empty, the fragments get "" and no
     * counts are requested.
     */
    private String userId = "";

    /**
     * Each tab gets its own Bundle holding the user id under EXTRA_USER_ID.
     */
    private Bundle buildArgs(String userId) {
        Bundle args = new Bundle();
        args.putString(AppConstants.EXTRA_USER_ID, userId);
        return args;
    }

    /**
     * Marks the given tab layout selected and clears every other layout passed in, so the
     * highlight matches the tab shown by tabSwitcher.
     */
    private void selectTab(RelativeLayout selectedTab, RelativeLayout... views) {
        selectedTab.setSelected(true);
        for (RelativeLayout v : views) {
            v.setSelected(false);
        }
    }

    private void loadPostsCount(String userId) {
        // Both numeric arguments are 1 and only totalCount is read; a failure, a non-zero code or
        // an empty count leaves the text as it was.
        ApiClient.getInstance(this).fetchUserCircleList(userId, String.valueOf(1), String.valueOf(1), new Callback<CircleFromData>() {
            @Override
            public void onResponse(Call<CircleFromData> call, Response<CircleFromData> response) {
                if (response.isSuccessful()) {
                    CircleFromData body = response.body();
                    int errorCode = CommonUtils.parseInt(body.errorCode);
                    if (errorCode == 0) {
                        String totalCount = body.totalCount;
                        if (!TextUtils.isEmpty(totalCount)) {
                            postsCountText.setText(totalCount);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CircleFromData> call, Throwable t) {

            }
        });
    }

    private void loadRepliesCount(String userId) {
        // Same pattern as loadPostsCount, but for replies, writing into replyCountText.
        ApiClient.getInstance(this).fetchUserCommentList(userId, String.valueOf(1), String.valueOf(1), new Callback<GetCommentFromData>() {
            @Override
            public void onResponse(Call<GetCommentFromData> call, Response<GetCommentFromData> response) {
                if (response.isSuccessful()) {
                    GetCommentFromData body = response.body();
                    int errorCode = CommonUtils.parseInt(body.errorCode);
                    if (errorCode == 0) {
                        String totalCount = body.totalCount;
                        if (!TextUtils.isEmpty(totalCount)) {
                            replyCountText.setText(totalCount);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCommentFromData> call, Throwable t) {

            }
        });
    }

    private void initViews() {
        //返回键
        backButton = (TextView) findViewById(R.id.personal_center_back_btn);
        backButton.setOnClickListener(this);

        //设置
        settingButton = (TextView) findViewById(R.id.personal_center_setting_btn);
        settingButton.setOnClickListener(this);
        //设备管理
        devManagerButton = (TextView) findViewById(R.id.personal_center_dev_manager);
        devManagerButton.setOnClickListener(this);
        //订单管理
        orderManagerButton = (TextView) findViewById(R.id.personal_center_order_manager);
        orderManagerButton.setOnClickListener(this);
        //头像
        avatarLayout = (RelativeLayout) findViewById(R.id.personal_center_avatar_rl);
        avatarLayout.setOnClickListener(this);
        //收货地址
        addressButton = (TextView) findViewById(R.id.personal_center_address);
        addressButton.setOnClickListener(this);
        //帖子数
        postsCountText = (TextView) findViewById(R.id.personal_center_posts_down_text);
        //回复数
        replyCountText = (TextView) findViewById(R.id.personal_center_replay_down_text);

        //信息布局
        infoLayout = (RelativeLayout) findViewById(R.id.personal_center_info);
        infoLayout.setOnClickListener(this);
        //个人头像
        avatarImage = (CircleImageView) findViewById(R.id.personal_center_avatar);

        //昵称
        nicknameText = (TextView) findViewById(R.id.personal_center_nickname);
        //我的发表
        postsLayout = (RelativeLayout) findViewById(R.id.personal_center_my_posts);
        postsLayout.setOnClickListener(this);
        replyLayout = (RelativeLayout) findViewById(R.id.personal_center_my_replay);
        replyLayout.setOnClickListener(this);
        // Fills the header from userInfo, then highlights the posts layout to match the "posts"
        // tab that initTabs already selected.
        refreshUserInfo();

        selectTab(postsLayout, replyLayout);
    }

    private void initTabs() {
        eventBus = new EventPost();
        // onDestroy unregisters through this field, so initTabs must run for every created
        // activity.
        eventBus.busRegister(PersonalCenterActivity.this);
        // 获取tab对应的fragment
        tabSwitcher = new FragmentSwitcher(this, R.id.personal_frame);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            userId = userInfo.getUserId();
        }

        //我的发帖忧
        tabSwitcher.addTab(new FragmentSwitcher.TabInfo(this, "posts", CirclePostsFragment.class, buildArgs(userId)));
        //我的回复
        tabSwitcher.addTab(new FragmentSwitcher.TabInfo(this, "replay", ReplyFragment.class, buildArgs(userId)));
        //默认选区我的发帖忧
        tabSwitcher.selectTab("posts");
    }

    private void refreshUserInfo() {
        // Each field is updated only when non-empty, so a blank avatar or nickname leaves the
        // previous value on screen.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
            //加载头像
            Picasso.with(this).load(userInfo.getAvatar())
                    .placeholder(R.color.invalidate_color)
                    .into(avatarImage);
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            nicknameText.setText(userInfo.getNickname());
        }
    }

    //修改个人信息
    @Subscribe
    public void ModifyBase(ModifyUserOtto otto) {
        // Reloads the first stored user record in place of userInfo, then redraws the header;
        // userId and the counts stay unchanged.
        userInfo = UserInfoDbModel.findFirst(UserInfoDbModel.class);
        refreshUserInfo();
    }

    //检测到退出登录
    @Subscribe
    public void exitLogin(ExitLoginOtto otto) {
        finish();
    }

    @Override
    public void onClick(View v) {
        Class targetClass = null;
        // Tab clicks switch the fragment and the highlight and then return; profile and menu
        // buttons set targetClass and fall through to openActivity. Unknown ids return, so
        // openActivity is only reached with a class set.
        switch (v.getId()) {
//             个人信息 和头像布局
            case R.id.personal_center_avatar_rl:
            case R.id.personal_center_info: {
                targetClass = UserDisplayActivity.class;
                break;
            }

//          点击我的发帖忧
            case R.id.personal_center_my_posts: {
                tabSwitcher.selectTab("posts");
                selectTab(postsLayout, replyLayout);
                return;
            }

//          点击我的回复
            case R.id.personal_center_my_replay: {
                tabSwitcher.selectTab("replay");
                selectTab(replyLayout, postsLayout);
                return;
            }

//          点击设备管理按钮
            case R.id.personal_center_dev_manager: {
                targetClass = BindDevManageActivity.class;
                break;
            }

//          订单管理
            case R.id.personal_center_order_manager: {
                targetClass = MyOrderSelectActivity.class;
                break;
            }

//           收货地址
            case R.id.personal_center_address: {
                targetClass = MyDrugstoreAddressActivity.class;
                break;
            }

//            设置
            case R.id.personal_center_setting_btn: {
                targetClass = SettingActivity.class;
                break;
            }

//            返回
            case R.id.personal_center_back_btn: {
                finish();
                return;
            }

            default:
                return;
        }
//        打开界面
        openActivity(targetClass);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_layout);
        initTabs();
        initViews();
        // Counts are requested only when a user id is known; otherwise the count texts keep their
        // layout defaults.
        if (!TextUtils.isEmpty(userId)) {
            loadPostsCount(userId);
            loadRepliesCount(userId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
//        取消注册
        eventBus.busUnregister(PersonalCenterActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
