/*
 * Plain stand-in for the unserved JC video player fork (healthcareinc.mjcvideoplayer): no
 * renderer or media player is rebuilt here, so there is no video to release.
 */
package healthcareinc.mjcvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAllVideos() {
    }
}
