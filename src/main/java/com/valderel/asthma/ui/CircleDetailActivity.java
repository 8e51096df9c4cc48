/*
 * Shows one circle post with its comments, and lets a signed-in user like the post and write
 * comments or replies. Loading starts in initData. One comment fetch returns the post, its share
 * data and the comment list, which fill the header view and the adapter; pull-to-refresh and a
 * successful send repeat that fetch. Writing goes through one dialog whose text is cached per
 * target id as the user types, so a closed dialog keeps its draft. The fields replyUserId,
 * replyNickname and selectedCommentId are set by a tap on the bar or on a comment row, and they
 * decide whether a send is a top-level comment or a reply and which draft is used. Like and
 * comment-count changes are posted on the shared event bus.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CircleCommentItems;
import com.valderel.asthma.beans.CircleListData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.GetCommentFromData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.callback.ItemListener;
import com.valderel.asthma.dbmodel.CircleCommentCacheDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.CommentOrLikeOttoModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.ImagePreviewHelper;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.util.ShareHelper;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.CircleDetailHeader;
import com.valderel.asthma.view.PictureItem;
import com.umeng.socialize.UMShareAPI;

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
 * Also listens to layout changes of the comment dialog's root view, which is how the keyboard
 * closing is detected.
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener {
    private BaseDialog commentDialog;
    private ScrollView commentScroll;
    /**圈子Id*/
    private String consultId;
    /**需要使用的key*/
    public static String consultIdExtra ="extra_consult_id";
    /**点击详情的来源*/
    public static String detailsStatusExtra ="extra_details_status";
    /**点击详情是头像还是其他的*/
    public static String clickTypeExtra ="extra_click_type";
    /**判断从何处调用详情*/
    private int enterStatus;
    /**点击的头像还是头像外的区域*/
    private int viewerType = 1;
    private RelativeLayout titleLayout;
    private CircleDetailHeader headerView;
    private PtrClassicFrameLayout refreshLayout;
    private int listState = 0;
    private TextView titleText;
    private TextView shareButton;
    private TextView backButton;
    private CircleCommentCacheDao commentCacheDao;
    private ListView commentListView;
    private CommentAdapter commentAdapter;
    private List<CircleCommentItems> commentItems = new ArrayList<>();
    private RelativeLayout commentShowLayout;
    private TextView commentSendButton;
    private EditText commentEdit;
    private ShareHelper shareHelper;
    private CircleListData consult;
    private TopShareData shareExtra;
    /**
     * Minimum change, in pixels, of the dialog root's bottom edge that counts as the keyboard
     * opening or closing; set to a third of the screen width in initData.
     */
    private int keyboardThreshold = 0;
    private long headerCloseDuration = 1500L;
    /**
     * Key for the draft cache: the post id for top-level comments, or the tapped comment's id for
     * replies. It starts empty and is not cleared when the dialog closes.
     */
    private String selectedCommentId="";
    /**回复某一个用户ID*/
    private String replyUserId;
    private String replyNickname;
    /**加载对话框*/
    private BaseDialog progressDialog;
    /**评论对话框*/
    private BaseDialog sendingDialog;
    /**评论成功后刷新列表*/
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0 is sent, by sendComment after a successful send. It reloads with a
            // page size of 10000 and isCommented true, which posts the new comment count and
            // scrolls the list to its end.
            if (message.what == 0){
                loadComments(consultId,String.valueOf(10000),String.valueOf(1),true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_detail_layout);
        // Keeps the keyboard closed when the screen opens; it is shown only when the comment
        // dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initData must run first because it creates commentAdapter, which initViews sets on the
        // list.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so bus events stop reaching this instance once it
        // is destroyed.
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**接受登录状态后传来的数据*/
    @Subscribe
    public void loginStatus(UserInfoDbModel userInfo){
        // Receives the user posted on the bus. Later null checks on userInfo decide between
        // opening the login screen and acting.
        this.userInfo = userInfo;
    }

    /**
     * 数据的赋值
     */
    private void initData() {
        SharedHolder.getSharedInstance().register(this);
        // For example, a 1080 px wide screen gives a threshold of 360 px.
        keyboardThreshold = ScreenUtils.getScreenWidth(this) / 3;
        shareHelper = new ShareHelper(this);
        commentCacheDao = new CircleCommentCacheDao(this);
        consultId = getIntent().getStringExtra(consultIdExtra);
        // Becomes 0 when the extra is missing, which turns off opening profiles from comment
        // nicknames. The header author link works only for the value 1.
        viewerType = getIntent().getIntExtra(clickTypeExtra,0);
        // The first load asks for 1000 items, while refreshes ask for 10000. The request starts
        // before initViews has run. Its callback uses headerView, commentListView and
        // refreshLayout, which initViews assigns, and progressDialog, which is created just below.
        loadComments(consultId, String.valueOf(1000), String.valueOf(1), false);
        commentAdapter = new CommentAdapter(this);
        // Dismissed by whichever loadComments callback runs first.
        progressDialog = DialogFactory.showLoadingDialog(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.circle_detail_title);
        titleText = (TextView) titleLayout.findViewById(R.id.share_title_textView);
        titleText.setText("详情");
        backButton = (TextView) titleLayout.findViewById(R.id.share_title_back);
        backButton.setOnClickListener(this);
        shareButton = (TextView) titleLayout.findViewById(R.id.share_title_btn);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        headerView = new CircleDetailHeader(this);
        // The header's callbacks are mapped in detailListener to liking, image preview and the
        // author link.
        headerView.setOnDetailListener(detailListener);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.circle_detail_layout);
        commentShowLayout = (RelativeLayout)findViewById(R.id.circle_comment_show_layout);
        commentShowLayout.setOnClickListener(this);
        // Both need their views in place: the dialog's handlers use commentShowLayout and
        // initRefresh uses refreshLayout, both found above.
        initCommentDialog();
        initRefresh();
        // A blank 50 dp white row placed after the last comment.
        footerView = new View(this);
        footerView.setBackgroundResource(R.color.white);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.getInstance(this).dpToPx(50));
        footerView.setLayoutParams(layoutParams);
        commentListView = (ListView) findViewById(R.id.circle_comment_list);
        // The header is added before setAdapter, as older platform versions require. It takes list
        // position 0, which the item click listener skips.
        commentListView.addHeaderView(headerView);
        commentListView.addFooterView(footerView);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(itemClickListener);
        commentScroll = (ScrollView)findViewById(R.id.circle_detail_comment_scroll);
        // The comment input container is shown only if a user is known at this point.
        if (userInfo != null){
            commentScroll.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share library so that share flows started by shareHelper get
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_title_back:
                CircleDetailActivity.this.finish();
                break;
            case R.id.share_title_btn:
                // shareExtra arrives with the first successful comment load; until then the share
                // button only shows an error toast.
                if (shareExtra == null){
                    showToastRes(R.string.share_error);
                    return;
                }
                shareHelper.showShareDialog(this, shareExtra);
                break;
            case R.id.circle_comment_send_btn:
                if (CommonUtils.isDebounced()){
                    return;
                }
                String commentText = commentEdit.getText().toString();
                if (TextUtils.isEmpty(commentText)){
                    showToast("请输入评论内容");
                    return;
                }
                // Shows the bottom bar again plus a sending dialog, which sendComment dismisses on
                // every outcome.
                commentShowLayout.setVisibility(View.VISIBLE);
                sendingDialog = DialogFactory.showLoadingDialog(this);
                String replyUser;
                String commentType;
                String commentConsultId = consultId;
                // A reply target set by tapping a comment makes the type "2" with that user id.
                // Otherwise the type is "1" with an empty user, a comment on the post itself.
                if (!TextUtils.isEmpty(replyUserId)){
                    replyUser = replyUserId;
                    commentType = "2";
                }else {
                    commentType = "1";
                    replyUser = "";
                }
                sendComment(commentConsultId,replyUser,commentType,commentText);
                break;
            case R.id.circle_comment_show_layout:
                // Needs the loaded post, because its id keys the draft.
                if (consult == null){
                    return;
                }
                // When not signed in, this opens login with a slide-up animation instead of the
                // dialog.
                if (userInfo == null){
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_anim);
                    return;
                }
                // If the post id is empty, selectedCommentId keeps its previous value, so the last
                // used draft key applies.
                if (!TextUtils.isEmpty(consult.id)){
                    selectedCommentId = consult.id;
                }
                // Clearing the reply target makes the next send a top-level comment.
                replyUserId = "";
                replyNickname = "";
                // Restores the saved draft for this key and puts the cursor at its end.
                String commentCache = commentCacheDao.query(selectedCommentId);
                commentEdit.setText(commentCache);
                commentEdit.setSelection(commentCache.length());
                commentEdit.setHint("");
                // The bar stays hidden while the dialog is up. It comes back when send is tapped
                // or when the keyboard closes.
                commentShowLayout.setVisibility(View.GONE);
                commentDialog.show();
                commentEdit.requestFocus();
                toggleKeyboard();
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Position 0 is the header view that holds the post itself.
            if (position != 0){
                if (userInfo == null){
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_anim);
                    return;
                }
                // The parent's adapter is the list's header/footer wrapper, so the position
                // already includes the header. Tapping the footer row gives null, which the check
                // below skips.
                CircleCommentItems commentItems = (CircleCommentItems) parent.getAdapter().getItem(position);
                if (commentItems != null){
                    replyUserId = commentItems.userId;
                    replyNickname = commentItems.nickname;
                    selectedCommentId = commentItems.id;
                    String ownNickname = userInfo.getNickname();
                    if (!TextUtils.isEmpty(replyNickname) && (!TextUtils.isEmpty(ownNickname))){
                        // A comment whose nickname equals the user's own opens no dialog.
                        if (ownNickname.equals(replyNickname)){
                            return;
                        }
                    }
                    // The hint reads "回复" + nickname + "：" only when both the id and the nickname
                    // are known.
                    commentEdit.setHint(!TextUtils.isEmpty(replyUserId) && !TextUtils.isEmpty(replyNickname) ? "回复" + replyNickname + "：" : "");
                    String commentCache = commentCacheDao.query(selectedCommentId);
                    commentEdit.setText(commentCache);
                    commentEdit.setSelection(commentCache.length());
                    commentShowLayout.setVisibility(View.GONE);
                    commentDialog.show();
                    commentEdit.requestFocus();
                    toggleKeyboard();
                    // After 100 ms, focuses the list and selects the tapped row so the list
                    // scrolls back to it while the dialog and keyboard open.
                    final Handler commentHandler = new Handler();
                    commentHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentListView.requestFocusFromTouch();
                                    commentListView.setSelection(position);
                                }
                            });
                        }
                    },100);
                }
            }
        }
    };
    /**
     * 详情页点赞等
     */
    private ItemListener detailListener = new ItemListener() {
        @Override
        public void onRefresh() {
            if (userInfo == null){
                openActivity(LoginActivity.class);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_anim);
                return;
            }
            // The header's onRefresh callback serves as the like action and needs a signed-in
            // user.
            giveZan(consult, headerView);
        }

        @Override
        public void onItemsLoaded(List<PictureItem> items, int index) {
            // Keeps the preview window in popupWindow.
            popupWindow = ImagePreviewHelper.getInstance(CircleDetailActivity.this).showPreview(titleLayout, items, index);
        }

        @Override
        public void onError() {
            // Acts only when the screen was opened with click type 1.
            if (viewerType == 1){
                // If the author is the signed-in user, this opens the user's own center. Anyone
                // else, or no signed-in user, opens the author's profile page.
                if (consult != null && userInfo != null && !TextUtils.isEmpty(consult.userId) && consult.userId.equals(userInfo.getUserId())){
                    openActivity(PersonalCenterActivity.class);
                }else {
                    OtherUserDetailActivity.start(CircleDetailActivity.this, consult.userId, consult.nickname, consult.avatar);
                }
            }
        }
    };
    private PopupWindow popupWindow;

    /**点赞*/
    private void giveZan(final CircleListData zanData,final CircleDetailHeader detailHeader){
        // An empty or non-numeric zanNum counts as 0, as the header shows it. The
        // count is raised locally before the request. For example, 999 becomes 1000 and is shown
        // as "1000 鼓励", while 1000 becomes 1001 and is shown as "1000+ 鼓励".
        int zanNums = Math.max(CommonUtils.parseInt(zanData.zanNum), 0);
        zanNums+=1;
        zanData.zanNum = String.valueOf(zanNums);
        // Marks the post as liked by this user in the local copy.
        zanData.myZanFlag = String.valueOf(1);
        detailHeader.setZanValue(zanNums>1000?"1000+ 鼓励":String.valueOf(zanNums)+ " 鼓励");
        // Records the like as a statistics event.
        StatService.onEvent(this,"circle_zan","圈子：点赞",1);
        // Sends the like for this post with an empty share id.
        loadConsultDetail(consultId, "");
        // Tells bus subscribers the post id, the new count and the flag "1".
        CommentOrLikeOttoModel commentNum = new CommentOrLikeOttoModel();
        commentNum.setConsultId(consultId);
        commentNum.setZanNum(String.valueOf(zanNums));
        commentNum.setZanFlag(String.valueOf(zanData.myZanFlag));
        SharedHolder.getSharedInstance().post(commentNum);
    }

    /**
     * 删除提示
     * @param tips 提示内容
     */
    private void showDeletedDialog(String tips) {
        // Builds a full-screen blocking notice whose only way out is the cancel text, which also
        // closes this screen.
        View rootView = View.inflate(CircleDetailActivity.this, R.layout.circle_detail_deleted_consult_layout, null);
        final BaseDialog noticeContentDialog = new BaseDialog(CircleDetailActivity.this, R.style.fullScreenDialogStyle);
        TextView content_tips = (TextView) rootView.findViewById(R.id.dev_pay_content_tips);
        // Keeps the layout's own text when tips is empty.
        if (!TextUtils.isEmpty(tips)){
            content_tips.setText(tips);
        }
        TextView cancel_tips = (TextView) rootView.findViewById(R.id.circle_detail_deleted_cancel_tv);
        cancel_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeContentDialog.dismiss();
                CircleDetailActivity.this.finish();
            }
        });
        noticeContentDialog.setCanceledOnTouchOutside(false);
        noticeContentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first Back press. Together with setCancelable(false), this means
                // Back closes neither the notice nor the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        noticeContentDialog.setCancelable(false);
        noticeContentDialog.setContentView(rootView);
        noticeContentDialog.show();
    }


    /**通知评论数变化*/
    private void postCommentEvent(String consultId,int enterStatus,String commentNum){
        CommentOrLikeOttoModel commentModel = new CommentOrLikeOttoModel();
        commentModel.setCommentNum(String.valueOf(commentNum));
        commentModel.setEnterStatus(enterStatus);
        commentModel.setConsultId(consultId);
        // Carries the post id, the entry status and the server's comment count to bus subscribers.
        SharedHolder.getSharedInstance().post(commentModel);
    }

    /**加载详情*/
    private void loadConsultDetail(String consultId,String shareId){
        // likeCirclePost carries the like. The response body is read but not acted on, and
        // failures are ignored, so the count raised locally by giveZan stays either way.
        ApiClient.getInstance(this).likeCirclePost(consultId, shareId, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()){
                    CommonData consultDetailResult = response.body();
                }
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    /**评论*/
    private void sendComment(String commentConsultId,String replyName,String commentType,String commentInfo){
        ApiClient.getInstance(this).sendCircleComment(commentConsultId, replyName, commentType, commentInfo, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()){
                    CommonData consultCommentResult = response.body();
                    // An HTTP success with error code 0 means the comment was sent; any other code
                    // shows the server's error text.
                    if (CommonUtils.parseInt(consultCommentResult.errorCode) == 0){
                        StatService.onEvent(CircleDetailActivity.this,"circle_comment","圈子：评论",1);
                        // Drops the draft for the current target before clearing the box, so the
                        // text watcher then finds no cache to remove.
                        commentCacheDao.delete(selectedCommentId);
                        // The reload goes through refreshHandler with isCommented set.
                        refreshHandler.sendEmptyMessage(0);
                        commentEdit.setText("");
                        showToastRes(R.string.send_success_text);
                    }else {
                        showToast(ErrorMessages.getErrorMessage(consultCommentResult));
                    }
                }else {
                    showToast(ErrorMessages.getNetworkErrorMessage(response.code()));
                }
                // The sending dialog is closed on each outcome, including HTTP errors.
                if (sendingDialog != null){
                    if (sendingDialog.isShowing()){
                        sendingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                // A failed call shows the generic network error and also closes the sending
                // dialog.
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                if (sendingDialog != null){
                    if (sendingDialog.isShowing()){
                        sendingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 加载评论列表
     * @param consultId 圈子Id
     * @param pageSize 页长度
     * @param pageNum 页码
     */
    private void loadComments(final String consultId,String pageSize,String pageNum,final boolean isCommented) {
        ApiClient.getInstance(this).fetchComment(consultId, pageSize, pageNum, String.valueOf(0), new Callback<GetCommentFromData>() {
            @Override
            public void onResponse(Call<GetCommentFromData> call, Response<GetCommentFromData> response) {
                if (response.isSuccessful()) {
                    GetCommentFromData getCommentFromData = response.body();
                    // Code 0 replaces the post, the share data and the whole comment list. Code
                    // 3091 only shows the server message. Code 3090 shows the blocking notice,
                    // with a default text when the server sends none. Other codes change nothing
                    // but still end the refresh.
                    int errorCode = CommonUtils.parseInt(getCommentFromData.errorCode);
                    if (errorCode == 0){
                        shareExtra = getCommentFromData.shareExtra;
                        consult = getCommentFromData.consult;
                        // Only reloads triggered by a sent comment announce the new comment count.
                        if (isCommented) {
                            postCommentEvent(consultId,enterStatus,consult.commentNum);
                        }
                        headerView.setDisplayDefault(consult);
                        // The list is replaced, not appended, so only page 1 is ever shown; the
                        // callers pass large page sizes for that reason.
                        commentItems = getCommentFromData.dataList;
                        commentListView.setVisibility(View.VISIBLE);
                        commentAdapter.notifyDataSetChanged();
                    }else if (errorCode == 3091){
                        showToast(getCommentFromData.errorMsg);
                    }else if (errorCode == 3090){
                        String errorMsg = getCommentFromData.errorMsg;
                        if (TextUtils.isEmpty(errorMsg)){
                            errorMsg = "该帖子或评论已删除";
                        }
                        showDeletedDialog(errorMsg);
                    }
                    refreshLayout.refreshComplete();
                    if (isCommented){
                        // getCount here includes the header and footer, so this selects the footer
                        // row and scrolls to the bottom.
                        commentListView.setSelection(commentListView.getCount()-1);
                    }
                } else {
                    showToastRes(R.string.network_error_text);
                }
                // After the first load, isShowing is false and this does nothing.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Call<GetCommentFromData> call, Throwable t) {
                showToastRes(R.string.network_error_text);
                refreshLayout.refreshComplete();
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }




    /**
     * 评论列表下拉刷新
     */
    private void initRefresh() {
        final MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtil.getInstance(this).dpToPx(15), 0, ScreenUtil.getInstance(this).dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);
        // The spinner stays for at least 1000 ms, and closing the header takes 1500 ms.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads with page size 10000 and isCommented false, so no count event is posted
                // and the list does not jump to the end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("consult id: " + consultId);
                        loadComments(consultId, String.valueOf(10000), String.valueOf(1),false);
                    }
                }).start();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private View footerView;
    /**评论列表*/
    private class CommentAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context context;

        public CommentAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentItems.size() > 0?commentItems.size():0;
        }

        @Override
        public Object getItem(int i) {
            return commentItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            CommentViewHolder commentViewHolder;
            // Recycled rows reuse their holder, but the view lookups below still run on every
            // bind.
            if (view == null){
                view = inflater.inflate(R.layout.circle_comment_item,null);
                commentViewHolder = new CommentViewHolder();
                view.setTag(commentViewHolder);
            }else {
                commentViewHolder = (CommentViewHolder)view.getTag();
            }
            commentViewHolder.avatarView = (CircleImageView)view.findViewById(R.id.circle_comment_item_avatar);
            commentViewHolder.nicknameView = (TextView)view.findViewById(R.id.circle_comment_item_nickname);
            commentViewHolder.contentView = (TextView)view.findViewById(R.id.circle_comment_item_comment_text);
            commentViewHolder.timeView = (TextView)view.findViewById(R.id.circle_comment_item_time);
            commentViewHolder.lineView = view.findViewById(R.id.circle_comment_item_line);
            commentViewHolder.nicknameLayout = (RelativeLayout)view.findViewById(R.id.circle_comment_nickname_avatar_rl);
            String avatarStr = commentItems.get(position).avatar;
            String nicknameStr = commentItems.get(position).nickname;
            String commentTargetName = commentItems.get(position).commentTargetName;
            String contentStr = commentItems.get(position).content;
            // Reformats the server time and drops leading zeros from the month and day. An empty
            // result clears the time view.
            String timeStr = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss","M月d日 HH:mm",commentItems.get(position).createdAt);
            if (!TextUtils.isEmpty(avatarStr)){
                // Asks for a resized avatar by appending height and width parameters of 100. With
                // no avatar, the image is hidden but keeps its space, so row layouts stay aligned.
                String avatarUrl = avatarStr +"?imageView2/0/h/" + 100 + "/w/" + 100 + "/" ;
                commentViewHolder.avatarView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(avatarUrl).placeholder(R.mipmap.login_account_icon).into(commentViewHolder.avatarView);
            }else {
                commentViewHolder.avatarView.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(nicknameStr)){
                commentViewHolder.nicknameView.setText(nicknameStr);
            }else {
                commentViewHolder.nicknameView.setText("");
            }
            if (!TextUtils.isEmpty(contentStr)){
                // A reply shows "回复", then the target name and "：" in the nickname color, then the
                // text; fromHtml renders the font tag.
                if (!TextUtils.isEmpty(commentTargetName)){
                    int color = getResources().getColor(R.color.circle_nickname_color);
                    commentViewHolder.contentView.setText(Html.fromHtml("回复" + "<font color=\"" + color + "\">" +  commentTargetName + "：" + "</font>" + contentStr));
                }else {
                    commentViewHolder.contentView.setText(contentStr);
                }
            }else {
                commentViewHolder.contentView.setText("");
            }
            if (!TextUtils.isEmpty(timeStr)){
                commentViewHolder.timeView.setText(timeStr);
            }else {
                commentViewHolder.timeView.setText("");
            }
            // The listener is set again at each bind so that it uses this row's position.
            commentViewHolder.nicknameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 turns off opening profiles from comment rows.
                    if (viewerType == 0){
                        return;
                    }
                    String commentUserId = commentItems.get(position).userId;
                    if (TextUtils.isEmpty(commentUserId)){
                        return;
                    }
                    // Tapping one's own comment opens the personal center; tapping anyone else's
                    // opens that user's profile with the row's nickname and avatar.
                    if (userInfo != null &&commentUserId.equals(userInfo.getUserId())){
                        openActivity(PersonalCenterActivity.class);
                    }else {
                        OtherUserDetailActivity.start(CircleDetailActivity.this, commentUserId, commentItems.get(position).nickname, commentItems.get(position).avatar);
                    }
                }
            });
            return view;
        }

        private class CommentViewHolder{
            private CircleImageView avatarView;
            private TextView nicknameView;
            private TextView contentView;
            private TextView timeView;
            private View lineView;
            private RelativeLayout nicknameLayout;
        }
    }

    /**
     * Builds the comment input dialog once. The root view's layout changes are fed to
     * onLayoutChange.
     */
    private void initCommentDialog(){
        commentDialog = new BaseDialog(this, R.style.fullScreenWhiteDialogStyle);
        final View rootView = LayoutInflater.from(this).inflate(R.layout.circle_comment_edit_layout,null);
        rootView.addOnLayoutChangeListener(this);
        RelativeLayout outLayout = (RelativeLayout) rootView.findViewById(R.id.circle_comment_out_layout);
        outLayout.setOnClickListener(this);
        outLayout.setEnabled(false);
        commentSendButton = (TextView) rootView.findViewById(R.id.circle_comment_send_btn);
        commentSendButton.setOnClickListener(this);
        commentEdit = (EditText) rootView.findViewById(R.id.circle_comment_edit);
        // Tapping outside the input closes the keyboard and shows the bar; the dialog itself then
        // closes through onLayoutChange when the keyboard goes.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentShowLayout.setVisibility(View.VISIBLE);
                hideSoftInput(commentEdit);
            }
        });
        // Send starts disabled while the text is empty or blank.
        commentSendButton.setEnabled(!TextUtils.isEmpty(commentEdit.getText().toString().trim()));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change mirrors the trimmed text into the draft cache under
                // selectedCommentId. Blank text deletes the draft; other text updates or inserts
                // it. For example, typing "hi " stores "hi".
                if (TextUtils.isEmpty(s.toString().trim())){
                    commentSendButton.setEnabled(false);
                    if (commentCacheDao.hasCache(selectedCommentId)){
                        commentCacheDao.delete(selectedCommentId);
                    }
                }else {
                    commentSendButton.setEnabled(true);
                    if (commentCacheDao.hasCache(selectedCommentId)){
                        commentCacheDao.update(selectedCommentId,s.toString().trim());
                    }else {
                        commentCacheDao.insertCache(selectedCommentId,s.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Closing the dialog drops the reply target, so the next open from the bar sends a
        // top-level comment. selectedCommentId is kept.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                replyUserId = "";
                replyNickname = "";
            }
        });
        commentDialog.setContentView(rootView);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean isKeyboardHidden;
        // Compares the root view's bottom edge before and after the layout change. A drop larger
        // than keyboardThreshold means the keyboard opened; a rise larger than it means the
        // keyboard closed, which dismisses the dialog. Zero bottoms, such as on the first layout,
        // are ignored. With a 360 px threshold, 1200 to 1800 is a rise of 600 and closes the
        // dialog, while 1800 to 1200 changes nothing.
        if (oldBottom!=0 && bottom!=0 && oldBottom-bottom > keyboardThreshold){
            // 软键盘打开
            isKeyboardHidden = false;
        }else if (oldBottom != 0 && bottom !=0 && bottom-oldBottom > keyboardThreshold){
            // 软键盘收起
            isKeyboardHidden = true;
        }else {
            isKeyboardHidden = false;
        }
        if (isKeyboardHidden){
            commentDialog.dismiss();
            commentShowLayout.setVisibility(View.VISIBLE);
        }
    }
}
