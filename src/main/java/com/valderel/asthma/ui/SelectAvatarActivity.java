/*
 * Avatar picker that hosts MultiImageSelectorFragment and forwards its picks to ClipActivity for
 * cropping. onCreate copies the max count, select mode, camera flag and any preset list from the
 * Intent into the fragment's arguments. A single picked image or a camera capture opens
 * ClipActivity with that path and closes this screen. The done button is hidden; its handler would
 * return the list as "select_result" only when it is non-empty.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valderel.asthma.R;
import com.valderel.asthma.fragment.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;

public class SelectAvatarActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {

    private Button commitButton;
    /**
     * Filled only from the "default_list" extra; the select and unselect callbacks leave it
     * unchanged.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxCount;

    /**
     * 打开图片编辑页
     */
    private void openClipActivity(String imagePath) {
        Intent clipIntent = new Intent(this, ClipActivity.class);
        clipIntent.putExtra("imagePath", imagePath);
        startActivity(clipIntent);
        // Closing here means Back from the crop screen does not return to the picker.
        finish();
    }

    /**
     * 更新提交按钮content
     */
    private void updateCommitButton() {
        // Shows the done label with the count, for example 2 picked of 9 gives "(2/9)" after the
        // label.
        commitButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done),
                selectedPaths.size(), maxCount));
    }

    @Override
    public void onCameraCaptured(File imageFile) {
        // A null capture is ignored and the picker stays open.
        if (imageFile != null) {
            openClipActivity(imageFile.getAbsolutePath());
            finish();
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        openClipActivity(path);
    }

    @Override
    public void onImageSelected(String path) {

    }

    @Override
    public void onImageUnselected(String path) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Intent intent = getIntent();

        // Defaults when extras are absent: up to 9 images, mode 1, camera shown.
        maxCount = intent.getIntExtra("max_select_count", 9);
        int mode = intent.getIntExtra("select_count_mode", 1);
        boolean isShow = intent.getBooleanExtra("show_camera", true);
        // A preset list is taken only in mode 1; a null list from the extra is handled by the
        // checks below.
        if (mode == 1 && intent.hasExtra("default_list")) {
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", isShow);
        // The fragment receives the preset list under "default_result".
        bundle.putStringArrayList("default_result", selectedPaths);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.image_grid, Fragment.instantiate(this,
                        MultiImageSelectorFragment.class.getName(), bundle))
                .commit();

        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports a cancelled result to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // 完成按钮
        commitButton = (Button) findViewById(R.id.commit);
        // The button is hidden whatever state the code below gives it.
        commitButton.setVisibility(View.GONE);
        if (selectedPaths == null || selectedPaths.size() <= 0) {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        } else {
            updateCommitButton();
            commitButton.setEnabled(true);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null selection returns nothing and leaves the screen open.
                if (selectedPaths == null || selectedPaths.size() <= 0) {
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("select_result", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
