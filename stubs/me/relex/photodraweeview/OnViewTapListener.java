/*
 * Working replacement stand-in for the unserved PhotoDraweeView library: told of a tap on the
 * view outside the shown photo, with x and y in view pixels.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
