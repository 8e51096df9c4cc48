/*
 * Builds a composite row by inflating a layout resource into this RelativeLayout and keeping
 * references to two image views, two layouts and four text views, with a font from the app assets
 * applied to three of the text views. The attribute-set constructor reads two resource ids and two
 * colours before inflating; the plain constructor skips that step.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;

public class HcyDeviceDrugView extends RelativeLayout {

    private Context context;
    private ImageView amImage;
    private ImageView pmImage;
    private RelativeLayout amPefLayout;
    private RelativeLayout pmPefLayout;
    private TextView amPef;
    private TextView pmPef;
    private TextView drugPev;
    private TextView changePercent;
    private int firstResId;
    private int secondResId;
    private int amColor;
    private int pmColor;
    private Typeface typeface;

    public HcyDeviceDrugView(Context context) {
        super(context);
        initView(context);
    }

    public HcyDeviceDrugView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Attributes are read before the layout is inflated. With the one-argument constructor
        // this call never happens, so the two ids and two colours keep the Java default 0 rather
        // than -1 or black.
        readAttributes(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
        // Inflating with a null root discards the layout params of the layout's root element;
        // addView then attaches the inflated tree with the RelativeLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.hcy_dev_drug_view,
                null);
        amImage = (ImageView) view.findViewById(R.id.hcy_am_img);
        pmImage = (ImageView) view.findViewById(R.id.hcy_pm_img);
        amPefLayout = (RelativeLayout) view.findViewById(R.id.hcy_am_pef_layout);
        pmPefLayout = (RelativeLayout) view.findViewById(R.id.hcy_pm_pef_layout);
        amPef = (TextView) view.findViewById(R.id.hcy_am_pef);
        // Only the two PEF values and the drug text get the asset font; changePercent keeps its
        // default typeface.
        amPef.setTypeface(typeface);
        pmPef = (TextView) view.findViewById(R.id.hcy_pm_pef);
        pmPef.setTypeface(typeface);
        drugPev = (TextView) view.findViewById(R.id.hcy_drug_pev1);
        drugPev.setTypeface(typeface);
        changePercent = (TextView) view.findViewById(R.id.hcy_change_percent);
        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.hcyDeviceDrugView);
        // An unset id comes back as -1 and an unset colour as black.
        firstResId = typedArray.getResourceId(R.styleable.hcyDeviceDrugView_hddFirstRes, -1);
        secondResId = typedArray.getResourceId(R.styleable.hcyDeviceDrugView_hddSecondRes, -1);
        amColor = typedArray.getColor(R.styleable.hcyDeviceDrugView_hddAmColor, ContextCompat.getColor(context, R.color.black));
        pmColor = typedArray.getColor(R.styleable.hcyDeviceDrugView_hddPmColor, ContextCompat.getColor(context, R.color.black));
    }
}
