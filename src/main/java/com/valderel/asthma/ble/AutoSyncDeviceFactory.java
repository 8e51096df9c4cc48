/*
 * Turns the auto-sync settings from a login response into AutoSyncDevice entries, one for each
 * bound device type whose setting is above zero. It first saves each setting that is not negative
 * to preferences and logs all three, then filters by the bound-type string, checking types 30, 10
 * and 40 in that order.
 */
package com.valderel.asthma.ble;

import android.content.Context;
import android.text.TextUtils;

import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class AutoSyncDeviceFactory {
    private Context context;

    public AutoSyncDeviceFactory(Context context) {
        this.context = context;
    }

    /**
     * A null response yields an empty list and writes nothing to preferences.
     */
    public List<AutoSyncDevice> createAutoSyncDevices(LoginNewData object) {
        List<AutoSyncDevice> autoSyncDeviceList = new ArrayList<>();

        if(object == null) {
            return autoSyncDeviceList;
        }

        int hcySync = CommonUtils.parseInt(object.jyjAutoSync);
        int hcdSync = CommonUtils.parseInt(object.sldAutoSync);
        int hcwSync = CommonUtils.parseInt(object.whqAutoSync);

        // Negative values are not stored, so a previously saved value stays in place; zero is
        // stored but never produces a device below.
        if(hcySync > -1) {
            PrefsUtil.put(context, "hcySync", hcySync);
        }
        if(hcdSync > -1) {
            PrefsUtil.put(context, "hcdSync", hcdSync);
        }
        if(hcwSync > -1) {
            PrefsUtil.put(context, "whqSync", hcwSync);
        }

        String syncInfo = "自动同步 " + "准纳器 " + hcdSync + " 峰速仪 " + hcySync + " 雾化器 " + hcwSync;
        Logger.d(syncInfo);

        String deviceTypes = object.bindDeviceTypes;
        if(TextUtils.isEmpty(deviceTypes)) {
            return autoSyncDeviceList;
        }

        // Bound types are matched by substring, so a string such as "10,30" selects both type 10
        // and type 30 when their settings are above zero.
        if(deviceTypes.contains(String.valueOf(30)) && hcySync > 0) {
            autoSyncDeviceList.add(new AutoSyncDevice(hcySync, 30));
        }

        if(deviceTypes.contains(String.valueOf(10)) && hcdSync > 0) {
            autoSyncDeviceList.add(new AutoSyncDevice(hcdSync, 10));
        }

        if(deviceTypes.contains(String.valueOf(40)) && hcwSync > 0) {
            autoSyncDeviceList.add(new AutoSyncDevice(hcwSync, 40));
        }
        return autoSyncDeviceList;
    }
}
