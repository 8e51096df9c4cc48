/*
 * Two-button dialog where each button first notifies an optional UpdateListener, cancel through
 * onCancel and save through onSave, and then dismisses.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.R;

public class UpdateVersionDialog extends BaseDialog {

    private TextView cancelBtn ;

    private TextView saveBtn ;

    private UpdateListener listener ;

    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);

    }

    private void initView(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.update_version_layout,null);
        view.setFocusableInTouchMode(false);
        cancelBtn = view.findViewById(R.id.update_cancel_btn) ;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener runs before dismiss, while the dialog is still showing. With no
                // listener set, the button only dismisses.
                if(listener != null){

                    listener.onCancel();

                }

                dismiss();

            }
        });

        saveBtn = view.findViewById(R.id.update_save_btn) ;
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(listener != null ){

                    listener.onSave();

                }

                dismiss();

            }
        });


        setContentView(view);

    }

    /**
     * The listener field is private and read only in the two button handlers, so closing the
     * dialog any other way calls neither callback.
     */
    public interface UpdateListener {

        public void onCancel();

        public void onSave();

    }

    public void setListener(UpdateListener listener){

        this.listener = listener ;

    }

}
