/*
 * Lets a signed-in user write a text post, attach up to six photos, upload each photo to Qiniu
 * storage and then submit the text with the joined image URLs to the server. Grid taps go through
 * a storage and camera permission request, then open either the multi-image selector or the
 * preview screen. Photo changes come back through onActivityResult or the event bus. The send
 * button starts a chain on the main-thread handler: each message advances uploadIndex, uploadPhoto
 * sends one photo from a background thread, and uploadCallback posts the next message until every
 * photo is done and publishCircle runs. selectedPhotos, uploadIndex, uploadedUrls and qiniuToken
 * are shared by these steps; the token is fetched at start and again after login.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.valderel.asthma.R;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.imageselecter.utils.BitmapLoader;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.ottomodel.PublishOttoModel;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CirclePublishActivity extends BaseActivity implements View.OnClickListener {

    /*
     * SD卡根目录下的DCIM目录，一般存放数码相机拍摄下来的照片和视频
     */
    public static final String dcimDirectory = Environment
            .getExternalStorageDirectory() + "/DCIM/";

    private TextView backButton;
    private TextView titleTextView;
    private MyGridView photoGridView;
    private EditText contentEditText;
    private TextView sendButton;
    private BaseDialog progressDialog;
    /**
     * "1" selects the consult hint and the consult stats event; any other value gets the
     * circle-post variant. The same value is sent to the server and posted in the publish event.
     */
    private String submitType;
    private PublishPhotoAdapter photoAdapter;
    private String photoFileName;
    /**
     * Set only when the token response succeeds with errorCode 0; a failed request leaves the
     * previous value, null at first.
     */
    private String qiniuToken;
    private UploadManager uploadManager;
    /**
     * -1 means no photo has been taken up yet; the handler increments before use, so the first
     * upload gets index 0. A failed upload resets it to -1.
     */
    private int uploadIndex = -1;
    private final int maxPhotoCount = 6;
    /**
     * The adapter holds this same list object, so in-place changes show after
     * notifyDataSetChanged, but replacing the list needs a new setData call.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Storage keys in upload order; each key is added before its upload starts and the list is
     * cleared when an upload fails.
     */
    List<String> uploadedUrls = new ArrayList<>();
    /**
     * Text captured when send is pressed; the later publish uses this copy, not the live field.
     */
    private String content;
    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;

    /**
     * Registers on the event bus so loginStatus and delSelectPhoto receive events until onDestroy
     * unregisters. The token request is asynchronous, so qiniuToken may still be null right after
     * this returns.
     */
    private void initData() {
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        SharedHolder.getSharedInstance().register(this);
        submitType = getIntent().getStringExtra(AppConstants.EXTRA_SUBMIT_TYPE);
        photoAdapter = new PublishPhotoAdapter(this);
        fetchQiniuToken();
        photoAdapter.setData(selectedPhotos);
        uploadManager = ImageUploader.newUploadManager();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.publish_title_textView);
        backButton = (TextView) findViewById(R.id.publish_title_back);
        backButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.publish_title_btn);
        sendButton.setOnClickListener(this);
        photoGridView = (MyGridView) findViewById(R.id.circle_publish_photos_grid_view);
        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnItemClickListener(itemClickListener);
        contentEditText = (EditText) findViewById(R.id.circle_publish_content);
        // The caller must supply EXTRA_SUBMIT_TYPE; with no extra, submitType is null and this
        // call throws.
        if (submitType.equals("1")) {
            titleTextView.setText("");
            sendButton.setText(R.string.circle_publish_btn_text);
            contentEditText.setHint(R.string.consult_hint_text);
        } else {
            titleTextView.setText("");
            sendButton.setText(R.string.circle_publish_btn_text);
            contentEditText.setHint(R.string.circle_publish_hint_text);
        }
        // Sets the starting state of the send button. This check does not trim, while the watcher
        // below does, so whitespace-only text disables sending only after the first edit.
        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps text made only of spaces or line breaks from enabling send.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each tap first requests storage and camera access; the callback decides between adding
     * photos and previewing one.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Consumer<Boolean> consumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // 如果用户同意了所有权限，则执行后续操作，否则提示用户手动开启
                    if (aBoolean) {
                        // The add tile sits one past the last photo. For example, with 2 photos,
                        // positions 0 and 1 preview and position 2 opens the selector.
                        if (selectedPhotos.size() == position) {
                            if (selectedPhotos.size() >= maxPhotoCount) {
                                showToast("已到上传图片最大限制");
                                return;
                            }
                            openPhotoSelector();
                        } else {
                            // The preview gets the whole list and the tapped index; a removal made
                            // there comes back through delSelectPhoto.
                            Intent intent = new Intent(CirclePublishActivity.this, PreviewActivity.class);
                            intent.putStringArrayListExtra("preview_list", selectedPhotos);
                            intent.putExtra("preview_position", position);
                            startActivity(intent);
                        }
                    } else {// 用户拒绝权限
                        showPermissionDialog(R.string.get_permission_text);
                    }
                }
            };
            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA).subscribe(consumer);
        }
    };

    /**
     * Request code 1 marks the selector result in onActivityResult. Passing the current photos as
     * the default list preselects them, so the returned list replaces the old one instead of
     * adding to it.
     */
    private void openPhotoSelector() {
        Intent intent = new Intent(CirclePublishActivity.this, LandMultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxPhotoCount);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            intent.putExtra("default_list", selectedPhotos);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Asynchronous; on failure nothing changes and qiniuToken keeps its previous value.
     */
    private void fetchQiniuToken() {
        ApiClient.getInstance(this).fetchQiNiuToken(new retrofit2.Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(retrofit2.Call<QiNiuTokenFromData> call, retrofit2.Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        qiniuToken = data.token;
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });
    }

    /**
     * Only RESULT_OK is handled. Code 1 replaces the list with the selector's result, and code 0
     * appends a path under the DCIM directory. A missing result intent or any other code returns
     * before the grid is refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // This is a new list object, so the setData call below is needed for the
                    // adapter to see it.
                    selectedPhotos = data.getStringArrayListExtra("select_result");
                } else {
                    return;
                }
                break;
            case 0:
                String photoPath = dcimDirectory + photoFileName;
                selectedPhotos.add(photoPath);
                break;
            default:
                return;
        }
        photoAdapter.setData(selectedPhotos);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_title_back:
                hideSoftInput(contentEditText);
                finish();
                break;
            case R.id.publish_title_btn:
                // Without a logged-in user, the login screen opens instead; after login,
                // loginStatus reloads userInfo and fetches a fresh token.
                if (userInfo == null) {
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                    return;
                }
                hideSoftInput(contentEditText);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                content = contentEditText.getText().toString();
                // The button stays disabled while uploading so a second tap cannot start a
                // parallel chain; the upload failure path and publishCircle's callbacks re-enable
                // it.
                sendButton.setEnabled(false);
                progressDialog = DialogFactory.showLoadingDialog(CirclePublishActivity.this);
                // Starts the upload chain. With no photos, the first message finds uploadIndex 0
                // >= size 0 and publishes at once with an empty image string.
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread and takes each step of the chain in turn. Trace with 2 photos: the
     * first message sets index 0 and uploads it; after success, index 1 is uploaded; after the
     * next success, index 2 >= 2, so the post is published.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 表示继续上传
            if (msg.what == 0) {
                uploadIndex += 1;
                // 图片已全部上传
                if (uploadIndex >= selectedPhotos.size()) {
                    // 发送内容和图片地址
                    publishCircle(content, buildImageUrls(uploadedUrls), submitType);
                } else {
                    uploadPhoto(uploadIndex);
                }
            }
        }
    };

    /**
     * Decoding and encoding run off the main thread. The key has the form
     * prefix/timestamp/uuid__width__height__.jpg, using the size of the decoded bitmap; if
     * decoding fails, both stay 0 and the key ends "__0__0__.jpg". The put call's completion
     * handler drives the next step.
     */
    private void uploadPhoto(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns without uploading or calling back, so no further handler message is
                // sent.
                if (selectedPhotos.size() <= 0) {
                    return;
                }
                long timeStamp = System.currentTimeMillis();
                String photoPath = selectedPhotos.get(index);
                int width = 0;
                int height = 0;
                Bitmap bitmap;
                byte[] bytes = null;
                try {
                    // The image is loaded scaled down with 1200 by 900 as target bounds, which
                    // limits memory use and upload size.
                    bitmap = BitmapLoader.loadSampled(photoPath, 1200.0F, 900.0F);
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    bytes = CommonUtils.bitmapToPngBytes(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String imageKey = "valderel/pro/img/android/" + timeStamp + "/"
                        + CommonUtils.randomUuid() + "__" + width + "__" + height + "__.jpg";
                // Recorded before the upload finishes, so buildImageUrls uses the order in which
                // uploads were started.
                uploadedUrls.add(imageKey);
                uploadManager.put(bytes, imageKey, qiniuToken, uploadCallback, uploadProgressListener);
            }
        }).start();
    }

    /**
     * Success sends the next handler message. On failure, the state is reset so the next press of
     * send starts over from the first photo.
     */
    private UpCompletionHandler uploadCallback = new UpCompletionHandler() {
        @Override
        public void complete(String key, com.qiniu.android.http.ResponseInfo error, JSONObject result) {
            // 表示上传成功
            if (error.isOK()) {
                handler.sendEmptyMessage(0);
            } else {
                // The views and dialog are changed on the main thread, whatever thread delivered
                // this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.network_error_text);
                        // a retry uploads every photo again
                        uploadIndex = -1;
                        uploadedUrls.clear();
                        sendButton.setEnabled(true);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }
    };
    /**
     * The progress handler only logs the key and the fraction done; it does not change the upload.
     */
    private UploadOptions uploadProgressListener = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            Log.i("", key + ": " + percent);
        }
    }, null);

    /**
     * Adds a fixed base address before each key and joins them with commas, with no comma after
     * the last. For example, keys [a, b] give "<base>a,<base>b". An empty list gives "".
     */
    private String buildImageUrls(List<String> uuids) {
        int len = uuids.size();
        if (len <= 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            stringBuffer.append("https://images.example/" + (i == len - 1 ? uuids.get(i) : uuids.get(i) + ","));
        }
        com.orhanobut.logger.Logger.d("getUrlList is: " + stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * On errorCode 0 it records a stats event for the type, shows success, sets RESULT_OK, posts
     * the publish event and finishes. A non-zero code shows the server's message instead. Both
     * outcomes re-enable send, as does a network failure.
     */
    private void publishCircle(String content, String imageUrls, final String type) {
        ApiClient.getInstance(this).publishCirclePost(content, imageUrls, type,
                new retrofit2.Callback<CommonData>() {
                    @Override
                    public void onResponse(retrofit2.Call<CommonData> call, retrofit2.Response<CommonData> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            CommonData commonData = response.body();
                            if (CommonUtils.parseInt(commonData.errorCode) == 0) {
                                if (type.equals("1")) {
                                    StatService.onEvent(CirclePublishActivity.this, "consult_circle", "", 1);
                                } else {
                                    StatService.onEvent(CirclePublishActivity.this, "publish_circle", "", 1);
                                }
                                showToastRes(R.string.send_success_text);
                                setResult(RESULT_OK);
                                postPublishEvent(true, type);
                                finish();
                            } else {
                                showToast(ErrorMessages.getErrorMessage(commonData));
                            }
                            sendButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<CommonData> call, Throwable t) {
                        showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                        sendButton.setEnabled(true);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Tells other bus subscribers that a post of the given type was published.
     */
    private void postPublishEvent(boolean isPublish, String submitType) {
        PublishOttoModel model = new PublishOttoModel();
        model.setPublish(isPublish);
        model.setSubmitType(submitType);
        SharedHolder.getSharedInstance().post(model);
    }

    /**
     * Bus event after login: reloads the first stored user record and fetches a token for the new
     * session.
     */
    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel user) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        fetchQiniuToken();
    }

    /**
     * Index from the preview screen. It matches this list because the preview was opened with this
     * list in the same order.
     */
    @com.squareup.otto.Subscribe
    public void delSelectPhoto(PreviewRemoveOttoModel model) {
        int position = model.getPosition();
        selectedPhotos.remove(position);
        photoAdapter.setData(selectedPhotos);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_publish_layout);
        initData();
        initViews();
    }

    /**
     * Shows one cell per selected photo plus a trailing add tile, until the maximum is reached.
     */
    private class PublishPhotoAdapter extends BaseAdapter {

        private Context ctx;
        private LayoutInflater layoutInflater;
        private List<String> selectedPhotos;

        public PublishPhotoAdapter(Context ctx) {
            this.ctx = ctx;
            this.layoutInflater = LayoutInflater.from(ctx);
        }

        public void setData(List<String> data) {
            this.selectedPhotos = data;
        }

        @Override
        public int getCount() {
            if (selectedPhotos == null) {
                return 1;
            }
            int len = selectedPhotos.size();
            // With 0 photos it shows 1 cell (the add tile only), with 3 photos 4 cells, and with 6
            // photos 6 cells with no add tile.
            return len == maxPhotoCount ? len : len > 0 ? len + 1 : 1;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.publish_grid_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imageView = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
            // The list is set in initData before the grid gets its adapter, so it is not null
            // here.
            int len = selectedPhotos.size();
            RequestCreator creator;
            // When the grid is full, every position is a photo and no add tile is drawn.
            if (len == maxPhotoCount) {
                creator = Picasso.with(ctx).load(new File(selectedPhotos.get(position)))
                        .placeholder(R.color.invalidate_color)
                        .resize(200, 200);
            } else if (len == position) {
                creator = Picasso.with(ctx).load(R.mipmap.add_photo_icon);
            } else {
                creator = Picasso.with(ctx).load(new File(selectedPhotos.get(position)))
                        .placeholder(R.color.invalidate_color)
                        .resize(200, 200);
            }
            creator.into(holder.imageView);
            return convertView;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }
}
