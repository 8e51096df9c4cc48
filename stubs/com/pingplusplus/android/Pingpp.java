/*
 * Plain stand-in for the unserved Ping++ client SDK (com.pingplusplus.android.Pingpp): no payment
 * channel is rebuilt here, so every payment answers that it was not made. As Android returns an
 * activity result, the answer reaches the activity's onActivityResult(REQUEST_CODE_PAYMENT,
 * RESULT_OK, data) from the main looper, with the extra "pay_result" = "fail". Only a test's own
 * call to setNextResultForTest may give the next payment another result.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0x1fe1;

    private static final String NOT_PAID = "fail";

    private static String nextResult = NOT_PAID;

    /** For tests only: the pay_result the next createPayment delivers; nothing in the app calls it. */
    public static synchronized void setNextResultForTest(String payResult) {
        nextResult = payResult;
    }

    /**
     * The charge is ignored and no payment screen opens; Ping++'s createPayment starts its own
     * payment activity for that charge and reports back through the same onActivityResult.
     */
    public static void createPayment(final Activity activity, String charge) {
        final String payResult;
        synchronized (Pingpp.class) {
            payResult = nextResult;
            nextResult = NOT_PAID;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", payResult);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
