// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// a popup shown in a Dialog at the bottom of the screen; subclasses inflate their view into
// contentLayout.
package com.healthcareinc.mywidgetlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupDialog {

    protected ViewGroup contentLayout;
    private final Dialog dialog;

    public BasePopupDialog(Context context) {
        contentLayout = new FrameLayout(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showPicker() {
        dialog.show();
    }

    public boolean isPickerShowing() {
        return dialog.isShowing();
    }

    public void dismissPicker() {
        dialog.dismiss();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
