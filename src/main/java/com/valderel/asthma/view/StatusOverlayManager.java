/*
 * Front for a single WindowStatusOverlay created in the constructor; every call is passed on to
 * it. The show methods set the text first, which creates the overlay window when it is not
 * showing, and only then set the background, so the background goes onto the newly created view.
 */
package com.valderel.asthma.view;

import android.content.Context;

public class StatusOverlayManager {

    private Context context;
    private StatusOverlay overlay;

    public StatusOverlayManager(Context context) {
        this.context = context;
        initOverlay();
    }

    private void initOverlay() {
        overlay = new WindowStatusOverlay(context);
    }

    public void hide(){
        overlay.hide();
    }

    public void showWithRes(int text,int backgroundRes){
        overlay.showTextRes(text);
        overlay.setBackgroundRes(backgroundRes);
    }

    public void showWithText(String text,int backgroundRes){
        overlay.showText(text);
        overlay.setBackgroundRes(backgroundRes);
    }

    public boolean isShowing(){
        return overlay.isShowing();
    }


}
