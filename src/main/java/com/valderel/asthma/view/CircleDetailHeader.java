/*
 * Binds one CircleListData record into an inflated header: nickname, avatar, text content,
 * reformatted time, comment count and like count. Pictures split from the record's picUrls fill a
 * NineGridlayout through the inner PictureAdapter, which turns each URL into a Fresco request with
 * a size suffix. setupImages chooses the grid's cell size and the single-image target before it
 * builds that adapter. Taps on the like text, the nickname/avatar block and any grid picture all
 * go to the one ItemListener from setOnDetailListener. setLike and setZanValue can later rewrite
 * the like text alone.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valderel.asthma.R;
import com.valderel.asthma.adapter.ListAdapterBase;
import com.valderel.asthma.beans.CircleListData;
import com.valderel.asthma.beans.ImageResize;
import com.valderel.asthma.callback.ItemListener;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleDetailHeader extends RelativeLayout {

    private TextView nicknameText ;

    private ImageView avatarImage ;

    private TextView timeText ;

    private TextView contentText ;

    private TextView commentText ;

    private TextView likeText ;

    private RelativeLayout commentLikeLayout ;

    private RelativeLayout nicknameAvatarLayout ;

    private NineGridlayout gridLayout ;

    private ItemListener detailListener ;

    private Context context ;

    /**
     * Rebuilt on every setupImages call; each new adapter replaces the grid's previous one.
     */
    private PictureAdapter adapter;

    public CircleDetailHeader(Context context) {
        super(context);

        this.context = context ;

        initView(context);

    }

    private void initView(Context context){

        // Inflated with a null parent, so the root's layout attributes are dropped and addView
        // supplies this layout's defaults.
        View childView = LayoutInflater.from(context).inflate(R.layout.detail_header_layout,null);

        nicknameText = childView.findViewById(R.id.circle_detail_nickname) ;
        avatarImage = childView.findViewById(R.id.circle_detail_avatar) ;
        timeText = childView.findViewById(R.id.circle_detail_time) ;
        contentText = childView.findViewById(R.id.circle_detail_content) ;
        commentText = childView.findViewById(R.id.circle_detail_comment_view) ;
        likeText = childView.findViewById(R.id.circle_detail_like_view) ;
        gridLayout = childView.findViewById(R.id.circle_detail_nineGrid) ;
        nicknameAvatarLayout = childView.findViewById(R.id.circle_detail_nickname_avatar) ;
        commentLikeLayout = childView.findViewById(R.id.circle_detail_comment_like_out) ;

        // The like text calls onRefresh and the nickname/avatar block calls onError. Both read
        // detailListener at tap time, so setOnDetailListener must run before either is tapped.
        likeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                detailListener.onRefresh();

            }
        });
        nicknameAvatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                detailListener.onError();

            }
        });

        addView(childView);

    }

    /**
     * With exactly one picture, the cell size comes from CommonUtils.computeImageResize, and that
     * resize also goes to the adapter for the URL suffix. With two or more pictures, cells default
     * to 120x160 dp and resize stays null.
     */
    private void setupImages(NineGridlayout gridlayout,final List<PictureItem> pictures){
        ImageResize resize = null ;
        if(pictures.size() == 1){  //单张图片

            resize = CommonUtils.computeImageResize(pictures.get(0).getUrl(),context);
            // Both sides must be positive. For example, a computed 0x300 fails this check and
            // falls back to the 120x160 dp default.
            if(resize.targetHeight > 0 && resize.targetWidth > 0){

                gridlayout.setDefaultWidth((int)resize.targetWidth);
                gridlayout.setDefaultHeight((int)resize.targetHeight);

            }else{

                gridlayout.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
                gridlayout.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));

            }

        }else{

            gridlayout.setDefaultWidth(ScreenUtil.getInstance(context).dpToPx(120));
            gridlayout.setDefaultHeight(ScreenUtil.getInstance(context).dpToPx(160));

        }
        adapter  = new PictureAdapter(context, pictures, resize);
        gridlayout.setAdapter(adapter);
        gridlayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the whole picture list plus the tapped index, so the listener receives
                // every picture and not just the tapped one.
                detailListener.onItemsLoaded(pictures,position);
            }
        });
    }

    /**
     * A null record leaves every view unchanged. An empty avatar or an empty reformatted time
     * skips that one view, which keeps whatever it showed before.
     */
    public void setDisplayDefault(CircleListData data) {

        if (data == null) {
            return;
        }

        nicknameText.setText(data.nickname);
        String iconPath = data.avatar;
        if (!TextUtils.isEmpty(iconPath)) {
            // Appends a resize query naming height 100 and width 100 to the avatar URL. The login
            // account icon shows until Picasso finishes loading.
            iconPath += "?imageView2/0/h/100/w/100/";
            Picasso.with(context).load(iconPath).placeholder(R.mipmap.login_account_icon).into(avatarImage);
        }
        contentText.setText(data.content);
        List<PictureItem> picLabels = CommonUtils.splitToLabels(data.picUrls);

        // An empty list hides the grid with GONE, so it takes no space in the header.
        if (picLabels.size() > 0) {
            gridLayout.setVisibility(View.VISIBLE);
            setupImages(gridLayout, picLabels);
        } else {
            gridLayout.setVisibility(View.GONE);
        }

        String time = data.createdAt ;
        // Rewrites a time in the pattern yyyy-MM-dd HH:mm:ss into month, day, hour and minute. An
        // empty result leaves timeText as it was.
        String reTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "M月d日 HH:mm", time);
        if (!TextUtils.isEmpty(reTime)) {
            timeText.setText(reTime);
        }

        // Any count of zero or below shows as 0 评论, so a negative parsed value is never displayed.
        int commentNum = CommonUtils.parseInt(data.commentNum);
        if (commentNum > 0) {
            String str = String.valueOf(commentNum) + " 评论";
            commentText.setText(str);
        } else {
            commentText.setText("0 评论");
        }

        setLike(data);
    }

    /**
     * Caps the shown count. Values 1 to 1000 show as they are, so 250 gives 250 鼓励. Anything
     * above, such as 1500, gives 1000+ 鼓励, and 0 or less gives 0 鼓励.
     */
    public void setLike(CircleListData data){
        // Both values are parsed the same safe way as the comment count.
        int zanFlag = CommonUtils.parseInt(data.myZanFlag) ;

        //添加点赞代码
        int zanNum = CommonUtils.parseInt(data.zanNum) ;
        if(zanNum > 0){

            if(zanNum <= 1000){

                String zanStr = String.valueOf(zanNum) + " 鼓励";
                likeText.setText(zanStr);

            }else{

                likeText.setText("1000+ 鼓励");
            }

        }else{

            likeText.setText("0 鼓励");

        }
    }

    public void setOnDetailListener(ItemListener listener){
        this.detailListener = listener ;
    }

    /**
     * Writes any text straight to the like view, skipping setLike's number formatting and cap.
     */
    public void setZanValue(String text){

        likeText.setText(text);

    }

    /**
     * Grid adapter whose data is the picture list handed to ListAdapterBase. The resize field is
     * the single-image target from setupImages, and it is null when there are several pictures.
     */
    class PictureAdapter extends ListAdapterBase {

        private ImageResize resize ;

        public PictureAdapter(Context context, List list, ImageResize resize) {
            super(context, list);
            this.resize = resize ;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public View getView(final int i, View view) {

            SimpleDraweeView imageView = null;

            // Reuses the passed view when it is an ImageView. The cast relies on any such view
            // having been created here as a SimpleDraweeView.
            if (view != null && view instanceof ImageView) {
                imageView = (SimpleDraweeView) view;
            } else {
                imageView = new SimpleDraweeView(context);
            }

            com.facebook.drawee.generic.GenericDraweeHierarchy ah = imageView.getHierarchy();

            // The placeholder and the background color show until Fresco delivers the image.
            ah.setPlaceholderImage(R.mipmap.placeholder_icon, com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_INSIDE);

            imageView.setHierarchy(ah);

            imageView.setBackgroundResource(R.color.invalidate_color);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String url = getUrl(i);

            com.facebook.imagepipeline.request.ImageRequest request = null ;
            // The computed target size is used only for a one-picture list whose path splits into
            // more than three parts. Every other case gets the fixed height 300, width 400 suffix.
            if(data.size() == 1){
                String name[] = CommonUtils.splitImagePath(url) ;
                if(name != null && name.length > 3){
                    url += "?imageView2/0/h/"+(int)resize.targetHeight+"/w/"+(int)resize.targetWidth+"/";
                }else{
                    url += "?imageView2/0/h/300/w/400/";
                }

            }else{
                url += "?imageView2/0/h/300/w/400/";
            }

            request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();

            // Passing the old controller lets Fresco reuse it when a recycled view gets a new
            // request.
            imageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController()).build());
            return imageView;
        }

        public String getUrl(int i){
            // getItem returns null for a null list, and getUrl then returns null instead of
            // casting.
            return getItem(i) == null ? null:((PictureItem)getItem(i)).getUrl();
        }

        public Object getItem(int i){
            return data == null ? null : data.get(i);
        }

    }

}
