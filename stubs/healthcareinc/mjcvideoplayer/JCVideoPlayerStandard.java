/*
 * Plain stand-in for the unserved JC video player fork (healthcareinc.mjcvideoplayer): the
 * standard player's thumb, back and start views in an empty layout, with no renderer. It keeps
 * the URL it is set up with; a tap on the start button tells the buried-point listener.
 */
package healthcareinc.mjcvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView thumbImageView;
    public ImageView backButton;
    public ImageView startButton;

    private String url;
    private Object[] objects = new Object[0];
    private JCBuriedPointStandard buriedPointStandard;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        thumbImageView = new ImageView(context);
        addView(thumbImageView);
        backButton = new ImageView(context);
        addView(backButton);
        startButton = new ImageView(context);
        addView(startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buriedPointStandard != null) {
                    buriedPointStandard.onClickStartIcon(url, objects);
                }
            }
        });
    }

    public boolean setUp(String url, Object... objects) {
        this.url = url;
        this.objects = objects;
        return true;
    }

    public void setJcBuriedPointStandard(JCBuriedPointStandard buriedPointStandard) {
        this.buriedPointStandard = buriedPointStandard;
    }

    public void startWindowFullscreen() {
    }
}
