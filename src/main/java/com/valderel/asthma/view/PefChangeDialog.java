/*
 * Builds a modal tip about a change in the personal best value from a fixed layout and reports the
 * user's acknowledgement. The constructor inflates the layout once; tapping anywhere on the
 * content closes it silently, while the action button closes it and then fires the optional
 * confirmation callback.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;

/**
 * 展示个人最佳评估值变化提示框
 */
public class PefChangeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 界面布局控件
     */
    private ImageView tipsImage;
    private TextView tipsText;
    private Button actionButton;

    public static int tipType = 0;
    public static int tipStyle = 1;
    private PefChangeListener callback;

    /**
     * Receives the button confirmation; it is called only after the dialog has been dismissed.
     */
    public interface PefChangeListener {
        void onConfirmed();
    }

    /**
     * 构造函数
     * @param context  上下文
     * @param type  主题
     */
    public PefChangeDialog(Context context, int type) {
        super(context, type);
        initView(context);
    }

    /**
     * 界面初始化
     * @param context  上下文
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pef_change_tips_view, null);

        // Taps on the content outside the button close the dialog without notifying the callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tipsImage = (ImageView) view.findViewById(R.id.pef_change_tips_img);
        tipsText = (TextView) view.findViewById(R.id.pef_change_text);
        actionButton = (Button) view.findViewById(R.id.pef_change_btn);
        actionButton.setOnClickListener(this);
        setContentView(view);
    }

    public void setCallback(PefChangeListener callback) {
        this.callback = callback;
    }

    /**
     * 点击事件处理
     * @param v  控件对象
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismiss runs before the callback, so the dialog is already closing when the callback
        // executes; with no callback set, the button only closes the dialog.
        if (id == R.id.pef_change_btn) {
            dismiss();
            if (callback != null)
                callback.onConfirmed();
        }
    }
}
