/*
 * Feeds a grid of square thumbnails, each the screen width divided by the column count, with an
 * optional camera tile in front. The adapter keeps its own list of selected ImageItem objects:
 * setImages empties it, setSelectedImages adds by path and refreshItem toggles one, and each
 * change redraws. Thumbnails load through Picasso under one shared tag.
 */
package com.valderel.asthma.imageselecter.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.imageselecter.bean.ImageItem;
import com.valderel.asthma.imageselecter.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格。With the camera tile shown, position 0 is the camera and image i is at position i + 1.
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * View types must run from 0 to getViewTypeCount() - 1, so the camera tile is 0 and image
     * tiles 1.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;
    // The tag MultiImageSelectorFragment pauses and resumes while the grid flings.
    private static final String TAG = "me.nereo.multi_image_selector.MultiImageSelectorFragment";

    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera;
    private boolean multiSelect = true;
    private List<ImageItem> images = new ArrayList<>();
    private List<ImageItem> selectedImages = new ArrayList<>();
    private int itemSize;

    public ImageGridAdapter(Context context, boolean showCamera, int column) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        // column must be above zero; e.g. 1080 pixels and 3 columns give 360-pixel tiles, and
        // integer division drops any remainder.
        itemSize = DisplayUtils.getScreenSize(context).x / column;
    }

    /**
     * Multi-select mode shows a check mark on each image; single mode shows none.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera == showCamera) {
            return;
        }
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setImages(List<ImageItem> images) {
        // The old selection is dropped because it refers to the previous list's items.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            // A non-empty list is kept by reference, not copied; a null or empty one clears the
            // current list in place, which may be the list a caller passed earlier.
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the images whose paths are given, among the images now shown.
     */
    public void setSelectedImages(ArrayList<String> paths) {
        // paths must not be null; matching is case-insensitive and only against loaded images, so
        // this must follow setImages. Unknown and already selected paths are skipped.
        for (String path : paths) {
            ImageItem image = findImage(path);
            if (image != null && !selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        }
        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the selection of one image, as a tap on it does in multi-select mode.
     */
    public void refreshItem(ImageItem image) {
        // ImageItem does not override equals, so this compares identity and the item must come
        // from this adapter's list, e.g. from getItem.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    private ImageItem findImage(String path) {
        for (ImageItem image : images) {
            if (image.path.equalsIgnoreCase(path)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        if (showCamera) {
            // With the camera shown, position 0 has no item and returns null, and position 3
            // returns images.get(2).
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_camera, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            return view;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_image, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageView checkView = (ImageView) view.findViewById(R.id.checkmark);
        ImageItem image = getItem(position);
        // The mark is set on every bind, so a recycled tile never keeps the mark of the image it
        // showed before.
        if (multiSelect) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setImageResource(selectedImages.contains(image)
                    ? R.mipmap.image_check_on : R.mipmap.image_check_off);
        } else {
            checkView.setVisibility(View.GONE);
        }
        // Resizing to the tile size keeps decoded bitmaps small; the shared tag lets every grid
        // request be paused or resumed at once.
        Picasso.with(context)
                .load(new File(image.path))
                .placeholder(R.mipmap.default_error)
                .tag(TAG)
                .resize(itemSize, itemSize)
                .centerCrop()
                .into(imageView);
        return view;
    }
}
