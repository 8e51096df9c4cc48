/*
 * Hosts MultiImageSelectorFragment for picking images and returns the chosen file paths to the
 * caller under "select_result". onCreate reads the limit, the mode, the camera flag and any
 * preselected paths from the intent and passes them to the fragment in a Bundle. The fragment then
 * reports back through the Callback methods, which keep selectedPaths, the done button's label and
 * its enabled state in step. Single picks and camera captures return at once, while multi-select
 * returns only when done is pressed with at least one path.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valderel.asthma.R;
import com.valderel.asthma.fragment.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择主Activity
 */
public class LandMultiImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {

    /**
     * Paths chosen so far, in selection order; this is the list returned as the result.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private Button doneButton;
    /**
     * Defaults to 9 when the intent sets no limit; it is passed to the fragment and shown as the
     * denominator of the done label.
     */
    private int maxSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Intent intent = getIntent();
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        // Mode 1 is the multi-select mode, the only one in which preselected paths are read; other
        // modes start with an empty list.
        int selectedMode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);

        // 多选模式下，有默认选择的列表
        if (selectedMode == 1 && intent.hasExtra("default_list")) {
            // The extra can come back null; an empty list is used in that case.
            selectedPaths = intent.getStringArrayListExtra("default_list");
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<String>();
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectedMode);
        bundle.putBoolean("show_camera", showCamera);
        // The preselected paths reach the fragment under "default_result".
        bundle.putStringArrayList("default_result", selectedPaths);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.image_grid, Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle))
                .commit();

        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 完成按钮
        doneButton = (Button) findViewById(R.id.commit);
        // With nothing preselected, the button shows the plain done text and is disabled;
        // otherwise it shows the count.
        if (selectedPaths == null || selectedPaths.size() <= 0) {
            doneButton.setText(R.string.action_done);
            doneButton.setEnabled(false);
        } else {
            updateDoneButton();
            doneButton.setEnabled(true);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list leaves the screen open without a result.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

    }

    /*-------------------------------- 通过picker返回一些事件 --------------------------------*/

    @Override
    public void onSingleImageSelected(String path) {
        // Appends the path to the list and returns the whole list at once.
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // A path already in the list is not added again, so it counts only once.
        if(!selectedPaths.contains(path)){
            selectedPaths.add(path);
        }
        if (selectedPaths.size() > 0) {
            updateDoneButton();
            if (!doneButton.isEnabled()) {
                doneButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String path) {
        // Once the last path is removed, the button falls back to the plain done text and is
        // disabled again.
        if(selectedPaths.contains(path)){
            selectedPaths.remove(path);
        }
        updateDoneButton();
        if (selectedPaths.size() == 0) {
            doneButton.setText(R.string.action_done);
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraCaptured(File file) {
        // A null file is ignored and the screen stays open.
        if(file != null) {
            // notify system the image has change
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // The new photo's absolute path is appended to any earlier picks and returned at once.
            Intent data = new Intent();
            selectedPaths.add(file.getAbsolutePath());
            data.putStringArrayListExtra("select_result", this.selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }
    /*-------------------------------- 通过picker返回一些事件 --------------------------------*/


    private void updateDoneButton() {
        // For example, 3 picks with a limit of 9 read as the done text followed by "(3/9)".
        doneButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done), selectedPaths.size(), maxSelectCount));
    }
}
