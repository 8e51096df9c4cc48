/*
 * Shows a full-screen share dialog and sends a web link with a title, description and thumbnail to
 * one social platform through the UMeng ShareAction API. Each platform button calls share with its
 * type code and then dismisses the dialog, while the copy button puts the link on the clipboard
 * instead. share casts the constructor's context to Activity and reports results as toasts through
 * shareListener, so the helper is built around an Activity context.
 */
package com.valderel.asthma.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.view.BaseDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享助手类
 *
 */

public class ShareHelper {
    /**
     * Used for inflating views, toasts and the clipboard, and, cast to Activity, as the
     * ShareAction host.
     */
    private Context context;
    /**
     * Created once per helper; share calls sharePost on it at the start of every share attempt.
     */
    private EventPost eventPost;

    public ShareHelper(Context context) {
        this.context = context;
        eventPost = new EventPost();
    }

    public void showShareDialog(final Activity activity, final TopShareData shareData) {
        // A new dialog and view are made on each call, so the click listeners capture this call's
        // activity and shareData.
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.control_star_share_layout, null);
        dialog.setContentView(view);

        RelativeLayout shareOutView = (RelativeLayout) view.findViewById(R.id.share_out_view);
        LinearLayout shareWxView = (LinearLayout) view.findViewById(R.id.share_wx_relative);
        LinearLayout shareCircleView = (LinearLayout) view.findViewById(R.id.share_circle_relative);
        LinearLayout shareWeb = (LinearLayout) view.findViewById(R.id.share_web_relative);
        LinearLayout shareQQ = (LinearLayout) view.findViewById(R.id.share_qq_relative);
        LinearLayout shareQQZone = (LinearLayout) view.findViewById(R.id.share_qq_zone_relative);
        LinearLayout shareCopy = (LinearLayout) view.findViewById(R.id.share_copy_relative);

        // Taps on the root view outside the panel dismiss the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each platform button passes the same four shareData fields and differs only in the type
        // code; the dialog is dismissed after share returns.
        shareWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, shareData.getTitle(), shareData.getDesc(), shareData.getImgUrl(), shareData.getUrl(), 1);
                dialog.dismiss();
            }
        });

        shareCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, shareData.getTitle(), shareData.getDesc(), shareData.getImgUrl(), shareData.getUrl(), 2);
                dialog.dismiss();
            }
        });

        shareWeb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share(activity, shareData.getTitle(), shareData.getDesc(), shareData.getImgUrl(), shareData.getUrl(), 3);
                dialog.dismiss();
            }
        });

        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, shareData.getTitle(), shareData.getDesc(), shareData.getImgUrl(), shareData.getUrl(), 0);
                dialog.dismiss();
            }
        });

        shareQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(activity, shareData.getTitle(), shareData.getDesc(), shareData.getImgUrl(), shareData.getUrl(), 4);
                dialog.dismiss();
            }
        });

        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the link is copied. With an empty or null
                // URL, only the failure toast is shown and the clipboard is left as it was.
                dialog.dismiss();
                if (TextUtils.isEmpty(shareData.getUrl())) {
                    Toast.makeText(context, R.string.share_copy_fail, Toast.LENGTH_SHORT).show();
                } else {
                    copyToClipboard(shareData.getUrl(), context);
                    Toast.makeText(context, R.string.share_copy_success, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A clickable view still consumes touches while disabled, so taps on the panel stop here
        // and never reach the root view's dismiss listener.
        shareOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        shareOutView.setEnabled(false);
        dialog.show();
    }

    //type 0 QQ; 1 WECHAT; 2 CIRCLE; 3 SINA; 4 QZONE
    public void share(Activity activity, String title, String desc, String imgUrl, String url, int type) {
        try {
            ShareAction shareAction = null;
            // sharePost runs before the type is checked, so an unrecognised type still posts it
            // but then returns without sharing.
            eventPost.sharePost();
            switch (type) {
                case 0:
                    // Every case builds the same UMWeb link with a UMImage thumbnail loaded from
                    // imgUrl, and only the SHARE_MEDIA platform differs. The activity parameter is
                    // used only for the thumbnail, while the ShareAction host is the stored
                    // context cast to Activity.
                    UMImage aImage4 = new UMImage(activity, imgUrl);
                    UMWeb web4 = new UMWeb(url);
                    web4.setThumb(aImage4);
                    web4.setTitle(title);
                    web4.setDescription(desc);
                    shareAction = new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ).withMedia(web4).setCallback(shareListener);
                    break;
                case 1:
                    UMImage aImage3 = new UMImage(activity, imgUrl);
                    UMWeb web3 = new UMWeb(url);
                    web3.setThumb(aImage3);
                    web3.setTitle(title);
                    web3.setDescription(desc);
                    shareAction = new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web3).setCallback(shareListener);
                    break;
                case 2:
                    UMImage aImage2 = new UMImage(activity, imgUrl);
                    UMWeb web2 = new UMWeb(url);
                    web2.setTitle(title);
                    web2.setThumb(aImage2);
                    web2.setDescription(desc);
                    shareAction = new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web2).setCallback(shareListener);
                    break;
                case 3:
                    UMImage aImage1 = new UMImage(activity, imgUrl);
                    UMWeb web1 = new UMWeb(url);
                    web1.setTitle(title);
                    web1.setThumb(aImage1);
                    web1.setDescription(desc);
                    shareAction = new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA).withMedia(web1).setCallback(shareListener);
                    break;
                case 4:
                    UMImage aImage5 = new UMImage(activity, imgUrl);
                    UMWeb web5 = new UMWeb(url);
                    web5.setTitle(title);
                    web5.setThumb(aImage5);
                    web5.setDescription(desc);
                    shareAction = new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).withMedia(web5).setCallback(shareListener);
                    break;
                default:
                    return;
            }
            // Reached only after a case has assigned shareAction, because the default case
            // returns.
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a success or failure toast on result or error; start and cancel do nothing, so a
     * cancelled share is silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, R.string.share_result_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, R.string.share_result_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Replaces the current primary clip with the URL as plain text, using the passed context
     * rather than the field.
     */
    public void copyToClipboard(String url, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData;
        clipData = ClipData.newPlainText("", url);
        clipboardManager.setPrimaryClip(clipData);
    }
}
