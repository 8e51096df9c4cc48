/*
 * Passes permission results to HcyDevFragment: grant and denied reach onPermissionGranted and
 * onPermissionDenied only for request code 3, and all other codes do nothing. needShowRationale
 * always returns false, and rationale is empty.
 */
package com.valderel.asthma.fragment;

import com.zhy.m.permission.PermissionProxy;

public class HcyDevFragment$$PermissionProxy implements PermissionProxy<HcyDevFragment> {
  @Override
  public void grant(HcyDevFragment source, int requestCode) {
    switch(requestCode) {
      case 3:
      source.onPermissionGranted();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(HcyDevFragment source, int requestCode) {
    switch(requestCode) {
      case 3:
      source.onPermissionDenied();
      break;
      default:
      break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override
  public void rationale(HcyDevFragment source, int requestCode) {
  }
}
