/*
 * Shows the signed-in user's profile (avatar, nickname, gender, age, height, weight and allergy
 * history) and lets the user open the edit screen or log out. onCreate runs initData to register
 * on the event bus and get the BLE sync holder, then initViews binds the views and posts message
 * 0, so the first draw happens through the handler. A ModifyUserOtto event reloads the stored user
 * record and posts the same message to redraw. Logout is blocked while a BLE sync is running;
 * otherwise a confirmation dialog performs the server and local logout and closes the screen.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.TextButton;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDisplayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout editUserInfoLayout;
    private TextView backButton;
    private Button exitLoginButton;
    private TextView nicknameView;
    private CircleImageView avatarView;
    private TextButton genderButton;
    private TextButton ageButton;
    private TextButton heightButton;
    private TextButton weightButton;
    private TextView allergyView;
    private EventPost eventPost;
    /**
     * Shared sync-state holder, read in onClick to refuse logout while a sync is in progress.
     */
    private SyncStatusHolder bleManager;

    /**
     * Message 0 redraws the profile from the userInfo field. The first draw and every
     * ModifyUserOtto both go through here, so views are only touched from this handler's
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

               refreshUserInfo(userInfo);
            }
        }
    };

    /**
     * A null user leaves every view unchanged. Avatar and nickname are only written when
     * non-empty, so an empty value keeps whatever the view already shows, while the other fields
     * fall back to "-".
     */
    private void refreshUserInfo(UserInfoDbModel user) {
        if (user == null) {
            return;
        }
        String avatar = user.getAvatar();

        String nickname = user.getNickname();
        Logger.d("nickname is " + nickname);
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(this).load(avatar).placeholder(R.color.invalidate_color).into(avatarView);
        }

        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        String gender = user.getGender();
        String age = user.getAge();
        String height = user.getHeight();
        String weight = user.getWeight();
        String allergyHis = user.getAllergyHis();

        if (!TextUtils.isEmpty(gender)) {
            // Any non-empty gender other than "F" is shown as male. For example, "M", "U" and "f"
            // all show 男.
            genderButton.setBelowText(gender.equals("F") ? "女" : "男");
        } else {
            genderButton.setBelowText("-");
        }

        // Age accepts 0 or more, while height and weight need more than 0. So an age of "0" is
        // displayed as 0, but a height of "0" shows "-". A height of "170" shows "170cm".
        if (CommonUtils.parseInt(age) >= 0) {
            ageButton.setBelowText((age));
        } else {
            ageButton.setBelowText("-");
        }

        if (CommonUtils.parseInt(height) > 0) {
            heightButton.setBelowText(height + "cm");
        } else {
            heightButton.setBelowText("-");
        }

        if (CommonUtils.parseInt(weight) > 0) {
            weightButton.setBelowText((weight) + "kg");
        } else {
            weightButton.setBelowText("-");
        }

        // An allergy history that contains the marker 未知 anywhere in its text is shown as "-", the
        // same as an empty one.
        if (TextUtils.isEmpty(allergyHis) || allergyHis.contains("未知")) {
            allergyView.setText("-");
        } else {
            allergyView.setText(allergyHis);
        }
    }

    /**
     * Must run before initViews, because the message posted there can lead to bus-driven redraws
     * that use these fields.
     */
    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        bleManager = SyncStatusHolder.getInstance(this);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.user_display_back);
        backButton.setOnClickListener(this);

        editUserInfoLayout = (RelativeLayout) findViewById(R.id.user_display_edit_userInfo);
        editUserInfoLayout.setOnClickListener(this);
        exitLoginButton = (Button) findViewById(R.id.user_display_exit_login);
        exitLoginButton.setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.user_display_nickname);
        avatarView = (CircleImageView) findViewById(R.id.user_display_avatar);

        genderButton = (TextButton) findViewById(R.id.user_display_gender);
        ageButton = (TextButton) findViewById(R.id.user_display_age);
        heightButton = (TextButton) findViewById(R.id.user_display_height);
        weightButton = (TextButton) findViewById(R.id.user_display_weight);
        allergyView = (TextView) findViewById(R.id.user_display_allergy_value);

        // Posted only after every view is bound, since refreshUserInfo writes to all of them.
        handler.sendEmptyMessage(0);
    }

    /**
     * A new dialog is built and shown on each call. Confirming logs out, stops BLE, posts
     * ExitLoginOtto and closes the screen.
     */
    private BaseDialog createExitDialog() {
        // The cancel button only dismisses the dialog. Each call inflates its own layout, so
        // repeated taps produce independent dialogs.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.exits_layout, null);
        dialog.setContentView(view);
        TextView cancelButton = (TextView) view.findViewById(R.id.exits_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView okButton = (TextView) view.findViewById(R.id.exits_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The server logout is sent while the session's app id is still set; the local
                // logout then clears it. The screen closes without waiting for the server's reply.
                requestLogout();
                logout();

                eventPost.bleControlEvent(-1, 10, false);
                ExitLoginOtto eo = new ExitLoginOtto();
                // Posted on the shared bus so that any other subscriber can react to the logout
                // after this screen is gone.
                SharedHolder.getSharedInstance().post(eo);
                finish();
                // Applied right after finish so the closing screen fades and slides out downward.
                overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Asynchronous and not awaited. The body's error code is only parsed on a successful HTTP
     * response, and a failure is not reported to the user.
     */
    private void requestLogout() {
        ApiClient.getInstance(this).logout(new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonUtils.parseInt(response.body().errorCode);
                }
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    @Subscribe
    public void ModifyBase(ModifyUserOtto eo) {
        // Reloads the first stored user row rather than using data from the event. It then redraws
        // through the handler instead of calling refreshUserInfo directly.
        userInfo = UserInfoDbModel.findFirst(UserInfoDbModel.class);
        handler.sendEmptyMessage(0);
    }

    @Subscribe
    public void bleSyncUpdateEvent(SyncStatusOtto syncStatus) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_display_back:
                finish();
                break;
            case R.id.user_display_exit_login:
                // While a sync is running, only a toast is shown and no dialog is created, so
                // logout cannot interrupt the sync.
                if (bleManager.getSyncState() == SyncStatusHolder.SyncState.SYNCING) {
                    ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    return;
                }
                createExitDialog();
                break;
            case R.id.user_display_edit_userInfo:
                // Profile changes made there reach this screen through ModifyUserOtto, not through
                // an activity result.
                openActivity(EditUserInfoActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_display);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData. Without it the bus would keep delivering events to a
        // destroyed activity.
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
