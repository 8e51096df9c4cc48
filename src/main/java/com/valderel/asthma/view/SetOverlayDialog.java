/*
 * Shows a fixed notice dialog whose only action button closes it and then notifies an optional
 * listener. The listener can be set at any time before the tap, since it is read only when the
 * button is pressed.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valderel.asthma.R;

public class SetOverlayDialog extends BaseDialog {

    /**
     * 界面控件
     */
    private View contentView;

    private KnowListener listener;

    public interface KnowListener {
        void onKnow();
    }

    public SetOverlayDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.set_overlay_layout, null);
        Button knowButton = (Button) contentView.findViewById(R.id.know_bt);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before the callback, and with no listener the button simply
                // leaves the dialog closed.
                dismiss();
                if (listener != null) {
                    listener.onKnow();
                }
            }
        });

        setContentView(contentView);
    }

    public void setListener(KnowListener listener) {
        this.listener = listener;
    }
}
