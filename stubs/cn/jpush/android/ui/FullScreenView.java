/*
 * Plain stand-in for an internal view of the unserved JPush Android SDK, only so that the
 * decompiled cn/jpush/android/ui/PushActivity compiles: an empty layout that shows no page.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.jpush.android.data.PushMessage;

public class FullScreenView extends FrameLayout {

    public FullScreenView(Context context) {
        super(context);
    }

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(Context context, PushMessage message) {
    }

    public void loadUrl(String url) {
    }

    public void showTitleBar() {
    }

    public boolean webviewCanGoBack() {
        return false;
    }

    public void webviewGoBack() {
    }

    public void destory() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
