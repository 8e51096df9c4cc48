/*
 * Formats error strings for display: a fixed network-error prefix with a status code appended, or
 * the server message and code taken from CommonData, with placeholder text when either one is
 * empty.
 */
package com.valderel.asthma.util;

import android.text.TextUtils;

import com.valderel.asthma.beans.CommonData;

public class ErrorMessages {
    /**
     * Public static code 90001; neither method here reads it.
     */
    public static int networkErrorCode = 90001;

    public static String getNetworkErrorMessage(int statusCode) {
        StringBuffer sb = new StringBuffer();
        sb.append("网络异常");
        sb.append(":");
        sb.append(String.valueOf(statusCode));
        return sb.toString();
    }

    public static String getErrorMessage(CommonData data) {
        StringBuffer sb = new StringBuffer();

        // Null data yields an empty string; otherwise the result is "message:code", with fixed
        // text standing in for an empty field.
        if (data != null) {
                sb.append(!TextUtils.isEmpty(data.errorMsg) ? data.errorMsg : "未知错误信息")
                        .append(":")
                        .append(!TextUtils.isEmpty(data.errorCode) ? data.errorCode : "未知错误码");

        }

        return sb.toString();
    }
}
