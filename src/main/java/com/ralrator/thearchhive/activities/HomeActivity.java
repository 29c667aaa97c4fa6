/*
 * Home screen showing a custom action bar, four menu buttons that are visible only for a landlord,
 * a bulletin board button and an unread notification counter. On create it asks for location
 * permission, starts push registration when Play services are available and no token has been sent
 * yet, and opens any notification content carried by the launching intent. Each resume can advance
 * a step counter through a startup chain: choose a community, ask for a missing mobile number,
 * then refresh the user record from the server. Server replies and dialog buttons call
 * performActionsInQueue again to move on. While resumed, a local broadcast receiver counts
 * incoming notifications and updates the counter label.
 */
package com.ralrator.thearchhive.activities;

import android.Manifest.permission;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.GPSLocation;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;
import com.ralrator.thearchhive.models.ScheduleModel;
import com.ralrator.thearchhive.services.Constants;
import com.ralrator.thearchhive.services.RegistrationIntentService;
import com.ralrator.thearchhive.services.notifications.NotificationUtils;

import java.util.ArrayList;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

    private static final String TAG = "HomeActivity";

    /**
     * Set to this activity in onCreate, and used by the anonymous listeners and callbacks as their
     * Context.
     */
    Context context;
    DataManager dataManager;
    /**
     * Static, so it is shared by every HomeActivity instance and read by the static
     * getCurrentLocation; it is created only in the permission grant callback.
     */
    static GPSLocation gpsLocation;
    /**
     * Holds the number typed in the mobile dialog; updateMobileNumber posts it and, on success,
     * writes it into the saved user record.
     */
    String mobileNumber = "";

    /**
     * Index of the last startup step run by performActionsInQueue; -1 means none yet, so the next
     * call runs step 0. Every value above 1 selects getUserInfo.
     */
    int count = -1;

    /**
     * The request of the step that is waiting for its reply. A resume advances the chain only once
     * it has finished, so the reply keeps the steps in order.
     */
    AsyncTask stepRequest;

    @BindView(R.id.btnBuildingProfile) Button btnBuildingProfile;
    @BindView(R.id.btnDocuments) Button btnDocuments;
    @BindView(R.id.btnContacts) Button btnContacts;
    @BindView(R.id.btnSchedule) Button btnSchedule;
    @BindView(R.id.notiCount) TextView notiCount;

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Replaced with a new instance on each resume and unregistered on each pause, so one receiver
     * is registered while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must come after setContentView, and before setLandlordFeatures, which touches
        // the bound buttons.
        ButterKnife.bind(this);
        context = this;
        dataManager = new DataManager(context);
        requestPermission();
        setActionBar();
        // When Play services are missing and the problem cannot be fixed by the user, this calls
        // finish(), but onCreate still runs the remaining lines.
        startGCMService();
        setLandlordFeatures();

        // Only the launching intent is examined for notification content.
        getNotificationIntent(getIntent());

        // Resets the chain so the first onResume starts at step 0, getCommunities.
        count = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Advances one step on every resume while no step waits for its reply. Returning from
        // BuildingsActivity after step 0 therefore runs step 1, and any later resume runs
        // getUserInfo.
        if (stepRequest == null || stepRequest.getStatus() == AsyncTask.Status.FINISHED) {
            performActionsInQueue();
        }
        // Reads the count from dataManager on each resume, so changes made while paused are shown.
        updateNotiCount();
        // Paired with the unregister in onPause.
        registerGCMReceiver();
    }

    @Override
    protected void onPause() {
        // Removes the receiver created in the last onResume, so no count updates arrive while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled yields false.
     */
    public static boolean IsLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns null while gpsLocation has not been created (the call throws and the exception is
     * caught) or when getLocation throws.
     */
    public static Location getCurrentLocation(Context context) {
        Location location = null;

        try {
            location = gpsLocation.getLocation();
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }

        return location;
    }

    public void getCommunities() {
        LinkedTreeMap userData = dataManager.getUserInfo();
        // Step 0. A stored non-zero comID means a community is already chosen, so the flag is set
        // and the chain moves to step 1 with no request. comID must be an integer string, or
        // parseInt throws.
        if (userData.containsKey("comID") && Integer.parseInt(userData.get("comID").toString()) != 0) {
            dataManager.setResponse(Globals.sharedPreferencesKeys.isCommunitySelected, "True");
            performActionsInQueue();
        } else {
            ArrayList<LinkedTreeMap> _postParams = new ArrayList<>();

            LinkedTreeMap<String, String> paramClientId = new LinkedTreeMap<>();
            paramClientId.put("key", "clientID");
            paramClientId.put("value", getResources().getString(R.string.client_id));
            _postParams.add(paramClientId);

            String urlAddress = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_getCommunities);
            // Stored in stepRequest so that onResume does not start step 1 while the community
            // list is loading.
            stepRequest = new APIManager(context, urlAddress, _postParams, "POST", Globals.webServicesRequest.getBuildingsRequest, true, new WebserviceDelegate() {
                @Override
                public void webserviceResponse(String response, Globals.webServicesRequest request) {
                    LinkedTreeMap _response = Globals.parseStringToLinkedTreeMap(response);
                    ArrayList<LinkedTreeMap> communities = (ArrayList<LinkedTreeMap>) _response.get("data");
                    // Exactly one community is chosen automatically: its id and name go into the
                    // saved user record and the chain continues. With zero or several, the list
                    // goes as JSON to BuildingsActivity, and the next onResume after returning
                    // runs step 1.
                    if (communities.size() == 1) {
                        LinkedTreeMap userData = dataManager.getUserInfo();
                        userData.put("comID", communities.get(0).get("id").toString());
                        userData.put("comName", communities.get(0).get("name").toString());
                        dataManager.setResponse(Globals.sharedPreferencesKeys.userData, new Gson().toJson(userData));
                        dataManager.setResponse(Globals.sharedPreferencesKeys.isCommunitySelected, "True");
                        performActionsInQueue();
                    } else {
                        Intent intent = new Intent(context, BuildingsActivity.class);
                        intent.putExtra("buildings", new Gson().toJson(communities));
                        startActivity(intent);
                    }
                }
            }).execute();
        }
    }

    /**
     * Posts mobileNumber; it is called only from the mobile dialog, after a non-empty entry.
     */
    public void updateMobileNumber() {
        ArrayList<LinkedTreeMap> _postParams = new ArrayList<>();

        LinkedTreeMap<String, String> paramMobile = new LinkedTreeMap<>();
        paramMobile.put("key", "mobile");
        paramMobile.put("value", mobileNumber);
        _postParams.add(paramMobile);

        String urlAddress = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_updateMobile);
        stepRequest = new APIManager(context, urlAddress, _postParams, "POST", Globals.webServicesRequest.updateMobileRequest, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(response);
                // status holds the reply's "error" flag. Boolean.parseBoolean gives true only for
                // "true" in any case, so an error reply shows the server message and leaves the
                // saved record unchanged.
                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error").toString());

                if (status) {
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    LinkedTreeMap userData = dataManager.getUserInfo();
                    userData.put("mobile", mobileNumber);
                    dataManager.setResponse(Globals.sharedPreferencesKeys.userData, new Gson().toJson(userData));
                }

                // Runs whether or not the update succeeded, so a failed update still moves the
                // chain on to getUserInfo.
                performActionsInQueue();
            }
        }).execute();
    }

    /**
     * Final step, run for every count of 2 or more. It replaces the saved user record with the
     * server's copy, then re-applies the landlord button visibility.
     */
    public void getUserInfo() {

        ArrayList<LinkedTreeMap> _postParams = new ArrayList<>();

        LinkedTreeMap<String, String> paramClientId = new LinkedTreeMap<>();
        paramClientId.put("key", "clientID");
        paramClientId.put("value", getResources().getString(R.string.client_id));
        _postParams.add(paramClientId);

        String urlAddress = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_getUserData);
        // Not stored in stepRequest, so onResume never waits for it, and each later resume sends a
        // new request.
        new APIManager(this.context, urlAddress, _postParams, "POST", Globals.webServicesRequest.getUserData, false, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(response);
                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error").toString());

                if (status) {
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    LinkedTreeMap userInfoNew = (LinkedTreeMap) linkedTreeMap.get("user");

                    // A user status of 0 brings up a dialog that cannot be cancelled. Its only
                    // button logs the user out and opens the activation page in a browser, and the
                    // saved record is not replaced.
                    if (Integer.parseInt(userInfoNew.get("status").toString()) == 0) {
                        AlertDialog.Builder alert_activate = new AlertDialog.Builder(context);
                        alert_activate.setTitle("Alert");
                        alert_activate.setCancelable(false);
                        alert_activate.setMessage("Your account is not activated. Request to activate now!");
                        alert_activate.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dataManager.logoutUser();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://activation.portal.example"));
                                startActivity(browserIntent);
                            }
                        });

                        alert_activate.show();
                    } else {
                        LinkedTreeMap userData = dataManager.getUserInfo();
                        // The server record replaces the saved one wholesale, so the locally held
                        // clientID is copied into it first.
                        if (userData.containsKey("clientID")) {
                            userInfoNew.put("clientID", userData.get("clientID").toString());
                        }


                        // When the community id has changed, the cached community SOS value is
                        // cleared before the new record is saved. Both records must contain comID
                        // here.
                        if (!userInfoNew.get("comID").toString().equals(userData.get("comID").toString())) {
                            dataManager.setResponse(Globals.sharedPreferencesKeys.communitySOS, "");
                        }

                        dataManager.setResponse(Globals.sharedPreferencesKeys.userData, new Gson().toJson(userInfoNew));
                    }
                }

                // Runs after every reply, including errors and inactive accounts, so button
                // visibility follows whatever dataManager now holds.
                setLandlordFeatures();
            }
        }).execute();
    }

    @OnClick(R.id.btnBuildingProfile)
    void buildingProfilePressed() {
        Intent intent = new Intent(context, BuildingProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Documents and contacts open the same CategoriesActivity; only the Type extra differs
     * ("Category" or "Faculty").
     */
    @OnClick(R.id.btnDocuments)
    void documentsPressed() {
        Intent intent = new Intent(context, CategoriesActivity.class);
        intent.putExtra("Type", "Category");
        startActivity(intent);
    }

    @OnClick(R.id.btnContacts)
    void contactsPressed() {
        Intent intent = new Intent(context, CategoriesActivity.class);
        intent.putExtra("Type", "Faculty");
        startActivity(intent);
    }

    @OnClick(R.id.btnSchedule)
    void schedulePressed() {
        Intent intent = new Intent(context, ScheduleActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnBulletinBoard)
    void openBulletinBoard() {
        Intent intent = new Intent(context, BulletinBoardActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a custom action bar view holding the app logo from Globals and a settings icon that
     * opens SettingsActivity.
     */
    private void setActionBar() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header_home = inflater.inflate(R.layout.header_home, null);

        ImageView img_appLogo = (ImageView) header_home.findViewById(R.id.img_appLogo);
        ImageView img_settingsBtn = (ImageView) header_home.findViewById(R.id.img_settingsBtn);

        img_appLogo.setImageResource(Globals.getAppLogo(context));

        img_settingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Needs a theme with an action bar, because getActionBar() returns null otherwise. Passing
        // DISPLAY_SHOW_CUSTOM alone replaces all display options, which hides the default title
        // and home icon.
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getActionBar().setCustomView(header_home);
    }

    // Runs the startup steps in turn: community selection, mobile number check, then user info refresh.
    public void performActionsInQueue() {
        // Increments before dispatching. The first call (-1 to 0) runs getCommunities, the second
        // runs checkForMobileNumber, and each call after that runs getUserInfo. A step either
        // calls this again when it completes, or leaves the advance to the next onResume.
        count++;
        switch (count) {
            case 0: {
                getCommunities();
                break;
            }
            case 1: {
                checkForMobileNumber();
                break;
            }
            default: {
                getUserInfo();
                break;
            }
        }
    }


    /**
     * Shows the building profile, documents, contacts and schedule buttons only for a landlord.
     * The bulletin board button is left as the layout sets it.
     */
    private void setLandlordFeatures() {
        if (dataManager.isLandlord()) {
            btnBuildingProfile.setVisibility(View.VISIBLE);
            btnDocuments.setVisibility(View.VISIBLE);
            btnContacts.setVisibility(View.VISIBLE);
            btnSchedule.setVisibility(View.VISIBLE);
        } else {
            btnBuildingProfile.setVisibility(View.GONE);
            btnDocuments.setVisibility(View.GONE);
            btnContacts.setVisibility(View.GONE);
            btnSchedule.setVisibility(View.GONE);
        }
    }

    /**
     * Step 1. If a mobile number is stored, it goes straight to step 2. If none is stored, it
     * shows the dialog only when the application data flag is true. When the flag is false or
     * missing (getBoolean throws and the exception is logged), or userData is null, the chain
     * waits for the next resume.
     */
    public void checkForMobileNumber() {
        LinkedTreeMap userData = dataManager.getUserInfo();
        if (userData != null) {
            if (userData.get("mobile") == null || userData.get("mobile").toString().isEmpty()) {
                try {
                    JSONObject applicationData = dataManager.getApplicationData();
                    if (applicationData.getBoolean(Globals.showMobileNumberDialog)) {
                        showMobileNumberDialog();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                }
            } else {
                performActionsInQueue();
            }
        }
    }

    /**
     * The dialog can be closed only through Submit, and it takes numeric input. An empty entry
     * re-opens it while the flag is still true. A non-empty entry goes to updateMobileNumber,
     * whose reply advances the chain.
     */
    private void showMobileNumberDialog() {
        final EditText input = new EditText(context);
        input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Mobile Number");

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.adTitleMobileNumber));
        alert.setMessage(context.getResources().getString(R.string.adMsgMobileNumber));
        alert.setView(input);
        alert.setCancelable(false);

        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mobileNumber = input.getText().toString();
                dialog.dismiss();
                if (mobileNumber.isEmpty()) {
                    try {
                        JSONObject applicationData = dataManager.getApplicationData();
                        if (applicationData.getBoolean(Globals.showMobileNumberDialog)) {
                            showMobileNumberDialog();
                        }
                    } catch (Exception ex) {
                        Logger.e(TAG, ex);
                    }
                } else {
                    updateMobileNumber();
                }
            }
        });

        alert.show();
    }

    /**
     * Asks for fine and coarse location, and lets the wrapper send the user to app settings. Only
     * a grant creates gpsLocation.
     */
    public void requestPermission() {
        new PermissionWrapper.Builder(context)
                .addPermissions(new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION})
                .addPermissionsGoSettings(true)
                .addPermissionRationale("Please allow location")
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        gpsLocation = new GPSLocation(context);
                    }

                    // A denial leaves gpsLocation as it was, which is null unless an earlier grant
                    // set it.
                    @Override
                    public void onDenied(String permission) {

                    }
                })
                .build()
                .request();
    }

    /**
     * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
     * Play services error dialog; any other problem is logged and finishes the activity. Both
     * cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.v(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Starts RegistrationIntentService only when Play services are available and the
     * SENT_TOKEN_TO_SERVER preference is still false, so each creation tries again until that
     * preference becomes true.
     */
    private void startGCMService() {
        boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Constants.SENT_TOKEN_TO_SERVER, false);

        if (checkPlayServices() && !sentToken) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Creates a fresh receiver for REGISTRATION_MESSAGE broadcasts on each call, then clears the
     * posted notifications.
     */
    private void registerGCMReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String jsonString = intent.getStringExtra(Constants.RECEIVED_NOTIFICATION);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Only notifications without a document payload raise the unread count. A
                    // missing or malformed extra makes the JSONObject constructor throw, and the
                    // exception is only logged.
                    if (!jsonObject.has(Constants.KEY_DOCUMENT)) {
                        int count = dataManager.getNotiCount();
                        dataManager.setNotiCount(++count);

                        updateNotiCount();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Constants.REGISTRATION_MESSAGE));

        NotificationUtils.clearNotifications(this);
    }

    /**
     * A stored count of 3 shows "(3)"; zero or below clears the label and hides it.
     */
    private void updateNotiCount() {
        int count = dataManager.getNotiCount();

        if (count > 0) {
            notiCount.setVisibility(View.VISIBLE);
            notiCount.setText("(" + count + ")");
        } else {
            notiCount.setText("");
            notiCount.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the intent carries a non-null notiFlag string extra. The notification JSON is
     * read from the RECEIVED_NOTIFICATION extra, and an absent or empty message does nothing.
     * Exceptions from parsing or from parseData are logged, not rethrown.
     */
    private void getNotificationIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("notiFlag") != null) {
            try {
                Bundle extras = intent.getExtras();
                String message = extras.getString(Constants.RECEIVED_NOTIFICATION);

                if (message != null && !message.isEmpty()) {
                    try {
                        JSONObject notiData = new JSONObject(message);
                        parseData(notiData);
                    } catch (Exception ex) {
                        Logger.e(TAG, ex);
                    }
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex);
            }
        }
    }

    /**
     * A document payload opens the docUrl of its ScheduleModel; otherwise data.type picks the
     * target, and types other than "1", "2" and "3" do nothing. A missing key throws
     * JSONException, which is logged.
     */
    private void parseData(JSONObject notiData) {
        try {
            if (notiData.has(Constants.KEY_DOCUMENT)) {
                ScheduleModel collection = new Gson().fromJson(notiData.get(Constants.KEY_DOCUMENT).toString(), ScheduleModel.class);
                Globals.openUrl(this, collection.docUrl);
            } else {
                JSONObject dataObj = notiData.getJSONObject("data");
                if (dataObj.getString("type").equals("1")) {
                    // Type 1 without html opens BulletinBoardDetailsActivity, passing the
                    // top-level message field and an empty messageHTML.
                    if (!dataObj.has("html") || dataObj.getString("html") == null || dataObj.getString("html").isEmpty()) {
                        Intent intent = new Intent(context, BulletinBoardDetailsActivity.class);
                        LinkedTreeMap linkedTreeMap = new LinkedTreeMap<>();
                        linkedTreeMap.put("type", "1");
                        linkedTreeMap.put("messageHTML", "");
                        linkedTreeMap.put("message", notiData.getString("message"));
                        intent.putExtra("message", new Gson().toJson(linkedTreeMap));
                        startActivity(intent);
                    } else {
                        // Type 1 with html opens that bulletin item's web page in a browser, for
                        // example urlBBHtmltext plus "?id=42" when data.id is 42.
                        String url = getResources().getString(R.string.urlBBHtmltext) + "?id=" + dataObj.getString("id");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                } else if (dataObj.getString("type").equals("2")) {
                    Globals.openUrl(this, dataObj.getString("link"));
                } else if (dataObj.getString("type").equals("3")) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("gallery", dataObj.getString("images"));
                    startActivity(intent);
                }
            }
        } catch (JSONException ex) {
            Logger.e(TAG, ex);
        }
    }
}
