/*
 * Edits a diary note's text and up to six pictures, then saves them. Pictures live in diaryImages
 * as DiaryImage entries: position 0 marks a remote picture parsed from the incoming comma string,
 * position 1 marks a local file from the gallery or camera, and selectedPhotoPaths mirrors the
 * local paths. On submit the local files go through ImageUploader with a token fetched at startup,
 * the returned names become URLs appended to the remote list, and the joined string is sent with
 * updateDiaryNote. On success the change is posted through EventPost and the screen closes after
 * two seconds. Removals made on the preview screen arrive as a bus event.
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

import com.qiniu.android.http.ResponseInfo;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.data.DiaryImage;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.MyGridView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 随手记编辑
 */

public class LandDiaryEditActivity extends NewBaseActivity implements View.OnClickListener {

    private EventPost eventPost;

    private TextView backButton, submitButton;
    private EditText contentEdit;

    private RxPermissions permissionRequester;

    /**
     * Free slots passed to the image selector, kept as 6 minus the grid's current size where it is
     * recomputed; two remote pictures give 4.
     */
    private int maxPhotoCount = 6;
    private MyGridView photoGrid;
    /**
     * Local file paths only; this list decides whether an upload happens on submit.
     */
    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();
    private ArrayList<DiaryImage> diaryImages = new ArrayList<>();
    private final int MAX_PHOTOS = 6;//最多可以选择的图片数目

    private String uploadToken, // 七牛token
            cameraFileName,
            content, // 内容
            initialContent,//初始化时的内容
            originDate //初始化时日期
            ;
    public static final String DCIM_DIR = Environment.getExternalStorageDirectory() + "/DCIM/"; //照片存储路径
    private ImageUploader imageUploader;
    private ImageAdapter imageAdapter;

    /**
     * 网络图片转化成字符串
     */
    private String remoteImagesToString(ArrayList<DiaryImage> diaryImages) {
        // 网络请求的图片List<String> -> String
        String pictures = "";
        int size = diaryImages.size();
        // Joins only remote (position 0) paths. The comma is omitted only after the list's last
        // entry, so when a local entry comes last the result ends in a comma: [remote a, remote b,
        // local c] gives "a,b,", ready for the uploaded URLs to be appended.
        if (size <= 0) return pictures;
        StringBuffer imgList = new StringBuffer();
        for (int index = 0; index < diaryImages.size(); index++) {
            if (diaryImages.get(index).getPosition() == 0) {
                imgList.append(index == size - 1 ? diaryImages.get(index).getPath() : diaryImages.get(index).getPath() + ",");
            }
        }
        pictures = imgList.toString();
        return pictures;
    }

    /**
     * 构造七牛网址
     */
    private String buildImageUrls(List<String> localPicturePath) {
        // Prefixes each uploaded name with the fixed image host and joins them with commas;
        // ["k1","k2"] gives the two full URLs separated by one comma, with no trailing comma.
        String pictures = "";
        int size = localPicturePath.size();
        if (size <= 0) return pictures;
        StringBuffer imgList = new StringBuffer();
        for (int index = 0; index < size; index++) {
            imgList.append("https://images.example/" + (index == size - 1 ? localPicturePath.get(index) : localPicturePath.get(index) + ","));
        }
        pictures = imgList.toString();
        return pictures;
    }

    /**
     * 处理字符串为 list<DiaryImage>
     */
    private ArrayList<DiaryImage> parseImages(String imagesAddress) {
        ArrayList<DiaryImage> images = new ArrayList<>();
        // String.split drops trailing empty strings, so the appended comma adds no empty entry;
        // every parsed path is marked remote with position 0.
        if (TextUtils.isEmpty(imagesAddress)) return images;
        imagesAddress = imagesAddress + ",";
        String[] historyImages = imagesAddress.split(",");
        for (int index = 0; index < historyImages.length; index++) {
            DiaryImage image = new DiaryImage();
            image.setPosition(0);
            image.setPath(historyImages[index]);
            images.add(image);
        }
        return images;
    }

    /**
     * 图片网格适配器
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<DiaryImage> images;

        public ImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setImages(ArrayList<DiaryImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // One extra cell holds the add button unless the grid is full: 0 images give 1 cell, 3
            // give 4, 6 give 6.
            if (images == null) {
                return 1;
            }
            int count = images.size();
            if (count == MAX_PHOTOS) {
                return count;
            } else if (count > 0) {
                return count + 1;
            }
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.land_diary_edit_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
            int count = images.size();
            if (count == MAX_PHOTOS) {
                // Remote entries load the URL with a resize query suffix at 100x100; local entries
                // (position 1) load from the file at 200x200.
                if (images.get(position).getPosition() != 1) {
                    Picasso.with(context).load(images.get(position).getPath() + "?imageView2/0/h/100/w/100/")
                            .resize(100, 100)
                            .centerCrop()
                            .placeholder(R.color.invalidate_color)
                            .into(viewHolder.imageView);
                } else {
                    Picasso.with(context).load(new File(images.get(position).getPath()))
                            .placeholder(R.color.invalidate_color)
                            .resize(200, 200)
                            .centerCrop()
                            .into(viewHolder.imageView);
                }
            } else {
                // The cell just past the last image is the add button, which exists only while
                // fewer than MAX_PHOTOS images are shown.
                if (count == position) {
                    Picasso.with(context).load(R.mipmap.diary_add_img).into(viewHolder.imageView);
                } else {
                    if (images.get(position).getPosition() != 1) {
                        Picasso.with(context).load(images.get(position).getPath() + "?imageView2/0/h/100/w/100/")
                                .resize(100, 100)
                                .centerCrop()
                                .placeholder(R.color.invalidate_color)
                                .into(viewHolder.imageView);
                    } else {
                        Picasso.with(context).load(new File(images.get(position).getPath()))
                                .placeholder(R.color.invalidate_color)
                                .resize(200, 200)
                                .centerCrop()
                                .into(viewHolder.imageView);
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }

    /**
     * 用于延迟关闭页面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                finish();
            }
        }
    };

    /**
     * 上传和保存
     *
     * @param content     带保存内容
     * @param pictures    带保存 图片 用","分割
     * @param originDiary 原来日期
     */
    private void saveDiary(final String content, final String pictures, final String originDiary) {
        ApiClient.getInstance(this).updateDiaryNote(content, pictures, originDiary, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData data = response.body();
                    // On success the submit button stays disabled, so no second save can start
                    // during the two-second wait before closing.
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        eventPost.updateDiary(content, pictures, originDiary);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    } else {
                        // Each failure path re-enables submit so the user can retry, and the
                        // loading started in onClick is dismissed after every response.
                        showText(ErrorMessages.getErrorMessage(data));
                        submitButton.setEnabled(true);
                    }
                } else {
                    showText(ErrorMessages.getNetworkErrorMessage(response.code()));
                    submitButton.setEnabled(true);
                }
                dismissLoading();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showText(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                submitButton.setEnabled(true);
                dismissLoading();
            }
        });
    }

    private boolean containsImage(ArrayList<DiaryImage> images, String targetImage) {
        if (images.size() <= 0) return false;
        for (int index = 0; index < images.size(); index++) {
            // Exact string match on the path; used to keep gallery results from adding an entry
            // the grid already holds.
            if (images.get(index).getPath().equals(targetImage)) return true;
        }
        return false;
    }

    /**
     * 选择图片
     */
    private void openImageSelector() {
        Intent intent = new Intent(LandDiaryEditActivity.this, LandMultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // The selector limits picks to the free slots, and default_list preselects current local
        // choices, so its result is the complete local selection.
        intent.putExtra("max_select_count", maxPhotoCount);
        intent.putExtra("select_count_mode", 1);
        if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
            intent.putExtra("default_list", selectedPhotoPaths);
        }
        // Request code 1 matches the gallery case in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 获取七牛token
     */
    private void fetchUploadToken() {
        // Fetched at startup so it is usually ready by submit; on failure or a non-zero errorCode
        // uploadToken keeps its previous value, which is null at first.
        ApiClient.getInstance(this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        uploadToken = data.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {
            }
        });
    }

    /**
     * 监听gridView的item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Storage and camera permissions are requested on every tap; if any is denied, a
            // dialog explains why they are needed.
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        // A position equal to the image count is the add cell; any other position
                        // opens the preview in mode 2 at that index.
                        if (diaryImages.size() == position) {
                            openImageSelector();
                        } else {
                            ActivityLauncher.startLandPreviewActivity(LandDiaryEditActivity.this,
                                    2, position, selectedPhotoPaths, diaryImages);
                        }
                    } else {
                        showPermissionDialog(R.string.get_permission_text);
                    }
                }
            });

        }
    };

    /**
     * 预览界面“删除当前的图片”按钮
     */
    @Subscribe
    public void delSelectPhoto(PreviewRemoveOttoModel model) {
        int position = model.getPosition();
        // A local picture's path is also dropped from selectedPhotoPaths so it is not uploaded;
        // remote pictures are only removed from the grid.
        if (diaryImages.get(position).getPosition() == 1) {
            selectedPhotoPaths.remove(diaryImages.get(position).getPath());
        }
        diaryImages.remove(position);
        // Frees the slot for the selector; five images becoming four gives 2.
        maxPhotoCount = 6 - diaryImages.size();
        imageAdapter.setImages(diaryImages);
        imageAdapter.notifyDataSetChanged();
    }

    public void initData() {
        permissionRequester = new RxPermissions(this);
        String notePictures = getIntent().getStringExtra("land_diary_edit_note_pictures");
        initialContent = getIntent().getStringExtra("land_diary_edit_note");
        originDate = getIntent().getStringExtra("land_diary_edit_origin_date");
        eventPost = new EventPost();
        eventPost.busRegister(this);
        // The adapter must exist before parseImages' result is handed to it below.
        imageAdapter = new ImageAdapter(this);
        fetchUploadToken();
        // 处理历史照片-> arrayList
        diaryImages = parseImages(notePictures);
        maxPhotoCount = 6 - diaryImages.size();
        imageAdapter.setImages(diaryImages);
        imageUploader = new ImageUploader(this);
    }

    public void initView() {
        backButton = (TextView) findViewById(R.id.land_diary_edit_title_back);
        backButton.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.land_diary_edit_title_btn);
        submitButton.setOnClickListener(this);
        // 照片绑定
        photoGrid = (MyGridView) findViewById(R.id.land_diary_edit_photos_grid_view);
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setOnItemClickListener(itemClickListener);

        // 编辑框绑定
        contentEdit = (EditText) findViewById(R.id.diary_edit_content);
        if (!TextUtils.isEmpty(initialContent)) {
            contentEdit.setText(initialContent);
            contentEdit.setSelection(initialContent.length());
        }
        // 内容为空时禁用提交
        submitButton.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString()));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the grid and selections unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 0:// 照相
                String path = DCIM_DIR + cameraFileName;
                selectedPhotoPaths.add(path);
                DiaryImage image = new DiaryImage();
                image.setPosition(1);
                image.setPath(path);
                diaryImages.add(image);
                break;
            case 1: // 图片库
                if (data == null) return;
                // Replaces the local selection with the selector's full result; remote entries in
                // diaryImages are left untouched.
                selectedPhotoPaths = data.getStringArrayListExtra("select_result");
                // Local images no longer in the selection are dropped from the grid.
                for (int index = diaryImages.size() - 1; index >= 0; index--) {
                    if (diaryImages.get(index).getPosition() == 1
                            && !selectedPhotoPaths.contains(diaryImages.get(index).getPath())) {
                        diaryImages.remove(index);
                    }
                }
                // Adds only newly picked paths, so pictures kept from an earlier pick are not
                // duplicated.
                for (int index = 0; index < selectedPhotoPaths.size(); index++) {
                    if (!containsImage(diaryImages, selectedPhotoPaths.get(index))) {
                        DiaryImage localImage = new DiaryImage();
                        localImage.setPosition(1);
                        localImage.setPath(selectedPhotoPaths.get(index));
                        diaryImages.add(localImage);
                    }
                }
                break;
            default:
                return;
        }
        imageAdapter.setImages(diaryImages);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.land_diary_edit_title_back: // 返回
                hideKeyboard(contentEdit);
                finish();
                break;
            case R.id.land_diary_edit_title_btn: // 上传
                hideKeyboard(contentEdit);
                // With no network, submit returns before disabling the button, so the user can try
                // again.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error_text);
                    return;
                }
                submitButton.setEnabled(false);// 防止重复点击
                // Sent untrimmed; trimming is used only to decide whether submit is enabled.
                content = contentEdit.getText().toString();// 提交记录
                resetLoading();
                // Local picks are uploaded first and saved only after their URLs exist; with none,
                // the remote list is saved directly.
                if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
                    imageUploader.upload(uploadToken, selectedPhotoPaths, new ImageUploader.UploadCallback() {
                        @Override
                        public void onFailure(ResponseInfo error, JSONObject response) {
                            dismissLoading();
                            submitButton.setEnabled(true);
                            showText("图片上传失败");
                        }

                        @Override
                        public void onSuccess(ArrayList<String> ossUrls) {
                            // With remote "a,b," and one uploaded name k1, the saved string
                            // becomes "a,b," followed by k1's full URL; the trailing comma from
                            // remoteImagesToString separates the two parts.
                            saveDiary(content, remoteImagesToString(diaryImages) + buildImageUrls(ossUrls), originDate);
                        }
                    });
                } else { // 图片为0
                    saveDiary(content, remoteImagesToString(diaryImages), originDate);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_diary_edit_layout);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initData so preview removal events stop reaching this activity
        // once it is destroyed.
        eventPost.busUnregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
