/*
 * Lets the user pick photos from the device image store, shown in a grid that can be narrowed to
 * one folder, with an optional camera tile. Arguments set the mode (0 reports one tapped image at
 * once, 1 toggles images into a list up to a maximum), the camera tile and any preselected paths.
 * Once the activity exists, a cursor loader queries the image store. Its callback fills the grid
 * and, on the first load only, groups images into folders for the folder popup. Picks, unpicks and
 * camera captures go to the host activity through the Callback interface.
 */
package com.valderel.asthma.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valderel.asthma.R;
import com.valderel.asthma.imageselecter.bean.ImageFolder;
import com.valderel.asthma.imageselecter.bean.ImageItem;
import com.valderel.asthma.imageselecter.folder.FolderAdapter;
import com.valderel.asthma.imageselecter.folder.ImageGridAdapter;
import com.valderel.asthma.imageselecter.utils.DisplayUtils;
import com.valderel.asthma.imageselecter.utils.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Fragment
 */
public class MultiImageSelectorFragment extends BaseFragment {

    // 请求加载系统照相机
    private static final int REQUEST_CAMERA = 100;

    private GridView imageGridView;
    private View footerView;

    private TextView folderButton;

    /**
     * Shows the pick count and is disabled while nothing is picked; its click handler does
     * nothing.
     */
    private Button previewButton; //preview预览功能屏蔽//

    // 文件夹PopupWindow
    private ListPopupWindow folderPopup;

    private ImageGridAdapter imageGridAdapter;
    private FolderAdapter folderAdapter;

    /**
     * Paths of the picked images in pick order; its size is checked against maxSelectCount and
     * shown on the preview button.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private ArrayList<ImageFolder> imageFolders = new ArrayList<>();

    /**
     * Set after the first non-empty load, so later loads refill only the grid and leave the folder
     * list as first built.
     */
    private boolean foldersLoaded = false;

    // 是否显示照相机项
    private boolean showCamera = false;
    // 最大照片选择数
    private int maxSelectCount;

    // 结果回调接口
    private Callback callback;
    // 拍照保存图片
    private File tempFile;

    /**
     * Query and result handling for the image store; the same instance serves the first load and
     * every restart from the folder popup.
     */
    private LoaderManager.LoaderCallbacks<Cursor> imageLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Column order matters: the rest of this callback reads columns by index here, 0 path, 1
        // name, 2 date added, 3 MIME type, 4 size.
        private final String[] projection = new String[]{
                MediaStore.Images.Media.DATA, //_data路径标识，类型TEXT
                MediaStore.Images.Media.DISPLAY_NAME, //_display_name文件名，包含后缀. 类型为TEXT
                MediaStore.Images.Media.DATE_ADDED, //date_added媒体被添加时间，类型为INTEGER
                MediaStore.Images.Media.MIME_TYPE, //mime_type媒体内容MIME类型，类型为TEXT
                MediaStore.Images.Media.SIZE, //_size尺寸，单位为字节，类型为INTEGER
                MediaStore.Images.Media._ID};

        // Lets rows whose file is gone from disk be skipped; a null or empty path counts as
        // missing.
        private boolean fileExists(String path) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                return file.exists();
            }
            return false;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Id 0 builds its selection from the size and MIME-type columns with jpeg and png as
            // bound values, newest first. Id 1 matches paths containing the bundle's "path" value,
            // wrapped in % wildcards for like. Any other id yields no loader.
            if (i == 0) {
                // 按添加时间降序查询 jpeg/png 图片
                String selection = projection[4] + ">0 AND " + projection[3] + "=? OR " + projection[3] + "=? ";
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, new String[]{"image/jpeg", "image/png"}, projection[2] + " DESC");
            } else if (i == 1) {
                // 按路径筛选，路径作为参数传入
                String selection = projection[4] + ">0 AND " + projection[0] + " like ?";
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, new String[]{"%" + bundle.getString("path") + "%"}, projection[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            //时间降序排列的cursor游标
            if (data != null && data.getCount() > 0) {
                // moveToFirst is safe before the do-while because the count check guarantees at
                // least one row.
                List<ImageItem> images = new ArrayList<>(); //全部图片列表
                data.moveToFirst();
                do {
                    //获取路径上的图片
                    String path = data.getString(data.getColumnIndexOrThrow(projection[0])); //getColumnIndexOrThrow自动抛出异常
                    String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    ImageItem image = null;

                    // Rows without a file on disk are dropped, so the grid can hold fewer images
                    // than the cursor has rows.
                    if (fileExists(path)) {
                        image = new ImageItem(path, name, dateTime);
                        images.add(image);
                    }

                    //针对每一图片，如果文件夹不存在则创建文件夹，将图片放入
                    if (!foldersLoaded && image != null) {
                        //遍历每一张图，举例 /storage/emulated/0/DCIM/Camera/img.jpg 对应的父目录，DCIM/Camera
                        File folderFile = new File(path).getParentFile();
                        // Rows arrive newest first, so the image that creates a folder is that
                        // folder's newest and becomes its cover, and later images are appended.
                        // Example: a/x.jpg newer than a/y.jpg gives folder a with cover x.jpg and
                        // images [x, y].
                        if (folderFile != null && folderFile.exists()) {
                            String fp = folderFile.getAbsolutePath();
                            ImageFolder f = findFolderByPath(fp);
                            if (f == null) {
                                ImageFolder folder = new ImageFolder();
                                folder.name = folderFile.getName(); //Camera
                                folder.path = fp; //DCIM/Camera
                                folder.cover = image; //最新的图片
                                List<ImageItem> imageList = new ArrayList<>();
                                imageList.add(image);
                                folder.images = imageList;
                                imageFolders.add(folder);
                            } else {
                                f.images.add(image);
                            }
                        }
                    }

                } while (data.moveToNext());

                // An empty or null cursor skips all of this, leaving the grid and folders as they
                // were.
                imageGridAdapter.setImages(images);
                //加载当前已选择图片
                if (selectedImages != null && selectedImages.size() > 0) {
                    // Reapplied after every load so the new item list marks the paths already
                    // picked.
                    imageGridAdapter.setSelectedImages(selectedImages);
                }
                if (!foldersLoaded) {
                    folderAdapter.setFolders(imageFolders);
                    foldersLoaded = true;
                }
            }
        }
    };


    /**
     * The host activity must implement this; onAttach casts to it and fails otherwise.
     */
    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraCaptured(File imageFile);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image, container, false);
    } //onCreateView

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (Callback) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the required interface, so attaching to any other
            // activity fails at once.
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 选择图片数量
        maxSelectCount = getArguments().getInt("max_select_count");
        // 图片选择模式
        final int mode = getArguments().getInt("select_count_mode");
        // 默认选择
        if (mode == 1) {
            // Preselected paths are taken only in multi-select mode and only when non-empty;
            // otherwise the empty list set at the field stays.
            ArrayList<String> tmp = getArguments().getStringArrayList("default_result");
            if (tmp != null && tmp.size() > 0) {
                selectedImages = tmp;
            }
        }

        // The camera tile defaults to on when the argument is absent.
        showCamera = getArguments().getBoolean("show_camera", true);

        imageGridAdapter = new ImageGridAdapter(getActivity(), showCamera, 3);
        // Multi-select is on only for mode 1.
        imageGridAdapter.setMultiSelect(mode == 1);

        // 底部栏
        footerView = view.findViewById(R.id.footer);
        // 相册选择
        folderButton = (TextView) view.findViewById(R.id.category_btn);
        folderButton.setText(R.string.folder_all);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on first tap, by which time folderAdapter exists and the screen size can
                // be read.
                if (folderPopup == null) {
                    initFolderPopup();
                }

                // 相册弹窗
                if (folderPopup.isShowing()) {
                    // A second tap on the folder button closes the open popup.
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    // 默认选择当前选择的上一个，当目录很多时，直接定位到已选中的条目
                    int index = folderAdapter.getSelectedPosition();
                    // Puts the row above the current folder first, so the chosen folder shows just
                    // below it. Example: selected 5 gives 4, selected 0 stays 0.
                    index = index == 0 ? index : index - 1;
                    folderPopup.getListView().setSelection(index);
                } //else
            }
        });

        // 预览功能屏蔽//
        previewButton = (Button) view.findViewById(R.id.preview);
        // Only an empty starting selection resets the label and disables the button; a preselected
        // list leaves both as set in the layout.
        if (selectedImages == null || selectedImages.size() <= 0) {
            previewButton.setText(R.string.preview);
            previewButton.setEnabled(false);
        }
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imageGridView = (GridView) view.findViewById(R.id.grid);
        imageGridView.setAdapter(imageGridAdapter);  //适配器
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera tile shown, position 0 opens the camera and every other position
                // is an image from the adapter; without it, every position is an image.
                if (imageGridAdapter.isShowCamera()) {
                    if (position == 0) {
                        openCamera(); //打开相机
                        return;
                    }
                    ImageItem image = (ImageItem) parent.getAdapter().getItem(position);
                    selectImage(image, mode);
                } else {
                    ImageItem image = (ImageItem) parent.getAdapter().getItem(position);
                    selectImage(image, mode);
                }
            }
        });
        imageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Picasso requests tagged with this string pause while the grid flings and resume
                // in any other scroll state; the string must match the tag used when the requests
                // were made.
                if (scrollState == SCROLL_STATE_FLING) {
                    com.squareup.picasso.Picasso.with(view.getContext())
                            .pauseTag("me.nereo.multi_image_selector.MultiImageSelectorFragment");
                } else {
                    com.squareup.picasso.Picasso.with(view.getContext())
                            .resumeTag("me.nereo.multi_image_selector.MultiImageSelectorFragment");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Created last, yet still before onActivityCreated starts the loader whose callback fills
        // it.
        folderAdapter = new FolderAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The loader is started through the activity's loader manager once the activity exists;
        // initLoader reuses an existing loader with id 0 rather than creating a new one.
        super.onActivityCreated(savedInstanceState);
        // 首次加载所有图片
        getActivity().getSupportLoaderManager().initLoader(0, null, imageLoaderCallbacks);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture target so a camera result delivered after recreation still
            // finds the photo file.
            tempFile = (File) savedInstanceState.getSerializable("key_temp_file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the file chosen in openCamera survives recreation while the camera app is open.
        outState.putSerializable("key_temp_file", tempFile);
    }

    /**
     * 初始化相册列表
     */
    private void initFolderPopup() {
        // 计算屏幕尺寸 and 初始化尺寸
        Point point = DisplayUtils.getScreenSize(getActivity());
        int width = point.x;
        // The popup spans the full screen width and 9/16 of its height. Example: a 1080 by 1920
        // screen gives a 1080 by 1080 popup.
        int height = (int) (point.y * (9.0f / 16.0f));

        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(width);
        folderPopup.setWidth(width);
        folderPopup.setHeight(height);
        folderPopup.setAnchorView(footerView);
        folderPopup.setModal(true);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The new mark is set at once; closing the popup and switching the grid run 100 ms
                // later through a Handler on the calling thread.
                folderAdapter.setSelectedPosition(position);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();

                        // Position 0 is the all-images entry: loader 0 reruns for the full list
                        // and the camera tile returns if enabled. Folders are not rebuilt because
                        // foldersLoaded is already true.
                        if (position == 0) {
                            getActivity().getSupportLoaderManager().restartLoader(0, null, imageLoaderCallbacks);
                            folderButton.setText(R.string.folder_all);
                            if (showCamera) {
                                imageGridAdapter.setShowCamera(true);
                            } else {
                                imageGridAdapter.setShowCamera(false);
                            }
                        } else {
                            // Any other position shows the images gathered for that folder during
                            // the first load, with no new query and no camera tile.
                            ImageFolder folder = (ImageFolder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                imageGridAdapter.setImages(folder.images);
                                folderButton.setText(folder.name);
                                //加载当前已选择图片
                                if (selectedImages != null && selectedImages.size() > 0) {
                                    imageGridAdapter.setSelectedImages(selectedImages);
                                }
                            }
                            imageGridAdapter.setShowCamera(false);
                        }

                        // 滑动到最初始位置
                        imageGridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    /**
     * 选择相机
     */
    private void openCamera() {
        // Capture goes ahead only if some app handles the intent, and then only if the target file
        // exists.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 是否有相机
        if (openCameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // 创建图片文件用于保存照片
            try {
                tempFile = ImageFileUtils.createImageFile(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tempFile != null && tempFile.exists()) {
                // 通过 FileProvider 生成 uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, the file is shared as a content uri through FileProvider
                    // with this authority, which must match a provider declared for the app; older
                    // versions get a plain file uri.
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.valderel.asthma.fileProvider", tempFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                }
                // The result returns to onActivityResult under REQUEST_CAMERA.
                startActivityForResult(openCameraIntent, REQUEST_CAMERA);
            } else {
                Toast.makeText(getActivity(), "图片错误", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In mode 1 the path is toggled in selectedImages, the preview count is updated and the change
     * is reported; mode 0 only reports the path; a null image does nothing.
     */
    private void selectImage(ImageItem image, int mode) {
        if (image != null) {
            // 多选模式
            if (mode == 1) {
                if (selectedImages.contains(image.path)) {
                    selectedImages.remove(image.path);
                    if (selectedImages.size() != 0) {
                        previewButton.setEnabled(true);
                        // Shows the remaining count, for example preview(2) after removing one of
                        // three picks.
                        previewButton.setText(getResources().getString(R.string.preview)
                                + "(" + selectedImages.size() + ")");
                    } else {
                        previewButton.setEnabled(false);
                        previewButton.setText(R.string.preview);
                    }
                    if (callback != null) {
                        callback.onImageUnselected(image.path);
                    }
                } else {
                    // 判断选择数量问题
                    if (maxSelectCount == selectedImages.size()) {
                        // Reached only when adding. Example: with a maximum of 9 and 9 already
                        // picked, a new image shows this toast and changes nothing, while tapping
                        // a picked image still removes it.
                        Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedImages.add(image.path);
                    previewButton.setEnabled(true);
                    previewButton.setText(getResources().getString(R.string.preview)
                            + "(" + selectedImages.size() + ")");
                    if (callback != null) {
                        callback.onImageSelected(image.path);
                    }
                }
                // Redraws only this tile so its check state matches selectedImages.
                imageGridAdapter.refreshItem(image);
            } else if (mode == 0) {
                if (callback != null) {
                    callback.onSingleImageSelected(image.path);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照响应   MediaStore
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // Hands the file that the camera app wrote to the host.
                if (tempFile != null && callback != null) {
                    callback.onCameraCaptured(tempFile); //这里将拍到的tempFile回传了
                }
            } else {
                // A cancelled or failed capture deletes the file made before launch, and the
                // reference is cleared only if the delete worked.
                if (tempFile != null && tempFile.exists()) {
                    //如果拍的图片删除的话
                    boolean success = tempFile.delete();
                    if (success) {
                        tempFile = null;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open popup is closed on configuration change before the default handling runs.
        if (folderPopup != null) {
            if (folderPopup.isShowing()) {
                // 非正常显示
                folderPopup.dismiss();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 按文件夹路径查找文件夹
     *
     * @param path 文件夹的全路径
     * @return 找到的文件夹，没有则返回 null
     */
    private ImageFolder findFolderByPath(String path) {
        // Linear scan by full path; TextUtils.equals also matches two null paths without throwing.
        if (imageFolders != null) {
            for (ImageFolder folder : imageFolders) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }
}
