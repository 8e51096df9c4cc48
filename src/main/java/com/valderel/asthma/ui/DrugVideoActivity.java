/*
 * Screen for recording a medication video: tapping the record button asks for camera and
 * microphone permissions, then shows a confirmation dialog that opens MediaActivity with the
 * postId this screen was started with. If no user is logged in when views are built, a login tip
 * is inflated from a ViewStub and, after a delay, a handler message opens LoginActivity; tapping
 * the tip cancels that pending message and opens login at once. The activity is registered on the
 * shared event bus, so a login event reloads the user and hides the tip, and an upload event
 * closes the screen.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.functions.Consumer;

import com.baidu.mobstat.StatService;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.VideoUploadOttoModel;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.view.BaseDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import org.litepal.crud.DataSupport;

/**
 * 用药视频页面
 */
public class DrugVideoActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // 返回按钮
    private TextView backButton;
    // 录视频按钮
    private RelativeLayout recordButtonLayout;
    // 查看历史视频按钮
    private TextView historyView;
    // 登录提示
    private View loginTipsView;

    private ActivityNavigator navigator;
    private RxPermissions permissions;

    // 视频来源post_id
    private String postId = "";

    /**
     * 展示登录提示
     */
    private void showLoginTips(String str) {
        // Later calls only re-show the cached view, so the text passed in is applied only when the
        // stub is first inflated.
        if (null != loginTipsView) {
            loginTipsView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) this.findViewById(R.id.drug_video_login);
            // A ViewStub can be inflated only once and then leaves the view tree, so the inflated
            // view is cached in loginTipsView for later calls.
            if (stub != null) {
                loginTipsView = stub.inflate();

                TextView loginText = (TextView) loginTipsView.findViewById(R.id.login_tips_text);
                loginText.setOnClickListener(this);
                loginText.setText(Html.fromHtml("<font color='#ffffff'>请</font><font color='#07A3FF'>" + str + "</font>"));

                RelativeLayout loginRelative = (RelativeLayout) loginTipsView.findViewById(R.id.login_tips_relative);
                loginRelative.setOnClickListener(this);
                // A clickable but disabled view still takes touches without firing onClick, so
                // taps on the tip area do not reach the views beneath it.
                loginRelative.setEnabled(false);
            }
        }
    }

    /**
     * Must run before initViews: the delayed login message scheduled there uses navigator, and
     * record clicks use permissions.
     */
    private void initData() {
        permissions = new RxPermissions(this);
        postId = getIntent().getStringExtra("postId");

        // Lets loginStatus and videoUploadEvent receive bus events; undone in onDestroy.
        SharedHolder.getSharedInstance().register(this);
        navigator = new ActivityNavigator(this);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.drug_video_back);
        backButton.setOnClickListener(this);

        recordButtonLayout = (RelativeLayout) findViewById(R.id.drug_video_btn);
        recordButtonLayout.setOnClickListener(this);

        historyView = (TextView) findViewById(R.id.drug_history_view);
        historyView.setOnClickListener(this);

        // Logged out: show the tip and open login automatically after
        // ActivityNavigator.defaultCode milliseconds unless the tip is tapped first.
        if (null == userInfo) {
            showLoginTips("登录");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, ActivityNavigator.defaultCode);
        }
    }

    /**
     * 弹出拍视频确认对话框
     */
    private BaseDialog showOkDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; setContentView on the dialog attaches it.
        View dialogContentView = inflater.inflate(R.layout.ok_dialog_layout, null);

        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);

        TextView contentTextView = (TextView) dialogContentView.findViewById(R.id.ok_dialog_text);

        Button dialogOkButton = (Button) dialogContentView.findViewById(R.id.ok_dialog_btn);

        RelativeLayout dialogRl = (RelativeLayout) dialogContentView.findViewById(R.id.ok_dialog_rl);
        // Same disabled-but-clickable pattern, so taps inside the inner box do not fall through to
        // the root's dismiss listener.
        dialogRl.setEnabled(false);

        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(DrugVideoActivity.this, "tack_video", "拍视频入口", 1);

                Intent intent = new Intent(DrugVideoActivity.this, MediaActivity.class);

                intent.putExtra("postId", postId);

                startActivity(intent);
                // The dialog is dismissed only after the recording screen has been started.
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogContentView);

        // Taps on the full-screen root outside the inner box close the dialog.
        dialogContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * 隐藏登录提示
     */
    private void hideLoginTips() {
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drug_video_back:
                finish();
                break;
            case R.id.drug_video_btn:
                // RxPermissions emits a single true only when both permissions are granted; any
                // denial shows the permission explanation dialog.
                permissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showOkDialog();
                        } else {
                            showPermissionDialog(R.string.get_permission_text);
                        }

                    }
                });
                break;
            case R.id.drug_history_view:
                openActivity(MyVideoListActivity.class);
                break;
            // Acts only while still logged out; clearing the handler first stops the delayed
            // auto-navigation from opening login a second time.
            case R.id.login_tips_text: {
                if (null == userInfo) {
                    handler.removeCallbacksAndMessages(null);
                    navigator.startActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
                break;
            }
        }
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel dbModel) {
        try {
            // The event payload is ignored; the first stored user row is re-read from the LitePal
            // database instead.
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);

            hideLoginTips();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_video_layout);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
        // Removes the pending delayed message so login is not opened after this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created with the field initializers, so it binds to the main thread's looper; only message
     * 0, which opens login, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DrugVideoActivity.this.navigator.startActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    break;
            }
        }
    };

    /**
     * Any upload event closes this screen, whatever its payload.
     */
    @Subscribe
    public void videoUploadEvent(VideoUploadOttoModel data) {
        finish();
    }

    @Override
    public void onRefresh() {

    }
}
