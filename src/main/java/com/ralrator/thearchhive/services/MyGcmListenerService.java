/*
 * Receives push messages, parses the message payload as JSON and routes it by whether the app's
 * package is in the foreground. In the background it posts a system notification whose tap opens
 * HomeActivity with the raw payload attached. In the foreground it sends the raw payload as a
 * local broadcast for a running screen to handle. Any parse or delivery error is only logged, and
 * the message is then dropped.
 */
package com.ralrator.thearchhive.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.services.notifications.NotificationUtils;

import java.util.List;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        try {
            String title = "Bulletin Board";
            // The message extra must itself hold a JSON object string, because a malformed one
            // makes the constructor throw and the catch below only logs it.
            JSONObject jMessage = new JSONObject(data.getString(Constants.KEY_MESSAGE));

            // A document_data key marks the message as a reminder, and otherwise the bulletin
            // board title stands.
            if (jMessage.has(Constants.KEY_DOCUMENT)) {
                title = "Reminder";
            }

            if (isAppIsInBackground() == true) {

                Intent notificationIntent = new Intent(this, HomeActivity.class);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                notificationIntent.putExtra("notiFlag", "fromBackground");
                notificationIntent.putExtra(Constants.RECEIVED_NOTIFICATION, data.getString(Constants.KEY_MESSAGE));

                // The notification body is the inner message field of the parsed object, while the
                // intent carries the whole payload string.
                showNotificationMessage(this, title, jMessage.getString(Constants.KEY_MESSAGE), notificationIntent);

            } else {

                // App is in the foreground: hand the message to the running activity
                Intent registrationComplete = new Intent(Constants.REGISTRATION_MESSAGE);

                registrationComplete.putExtra(Constants.RECEIVED_NOTIFICATION, data.getString(Constants.KEY_MESSAGE));
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }

        } catch (Exception ex) {

            Logger.e(TAG, ex);
        }

    }

    private void showNotificationMessage(Context context, String title, String message,
            Intent intent) {

        NotificationUtils notificationUtils = new NotificationUtils(context);
        // setFlags replaces the CLEAR_TOP and SINGLE_TOP flags added by the caller, so a tap
        // starts HomeActivity in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent);
    }

    public boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

            // The package counts as foreground if it appears in the package list of any process at
            // foreground importance.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                for (String activeProcess : processInfo.pkgList) {

                    if (activeProcess.equals(getPackageName())) {

                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }
}
