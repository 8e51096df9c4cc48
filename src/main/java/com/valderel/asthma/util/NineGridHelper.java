/*
 * Fills a NineGridlayout with Fresco image views for a list of pictures and opens a preview on
 * tap. setupImages picks the cell size: a single picture uses its computed resize when both sides
 * are positive, and anything else gets 120x160 dp cells. The same resize is passed to
 * ImageAdapter, which builds a resized image URL for each cell. A click hands the whole list and
 * the tapped position to ImagePreviewHelper.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ListAdapterBase;
import com.valderel.asthma.beans.ImageResize;
import com.valderel.asthma.view.NineGridlayout;
import com.valderel.asthma.view.PictureItem;

import java.util.List;

public class NineGridHelper {

    public static void setupImages(final Context context, NineGridlayout ninegridLayout, final List<PictureItem> images) {
        ImageResize resize = null;

        // images must not be null; an empty list takes the default-size branch.
        if (images.size() == 1) {
            resize = CommonUtils.computeImageResize(images.get(0).getUrl(), context);

            // The computed size is used only when both width and height are positive; otherwise
            // the default size applies.
            if (resize.targetWidth > 0 && resize.targetHeight > 0) {
                ninegridLayout.setDefaultWidth((int) resize.targetWidth);
                ninegridLayout.setDefaultHeight((int) resize.targetHeight);
            } else {
                ninegridLayout.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                ninegridLayout.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
            }
        } else {
            ninegridLayout.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
            ninegridLayout.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));
        }

        // resize stays null when there are several pictures; the adapter reads it only in its
        // single-picture branch.
        ninegridLayout.setAdapter(new ImageAdapter(context, images, resize));

        ninegridLayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImagePreviewHelper.getInstance(context).showPreview(view, images, position);
            }
        });
    }

    private static class ImageAdapter extends ListAdapterBase {

        private ImageResize resize;

        ImageAdapter(Context context, List<PictureItem> images, ImageResize resize) {
            super(context, images);
            this.resize = resize;

        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public View getView(int position, View convertView) {
            SimpleDraweeView photo;

            // A missing convert view, or one that is not an ImageView, gets a fresh
            // SimpleDraweeView; otherwise the recycled view is reused and fully reconfigured.
            if (convertView == null || !(convertView instanceof ImageView)) {
                photo = new SimpleDraweeView(context);
            } else {
                photo = (SimpleDraweeView) convertView;
            }

            GenericDraweeHierarchy hierarchy = photo.getHierarchy();
            // The placeholder is shown fit-centered until the image loads, while the view itself
            // crops the loaded image to fill.
            hierarchy.setPlaceholderImage(R.mipmap.placeholder_icon, ScalingUtils.ScaleType.FIT_CENTER);

            photo.setHierarchy(hierarchy);
            photo.setBackgroundResource(R.color.invalidate_color);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String toLoad = getUrl(position);

            ImageRequest request;
            String imagePath = "";
            // For a single picture, a null or short (three parts or fewer) splitImagePath result
            // asks for the fixed 300x400 variant; otherwise the computed size is used, so a
            // 240-wide, 180-high target gives "?imageView2/0/h/180/w/240/".
            if (data.size() == 1) {
                String[] array = CommonUtils.splitImagePath(toLoad);
                if (array == null || array.length <= 3) {
                    imagePath = toLoad + "?imageView2/0/h/300/w/400/";
                } else {
                    imagePath = toLoad + "?imageView2/0/h/" + (int) resize.targetHeight + "/w/" + (int) resize.targetWidth + "/";
                }
            } else {
                // With several pictures every cell asks for the fixed 300-high, 400-wide variant.
                imagePath = toLoad + "?imageView2/0/h/300/w/400/";
            }

            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath)).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(photo.getController())
                    .build();

            photo.setController(controller);
            return photo;
        }

        /**
         * Returns null when there is no data list.
         */
        public String getUrl(int position) {
            return getItemAt(position) == null ? null : ((PictureItem) getItemAt(position)).getUrl();
        }

        public Object getItemAt(int position) {
            return data == null ? null : data.get(position);
        }
    }
}
