/*
 * Lets the user write a paid-consultation description and attach up to six photos, then passes
 * both to the next step. Setup registers this activity on the event bus through EventPost and
 * builds a grid adapter that shares the selectedPhotos list. Tapping a grid cell first asks for
 * storage and camera permissions. It then opens the multi-image selector for the trailing add
 * cell, or a preview screen for a photo. Selector results return through onActivityResult, and
 * deletions made in preview and the request to close both arrive as bus events.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.FinishOttoModel;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  付费咨询内容发布界面
 */
public class ConsultFeePublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ends with a slash because request code 0 in onActivityResult appends the bare file name to
     * build the full picture path.
     */
    public static final String dcimDir = Environment.getExternalStorageDirectory() + "/DCIM/";

    private TextView backView;
    private TextView nextButton;
    private EditText contentEdit;           //说明内容

    private MyGridView photoGrid;
    private PhotoGridAdapter photoAdapter;

    /**
     * Created in initData, so it exists before the grid's click listener can use it.
     */
    private RxPermissions permissionHelper;
    private EventPost eventPost;

    private String photoFileName;          //拍摄的照片的文件名
    /**
     * Used by the adapter to drop the add cell once full, by the click check, and as the
     * selector's selection cap.
     */
    private final int maxPhotoCount = 6;    //最多选6张
    /**
     * The adapter holds this same list object; when onActivityResult replaces it, setPhotos must
     * be called again so the grid sees the new list.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_fee_publish);

        // Must run before initView, because initView attaches photoAdapter to the grid.
        initData();
        initView();
    }

    private void initData() {
        permissionHelper = new RxPermissions(this);
        eventPost = new EventPost();
        eventPost.busRegister(this);

        photoAdapter = new PhotoGridAdapter(this);
        photoAdapter.setPhotos(selectedPhotos);
    }

    private void initView() {
        backView = (TextView) findViewById(R.id.consult_fee_pub_title_back);
        backView.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.consult_fee_pub_next_btn);
        nextButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.consult_fee_publish_content);
        photoGrid = (MyGridView) findViewById(R.id.consult_fee_pub_photos_grid_view);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(itemClickListener);

        // Sets the starting state of the next button, because the text watcher only fires once the
        // text changes.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so "   " keeps the button disabled; the
                // ten-character minimum is checked on click, not here.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // RxPermissions emits a single Boolean for both permissions, true only when all
            // requested permissions are granted.
            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                // The add cell sits at the index equal to the list size: with 3
                                // photos, cells 0 to 2 are photos and cell 3 adds. With 6 photos
                                // getCount returns 6, so no add cell can be tapped.
                                if (selectedPhotos.size() == position) {     // 点击的是空白添加
                                    if (selectedPhotos.size() >= maxPhotoCount) {
                                        showToast("\u5df2\u5230\u4e0a\u4f20\u56fe\u7247\u6700\u5927\u9650\u5236");
                                    } else {
                                        openImageSelector();
                                    }
                                } else {
                                    // Sends the whole list and the tapped index; a deletion made
                                    // in preview comes back by index through delSelectPhoto.
                                    Intent intent = new Intent(ConsultFeePublishActivity.this, ConsultFeePreviewActivity.class);
                                    intent.putStringArrayListExtra("preview_list", selectedPhotos);
                                    intent.putExtra("preview_position", position);
                                    startActivity(intent);
                                }
                            } else {
                                showPermissionDialog(R.string.get_permission_text);
                            }
                        }
                    });

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    //选择图片
    private void openImageSelector() {
        // Request code 1 matches the case in onActivityResult that replaces the whole selection
        // with the selector's result.
        Intent intent = new Intent(this, LandMultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxPhotoCount);
        intent.putExtra("select_count_mode", 1);
        // The current selection is passed along only when it has at least one path.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            intent.putExtra("default_list", selectedPhotos);
        }
        startActivityForResult(intent, 1);
    }


    private class PhotoGridAdapter extends BaseAdapter {

        private List<String> photoPaths;
        private Context context;
        private LayoutInflater inflater;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setPhotos(List<String> photos) {
            this.photoPaths = photos;
        }

        @Override
        public int getCount() {
            // Counts photos plus one add cell until the cap is reached: 0 photos gives 1 cell, 4
            // gives 5, 6 gives 6.
            if (photoPaths == null) {
                return 1;
            }
            int count = photoPaths.size();
            if (count == maxPhotoCount) {
                return count;
            }
            return (count > 0) ? (count + 1) : 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the photo path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_grid_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
            // Assumes photoPaths is set, which initData does before the adapter is attached to the
            // grid.
            int count = photoPaths.size();

            RequestCreator creator;
            // With a full list every cell is a photo, so the position always indexes a path.
            if (count == maxPhotoCount) {      //显示满6个图片
                creator = Picasso.with(context).load(new File(photoPaths.get(position)))
                        .placeholder(R.color.invalidate_color)
                        .resize(200, 200).centerCrop();
            } else {
                // The cell just past the last photo shows the add icon from resources, without
                // resizing.
                if (count == position) {     //空白的添加按钮
                    creator = Picasso.with(context).load(R.mipmap.cf_add_photo);
                } else {
                    // Photos load from file into a 200 by 200 center crop, with a solid colour
                    // shown while loading.
                    creator = Picasso.with(context).load(new File(photoPaths.get(position)))
                            .placeholder(R.color.invalidate_color)
                            .resize(200, 200).centerCrop();
                }
            }
            creator.into(viewHolder.imageView);
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the list and grid untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // Replaces the list object rather than merging, so the selector's result
                        // is the complete selection.
                        selectedPhotos = data.getStringArrayListExtra("select_result");
                    } else {
                        // Returns before the adapter refresh below, keeping the current selection.
                        return;
                    }
                    break;
                case 0:
                    // Builds the camera photo's path from the DCIM folder and the stored file
                    // name.
                    String picPath = dcimDir + photoFileName;
                    selectedPhotos.add(picPath);
                    break;
                default:
                    // Unknown request codes skip the adapter refresh.
                    return;
            }
            photoAdapter.setPhotos(selectedPhotos);
            photoAdapter.notifyDataSetChanged();
        }
    }

    //在另一个Activity中删除了图片，所以移除对应的选中图片
    @Subscribe
    public void delSelectPhoto(PreviewRemoveOttoModel removeModel) {
        // Indices match those sent to preview as preview_position; remove(int) deletes by index
        // and shifts later photos down one, which brings back the add cell.
        int position = removeModel.getPosition();
        selectedPhotos.remove(position);
        photoAdapter.setPhotos(selectedPhotos);
        photoAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void finish(FinishOttoModel model) {
        // Reports success to whoever started this screen; the no-argument finish() called next is
        // Activity's own, not this event overload.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_fee_pub_title_back:
                finish();
                hideSoftInput(contentEdit);
                break;
            case R.id.consult_fee_pub_next_btn:
                hideSoftInput(contentEdit);
                // Checks the trimmed length, so "  abc  " counts as 3 characters, shows a toast
                // and stays on this screen.
                String content = contentEdit.getText().toString().trim();
                if (content.length() < 10) {
                    showToast("\u6700\u5c11\u8f93\u516510\u4e2a\u5b57");
                    return;
                }
                // Passes the photo list and trimmed text on without finishing; this screen closes
                // with RESULT_OK when the FinishOttoModel event arrives.
                ActivityLauncher.startConsultFeeUserInfoActivity(this, selectedPhotos, content);
                break;
        }
    }
}
