/*
 * Routes MenuMainActivity's permission results by request code, matching the numbers in the
 * activity's permission annotations. Code 3 (coarse location) sends grants and denials to the
 * location callbacks, and code 1 (write storage) sends them to the storage callbacks. Only code 1
 * asks for and shows a rationale. Any other code falls to default, where it does nothing or
 * returns false.
 */
package com.valderel.asthma.ui;

import com.zhy.m.permission.PermissionProxy;

public class MenuMainActivity$$PermissionProxy implements PermissionProxy<MenuMainActivity> {
    @Override
    public void grant(MenuMainActivity target, int requestCode) {
        switch(requestCode) {
            case 3: {
                target.onLocationGranted();
                break;
            }
            case 1: {
                target.onStorageGranted();
                break;
            }
            default: break;
        }
    }

    @Override
    public void denied(MenuMainActivity target, int requestCode) {
        switch(requestCode) {
            case 3: {
                target.onLocationDenied();
                break;
            }
            case 1: {
                target.onStorageDenied();
                break;
            }
            default: break;
        }
    }

    @Override
    public void rationale(MenuMainActivity target, int requestCode) {
        switch(requestCode) {
            case 1: {
                target.showStorageRationale();
                break;
            }
            default: break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {
            case 1: {
                return true;
            }
            default: return false;
        }
    }
}
