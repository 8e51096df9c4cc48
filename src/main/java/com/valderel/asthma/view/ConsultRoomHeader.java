/*
 * Consult-room header that inflates its layout and sizes the banner image to the screen width. It
 * shows a default doctor and an optional bound-doctor block whose look follows an apply status.
 * setDocStatus parses that status and stores it and the doctor id for the getters. It uses the
 * bindFailStatus preference so status 2 shows its 未通过 block once, until another status resets it.
 * setNewReply and setDownLayoutVisible toggle the reply banner and the lower block, and
 * setOnHeaderListener shares one click listener between the doctor layout and the reply button.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.GetApplyDocStatusData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConsultRoomHeader extends RelativeLayout{
    private CircleImageView defaultDocAvatar;

    private CircleImageView myDocAvatar ;

    private RelativeLayout docLayout ;

    private RelativeLayout myDocLayout ;

    private RelativeLayout downLayout ;

    private ImageView headerImage ;

    private TextView docInfoName ;

    private TextView docInfoTitle ;

    private TextView defaultDocName ;

    private TextView myDocName ;

    private RelativeLayout newReplyLayout ;

    private LinearLayout newReplyBtn;

    private TextView newReplyText ;

    /**
     * Stays empty until setDocStatus sees a non-null doctorId. A later null doctorId keeps the
     * previous id.
     */
    private String bindDocId = "";

    /**
     * Holds -1 until setDocStatus runs, then the parsed applyStatus.
     */
    private int bindDocStatus = -1;

    private Context context ;

    public ConsultRoomHeader( Context context) {
        super(context);

        this.context = context ;

        initView(context);

    }

    private void initView( Context context){

        View child = LayoutInflater.from(context).inflate(R.layout.consult_room_header,null);

        docLayout = child.findViewById(R.id.consult_room_header_doc);
        myDocLayout = child.findViewById(R.id.consult_room_header_my_doc);
        defaultDocName = child.findViewById(R.id.consult_room_header_default_doc_name);
        myDocAvatar = child.findViewById(R.id.consult_room_header_my_doc_avatar) ;
        defaultDocAvatar = child.findViewById(R.id.consult_room_header_default_doc_avatar) ;
        myDocName = child.findViewById(R.id.consult_room_header_my_doc_name);
        downLayout = child.findViewById(R.id.consult_room_down_relative) ;
        headerImage = child.findViewById(R.id.consult_room_header_img) ;
        docInfoName = child.findViewById(R.id.consult_room_header_doc_info_name) ;
        docInfoTitle = child.findViewById(R.id.consult_room_header_doc_info_title) ;

        int screenWidth = ScreenUtils.getScreenWidth(this.context);//获取屏幕宽度

        int contentWidth = ScreenUtil.getInstance(this.context).dpToPx(375);

        // Keeps a 375 by 239 dp ratio at full screen width, and multiplying before dividing limits
        // integer rounding loss. If dpToPx(239) is 478, dpToPx(375) is 750 and the screen is 1080
        // px wide, the height is 478*1080/750 = 688 px.
        int height = ScreenUtil.getInstance(this.context).dpToPx(239)*screenWidth/contentWidth;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        headerImage.setLayoutParams(lp);

        newReplyLayout = child.findViewById(R.id.consult_room_header_new_reply_layout);
        newReplyBtn = child.findViewById(R.id.consult_room_header_new_reply_btn);
        newReplyText = child.findViewById(R.id.consult_room_new_reply_text);

        addView(child);

    }

    public void setMyDocVisible(boolean visible){

        myDocLayout.setVisibility(visible?View.VISIBLE : View.GONE);

    }

    /**
     * Visibility changes only from GONE to VISIBLE or back. A block that is INVISIBLE is left as
     * it is by either call.
     */
    public void setDownLayoutVisible(boolean visible){

        RelativeLayout relativeLayout = downLayout ;

        if(visible){

            if(relativeLayout.getVisibility() == View.GONE){ //不可见

                relativeLayout.setVisibility(View.VISIBLE);

            }

        }else{

            if(relativeLayout.getVisibility() == View.VISIBLE){ //可见

                relativeLayout.setVisibility(View.GONE);

            }

        }

    }

    public String getBindDocId(){

        return bindDocId ;

    }

    public int getBindDocStatus(){

        return bindDocStatus ;

    }

    /**
     * data must be non-null. The default doctor's name and picture are replaced only when
     * non-empty, so empty values keep what was shown before.
     */
    public void setDocStatus(GetApplyDocStatusData data){
        bindDocStatus = CommonUtils.parseInt(data.applyStatus);
        if(data.doctorId != null){
            bindDocId = data.doctorId ;
        }
        // Any status other than 2 clears the stored flag, so the next status-2 response shows the
        // 未通过 block again.
        if(bindDocStatus != 2){

            PrefsUtil.put(context,"bindFailStatus",0) ;  //绑定不成功状态

        }

        String defaultDocNameStr = data.defaultDoctorName ;
        String defaultDoctorPic = data.defaultDoctorPic;

        String docName = data.doctorName ;
        String docPic = data.doctorPic ;

        if(!TextUtils.isEmpty(defaultDocNameStr)){

            defaultDocName.setText(defaultDocNameStr);

        }

        if(!TextUtils.isEmpty(defaultDoctorPic)){

            Picasso.with(context).load(defaultDoctorPic).placeholder(R.mipmap.login_account_icon).into(defaultDocAvatar);

        }

        // Status 0 shows the bound doctor at half alpha in the waiting text color, and 1 shows it
        // fully opaque in the default color. Status 2 goes through the preference flag. Any other
        // value, including -1, hides the block.
        switch (bindDocStatus){

            default :
                setMyDocVisible(false);
                break ;
            case 0 :
                setMyDocVisible(true);

                myDocName.setTextColor(ContextCompat.getColor(context, R.color.consult_header_doc_wait_text_color));
                myDocAvatar.setBorderColor(ContextCompat.getColor(context, R.color.consult_header_avatar_border_color));

                if(!TextUtils.isEmpty(docName)){

                    myDocName.setText(docName);

                }

                if(!TextUtils.isEmpty(docPic)){

                    // Uses the same height 100, width 100 suffix as the other cases, here appended
                    // to docPic itself before loading.
                    docPic += "?imageView2/0/h/100/w/100/";
                    Picasso.with(context).load(docPic).placeholder(R.mipmap.login_account_icon).into(myDocAvatar);

                }

                myDocAvatar.setAlpha(0.5f);

                break ;
            case 1 :

                setMyDocVisible(true);
                myDocName.setTextColor(ContextCompat.getColor(context, R.color.consult_header_doc_default_text_color));
                myDocAvatar.setBorderColor(ContextCompat.getColor(context, R.color.consult_header_avatar_border_color));

                if(!TextUtils.isEmpty(docName)){

                    myDocName.setText(docName);
                }

                if(!TextUtils.isEmpty(docPic)){

                    Picasso.with(context).load(docPic+"?imageView2/0/h/100/w/100/").placeholder(R.mipmap.login_account_icon).into(myDocAvatar);
                }

                myDocAvatar.setAlpha(1.0f);
                break ;
            case 2 :

                // The first status-2 call finds no stored 2, so it stores one and shows the block;
                // a repeated status-2 call then hides it. For example, statuses 2 then 2 show and
                // then hide, while 2, 1, 2 shows the block both times 2 arrives, because 1 resets
                // the flag to 0.
                int bindFailStatus = (int) PrefsUtil.get(context,"bindFailStatus",0);

                if(bindFailStatus == 2){

                    setMyDocVisible(false);

                }else{

                    PrefsUtil.put(context,"bindFailStatus",2) ; //绑定失败后的状态

                    setMyDocVisible(true);

                    myDocName.setTextColor(ContextCompat.getColor(context,R.color.consult_header_doc_no_pass_text_color));

                    myDocAvatar.setBorderColor(ContextCompat.getColor(context,R.color.consult_header_avatar_no_pass_border_color));

                    //"未通过"
                    myDocName.setText("未通过");

                    if(!TextUtils.isEmpty(docPic)){
                        Picasso.with(context).load(docPic+"?imageView2/0/h/100/w/100/").placeholder(R.mipmap.login_account_icon).into(myDocAvatar);
                    }

                    myDocAvatar.setAlpha(1.0f);
                }

                break ;

        }

    }

    /**
     * A positive count shows the banner with that number, so 3 gives 您有3条新回复. Zero or a negative
     * count hides it.
     */
    public void setNewReply(int num){

        if(num > 0){

            if(newReplyLayout.getVisibility() == View.GONE){

                newReplyLayout.setVisibility(View.VISIBLE);

            }

            String newStr = "您有"+String.valueOf(num) + "条新回复" ;

            newReplyText.setText(newStr);

        }else{

            if(newReplyLayout.getVisibility() == View.VISIBLE){

                newReplyLayout.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Taps on both views reach the same listener, which has to tell them apart itself, for example
     * by view id.
     */
    public void setOnHeaderListener(OnClickListener listener){

        docLayout.setOnClickListener(listener);

        newReplyBtn.setOnClickListener(listener);

    }

}
