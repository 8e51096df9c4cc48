/*
 * A RelativeLayout row that inflates a layout holding a title, an icon and a count view, and fills
 * it from XML attributes. setSelect records a selected flag and restyles the row: unselected gives
 * a grey title and the no-selection icon, while selected picks yellow for type 1 to 3, red for
 * type 4 and blue for any other type. readAttributes must run before initView, because initView
 * reads text and type to fill the layout.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class DiarySySelectView extends RelativeLayout {

    // 容器类型
    private int type = 0;
    private String text;
    private boolean selected = false;

    private TextView titleView;
    private ImageView iconView;
    private TextView countView;

    /**
     * No attributes are read here, so text stays null and type stays 0. The count view is
     * therefore made visible, and a selected row shows blue.
     */
    public DiarySySelectView(Context context) {
        super(context);
        initView();
    }

    public DiarySySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public DiarySySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so layout_ attributes on its root element are
        // dropped. The view only joins this row through addView at the end of the method.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.diary_window_sy_sel_view, null);
        titleView = (TextView) view.findViewById(R.id.diary_sy_window_sy_tv);
        iconView = (ImageView) view.findViewById(R.id.diary_sy_window_sy_iv);
        countView = (TextView) view.findViewById(R.id.diary_sy_window_sy_view);
        if (!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }
        // Only type 0 forces the count view visible. Every other type leaves whatever visibility
        // the layout file gives it.
        if (type == 0){
            countView.setVisibility(VISIBLE);
        }
        addView(view);
    }


    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.DiarySySelectView);
        // The type defaults to 0.
        text = ta.getString(R.styleable.DiarySySelectView_dssText);
        type = ta.getInteger(R.styleable.DiarySySelectView_dssType, 0);
        ta.recycle();
    }

    private void showUnselected() {
        titleView.setTextColor(0xFF686868);
        iconView.setImageResource(R.mipmap.diary_window_no_sel_icon);
    }
    private void showBlueSelected() {
        titleView.setTextColor(0xFF1DA1F2);
        iconView.setImageResource(R.mipmap.diary_window_sel_blue_icon);
    }

    private void showYellowSelected() {
        titleView.setTextColor(0xFFFCBB07);
        iconView.setImageResource(R.mipmap.diary_window_sel_yellow_icon);
    }

    private void showRedSelected() {
        titleView.setTextColor(0xFFFF8A39);
        iconView.setImageResource(R.mipmap.diary_window_sel_red_icon);
    }

    public boolean getSelect() {
        return this.selected;
    }

    /**
     * This returns the text shown in the title view, not the text field. When the attribute is
     * empty, it returns the layout's own title text.
     */
    public String getText() {
        return titleView.getText().toString();
    }

    /**
     * The type set in XML picks the colour. For example, type 2 and type 3 both give yellow, type
     * 4 gives red, and type 0 or 7 gives blue. Passing false always returns the row to grey,
     * whatever the type.
     */
    public void setSelect(boolean selected) {
        this.selected = selected;
        if (selected) {
            if (type == 1 || type == 2 || type == 3){
                showYellowSelected();
            }else if(type == 4){
                showRedSelected();
            }else{
                showBlueSelected();
            }

        } else {

            showUnselected();
        }
    }


}
