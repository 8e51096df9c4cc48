/*
 * Shows a short, centred toast with a custom layout, reusing one static Toast across every call.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valderel.asthma.R;

public class ToastUtil {

  public static  Toast toast;

  public static void showToast(Context context,int text){
    View view = LayoutInflater.from(context).inflate(R.layout.my_toast_layout, null);
    TextView textView= (TextView) view.findViewById(R.id.my_toast_text);
    textView.setText(text);
    // The first call fixes the centre gravity and the Context the shared Toast keeps. Later calls
    // only swap in a freshly inflated view and reset the duration to short.
    if(toast==null){
      toast=new Toast(context);
      toast.setView(view);
      toast.setGravity(Gravity.CENTER, 0, 0);
    }else {
      toast.setView(view);
      toast.setDuration(Toast.LENGTH_SHORT);
    }

    toast.show();
  }
}
