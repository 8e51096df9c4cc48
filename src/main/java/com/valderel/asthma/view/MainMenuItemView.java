/*
 * A main-menu entry that inflates an icon, a title and an unread-count badge. setNewsNum controls
 * whether the badge is visible and how it reads.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class MainMenuItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView newsNumView;
    private Context context;

    public MainMenuItemView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MainMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }
    private void initView(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.main_menu_item_layout, null);
        iconView = (ImageView) view.findViewById(R.id.main_menu_icon);
        titleView = (TextView) view.findViewById(R.id.main_menu_title_view);
        newsNumView=(TextView)view.findViewById(R.id.main_menu_newsNum);
        this.addView(view);
    }
    public void setIcon(int resId){
        iconView.setImageResource(resId);
    }

   public  void  setMenuText(int stringId){
    titleView.setText(stringId);
   }

    /**
     * Counts 1 to 99 are shown as the number, anything above 99 reads "99+", and zero or a
     * negative count hides the badge. Visibility is changed only when it differs from the wanted
     * state.
     */
    public void setNewsNum(int newsNum){
        if(newsNum>0&&newsNum<100){
            if(newsNumView.getVisibility()==GONE)
                newsNumView.setVisibility(VISIBLE);
            newsNumView.setText(String.valueOf(newsNum));
        }else if(newsNum>99){
            if(newsNumView.getVisibility()==GONE)
                newsNumView.setVisibility(VISIBLE);
            newsNumView.setText("99+");
        }else{
            if(newsNumView.getVisibility()==VISIBLE)
                newsNumView.setVisibility(GONE);
        }
    }


}
