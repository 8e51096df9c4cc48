/*
 * Wraps an inflated footer layout and passes taps on its one icon to the ThankDocListener
 * registered through setOnThankDocClickListener.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;

public class CircleDetailFooter extends RelativeLayout {

    private ImageView thankDocIcon ;

    private ThankDocListener listener ;

    public CircleDetailFooter(Context context) {
        super(context);

        initView(context);

    }

    private void initView(Context context){

        // Inflated with a null parent, so the layout root's own layout attributes are not applied.
        // addView below attaches it with this RelativeLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.circle_detail_footer_layout,null);

        this.thankDocIcon = view.findViewById(R.id.circle_detail_thanks_doc_iv);

        this.thankDocIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener field is read when the tap happens, so setOnThankDocClickListener
                // must have been called before the icon can be tapped.
                listener.onThankDocClick();

            }
        });

        addView(view);

    }

    public interface ThankDocListener{

        public void onThankDocClick();

    }

    public void setOnThankDocClickListener(ThankDocListener listener){

        this.listener = listener ;

    }

}
