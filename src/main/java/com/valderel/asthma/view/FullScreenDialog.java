/*
 * Widens the dialog's window to match the parent in both directions each time it starts, whatever
 * size the theme gives it.
 */
package com.valderel.asthma.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * A dialog whose window fills the screen, so the content view set by the caller covers it whole
 * (a tap on that content can then close it).
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart, which runs on every show after the theme has set the window, so this
        // size wins over it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
