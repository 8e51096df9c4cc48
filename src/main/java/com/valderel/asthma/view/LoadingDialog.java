/*
 * Dialog that shows the load_layout view with an animated LoadBarDrawable in its image, started
 * when the dialog is shown.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.widget.LoadBarDrawable;

public class LoadingDialog extends BaseDialog {

	private View contentView;
    private ImageView loadBar;
    private TextView loadText;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // init reads the context field that BaseDialog's constructor assigns, so it has to run
        // after super.
        this.init();
    }

    private void init(){
        contentView = LayoutInflater.from(context).inflate(R.layout.load_layout,null);
        this.loadBar = (ImageView)contentView.findViewById(R.id.load_bar);
        this.loadText = (TextView)contentView.findViewById(R.id.load_text);
        this.setContentView(contentView);
    }

    public void showLoading(){
        // Each call creates and starts a new drawable bound to the content view, set up as a full
        // arc with no arrow, before the dialog is shown.
        LoadBarDrawable drawable = new LoadBarDrawable(context,contentView);
        loadBar.setImageDrawable(drawable);
        drawable.setColorSchemeColors(context.getResources().getIntArray(R.array.load_bar_colors));
        drawable.updateSizes(1);
        drawable.setAlpha(255);
        drawable.setStartEndTrim(0F, 1.0F);
        drawable.setArrowScale(1.0F);
        drawable.setProgressRotation(1.0F);
        drawable.showArrow(false);
        drawable.start();
        this.show();
    }


}
