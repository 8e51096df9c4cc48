/*
 * Shows an inflated layout inside a LinearLayout and swaps the background of its inner
 * RelativeLayout between two drawables according to a checked flag. setBackgrounds only stores the
 * two drawable resource ids and setChecked applies one of them, so setBackgrounds must be called
 * first; otherwise resource id 0 is looked up and Resources throws NotFoundException.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class SelectButton extends LinearLayout {

    private LayoutInflater inflater;

    private RelativeLayout backLayout;

    private TextView textView;

    private int selectedBackground, unselectedBackground;

    private boolean checked = false;

    private Context context;

    public SelectButton ( Context context ) {
        super( context );
        this.context = context;
        this.initView();
    }

    public SelectButton ( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        this.initView();
    }

    private void initView () {
        inflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated with no parent, so the root's layout attributes in the XML are ignored and
        // addView gives it default LinearLayout params.
        View selectBtn = inflater.inflate( R.layout.select_btn_layout, null );
        backLayout = (RelativeLayout) selectBtn.findViewById( R.id.back_layout );
        textView = (TextView) selectBtn.findViewById( R.id.text_layout );
        this.addView( selectBtn );
    }

    /**
     * Only stores the ids; the background changes on the next setChecked call.
     */
    public void setBackgrounds ( int selectedBackground, int unselectedBackground ) {
        this.selectedBackground = selectedBackground;
        this.unselectedBackground = unselectedBackground;
    }

    public void setChecked ( boolean checked ) {
        this.checked = checked;
        Resources resources = getResources();
        if ( this.checked ) {
            // setBackground exists from API 16; older versions need setBackgroundDrawable.
            if ( Build.VERSION.SDK_INT >= 16 ) {
                backLayout.setBackground( resources.getDrawable( selectedBackground ) );
            } else {
                backLayout.setBackgroundDrawable( resources.getDrawable( selectedBackground ) );
            }
        } else {
            if ( Build.VERSION.SDK_INT >= 16 ) {
                backLayout.setBackground( resources.getDrawable( unselectedBackground ) );
            } else {
                backLayout.setBackgroundDrawable(
                        resources.getDrawable( unselectedBackground ) );
            }
        }
    }

}
