/*
 * Working replacement stand-in for the unserved ConvenientBanner 2.0.x library: one banner page,
 * its view and how an item is shown on it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
