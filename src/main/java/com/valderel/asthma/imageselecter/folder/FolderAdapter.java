/*
 * Backs a list of image folders with one extra first row that stands for all photos, followed by
 * one row per folder. Position 0 is that all-photos row, and position k maps to the folder at k-1
 * through getFolder, which returns null for 0. setFolders and setSelectedPosition both call
 * notifyDataSetChanged so that getView rebinds the rows. The selection indicator is shown only on
 * the row at selectedPosition. Row views are recycled, and each one keeps its ViewHolder as the
 * view tag.
 */
package com.valderel.asthma.imageselecter.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valderel.asthma.R;
import com.valderel.asthma.imageselecter.bean.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ImageFolder> folders = new ArrayList<>();

    /**
     * Counted in adapter positions, so 0 selects the all-photos row and the folder at list index k
     * is position k+1.
     */
    int selectedPosition = 0;//选中的图片文件夹索引
    /**
     * Read in pixels from the same folder_cover_size dimension that Picasso uses to resize the
     * covers.
     */
    int coverSize;//封面图片尺寸

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }


    /**
     * Adds up the image counts of every folder for the all-photos row; for example, folders
     * holding 3 and 5 images give 8.
     */
    private int countAllPhotos() {
        int photoSize = 0;
        if (folders != null && folders.size() > 0) {
            for (ImageFolder folder : folders) {
                photoSize = photoSize + folder.images.size();
            }
        }
        return photoSize;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Position 0 gives null because that row has no folder; position 2 returns folders.get(1), and
     * a position above folders.size() throws from List.get.
     */
    public ImageFolder getFolder(int i) {
        if (i == 0) {
            return null;
        } else {
            return folders.get(i - 1);
        }
    }


    /**
     * A null or empty list clears the held list instead of being stored, so getCount stays at 1
     * and row 0 shows zero photos; a non-empty list is kept as given.
     */
    public void setFolders(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * An unchanged position returns early and skips a needless redraw of the list.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The extra 1 is the all-photos row, so 3 folders give 4 rows.
        return folders.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated, and the ViewHolder constructor stores itself as the tag; a
        // recycled row gets its holder back from that tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder != null) {
            if (position == 0) {

                holder.nameView.setText(R.string.folder_all);
                holder.pathView.setText("/sdcard");
                holder.sizeView.setText(String.format("%d%s", countAllPhotos(), context
                        .getResources().getString(R.string.photo_unit)));

                // The all-folders row borrows the first folder's cover, or the default image if it
                // has none.
                if (folders.size() > 0) {
                    ImageFolder f = folders.get(0);
                    if (f.cover != null) {
                        Picasso.with(context)
                                .load(new File(f.cover.path))
                                .error(R.mipmap.default_error)
                                .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(holder.cover);
                    } else {
                        holder.cover.setImageResource(R.mipmap.default_error);
                    }
                }
            } else {

                holder.bind(getFolder(position));
            }
            // Visibility is set on every bind because a recycled row still carries the indicator
            // state of whatever it showed before.
            if (selectedPosition == position) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }


    class ViewHolder {
        ImageView cover;
        TextView nameView;
        TextView pathView;
        TextView sizeView;
        ImageView indicator;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            nameView = (TextView) view.findViewById(R.id.name);
            pathView = (TextView) view.findViewById(R.id.path);
            sizeView = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        /**
         * A null folder returns at once and leaves the row as it was. When images is null, the
         * size shows "*" plus the unit instead of a count.
         */
        void bind(ImageFolder folder) {
            if (folder == null) {
                return;
            }
            nameView.setText(folder.name);
            pathView.setText(folder.path);

            if (folder.images != null) {
                sizeView.setText(String.format("%d%s", folder.images.size(), context
                        .getResources().getString(R.string.photo_unit)));
            } else {
                sizeView.setText("*" + context.getResources().getString(R.string.photo_unit));
            }

            // With no cover, the default image is set so that a recycled row does not keep another
            // folder's cover.
            if (folder.cover != null) {
                Picasso.with(context)
                        .load(new File(folder.cover.path))
                        .placeholder(R.mipmap.default_error)
                        .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                        .centerCrop().into(cover);

            } else {
                cover.setImageResource(R.mipmap.default_error);
            }
        }
    }
}
