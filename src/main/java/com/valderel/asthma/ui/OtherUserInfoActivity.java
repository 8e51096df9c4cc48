/*
 * Shows a read-only profile of another user. onCreate reads the user id from the launching intent,
 * binds the views, shows a loading indicator and asks ApiClient for that user's data. The Retrofit
 * callback then either renders the body through showUserInfo or shows an error toast, and it
 * dismisses the loading indicator in every outcome. The back button only finishes the activity.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.TextButton;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton; // 返回按钮
    private TextView nicknameView; // 昵称
    private CircleImageView avatarView; // 头像
    private TextButton genderButton; // 性别
    private TextButton ageButton; // 年龄
    private TextButton heightButton; // 身高
    private TextButton weightButton; // 体重
    private TextView allergyView; // 过敏病史

    /**
     * Set only by readIntent from the AppConstants.USER_ID extra. If the extra is absent it stays
     * null and is passed to the request unchanged.
     */
    private String userId;

    /**
     * Fills the views from one response. An empty nickname or avatar leaves the layout's own
     * content in place. Gender, age, height, weight and allergy fall back to a dash, so each of
     * those views always gets a value.
     */
    private void showUserInfo(LoginNewData data) {
        if (data == null) {
            return;
        }

        String nickname = data.fullname;
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        String avatarUrl = data.avatar;
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this).load(avatarUrl).placeholder(R.color.invalidate_color).into(avatarView);
        }

        String gender = data.gender;
        String age = data.age;
        String height = data.height;
        String weight = data.weight;
        String allergy = data.allergyHis;

        // Only the exact value "F" shows as female (女). Any other non-empty code, such as "M" or
        // "f", shows as male (男).
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("F")) {
                genderButton.setBelowText("女");
            } else {
                genderButton.setBelowText("男");
            }
        } else {
            genderButton.setBelowText("-");
        }

        // Age accepts zero, so "0" is shown as "0". Height and weight below need a positive
        // number, so "0" shows a dash there. In every case the raw string is displayed, not the
        // parsed int.
        int ageInt = CommonUtils.parseInt(age);
        if (ageInt >= 0) {
            ageButton.setBelowText(age);
        } else {
            ageButton.setBelowText("-");
        }

        int h = CommonUtils.parseInt(height);
        if (h > 0) {
            heightButton.setBelowText(height + "cm");
        } else {
            heightButton.setBelowText("-");
        }

        int w = CommonUtils.parseInt(weight);
        if (w > 0) {
            weightButton.setBelowText(weight + "kg");
        } else {
            weightButton.setBelowText("-");
        }

        // Any history that contains 未知 ("unknown") shows only a dash, even when other entries
        // appear beside it.
        if (!TextUtils.isEmpty(allergy) && !allergy.contains("未知")) {
            allergyView.setText(allergy);
        } else {
            allergyView.setText("-");
        }
    }

    private void loadUserInfo(String userId) {
        ApiClient client = ApiClient.getInstance(this);
        client.fetchUserInfo(userId, new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                // An HTTP success still carries an application error code in the body. Only a
                // parsed code of 0 counts as success; any other code shows the body's own error
                // message.
                if (response.isSuccessful()) {
                    LoginNewData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        showUserInfo(data);
                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                } else {
                    showToast(ErrorMessages.getNetworkErrorMessage(response.code()));
                }
                // Placed after both branches so the loading indicator started in onCreate is
                // cleared whether or not the data was shown.
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                // A transport failure has no HTTP status, so the shared networkErrorCode selects
                // the message instead.
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                dismissLoadingIfShowing();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(AppConstants.USER_ID);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.other_user_back_btn);
        backButton.setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.other_user_nickname);
        avatarView = (CircleImageView) findViewById(R.id.other_user_avatar);
        genderButton = (TextButton) findViewById(R.id.other_user_gender);
        ageButton = (TextButton) findViewById(R.id.other_user_age);
        heightButton = (TextButton) findViewById(R.id.other_user_height);
        weightButton = (TextButton) findViewById(R.id.other_user_weight);
        allergyView = (TextView) findViewById(R.id.other_user_allergy_value);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.other_user_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. readIntent must set userId before the request is made, and the views
        // must be bound before the callback writes into them.
        setContentView(R.layout.other_user_info_layout);
        readIntent();
        initViews();
        showLoading();
        loadUserInfo(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
