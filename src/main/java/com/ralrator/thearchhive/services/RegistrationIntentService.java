/*
 * Runs on the IntentService worker thread to fetch a messaging registration token, store it in
 * default shared preferences and post it to the server. The request is built from key/value
 * parameter maps and handed to APIManager. Its callback records under the sent-token flag whether
 * the reply could be parsed. Any failure while fetching or storing the token is logged, and no
 * request is made.
 */
package com.ralrator.thearchhive.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;

import java.util.ArrayList;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // This is a blocking network call, which is allowed here because onHandleIntent runs
            // off the main thread, and the sender ID comes from resources.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Logger.e(TAG, "GCM Registration Token received");

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putString(Constants.TOKEN, token).apply();

            sendRegistrationToServer(token);

        } catch (Exception ex) {

            Logger.e(TAG, ex);
        }
    }

    private void sendRegistrationToServer(String token) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each parameter is a map with a key entry naming the field and a value entry holding it,
        // giving key=token, type=android and clientID from resources.
        ArrayList<LinkedTreeMap<String, String>> listParams = new ArrayList<>();

        LinkedTreeMap<String, String> tempHashMap1 = new LinkedTreeMap<>();
        tempHashMap1.put("key", "key");
        tempHashMap1.put("value", token);
        listParams.add(tempHashMap1);

        LinkedTreeMap<String, String> tempHashMap2 = new LinkedTreeMap<>();
        tempHashMap2.put("key", "type");
        tempHashMap2.put("value", "android");
        listParams.add(tempHashMap2);

        LinkedTreeMap<String, String> tempHashMap3 = new LinkedTreeMap<>();
        tempHashMap3.put("key", "clientID");
        tempHashMap3.put("value", getResources().getString(R.string.client_id));
        listParams.add(tempHashMap3);

        final String url = getResources().getString(R.string.urlPrefix)
                + getResources().getString(R.string.urlSuffix_registerToken);

        APIManager apiManager = new APIManager(RegistrationIntentService.this,
                url, listParams, "POST",
                Globals.webServicesRequest.registerTokenRequest, false,
                new WebserviceDelegate() {

            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest type) {

                // Only a null parse result clears the flag, and any parsed reply sets it whatever
                // its error field holds.
                LinkedTreeMap mapResponseData
                        = Globals.parseStringToLinkedTreeMap(response);

                // Remember whether the server accepted the token
                if (mapResponseData == null) {
                    sharedPreferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, false).apply();

                } else {
                    sharedPreferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, true).apply();
                }

            }
        });

        // Nothing is written to the sent-token flag until APIManager invokes the delegate.
        apiManager.execute();
    }
}
