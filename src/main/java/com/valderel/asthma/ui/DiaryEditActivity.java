/*
 * Lets the user write diary text, attach up to six images, and publish both through EventPost.
 * Images live in diaryImages as DiaryImage entries whose getPosition is 0 for remote paths passed
 * in through the diary_image extra and 1 for local files from the picker or the camera.
 * selectedPhotoPaths mirrors the local ones. An upload token is fetched at start. On submit, local
 * files go up through ImageUploader, the returned keys become URLs appended after the remote
 * paths, and the result goes to eventPost.diaryEdit before the screen closes two seconds later.
 * Removals made in the preview arrive as bus events in delSelectPhoto, which keeps both lists and
 * maxSelectCount in step.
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

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.data.DiaryImage;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.MyGridView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiaryEditActivity extends BaseActivity implements View.OnClickListener{
    /**
     * External storage DCIM folder, ending in a slash. A camera result is read from this folder
     * joined with cameraFileName.
     */
    public static final String albumDirectory = Environment.getExternalStorageDirectory() + "/DCIM/";

    private TextView titleBackView,submitView;
    private EditText contentInput;
    private MyGridView photoGrid;

    /**
     * Picker slots still free: maxCount minus the current image count. It is recomputed when
     * images are parsed and when one is removed.
     */
    private int maxSelectCount = 6;
    private String contentText;
    private String cameraFileName;
    private String initialContent;
    private String uploadToken;

    private EventPost eventPost;
    private RxPermissions permissionHelper;
    private ImageUploader imageUploader;
    private PhotoGridAdapter photoAdapter;
    /**
     * Cap on attached images. PhotoGridAdapter hides the add tile once the list reaches it.
     */
    private final int maxCount =6;

    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();//记录妥善返回的只有本地的图片地址
    /**
     * Every image shown in the grid, remote entries first in their passed-in order, with local
     * ones appended as they are picked.
     */
    private ArrayList<DiaryImage> diaryImages = new ArrayList<>();
    /**
     * Joins only the remote (position 0) paths, adding a comma after each one except an entry at
     * the list's last index. For example, [remote a, remote b, local c] gives "a,b,", whose
     * trailing comma lets uploaded URLs be appended directly. [remote a, remote b] gives "a,b".
     */
    private String joinRemoteImagePaths(ArrayList<DiaryImage> list){
        int total = list.size();
        if(total<=0) return "";
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<list.size();i++){
            if(list.get(i).getPosition() == 0){
                buffer.append((i==total-1)?list.get(i).getPath():list.get(i).getPath()+",");
            }
        }
        return buffer.toString();
    }
    /**
     * Prefixes each uploaded key with the fixed base URL and joins them with commas, with none
     * trailing. For example, [k1, k2] gives base+k1,base+k2.
     */
    private String buildImageUrls(List<String> list){
        int total = list.size();
        if(total<=0) return "";
        StringBuffer buffer = new StringBuffer();

        for(int i=0;i<total;i++){
            buffer.append((i==total-1)?"https://cdn.example/"+list.get(i):"https://cdn.example/"+list.get(i)+",");
        }
        return  buffer.toString();
    }

    /**
     * 解析传递过来的图片地址;
     */
    private ArrayList<DiaryImage> parseImageList(String paths){

        ArrayList<DiaryImage> lists = new ArrayList<>();
        if(TextUtils.isEmpty(paths)) return lists;
        // String.split drops trailing empty strings, so the appended comma adds no entry: "a,b"
        // splits to [a, b]. An empty input returns an empty list before this point. Every parsed
        // path is marked remote (position 0).
        paths+=",";
        String[] array = paths.split(",");
        for(int i=0;i<array.length;i++){
        DiaryImage image = new DiaryImage();
        image.setPosition(0);
        image.setPath(array[i]);
        lists.add(image);
    }
    return lists;
    }

    /**
     * 判断需要返回的图片里面，是否包含传递进来的地址
     */
    private boolean containsImagePath(ArrayList<DiaryImage> images,String path){
        // Exact string match on the path, scanning in order and stopping at the first hit.
        if(images.size()<=0) return false;
        for(int i=0;i<images.size();i++){
            if(images.get(i).getPath().equals(path)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_edit_layout);
        // initData must run first: the grid gets the adapter in initViews, and the images have to
        // be set on it before that.
        initData();
        initViews();
    }

    private void initData() {
        permissionHelper = new RxPermissions(this);

        String imageUrl = getIntent().getStringExtra("diary_image");
        initialContent = getIntent().getStringExtra("diary_edit_content");

        eventPost =new EventPost();
        // Registration lets delSelectPhoto receive preview removal events. onDestroy unregisters.
        eventPost.busRegister(this);
        photoAdapter = new PhotoGridAdapter(this);
        //获取上传凭证；
        fetchUploadToken();
        diaryImages = parseImageList(imageUrl);
        // For example, two passed-in remote images leave four picker slots.
        maxSelectCount = maxCount - diaryImages.size();

        photoAdapter.setImages(diaryImages);
        imageUploader = new ImageUploader(this);

    }

    private void initViews() {

        titleBackView = (TextView)findViewById(R.id.diary_edit_title_back);
        titleBackView.setOnClickListener(this);
        submitView = (TextView)findViewById(R.id.diary_edit_title_btn);
        submitView.setOnClickListener(this);
        photoGrid = (MyGridView)findViewById(R.id.diary_edit_photos_grid_view);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(photoClickListener);
        contentInput = (EditText)findViewById(R.id.diary_edit_content);

        //set initial content
        if(!TextUtils.isEmpty(initialContent)){
            contentInput.setText(initialContent);
            contentInput.setSelection(initialContent.length());
        }
        // The initial check uses the raw text. Edits are checked after trimming, so typing only
        // spaces keeps submit disabled.
        submitView.setEnabled(TextUtils.isEmpty(contentInput.getText().toString())? false : true);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                submitView.setEnabled(TextUtils.isEmpty(charSequence.toString().trim())?false:true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Message 0 closes the screen. It is posted two seconds after a successful send so the success
     * toast stays visible.
     */
    private Handler uiHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://发送成功；
                    DiaryEditActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * Request code 1 matches the picker branch of onActivityResult. Earlier local picks are sent
     * as default_list along with the remaining slot count.
     */
    private void openImagePicker(){
        Intent intent = new Intent(DiaryEditActivity.this, LandMultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxSelectCount);
        // 选择模式
        intent.putExtra("select_count_mode", 1);

        if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
            // 已经选择过的照片
            intent.putExtra("default_list", selectedPhotoPaths);
        }

        startActivityForResult(intent, 1);
    }

    /**
     * Only an HTTP success with errorCode 0 stores the token. Failures are ignored, leaving the
     * previous value.
     */
    private void fetchUploadToken() {
        ApiClient.getInstance(DiaryEditActivity.this)
                .fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
                    @Override
                    public void onResponse(Call<QiNiuTokenFromData> dataApiCall, Response<QiNiuTokenFromData> fromDataApiResponse) {
                        if(fromDataApiResponse.isSuccessful()){
                            QiNiuTokenFromData data = fromDataApiResponse.body();
                            if(CommonUtils.parseInt(data.errorCode) == 0){
                                //获取凭证成功；
                                uploadToken = data.token;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QiNiuTokenFromData> dataApiCall, Throwable throwable) {

                    }
                });

    }

    /**
     * The index refers to diaryImages, as the preview screen was given that list. A local entry's
     * path is also removed by value from selectedPhotoPaths, so the next picker launch and the
     * upload both drop it. Then the free slots are recomputed.
     */
    @Subscribe
    public void delSelectPhoto(PreviewRemoveOttoModel model){
        int index = model.getPosition();
        if(diaryImages.get(index).getPosition()== 1){
           selectedPhotoPaths.remove(diaryImages.get(index).getPath());//把整个图片地址移除；
        }
        diaryImages.remove(index);//移除标识
        maxSelectCount = maxCount - diaryImages.size();
        photoAdapter.setImages(diaryImages);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave both lists unchanged.
        if(resultCode != RESULT_OK) return;

        switch (requestCode){
            case 0:
                //通过相机返回结果更新UI
                String path =albumDirectory + cameraFileName;
                selectedPhotoPaths.add(path);

                DiaryImage image = new DiaryImage();
                image.setPosition(1);
                image.setPath(path);
                diaryImages.add(image);
                photoAdapter.setImages(diaryImages);
                photoAdapter.notifyDataSetChanged();
                break;
            case 1:
                if(data!=null){
                    //照片选择的返回结果添加；
                    selectedPhotoPaths = data.getStringArrayListExtra("select_result");
                    for(int i=diaryImages.size()-1;i>=0;i--){
                        if(diaryImages.get(i).getPosition()==1 && !selectedPhotoPaths.contains(diaryImages.get(i).getPath())){
                            diaryImages.remove(i);
                        }
                    }
                    for(int i=0;i<selectedPhotoPaths.size();i++){
                        if(!containsImagePath(diaryImages,selectedPhotoPaths.get(i))){
                            DiaryImage image1 = new DiaryImage();
                            image1.setPosition(1);
                            image1.setPath(selectedPhotoPaths.get(i));
                            diaryImages.add(image1);
                        }
                    }
                    photoAdapter.setImages(diaryImages);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Storage permission is checked first, then camera. A tap that triggers a request only shows a
     * dialog on denial, so the user taps again once it is granted. Only when both were already
     * granted does the combined request emit true and the tap act.
     */
    private AdapterView.OnItemClickListener photoClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Observable<Boolean> observable;
            Consumer consumer;
            if(!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                observable = permissionHelper.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                     if(!aBoolean){
                         //申请失败,提示去设置里面打开;
                         showPermissionDialog(R.string.get_write_external_storage_text);
                     }
                    }
                };
            }else if(!permissionHelper.isGranted(Manifest.permission.CAMERA)){
                observable = permissionHelper.request(new String[]{Manifest.permission.CAMERA});
                consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(!aBoolean){
                            //申请失败,提示去设置里面打开;
                            showPermissionDialog(R.string.get_camera_text);
                        }
                    }
                };
            }else{
                observable = permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
                consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                         if(aBoolean){
                             int size=diaryImages.size();
                             Logger.d("size is "+size+" position is --- "+position);
                             // The add tile sits just after the last image, so position equal to
                             // size means the add tile was tapped.
                             if(size == position){
                                 openImagePicker();
                             }else{
                                 ActivityLauncher.startPreviewActivity(DiaryEditActivity.this,2,position,selectedPhotoPaths,diaryImages);
                             }
                         }else{
                             //申请失败,提示去设置里面打开;
                            showPermissionDialog(R.string.get_permission_text);
                         }
                    }
                };
            }
        observable.subscribe(consumer);
        }
    };



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.diary_edit_title_back://返回按钮;
                hideSoftInput(contentInput);
                finish();
                break;
            case R.id.diary_edit_title_btn://提交按钮;
                hideSoftInput(contentInput);
                // Checked before disabling submit, so an offline tap leaves the button usable.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    showToastRes(R.string.network_error_text);
                    return;
                }
                // Stays disabled through upload and send. Only an upload failure enables it again.
                submitView.setEnabled(false);

                // Captured into the field now because the upload callback runs later and reads
                // contentText, not the input.
                contentText = contentInput.getText().toString();
                showLoading();
               if(selectedPhotoPaths!=null && selectedPhotoPaths.size()>0){

                   imageUploader.upload(uploadToken, selectedPhotoPaths, new ImageUploader.UploadCallback() {
                       @Override
                       public void onFailure(ResponseInfo error, JSONObject response) {
                           dismissLoadingIfShowing();
                           submitView.setEnabled(true);
                           showToast("图片上传失败");
                       }

                       @Override
                       public void onSuccess(ArrayList<String> urls) {
                           // Remote paths come first, then the new URLs. For example, "a,b," +
                           // "base+k1" gives "a,b,base+k1".
                           eventPost.diaryEdit(contentText, joinRemoteImagePaths(diaryImages)+buildImageUrls(urls));
                           dismissLoadingIfShowing();
                           showToast("发送成功");
                           uiHandler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   uiHandler.sendEmptyMessage(0);
                               }
                           },2000);
                       }
                   });
               }else{
                   eventPost.diaryEdit(contentText,joinRemoteImagePaths(diaryImages));
                    dismissLoadingIfShowing();
                    showToast("发送成功");
                    uiHandler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               uiHandler.sendEmptyMessage(0);
                           }
                       },2000);
                  }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the same list object as diaryImages through setImages, so activity-side changes appear
     * after notifyDataSetChanged.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private ArrayList<DiaryImage> images;
        private Context context;
        private LayoutInflater inflater;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setImages(ArrayList<DiaryImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null or empty list gives 1 cell, the add tile alone. A full list of 6 gives 6
            // cells with no add tile. Otherwise there is one extra cell, so 3 images give 4 cells,
            // the last being the add tile.
            if (images == null){
                return 1;
            }else{
                int count = images.size();
                if (count == maxCount){
                    return count;
                }
                return count > 0 ? count + 1 : 1;
            }

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the image; the click listener works from positions
            // only.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoGridViewHolder holder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.publish_grid_item, null);
                holder = new PhotoGridViewHolder();
                convertView.setTag(holder);
            }else{
                holder = (PhotoGridViewHolder)convertView.getTag();
            }
            holder.imageView = (ImageView)convertView.findViewById(R.id.publish_item_grid_image);
            int total = images.size();
            RequestCreator requestCreator=null;
            // The grid is full, so every cell holds an image and no add tile is drawn.
            if(total==maxCount){//当图片的数量为6了，就不需要显示添加图片;
                if(images.get(position).getPosition() != 1){
                    // Remote paths get a fixed query suffix and are decoded at 100x100
                    // center-crop. Local files load from disk at 200x200.
                    String url =images.get(position).getPath()+"?imageView2/0/h/100/w/100/";
                    requestCreator = Picasso.with(context)
                            .load(url)
                            .resize(100,100)
                            .centerCrop()
                            .placeholder(R.color.invalidate_color);
                }else{
                    String imagePath = images.get(position).getPath();
                    requestCreator = Picasso.with(context)
                            .load(new File(imagePath))
                            .placeholder(R.color.invalidate_color)
                            .resize(200,200)
                            .centerCrop();
                }
            }else{
                // The cell right after the last image is the add tile.
                if(total==position){
                    requestCreator = Picasso.with(context)
                                    .load(R.mipmap.diary_add_img);
                }else{
                    if(images.get(position).getPosition() != 1){
                        String url =images.get(position).getPath()+"?imageView2/0/h/100/w/100/";
                        requestCreator = Picasso.with(context)
                                .load(url)
                                .resize(100,100)
                                .centerCrop()
                                .placeholder(R.color.invalidate_color);
                    }else{
                        String imagePath = images.get(position).getPath();
                        requestCreator = Picasso.with(context)
                                .load(new File(imagePath))
                                .placeholder(R.color.invalidate_color)
                                .resize(200,200)
                                .centerCrop();
                    }
                }

            }
         // Each branch above assigns requestCreator, so it is set here for every position that
         // reaches this line.
         requestCreator.into(holder.imageView);
            return convertView;
        }

        private class PhotoGridViewHolder {
            public ImageView imageView;
        }
    }


}
