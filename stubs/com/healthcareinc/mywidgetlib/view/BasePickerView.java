// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// the base class of every picker. It shows a Dialog at the bottom of the screen with a cancel and an
// OK button above a row of wheels (NumberPickers) that a subclass adds with addWheel. OK calls
// onConfirm and closes the picker; cancel closes it. It is also each of the other "current picker"
// types the screens hold (picker.BasePickerView, picker.BasePicker, picker.PickerController,
// base.BasePickerView).
package com.healthcareinc.mywidgetlib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.healthcareinc.mywidgetlib.picker.BasePicker;
import com.healthcareinc.mywidgetlib.picker.PickerController;

import java.util.ArrayList;

public class BasePickerView implements com.healthcareinc.mywidgetlib.picker.BasePickerView, BasePicker,
        PickerController, com.healthcareinc.mywidgetlib.base.BasePickerView {

    protected final Context context;
    /** The horizontal row that holds the wheels and their labels. */
    protected final LinearLayout wheelLayout;

    private final Dialog dialog;
    private final LinearLayout rootLayout;
    private final TextView cancelButton;
    private final TextView okButton;
    private final ArrayList<NumberPicker> wheels = new ArrayList<>();
    private final ArrayList<TextView> labels = new ArrayList<>();
    private boolean cyclic;
    private int centerTextColor = 0xFF333333;
    private int outTextColor = 0xFFAAAAAA;

    public BasePickerView(Context context) {
        this.context = context;

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = createButton("取消", 0xFF888888);
        okButton = createButton("确定", 0xFF2A8CF0);
        buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        buttonBar.addView(new View(context), new LinearLayout.LayoutParams(0, dp(44), 1f));
        buttonBar.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        rootLayout.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelLayout = new LinearLayout(context);
        wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelLayout.setGravity(Gravity.CENTER);
        wheelLayout.setPadding(0, 0, 0, dp(12));
        rootLayout.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Colours (resource ids) of the cancel and the OK button. */
    public void setButtonColors(int cancelColorRes, int okColorRes) {
        cancelButton.setTextColor(ContextCompat.getColor(context, cancelColorRes));
        okButton.setTextColor(ContextCompat.getColor(context, okColorRes));
    }

    /** Colours (resource ids) of the selected item and the labels, of the other items, and of the background. */
    public void setWheelColors(int centerTextColorRes, int outTextColorRes, int backgroundColorRes) {
        centerTextColor = ContextCompat.getColor(context, centerTextColorRes);
        outTextColor = ContextCompat.getColor(context, outTextColorRes);
        rootLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        applyWheelStyle();
    }

    /** Whether the wheels wrap around from their last item to their first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyWheelStyle();
    }

    /** Whether the back key and a touch outside close the picker. */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        applyWheelStyle();
        dialog.show();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /** Called when OK is tapped, before the picker closes: hand the chosen value to the listener. */
    protected void onConfirm() {
    }

    /**
     * Adds a wheel to the right end of the wheel row. The subclass sets its range (setMinValue,
     * setMaxValue, setDisplayedValues) and value; colours and cyclic follow the picker's settings.
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.add(wheel);
        applyWheelStyle();
        return wheel;
    }

    /** Adds a label (a unit such as 年) to the right end of the wheel row. */
    protected TextView addLabel(String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setPadding(dp(2), 0, dp(8), 0);
        wheelLayout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        labels.add(label);
        applyWheelStyle();
        return label;
    }

    /**
     * Applies colours and cyclic to every wheel again. NumberPicker resets its wrapping when its range
     * changes, so a subclass calls this after changing a wheel's range while the picker is open.
     */
    protected void applyWheelStyle() {
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(outTextColor);
            }
            for (int i = 0; i < wheel.getChildCount(); i++) {
                View child = wheel.getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText) child).setTextColor(centerTextColor);
                }
            }
        }
        for (TextView label : labels) {
            label.setTextColor(centerTextColor);
        }
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private int dp(float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
