/*
 * Shows one diary note whose text, comma-separated picture list and original date arrive as intent
 * extras, and lets the user go to editing or delete it. Deleting sends an update with empty text
 * and pictures for that date; on success it posts the change through EventPost and closes. The
 * activity is registered on the bus in initData and unregistered in onDestroy, and while
 * registered updateDiaryEvent redraws the text and picture grid. onCreate must run initData before
 * initView, because initView renders the fields that initData reads.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.UpdateDiaryOtto;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NineGridHelper;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * 随手记详情
 */

public class LandDiaryDetailActivity extends NewBaseActivity implements View.OnClickListener {

    private TextView backButton, titleView, contentView;
    private NineGridlayout pictureGrid;
    private TextView editButton, deleteButton;
    /**
     * Filled from the intent in initData; notePictures is also replaced whenever an update event
     * arrives.
     */
    private String noteContent, notePictures, originDiaryDate;

    private EventPost eventPost;

    /**
     * 删除随手记
     *
     * @param diaryDate 日记时间
     */
    private void deleteDiary(final String diaryDate) {
        // Deletion goes through the same update call as saving, with empty content and pictures
        // for the note's date.
        ApiClient.getInstance(this).updateDiaryNote("", "", diaryDate, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                // A non-successful HTTP status shows no message here; only the loading indicator
                // is dismissed.
                if (response.isSuccessful()) {
                    CommonData data = response.body();
                    // An errorCode that parses to 0 is success; the same empty values are posted
                    // so subscribers see the removal before this screen closes.
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        eventPost.updateDiary("", "", diaryDate);
                        finish();
                    } else {
                        showText(ErrorMessages.getErrorMessage(data));
                    }
                }
                dismissLoading();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showText(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                dismissLoading();
            }
        });
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.diary_del_dialog, null);
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenNoTitleStyle);
        dialog.setContentView(dialogView);
        // Consumes taps on the dialog's content view, so only the two buttons react.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 禁止点击dialog
            }
        });
        dialogView.setEnabled(false);
        // 确定
        TextView okBtn = (TextView) dialogView.findViewById(R.id.diary_del_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Loading starts before the request so that either callback in deleteDiary can
                // dismiss it.
                resetLoading();
                deleteDiary(originDiaryDate);
            }
        });
        //取消
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.diary_del_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        // Any of these may be null when the extra is absent; the text is guarded with isEmpty
        // before display.
        noteContent = getIntent().getStringExtra("land_diary_detail_content");
        notePictures = getIntent().getStringExtra("land_diary_detail_pictures");
        originDiaryDate = getIntent().getStringExtra("land_diary_origin_diary_date");
    }

    public void initView() {
        backButton = (TextView) findView(R.id.title_noBtn_back);
        titleView = (TextView) findView(R.id.title_noBtn_textView);
        contentView = (TextView) findView(R.id.land_diary_detail_content);
        pictureGrid = (NineGridlayout) findView(R.id.land_diary_detail_nineGrid);
        editButton = (TextView) findView(R.id.land_diary_edit);
        deleteButton = (TextView) findView(R.id.land_diary_del);

        backButton.setOnClickListener(this);
        titleView.setText(R.string.land_diary_detail_title);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        contentView.setText(TextUtils.isEmpty(noteContent) ? "" : noteContent);
        // 处理图片
        List<PictureItem> pictureItems = CommonUtils.splitToLabels(notePictures);
        // A non-empty list fills the nine-grid; an empty one hides it so no blank area is left.
        if (pictureItems.size() > 0) {
            pictureGrid.setVisibility(View.VISIBLE);
            NineGridHelper.setupImages(this, pictureGrid, pictureItems);
        } else {
            // 空隐藏
            pictureGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.land_diary_edit:
                // 跳转编辑
                noteContent = contentView.getText().toString().trim();
                ActivityLauncher.startLandDiaryEditActivity(this, noteContent, notePictures, originDiaryDate);
                break;
            case R.id.land_diary_del:
                // 删除
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_diary_detail);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData so the bus keeps no reference to a destroyed
        // activity.
        eventPost.busUnregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新数据
     */
    @Subscribe
    public void updateDiaryEvent(UpdateDiaryOtto otto) {
        otto.getOriginDiaryDate();
        String note = otto.getNote();
        // Stored so a later tap on edit passes the updated pictures, not the ones from the
        // launching intent.
        notePictures = otto.getNotePictures();

        contentView.setText(TextUtils.isEmpty(note) ? "" : note);
        // 处理图片
        List<PictureItem> pictureItems = CommonUtils.splitToLabels(notePictures);
        if (pictureItems.size() > 0) {
            pictureGrid.setVisibility(View.VISIBLE);
            NineGridHelper.setupImages(this, pictureGrid, pictureItems);
        } else {
            // 空隐藏
            pictureGrid.setVisibility(View.GONE);
        }
    }
}
