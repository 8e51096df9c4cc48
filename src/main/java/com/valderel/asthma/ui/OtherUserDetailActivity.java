/*
 * Shows another user's profile from the id, nickname and avatar URL given as start extras: a
 * title, the nickname, an avatar loaded with Picasso, and two tabs whose fragments both receive
 * the user id. Tapping a tab row highlights it and switches the FragmentSwitcher; the avatar and
 * info rows open OtherUserInfoActivity. Post and reply counts come from two ApiClient requests
 * made in onCreate, and each fills its text only when the server answers with error code 0 and a
 * non-empty total. initData must run before initViews, which uses the switcher and extras it sets,
 * and the bus registration made there is undone in onDestroy.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CircleFromData;
import com.valderel.asthma.beans.GetCommentFromData;
import com.valderel.asthma.fragment.CirclePostsFragment;
import com.valderel.asthma.fragment.FragmentSwitcher;
import com.valderel.asthma.fragment.ReplyFragment;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description：他人主页
 */
public class OtherUserDetailActivity extends BaseActivity implements View.OnClickListener{

    private EventPost eventPost;

    /**
     * Read from "extra_user_id" and may be null; in that case no counts are requested.
     */
    private String userId;

    private String nickname;

    private String avatarUrl;

    private FragmentSwitcher tabSwitcher;

    // ========================= ui ================================

    private TextView titleTv;

    private TextView backBtn;

    private RelativeLayout myPostsRl;

    private RelativeLayout myReplayRl;

    private RelativeLayout avatarRl;

    private RelativeLayout infoRl;

    private TextView nicknameTv;

    private CircleImageView avatarIv;

    private TextView postsCountTv;

    private TextView replayCountTv;

    /**
     * Each call builds a fresh Bundle, so the two tab fragments never share one argument object.
     */
    private Bundle buildArgs (String userId) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.EXTRA_USER_ID, userId);
        return bundle;
    }

    /**
     * These extra keys must match the ones initData reads back.
     */
    public static void start(Context from, String userId, String nickname, String avatar) {
        Intent intent = new Intent(from, OtherUserDetailActivity.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_nickname", nickname);
        intent.putExtra("extra_avatar", avatar);
        from.startActivity(intent);
    }

    /**
     * Marks target as selected and clears every view in reset; if reset is empty, only target
     * changes.
     */
    private void selectTab(RelativeLayout target, RelativeLayout... reset) {
        target.setSelected(true);
        for(RelativeLayout r : reset) {
            r.setSelected(false);
        }
    }

    /**
     * Requests the user's circle list with "1" for both trailing arguments and uses only
     * totalCount from the reply as the posts count. A failure, an unsuccessful response or a
     * non-zero errorCode leaves the text as the layout set it.
     */
    private void loadCircleCount(String userId) {
        ApiClient.getInstance(this).fetchUserCircleList(userId, String.valueOf(1), String.valueOf(1), new Callback<CircleFromData>() {
            @Override
            public void onFailure(Call<CircleFromData> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<CircleFromData> call, Response<CircleFromData> response) {
                if(response.isSuccessful()) {
                    CircleFromData data = response.body();
                    if(CommonUtils.parseInt(data.errorCode) == 0) {
                        if(!TextUtils.isEmpty(data.totalCount)) {
                            postsCountTv.setText(data.totalCount);
                        }
                    }
                }
            }
        });
    }

    /**
     * Follows the same pattern as loadCircleCount, but for the comment list, and fills the replies
     * count.
     */
    private void loadCommentCount(String userId) {
        ApiClient.getInstance(this).fetchUserCommentList(userId, String.valueOf(1), String.valueOf(1), new Callback<GetCommentFromData>() {
            @Override
            public void onFailure(Call<GetCommentFromData> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GetCommentFromData> call, Response<GetCommentFromData> response) {
                if(response.isSuccessful()) {
                    GetCommentFromData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        if(!TextUtils.isEmpty(data.totalCount)) {
                            replayCountTv.setText(data.totalCount);
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        Intent intent = getIntent();
        userId = intent.getStringExtra("extra_user_id");
        nickname = intent.getStringExtra("extra_nickname");
        avatarUrl = intent.getStringExtra("extra_avatar");
        // Fragments are swapped inside other_user_frame; initViews adds the tabs, so the switcher
        // has to exist first.
        tabSwitcher = new FragmentSwitcher(this, R.id.other_user_frame);
    }

    private void initViews() {
        titleTv = (TextView)findViewById(R.id.other_user_title_textView);
        if(!TextUtils.isEmpty(nickname)) {
            titleTv.setText(nickname);
        }
        backBtn = (TextView)findViewById(R.id.other_user_back_btn);
        backBtn.setOnClickListener(this);
        myPostsRl = (RelativeLayout)findViewById(R.id.other_user_my_posts);
        myPostsRl.setOnClickListener(this);
        myReplayRl = (RelativeLayout)findViewById(R.id.other_user_my_replay);
        myReplayRl.setOnClickListener(this);
        avatarRl = (RelativeLayout)findViewById(R.id.other_user_avatar_rl);
        avatarRl.setOnClickListener(this);
        infoRl = (RelativeLayout)findViewById(R.id.other_user_info);
        infoRl.setOnClickListener(this);
        nicknameTv = (TextView)findViewById(R.id.other_user_nickname);
        avatarIv = (CircleImageView)findViewById(R.id.other_user_avatar);
        postsCountTv = (TextView)findViewById(R.id.other_user_posts_down_text);
        replayCountTv = (TextView)findViewById(R.id.other_user_replay_down_text);
        // Both tabs are added before "other_posts" is selected, and the row highlight is set to
        // match, so the shown fragment and the selected row agree.
        tabSwitcher.addTab(new FragmentSwitcher.TabInfo(this, "other_posts", CirclePostsFragment.class, buildArgs(userId)));
        tabSwitcher.addTab(new FragmentSwitcher.TabInfo(this, "other_replay", ReplyFragment.class, buildArgs(userId)));
        tabSwitcher.selectTab("other_posts");
        selectTab(myPostsRl, myReplayRl);
        if(!TextUtils.isEmpty(nickname)) {
            nicknameTv.setText(nickname);
        }
        // With no URL there is no load and the image keeps its layout default; during loading, the
        // invalidate_color placeholder is shown.
        if(!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this).load(avatarUrl)
                    .placeholder(R.color.invalidate_color).into(avatarIv);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.other_user_back_btn:
                finish();
                break;
            case R.id.other_user_my_posts:
                selectTab(myPostsRl, myReplayRl);
                tabSwitcher.selectTab("other_posts");
                break;
            case R.id.other_user_my_replay:
                selectTab(myReplayRl, myPostsRl);
                tabSwitcher.selectTab("other_replay");
                break;
            // Both rows fall through to the same intent carrying this user id.
            case R.id.other_user_avatar_rl:
            case R.id.other_user_info:
            {
                Intent intent = new Intent(this, OtherUserInfoActivity.class);
                intent.putExtra(AppConstants.EXTRA_USER_ID, userId);
                startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_detail_layout);
        initData();
        initViews();
        // With an empty id, neither request is made and both counts keep their layout text.
        if(!TextUtils.isEmpty(userId)) {
            loadCircleCount(userId);
            loadCommentCount(userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }
}
