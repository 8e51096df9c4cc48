/*
 * Uploads a recorded video and its thumbnail to Qiniu storage, then registers both with the
 * backend through ApiClient. initData starts an asynchronous token fetch and reads the
 * MediaIntent; the send button checks the description, the network and the profile, then
 * startUpload shows a progress dialog that the back key cannot close and starts two worker-thread
 * uploads. Upload callbacks report to the main thread through handler messages: 0 submits the
 * event, 1 moves the progress bar, 2 shows the retry dialog and 3 closes the page. The token, the
 * storage keys and the description are shared fields that must be set before message 0 reads them.
 */
package com.valderel.asthma.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.MediaIntent;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Callback;

import java.io.File;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {
    private BaseDialog progressDialog;
    private ProgressBar uploadProgressBar;
    private EventPost eventPost;
    /**
     * A Qiniu upload manager from ImageUploader, shared by the thumbnail and the video uploads.
     */
    private com.qiniu.android.storage.UploadManager uploader;


    private MediaIntent mediaIntent;
    private TextView titleView;
    private TextView backButton;
    private ImageView thumbnailView;
    private TextView sendButton;
    private EditText descriptionEdit;
    private String videoPath;
    private Bitmap thumbnail;
    private byte[] thumbnailBytes;
    private String recordTime;
    private long fileSize;
    /**
     * Stays empty and is sent as such unless the MediaIntent carries a post id.
     */
    private String postId = "";
    /**
     * Null until the token request succeeds; startUpload does nothing but fetch again while it is
     * empty.
     */
    private String qiniuToken;
    /**
     * Generated again on every uploadVideo call, so each retry stores the video under a new key;
     * message 0 reads it.
     */
    private String videoKey;
    /**
     * Generated once in initData, so every retry writes the thumbnail to the same key.
     */
    private String imageKey;
    /**
     * Captured when send is pressed and read later by the message 0 path.
     */
    private String description;

    // 0: video uploaded, 1: upload progress, 2: upload failed, 3: close page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The stored URLs are the media host plus each storage key; the size is the
                    // file length in bytes as a decimal string.
                    submitVideoEvent(description, "mp4", String.valueOf(fileSize), "https://media.asthma.example/" + videoKey, recordTime, "https://media.asthma.example/" + imageKey, postId);
                    break;
                case 1:
                    // Qiniu reports a fraction from 0 to 1, scaled to the bar's maximum of 100;
                    // for example 0.375 becomes 37.
                    double progress = (double) msg.obj;
                    uploadProgressBar.setProgress((int) (progress * 100));
                    break;
                case 2:
                    dismissProgressDialog();
                    showUploadFailDialog();
                    break;
                case 3:
                    finish();
                    break;
            }
        }
    };

    private UpCompletionHandler videoUploadListener = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo error, JSONObject response) {
            // Only the video result moves the flow forward; the thumbnail result is just logged or
            // shown as a toast.
            if (error.isOK()) {
                handler.sendEmptyMessage(0);
            } else {
                com.orhanobut.logger.Logger.d("上传失败");
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Only the progress handler is set; each progress value is sent as message 1 carrying a boxed
     * Double.
     */
    private UploadOptions videoProgressListener = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String s, double v) {
            handler.sendMessage(handler.obtainMessage(1, v));
        }
    }, null);

    private UpCompletionHandler imageUploadListener = new UpCompletionHandler() {
        @Override
        public void complete(String s, ResponseInfo error, JSONObject jsonObject) {
            if (error.isOK()) {
                com.orhanobut.logger.Logger.d("图片上传成功");
            } else {
                showToast("图片上传失败");
                com.orhanobut.logger.Logger.w("图片上传失败 失败原因：" + error.error);
            }
        }
    };

    private UploadOptions imageProgressListener = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String s, double v) {
        }
    }, null);

    /**
     * Encodes the bitmap to PNG bytes on a worker thread; a null bitmap, as when no thumbnail
     * could be made, skips the upload.
     */
    private void uploadThumbnail(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) return;
                byte[] imageBuffer = CommonUtils.bitmapToPngBytes(bitmap);
                uploader.put(imageBuffer, imageKey, qiniuToken, imageUploadListener, imageProgressListener);
            }
        }).start();
    }

    /**
     * Chooses the MIME subtype from the file extension; any other extension gives the type
     * "video/" with no subtype.
     */
    private void openVideoFile(String videoFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extName = "";
        if (videoFile.toLowerCase().endsWith(".mp4")) extName = "mp4";
        if (videoFile.toLowerCase().endsWith(".3gp")) extName = "3gp";
        if (videoFile.toLowerCase().endsWith(".mov")) extName = "mov";
        if (videoFile.toLowerCase().endsWith(".wmv")) extName = "wmv";
        Uri uri;
        // On Android M and above a FileProvider content URI with a read grant is used; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.valderel.asthma.fileProvider", new File(videoFile));
        } else {
            uri = Uri.fromFile(new File(videoFile));
        }
        intent.setDataAndType(uri, "video/" + extName);
        startActivity(intent);
    }

    /**
     * Registers the uploaded media with the backend; errorCode 0 counts as success, and any other
     * code or HTTP failure sends message 2 so the user can retry.
     */
    private void submitVideoEvent(String description, String formate, String size, String videoUrl, String recordTime, String thumbnailUrl, String postId) {
        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.uploadMedVideo(description, formate, size, videoUrl, recordTime, thumbnailUrl, postId, new Callback<CommonData>() {
            @Override
            public void onResponse(retrofit2.Call<CommonData> call, retrofit2.Response<CommonData> response) {
                if (response.isSuccessful()) {
                    CommonData commonData = response.body();
                    if (Integer.parseInt(commonData.errorCode) == 0) {
                        // Posts the video-event update through eventPost before the page closes.
                        eventPost.updateVideoEvent();
                        dismissProgressDialog();
                        showToast("发送成功，我们会在24小时内与你联系");
                        // Waits 2000 ms so the success toast can be read, then closes the page
                        // through message 3.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(3);
                            }
                        }, 2000);
                    } else {
                        handler.sendEmptyMessage(2);
                        showToast(commonData.errorMsg);
                    }
                } else {
                    showToastRes(R.string.network_error_text);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CommonData> call, Throwable t) {
                showToastRes(R.string.network_error_text);
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void uploadVideo(final String videoFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(videoFile);
                long timeStamp = System.currentTimeMillis();
                // The key combines the current time in milliseconds with a random UUID, so two
                // uploads do not collide; it is written on this worker thread and read later in
                // message 0.
                videoKey = "valderel/pro/video/android/" + timeStamp + "/" + CommonUtils.randomUuid() + ".mp4";
                com.orhanobut.logger.Logger.d("uploadUrl is:" + videoKey);
                uploader.put(file, videoKey, qiniuToken, videoUploadListener, videoProgressListener);
            }
        }).start();
    }

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        // The request is asynchronous, so the token can still be missing when send is pressed;
        // startUpload handles that case.
        fetchQiniuToken();
        mediaIntent = (MediaIntent) getIntent().getSerializableExtra(AppConstants.EXTRA_MEDIA);
        // An empty or missing post id leaves postId as the empty string.
        if (!TextUtils.isEmpty(mediaIntent.getPostId())) {
            postId = mediaIntent.getPostId();
        }
        videoPath = mediaIntent.getPath();
        com.orhanobut.logger.Logger.d("path is " + videoPath);
        recordTime = mediaIntent.getTime();
        thumbnailBytes = AppInfoUtil.byteData;
        // File.length returns 0 for a missing file, so the size sent would be "0".
        fileSize = new File(videoPath).length();
        // createVideoThumbnail returns null when no frame can be read; uploadThumbnail then skips
        // the upload.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
        uploader = ImageUploader.newUploadManager();
        long timeStamp = System.currentTimeMillis();
        imageKey = "valderel/pro/img/android/" + timeStamp + "/" + CommonUtils.randomUuid() + ".jpg";
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_noBtn_textView);
        backButton = (TextView) findViewById(R.id.title_noBtn_back);
        backButton.setOnClickListener(this);
        thumbnailView = (ImageView) findViewById(R.id.upload_image);
        thumbnailView.setOnClickListener(this);
        thumbnailView.setImageBitmap(thumbnail);
        sendButton = (TextView) findViewById(R.id.upload_title_btn);
        sendButton.setOnClickListener(this);
        sendButton.setText("发给医生");
        titleView.setText("添加描述");
        sendButton.setVisibility(View.VISIBLE);
        descriptionEdit = (EditText) findViewById(R.id.upload_editText);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the description has at least one character.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the starting state, because the watcher only reacts to later edits.
        sendButton.setEnabled(!TextUtils.isEmpty(descriptionEdit.getText().toString()) ? true : false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_video_layout);
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_noBtn_back:
                finish();
                break;
            case R.id.upload_image:
                if (!TextUtils.isEmpty(videoPath)) {
                    openVideoFile(videoPath);
                }
                break;
            case R.id.upload_title_btn:
                description = descriptionEdit.getText().toString();
                // TextUtils.isEmpty checks only length, so a description of only spaces passes.
                if (TextUtils.isEmpty(description)) {
                    showToast("视频描述不能为空");
                    return;
                }
                hideSoftInput(descriptionEdit);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_error_text);
                    return;
                }
                // userInfo comes from BaseActivity and is refreshed by modifyUserInfoEvent after
                // the profile is edited.
                int height = CommonUtils.parseInt(userInfo.getHeight());
                int weight = CommonUtils.parseInt(userInfo.getWeight());
                // Ask the user to complete height/weight before uploading if neither is set
                if (height > 0 || weight > 0) {
                    startUpload();
                } else {
                    showCompleteInfoDialog();
                }
                break;
        }
    }

    /**
     * Closing the prompt still uploads; the OK button opens the profile editor without uploading,
     * so send must be pressed again.
     */
    private void showCompleteInfoDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.complete_user_info_dialog, null);
        dialogView.setFocusable(false);
        ImageView closeDialogBtn = (ImageView) dialogView.findViewById(R.id.comp_userInfo_close_btn);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startUpload();
            }
        });
        TextView okBtn = (TextView) dialogView.findViewById(R.id.comp_userInfo_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivity(EditUserInfoActivity.class);
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Sets uploadProgressBar, which message 1 writes to, so it must run before the uploads start,
     * as startUpload ensures.
     */
    private BaseDialog showProgressDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress_layout, null);
        final BaseDialog baseDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        uploadProgressBar = (ProgressBar) dialogView.findViewById(R.id.upload_progress_bar);
        uploadProgressBar.setMax(100);
        // Consume the back key so the upload dialog cannot be dismissed
        baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        baseDialog.setContentView(dialogView);
        baseDialog.show();

        return baseDialog;
    }

    private void showUploadFailDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.upload_video_fail_dialog, null);
        final BaseDialog baseDialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        // A tap anywhere on the dialog's root view closes it without retrying.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });

        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.upload_fail_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });

        TextView againBtn = (TextView) dialogView.findViewById(R.id.upload_fail_again_btn);
        againBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
                // A retry repeats the whole upload: a new progress dialog, the thumbnail to the
                // same key and the video to a new key.
                startUpload();
            }
        });

        baseDialog.setContentView(dialogView);
        baseDialog.show();
    }

    private void startUpload() {
        // Without a token, another fetch is started and a network error is shown; the user must
        // press send again.
        if (TextUtils.isEmpty(qiniuToken)) {
            fetchQiniuToken();
            showToastRes(R.string.network_error_text);
            return;
        }
        progressDialog = showProgressDialog();
        uploadThumbnail(thumbnail);
        uploadVideo(videoPath);
    }

    private void fetchQiniuToken() {
        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(retrofit2.Call<QiNiuTokenFromData> call, retrofit2.Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData tokenFromData = response.body();
                    // Only errorCode 0 stores the token; otherwise the field keeps its earlier
                    // value.
                    if (CommonUtils.parseInt(tokenFromData.errorCode) == 0) {
                        qiniuToken = tokenFromData.token;
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });
    }


    private void dismissProgressDialog() {
        // The guard makes it harmless when message 2 arrives before any dialog exists or after it
        // was already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @com.squareup.otto.Subscribe
    public void modifyUserInfoEvent(ModifyUserOtto event) {
        // Reloads the first stored user record so the next send checks the updated height and
        // weight.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the busRegister call in initData.
        eventPost.busUnregister(this);
    }
}
