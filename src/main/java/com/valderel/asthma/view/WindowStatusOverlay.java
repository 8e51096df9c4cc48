/*
 * Shows a full-width strip 20dp high at the top of the screen, as its own system window holding
 * one text label. The first show call after construction or after hide inflates a new view and
 * adds it through WindowManager; later show calls only change the text. setBackgroundRes, setText
 * and setTextRes do nothing until a view has been created. hide clears the shown flag and removes
 * the window when the view is attached.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.util.ScreenUtil;

public class WindowStatusOverlay extends StatusOverlay {

    private Context context;
    private TextView statusView;
    private View rootView;
    private boolean shown = false;
    private WindowManager windowManager;

    public WindowStatusOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * Each call inflates a fresh view and replaces rootView and statusView, so show methods call
     * it only when isShowing is false.
     */
    private void createView(){
        rootView = View.inflate(context, R.layout.ble_status_global_layout, null);
        shown = true;
        statusView = (TextView) rootView.findViewById(R.id.ble_global_status);
        int height = ScreenUtil.getInstance(context).dpToPx(20);
        int flag;
        // From API 26 on, app overlay windows must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE
        // serves older releases. Either type needs the draw-over-other-apps permission, or addView
        // throws.
        if (Build.VERSION.SDK_INT > 25) {
            flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            flag = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps key focus away from the strip, so the app underneath keeps
        // receiving input.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height,
                flag, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(rootView, params);
    }

    @Override
    public void hide() {
        // The flag is cleared first, so the next show call creates a new window even if removal
        // fails.
        shown = false;
        if (windowManager != null && rootView != null){
            try{
                // A null window token means the view is not attached to a window, and removeView
                // is skipped.
                if (rootView.getWindowToken() != null){
                    windowManager.removeView(rootView);
                }
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    void showTextRes(int res) {
        if (!isShowing()){
            createView();
        }
        setTextRes(res);
    }

    @Override
    void showText(String text) {
        if (!isShowing()){
            createView();
        }
        setText(text);
    }

    @Override
    public void setBackgroundRes(int res) {
        if (statusView == null){
            return;
        }
        statusView.setBackgroundResource(res);
    }

    public void setText(String text){
        if (statusView == null){
            return;
        }
        statusView.setText(text);
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    public void setTextRes(int res){
        if (statusView == null){
            return;
        }
        statusView.setText(res);
    }
}
