/*
 * A checkable list row: a left text, a selection icon, and an optional custom-text EditText. The
 * selected state swaps the icon and background. The custom field is shown only while the row is
 * checked and the lsvCustomInput attribute is true. Because readAttributes runs only in the
 * two-argument constructor, rows built in code keep customInput false.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

/**
 * Row that reports and shows its own checked state.
 */
public class ListSelectView extends RelativeLayout implements Checkable {

    private TextView leftText;//左文本框
    private ImageView selectedImage;//选中标志图片按钮
    private boolean checked=false;
    private boolean customInput=false;
    private RelativeLayout customLayout;
    private EditText     customEdit;
    private Context ctx;

    public ListSelectView(Context context) {
        super(context);
        ctx = context;
        initViews(context);
    }

    public ListSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before initViews so customInput is known before any setChecked call.
        readAttributes(context, attrs);
        ctx = context;
        initViews(context);
    }
    private void initViews(Context context){
        // Inflates the row layout and adds it as the only child of this RelativeLayout.
        View view= LayoutInflater.from(context).inflate(R.layout.list_select_view_layout, null);
        selectedImage=(ImageView) view.findViewById(R.id.listSelect_selected_image_right);
        leftText=(TextView) view.findViewById(R.id.listSelect_value_text_left);
        // Starts in the unselected background so it matches checked=false.
        setBackgroundResource(R.drawable.allergy_unselect_background);
        customLayout=(RelativeLayout)view.findViewById(R.id.listSelect_custom_l);
        customEdit=(EditText)view.findViewById(R.id.listSelect_custom_edit);
        this.addView(view);
    }
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attrArray = context.obtainStyledAttributes(attributeSet, R.styleable.ListSelectView);

        customInput = attrArray.getBoolean(R.styleable.ListSelectView_lsvCustomInput, false);
    }

    public boolean isCustomInput(){
        return customInput;
    }

    /**
     * Returns the typed custom text, or an empty string if the edit field is absent.
     */
    public String getCustom(){
        if(customEdit!=null)
            return customEdit.getText().toString();
        else
            return "";
    }
    public EditText getCustomEdit(){
        return customEdit;
    }
    public String getLeftText() {
        return leftText.getText().toString();
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Checking a row shows the custom field only when custom input is enabled. Unchecking hides
     * the field and drops its focus if it was showing.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked=checked;
        if(checked){
            selectedImage.setBackgroundResource(R.mipmap.list_select_selected);
            setBackgroundResource(R.drawable.allergy_select_background);
            if(customInput){
                customLayout.setVisibility(VISIBLE);
            }else{
                customLayout.setVisibility(GONE);
                customEdit.clearFocus();
            }
        }else{
            selectedImage.setBackgroundResource(R.mipmap.list_select_un_selected);
            setBackgroundResource(R.drawable.allergy_unselect_background);
            if(customLayout.getVisibility()==VISIBLE){
                customLayout.setVisibility(GONE);
                customEdit.clearFocus();
            }
        }
    }

    @Override
    public void toggle() {

    }
    public void setLeftText(int resId){
        leftText.setText(resId);
    }
    public void setLeftText(CharSequence text){
        leftText.setText(text);
    }

    /**
     * Sets the custom text and moves the cursor to its end. An empty or null text leaves the
     * selection untouched.
     */
    public void setCustom(String text){
        if(customEdit!=null){
            customEdit.setText(text);
            if(!TextUtils.isEmpty(text))
                customEdit.setSelection( text.length());
        }
    }
    public void setTextChangeListener(TextWatcher watcher){
        customEdit.addTextChangedListener(watcher);
    }
}
