/*
 * Binds OtaActivity's five view fields from the inflated layout and routes clicks on the title
 * back view and the update button to its onClick through ButterKnife's debouncing listener. unbind
 * reverses all of this and may run only once.
 */
package com.valderel.asthma.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valderel.asthma.R;

public class OtaActivity_ViewBinding implements Unbinder {
  private OtaActivity target;

  private View titleBackView;

  private View updateButtonView;

  /**
   * Each required lookup throws if the id is missing from source or the view has the wrong type,
   * and the exception message names the field. Views that carry click handlers are kept so unbind
   * can detach their listeners.
   */
  public OtaActivity_ViewBinding(final OtaActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_back, "field 'mBackBt' and method 'onClick'");
    target.mBackBt = Utils.castView(view, R.id.title_back, "field 'mBackBt'", TextView.class);
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTopTv = Utils.findRequiredViewAsType(source, R.id.ota_top_tv, "field 'mTopTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ota_update_bt, "field 'mUpdateBt' and method 'onClick'");
    target.mUpdateBt = Utils.castView(view, R.id.ota_update_bt, "field 'mUpdateBt'", Button.class);
    updateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_textView, "field 'mTitleTv'", TextView.class);
    target.mUpdatePro = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mUpdatePro'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OtaActivity target = this.target;
    // A second unbind throws instead of doing nothing. Clearing the fields and click listeners
    // stops the views from holding on to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBt = null;
    target.mTopTv = null;
    target.mUpdateBt = null;
    target.mTitleTv = null;
    target.mUpdatePro = null;

    titleBackView.setOnClickListener(null);
    titleBackView = null;
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
  }
}
