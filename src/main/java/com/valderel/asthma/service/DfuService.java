/*
 * Runs Nordic's DFU firmware update service unchanged, except that its notification opens
 * OtaActivity.
 */
package com.valderel.asthma.service;

import android.app.Activity;

import com.valderel.asthma.ui.OtaActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // activity opened from the DFU notification
        return OtaActivity.class;
    }
}
