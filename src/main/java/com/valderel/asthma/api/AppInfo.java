/*
 * Builds and caches a per-install app id and a device description string. The constructor stores
 * the context, then calls initDeviceInfo, which fills appId through getAppId and assembles
 * deviceInfo from build info, model and device id. getAppId reads the id from preferences under
 * "app_id" and, if none is stored, generates and saves a random UUID, so the id persists across
 * launches. getInstance keeps one shared instance, and getDeviceInfo rebuilds the device string
 * only when it is empty.
 */
package com.valderel.asthma.api;

import android.content.Context;
import android.text.TextUtils;

import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.PrefsUtil;

import java.util.UUID;

/**
 * app信息
 * 设备信息
 */
public class AppInfo {
    /**
     * Created by the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    public static AppInfo sInstance;

    private Context context;
    private String appId = "";
    private String deviceInfo = "";

    /**
     * 初始化设备信息
     *
     * @param context 上下文
     */
    public AppInfo(Context context) {
        // Must be set before initDeviceInfo, since getAppId and getDeviceId both use it.
        this.context = context;
        initDeviceInfo(context);
    }

    /**
     * 获取APP信息
     *
     * @param context 上下文
     * @return 返回应用信息
     */
    public static AppInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppInfo(context);
        }
        return sInstance;
    }

    /**
     * 获取设备信息
     *
     * @param context 上下文
     */
    private void initDeviceInfo(Context context) {
        appId = this.getAppId();

        String deviceName = AppInfoUtil.getBuildInfo();
        // A 60-character build string keeps only its first 50 characters.
        if (deviceName.length() > 50) {
            deviceName = deviceName.substring(0, 50);
        }

        String deviceModel = AppInfoUtil.getDeviceModel();

        String deviceId = AppInfoUtil.getDeviceId(context);

        // Joined as "name|model|id".
        deviceInfo = deviceName + "|" + deviceModel + "|" + deviceId;
    }

    /**
     * 获取Appid
     *
     * @return 返回存在appid
     */
    public String getAppId() {
        // TextUtils.isEmpty also treats null as empty, so a null from setAppId triggers a reload
        // from preferences.
        if (TextUtils.isEmpty(appId)) {
            String id = (String) PrefsUtil.get(context, "app_id", "");
            if (TextUtils.isEmpty(id)) {
                // Saved right away so the next instance or launch reads back the same id.
                id = UUID.randomUUID().toString();
                PrefsUtil.put(context, "app_id", id);
            }

            appId = id;
        }

        return appId;
    }

    /**
     * 设置appid
     *
     * @param appId 应用id
     */
    public void setAppId(String appId) {
        // Only changes the in-memory value and is not written to preferences.
        this.appId = appId;
    }

    /**
     * 获取设备信息
     *
     * @return deviceInfo
     */
    public String getDeviceInfo() {
        // Same truncation and "|" format as initDeviceInfo, recomputed only while empty.
        if (TextUtils.isEmpty(deviceInfo)) {
            String deviceName = AppInfoUtil.getBuildInfo();
            if (deviceName.length() > 50) {
                deviceName = deviceName.substring(0, 50);
            }

            String deviceModel = AppInfoUtil.getDeviceModel();

            String deviceId = AppInfoUtil.getDeviceId(context);
            deviceInfo = deviceName + "|" + deviceModel + "|" + deviceId;
        }
        return deviceInfo;
    }
}
