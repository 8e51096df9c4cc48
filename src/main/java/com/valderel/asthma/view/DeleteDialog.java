/*
 * Two-button confirmation dialog with one content line. Either button dismisses the dialog and
 * then tells an optional DeleteListener which side was tapped. A tap on the root view, away from
 * the buttons, dismisses without notifying anyone.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.R;

public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    private Context context ;

    private TextView contentText ;

    private TextView leftBtn ;

    private TextView rightBtn ;

    /**
     * Nothing here assigns it anything but true, so root-view taps always dismiss.
     */
    private boolean dismissOnOutside = true ;

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView(context);

    }

    private void initView(Context context){

        this.context = context ;

        View view = LayoutInflater.from(this.context).inflate(R.layout.land_del_dialog,null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(dismissOnOutside){
                    dismiss();
                }

            }
        });
        contentText = view.findViewById(R.id.del_content) ;
        leftBtn = view.findViewById(R.id.del_left_btn) ;
        rightBtn = view.findViewById(R.id.del_right_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        setContentView(view);

    }

    /**
     * Takes a string resource id, and returns without change if the content view was not found in
     * the layout.
     */
    public void setContentText(int id){

        if(contentText == null)
            return ;

        contentText.setText(id);

    }

    /**
     * Both arguments are string resource ids, applied to the left and right buttons in that order.
     */
    public void setButtonTexts(int leftId,int rightId){

        leftBtn.setText(leftId);
        rightBtn.setText(rightId);

    }

    private DeleteListener listener ;

    public interface DeleteListener {
        public void onLeftClick();
        public void onRightClick();
    }

    public void setListener(DeleteListener listener){

        this.listener = listener ;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.del_left_btn :
                // dismiss is called before the null check, so the dialog closes even without a
                // listener, and the callback runs after the dismiss.
                dismiss();
                if(listener == null)
                    return ;
                listener.onLeftClick();
                break ;
            case R.id.del_right_btn :
                dismiss();
                if(listener == null)
                    return ;
                listener.onRightClick();
                break ;

        }

    }
}
