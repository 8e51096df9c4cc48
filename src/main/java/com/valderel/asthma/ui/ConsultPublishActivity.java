/*
 * Lets the user compose a consult post from text and up to six local photos. Photos come from a
 * multi-image selector (or a camera result) and are shown in a grid whose trailing cell is an add
 * button. Tapping a photo opens a preview screen, and deletions made there come back as an Otto
 * bus event. On publish, any photos are first uploaded to Qiniu with a token fetched at startup,
 * then their keys are joined into a comma-separated URL string and sent with post type 2. Text
 * alone is sent with post type 1.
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
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.MyGridView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 私护的发表主题界面
 *
 */

public class ConsultPublishActivity extends BaseActivity implements View.OnClickListener {
    private TextView publishBtn;

    /**
     * Base folder for camera captures; request code 0 in onActivityResult joins it with
     * cameraImageName.
     */
    public final static String dcimDirectory = Environment.getExternalStorageDirectory() + "/DCIM/";
    private String cameraImageName;
    //存储添加的图片地址
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    private EditText contentEditText;

    private MyGridView photoGridView;
    private PhotoGridAdapter photoGridAdapter;
    private TextView backButton;
    /**
     * Caps both the picker selection and the grid; once six photos are chosen the add cell is no
     * longer shown.
     */
    private final int maxPhotoCount = 6;

    private RxPermissions permissionRequester;

    //  七牛上传相关
    private ImageUploader uploadHelper;
    private String uploadToken;
    List<String> uploadedUrls = new ArrayList<>();
    private EventPost eventPost;
    private String contentText;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_room_publish);
        initServices();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with busRegister in initServices so this activity stops receiving removal events
        // after it is destroyed.
        eventPost.busUnregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers on the bus so delSelectPhoto receives removals, and starts the token request
     * asynchronously; uploadToken stays unset until that response arrives.
     */
    private void initServices() {
        permissionRequester = new RxPermissions(this);
        eventPost = new EventPost();
        eventPost.busRegister(this);
        photoGridAdapter = new PhotoGridAdapter(this);
        fetchUploadToken();

        // The adapter holds this same list instance, so in-place add and remove are visible after
        // notifyDataSetChanged; when the list object is replaced, setPhotos must be called again.
        photoGridAdapter.setPhotos(selectedPhotos);
        uploadHelper = new ImageUploader(this);
    }

    private void initViews() {
        //返回
        backButton = (TextView) findViewById(R.id.consult_publish_title_back);
        backButton.setOnClickListener(this);
        // 发送按钮
        publishBtn = (TextView) findViewById(R.id.consult_publish_title_btn);
        publishBtn.setOnClickListener(this);
        //图片列表
        photoGridView = (MyGridView) findViewById(R.id.consult_publish_photos_grid_view);
        photoGridView.setAdapter(photoGridAdapter);
        photoGridView.setOnItemClickListener(photoItemClickListener);

        //描述
        contentEditText = (EditText) findViewById(R.id.consult_publish_content);
        // 根据编辑框内容切换发送按钮的可用状态
        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            publishBtn.setEnabled(false);
        } else {
            publishBtn.setEnabled(true);
        }
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    publishBtn.setEnabled(false);
                } else {
                    publishBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 监听图片元素的点击事件
     */
    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // RxPermissions emits a single combined result here, true only when both storage and
            // camera are granted.
            permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) { // 获取权限成功
                        // The cell at index equal to the photo count is the add button, e.g. with
                        // 3 photos cells 0 to 2 are photos and cell 3 opens the picker.
                        if (selectedPhotos.size() == position) {
                            if (selectedPhotos.size() >= maxPhotoCount) {
                                showToast("已到上传图片最大限制");
                                return;
                            }
                            openImagePicker();
                        } else {
                            // Any other cell opens the preview with the full list and the tapped
                            // index; a removal there arrives back through delSelectPhoto.
                            Intent intent = new Intent(ConsultPublishActivity.this, PreviewActivity.class);
                            intent.putStringArrayListExtra("preview_list", selectedPhotos);
                            intent.putExtra("preview_position", position);
                            startActivity(intent);
                        }
                    } else { // 获取权限失败
                        showPermissionDialog(R.string.get_permission_text);
                    }
                }
            });
        }
    };

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        Intent intent = new Intent(ConsultPublishActivity.this, LandMultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);  // 显示照相机
        intent.putExtra("max_select_count", maxPhotoCount); // 最大图片选择数
        // Request code 1 is matched in onActivityResult; passing default_list pre-selects the
        // current photos, so the result replaces the whole list rather than adding to it.
        intent.putExtra("select_count_mode", 1); // 多选模式

        // 传入已选中的图片
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            intent.putExtra("default_list", selectedPhotos);
        }
        startActivityForResult(intent, 1);
    }


    /**
     * 发送消息到后台
     */
    private void submitConsult(String content, String contentImgs, String postType) {
        // Reports success only when the HTTP call succeeds and errorCode parses to 0; it then sets
        // RESULT_OK and finishes. In every response path the button is re-enabled and the loading
        // view dismissed.
        ApiClient.getInstance(this).sendInquiryChat(content, contentImgs, postType, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData body = response.body();
                    if (CommonUtils.parseInt(body.errorCode) == 0) {
                        showToastRes(R.string.send_success_text);
                        ConsultPublishActivity.this.setResult(RESULT_OK);
                        ConsultPublishActivity.this.finish();
                    } else {
                        showToast(ErrorMessages.getErrorMessage(body));
                    }
                }
                publishBtn.setEnabled(true);
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                publishBtn.setEnabled(true);
                dismissLoadingIfShowing();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 appends the camera file path and code 1 replaces the list with the selector
        // result; other codes, or code 1 without data, return before the grid is refreshed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 调用相机
                case 0:
                    String fileName = dcimDirectory + cameraImageName;
                    selectedPhotos.add(fileName);
                    break;
                case 1:
                    if (data != null) {
                        // 获取选中图片
                        selectedPhotos = data.getStringArrayListExtra("select_result");
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Needed because case 1 replaced selectedPhotos with a new list the adapter does not
            // yet hold.
            photoGridAdapter.setPhotos(selectedPhotos);
            photoGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取七牛的Token
     */
    private void fetchUploadToken() {
        // The token is stored only on HTTP success with errorCode 0; any other outcome leaves
        // uploadToken unchanged.
        ApiClient.getInstance(this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData body = response.body();
                    if (CommonUtils.parseInt(body.errorCode) == 0) {
                        uploadToken = body.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });
    }

    private class PhotoGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<String> photoPaths;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        public void setPhotos(List<String> photos) {
            this.photoPaths = photos;
        }

        @Override
        public int getCount() {
            // Photo cells plus one add cell, except at the cap: 0 photos give 1 cell, 4 give 5, 6
            // give 6.
            if (photoPaths == null) {
                return 1;
            } else {
                int photoSize = photoPaths.size();
                if (photoSize == maxPhotoCount) {
                    return photoSize;
                } else if (photoSize > 0) {
                    return photoSize + 1;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * At the cap every cell is a photo; otherwise the cell at index equal to the count shows
         * the add icon. Photos load from local files, resized to 200 by 200 and center-cropped.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder imageHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_grid_item, null);
                imageHolder = new ImageHolder();
                convertView.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder) convertView.getTag();
            }
            // Looked up on every call, so the holder only stores the view and does not save the
            // lookup.
            imageHolder.imageView = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
            int photoSize = photoPaths.size();
            if (photoSize == maxPhotoCount) {
                Picasso.with(context).load(new File(photoPaths.get(position))).placeholder(R.color.invalidate_color).resize(200, 200).centerCrop().into(imageHolder.imageView);
            } else if (photoSize == position) {
                Picasso.with(context).load(R.mipmap.add_photo_icon).into(imageHolder.imageView);
            } else {
                Picasso.with(context).load(new File(photoPaths.get(position))).placeholder(R.color.invalidate_color).resize(200, 200).centerCrop().into(imageHolder.imageView);
            }
            return convertView;
        }

        private class ImageHolder {
            public ImageView imageView;
        }
    }

    /**
     * 从预览界面中删除图片
     */
    @Subscribe
    public void delSelectPhoto(PreviewRemoveOttoModel model) {
        // The position is an index into selectedPhotos as it was sent to the preview; the adapter
        // shares this list, so only a refresh is needed.
        int pos = model.getPosition();
        selectedPhotos.remove(pos);
        photoGridAdapter.setPhotos(selectedPhotos);
        photoGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.consult_publish_title_back:
                hideSoftInput(contentEditText);
                finish();
                break;

            case R.id.consult_publish_title_btn:
                hideSoftInput(contentEditText);
                // Checked before the button is disabled, so the user can retry straight away when
                // offline.
                if (!NetworkUtils.isNetworkAvailable(ConsultPublishActivity.this)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                // Disabled for the whole upload and submit sequence to block a second publish; the
                // failure callbacks and submitConsult re-enable it.
                publishBtn.setEnabled(false);
                contentText = contentEditText.getText().toString();
                showLoading();
                // With photos, submission waits for the upload callback and uses post type 2;
                // upload failure restores the button and hides loading without sending the text.
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    uploadHelper.upload(uploadToken, selectedPhotos, new ImageUploader.UploadCallback() {
                        @Override
                        public void onSuccess(ArrayList<String> uploadedUrlList) {
                            submitConsult(contentText, buildImageUrls(uploadedUrlList), String.valueOf(2));
                        }

                        @Override
                        public void onFailure(ResponseInfo apiError, JSONObject jsonObject) {
                            dismissLoadingIfShowing();
                            publishBtn.setEnabled(true);
                            showToast("图片上传失败");
                        }
                    });
                } else {
                    submitConsult(contentText, "", String.valueOf(1));
                }
                break;
        }
    }

    /**
     * Prefixes each uploaded key with the media base URL and joins them with commas, no trailing
     * comma: keys a and b give base/a,base/b. An empty list gives an empty string.
     */
    private String buildImageUrls(List<String> imgUrls) {
        int urlSize = imgUrls.size();
        if (urlSize <= 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < urlSize; i++) {
            if (i == (urlSize - 1)) {   // 最后一个
                buffer.append("https://media.example/" + imgUrls.get(i));
            } else {
                buffer.append("https://media.example/" + imgUrls.get(i) + ",");
            }
        }
        return buffer.toString();
    }
}
