/*
 * Reacts to JPush broadcasts, doing work for only two actions: a received notification and an
 * opened notification. A received notification is handled only while the app is in the foreground:
 * its pushId is read from the extras JSON and posted as a PushNotifiyReceivedOtto on the shared
 * bus. An opened notification has its pushId parsed from the same JSON, plus uploadId for 30088,
 * and both are passed to handlePushOpen. That method brings MainActivity forward, posts a
 * PushNotifiOpenOtto, hands the pushId to MainActivity, or opens DrugHistoryPlayerActivity.
 */
package com.valderel.asthma.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.ottomodel.PushNotifiOpenOtto;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.ui.DrugHistoryPlayerActivity;
import com.valderel.asthma.ui.MainActivity;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // When the app is in the background this branch does nothing.
            if (CommonUtils.isAppInForeground(context)) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Stays empty when the extras are not valid JSON or have no pushId, and the event
                // is still posted with the empty id.
                String pushId = "";
                try {
                    JSONObject json = new JSONObject(extras);
                    pushId = json.getString("pushId");
                } catch (Exception e) {
                    //ignore
                }
                PushNotifiyReceivedOtto otto = new PushNotifiyReceivedOtto();
                otto.setPushId(pushId);
                SharedHolder.getSharedInstance().post(otto);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Logger.d("extras ---------------- " + extras);

            String uploadId = "";
            try {
                JSONObject json = new JSONObject(extras);
                String pushIdStr = json.getString("pushId");
                // An empty pushId ends handling without opening anything.
                if (TextUtils.isEmpty(pushIdStr)) {
                    return;
                }
                // A non-numeric pushId throws NumberFormatException, which is caught below, so
                // nothing opens; a missing pushId or uploadId key throws JSONException with the
                // same result.
                int pushId = Integer.parseInt(pushIdStr);
                if (pushId == 30088) {
                    // uploadId is read only for 30088 and stays empty for every other id.
                    uploadId = json.getString("uploadId");
                }
                handlePushOpen(context, Integer.parseInt(pushIdStr), uploadId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        }
    }


    /**
     * Chooses the reaction to an opened notification by pushId; ids not listed fall to default and
     * are ignored.
     */
    private void handlePushOpen(Context context, int pushId, String uploadId) {
        switch (pushId) {

            // these pushes only bring the app to the front
            case 10070:
            case 30022:
            case 30023:
            case 30024:
            case 30025:
            case 40046:
            case 40047:
            case 40049:
                // If the app is already in front, nothing is started.
                if (!CommonUtils.isAppInForeground(context)) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags replaces all earlier flags, so the intent carries NEW_TASK and
                    // CLEAR_TOP; NEW_TASK is required when starting an activity from a receiver's
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                break;

            case 11:
            case 12:
            case 18:
            case 40045:
            case 40048:
            case 40022:
            case 40070:
                // In the foreground the open is delivered as a bus event; otherwise MainActivity
                // is started with the pushId as an extra.
                if (CommonUtils.isAppInForeground(context)) {
                    PushNotifiOpenOtto otto = new PushNotifiOpenOtto();
                    otto.setPushId(pushId);
                    SharedHolder.getSharedInstance().post(otto);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("pushId", pushId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

                break;

            // a push about an uploaded video opens that video
            case 30088:
                // Opens the player whether or not the app is in front, with only NEW_TASK set, so
                // activities above it in an existing task are kept.
                Intent intent = new Intent(context, DrugHistoryPlayerActivity.class);
                intent.putExtra("uploadId", uploadId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            default:
                break;
        }

    }

}
