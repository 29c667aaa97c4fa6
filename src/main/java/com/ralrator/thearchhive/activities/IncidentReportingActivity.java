/*
 * Lets a signed-in user report an incident by picking a type, typing a message and optionally
 * attaching a photo or video, then sends it with the current location as a multipart POST.
 * onCreate wires the three buttons to onClick and starts getIncidentType, which fills the type
 * list from the saved copy and then from the server. The media buttons go through permission
 * requests to camera or gallery intents, whose results land in onActivityResult, which sets
 * mediaFilePath. The report branch of onClick reads the shared fields selected_option,
 * arrayListContacts and mediaFilePath plus the message box, posts them, and on a success reply
 * calls clearData to reset them.
 */
package com.ralrator.thearchhive.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.ImageHandler;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class IncidentReportingActivity extends Activity implements View.OnClickListener {
    ActionBar actionBar;
    DataManager dataManager;
    Context context;
    Button btn_addPicVideo, btn_incidentType, btn_report;
    EditText txt_reportMessage;
    String TAG = "IRActivity";
    ImageHandler imageHandler;
    AlphaAnimation btnAnimation;
    /**
     * Path of the file to attach; null or "" means no attachment. It is set only by
     * onActivityResult and clearData.
     */
    String mediaFilePath = null;
    /**
     * The incident type map picked in the type dialog; its "id" becomes the category sent with the
     * report, and reporting is refused while it is null.
     */
    LinkedTreeMap selected_option = null;
    /**
     * Contacts list, whose first entry is reserved for the UI and skipped when sending, and the
     * incident type maps shown in the type dialog, each read for "title" and "id".
     */
    ArrayList arrayListContacts = new ArrayList(), arrayListIncidentTypes = new ArrayList();
    /**
     * Labels for the media dialog; a row's index is matched against request code values in
     * showMediaPickerDialog, so their order decides which action each row starts.
     */
    String[] mediaOptions;


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidentreporting);

        context = this;
        btnAnimation = new AlphaAnimation(1F, 0.6F);
        // dataManager and context must be set before getIncidentType runs below, since it reads
        // the saved types and user info through them.
        dataManager = new DataManager(context);
        imageHandler = new ImageHandler(context);


        btn_report = (Button) findViewById(R.id.btn_report);
        btn_incidentType = (Button) findViewById(R.id.btn_incidentType);
        btn_addPicVideo = (Button) findViewById(R.id.btn_addPicVideo);

        txt_reportMessage = (EditText) findViewById(R.id.txt_reportMessage);

        btn_addPicVideo.setOnClickListener(this);
        btn_incidentType.setOnClickListener(this);
        btn_report.setOnClickListener(this);

        // Starts loading incident types; the type dialog shows whatever the list holds at the
        // moment it is opened.
        getIncidentType();
        mediaOptions = getResources().getStringArray(R.array.MediaOptions);
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Any menu item, including the home/up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_addPicVideo:
                showMediaPickerDialog();
                break;
            case R.id.btn_incidentType:
                showIncidentTypePickerDialog();
                break;
            case R.id.btn_report:
                // Logs the inverse of the location-enabled flag, then whether no location fix
                // exists, each as "true" or "false".
                Logger.e(TAG, (!HomeActivity.IsLocationEnabled(context)) ? "true" : "false");
                Logger.e(TAG, (HomeActivity.getCurrentLocation(context) == null) ? "true" : "false");

                // Sending needs location services on and a current fix; otherwise only the GPS
                // toast shows and nothing is sent.
                if (HomeActivity.IsLocationEnabled(context) && HomeActivity.getCurrentLocation(context) != null) {

                    if (selected_option == null) {
                        Toast.makeText(context, "Please select type of Incident", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Indeterminate and not cancellable, so it stays up until a response handler
                    // or the media error path dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(context, "Reporting Incident", "Please Wait", true, false);


                    LinkedTreeMap userData = dataManager.getUserInfo();
                    // The location is read again here; latitude and longitude go out as plain
                    // decimal strings through string concatenation.
                    Location location = HomeActivity.getCurrentLocation(context);


                    String url = context.getResources().getString(R.string.urlPrefix) + context.getResources().getString(R.string.urlSuffix_reportIncident);

                    RequestParams params = new RequestParams();
                    params.put("category", selected_option.get("id").toString());
                    params.put("longitude", location.getLongitude() + "");
                    params.put("latitude", location.getLatitude() + "");
                    params.put("message", txt_reportMessage.getText().toString());


                    if (arrayListContacts != null && arrayListContacts.size() > 0) {
                        //the first entry is skipped, it was added only for the UI
                        ArrayList tempArray = new ArrayList();
                        LinkedTreeMap tempMap = null;
                        for (int i = 1; i < arrayListContacts.size(); i++) {
                            tempMap = (LinkedTreeMap) arrayListContacts.get(i);
                            tempArray.add(tempMap.get(Globals.DBColumn_Contact.id.toString()).toString());
                        }
                        // With entries [UI row, {id:4}, {id:9}] the field is "4,9"; with only the
                        // UI row it is sent as an empty string.
                        params.put("contacts", TextUtils.join(",", tempArray));

                    }

                    //checking if user has checked panic info
                    //then need to add more information in the service request
                    String panicInfo = dataManager.getResponse(Globals.sharedPreferencesKeys.isPanicInfoAdded);

                    // The extra identity fields are added only when the saved flag equals "1",
                    // ignoring case. Each one is added only if the saved panic details have that key.
                    if (!panicInfo.isEmpty() && panicInfo.equalsIgnoreCase("1")) {
                        // The saved panic info string is parsed into a map, and its keys are
                        // renamed for the request: clientID becomes clientId, promo becomes
                        // accountCode and mobile becomes cellNumber.
                        LinkedTreeMap panicDetails = Globals.parseStringToLinkedTreeMap(dataManager.getResponse(Globals.sharedPreferencesKeys.panicInfo));
                        if (panicDetails.containsKey("clientID"))
                            params.put("clientId", panicDetails.get("clientID").toString());
                        if (panicDetails.containsKey("promo"))
                            params.put("accountCode", panicDetails.get("promo").toString());
                        if (panicDetails.containsKey("mobile"))
                            params.put("cellNumber", panicDetails.get("mobile").toString());
                    }

                    try {

                        // A null or empty path sends no file. clearData sets the path to "", so a
                        // cleared form sends none. A missing file throws an exception with no
                        // message.
                        if (mediaFilePath != null && !mediaFilePath.isEmpty())
                            params.put("file", new File(mediaFilePath));

                    } catch (Exception ex) {

                        // A failure while attaching the file ends the send before any request is
                        // made, closing the dialog first.
                        Logger.e(TAG, ex);
                        progressDialog.dismiss();
                        Toast.makeText(context, "Unable to get image/video", Toast.LENGTH_LONG).show();
                        return;
                    }

                    AsyncHttpClient client = new AsyncHttpClient();
                    // Connect timeout is 10000 ms, that is 10 seconds.
                    client.setConnectTimeout(10000);
                    //passing api key in header
                    String keyArgument = "apiKey";
                    // The apiKey header is added only when the saved user info has a non-empty
                    // apiKey; the request still goes out without it.
                    if (userData != null && userData.get(keyArgument) != null && !userData.get(keyArgument).toString().isEmpty()) {
                        Logger.e("Webservice Header", "Adding API Key in Header");
                        client.addHeader(keyArgument, userData.get(keyArgument).toString());
                    }
                    //passing source key in header
                    client.addHeader("source", "android");

                    // The callbacks run after this call returns; progressDialog is final so they
                    // can reach it.
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // The dialog is already showing from ProgressDialog.show, so this call
                            // only keeps it visible.
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            try {
                                // The body is decoded as UTF-8 and parsed into a map whose "error"
                                // value decides the outcome.
                                String resp = new String(response, "UTF-8");
                                LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(resp);
                                // parseBoolean is true only for the text "true" in any case, so
                                // "error": false gives a success; a missing "error" key throws and
                                // falls to the generic message below.
                                Boolean error = Boolean.parseBoolean(linkedTreeMap.get("error").toString());
                                if (!error) {
                                    Toast.makeText(context, "Incident Reported Successfully", Toast.LENGTH_SHORT).show();
                                    // Only a success reply resets the form; an error reply keeps
                                    // the input and shows the server's message.
                                    clearData();
                                } else {
                                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception ex) {
                                Logger.e(TAG, ex);
                                Toast.makeText(context, context.getResources().getString(R.string.genericMessage), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // On a network or HTTP failure the form keeps the user's input, as
                            // on an error response.
                            Toast.makeText(context, "Webrequest Failed", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    Toast.makeText(context, "Please turn on GPS in order to get you current location.", Toast.LENGTH_LONG).show();

                }

                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri mediaURI;
        // A cancelled pick leaves the current media and contacts as they are.
        if (resultCode == RESULT_OK) {
            // Every successful result first clears the media path, so a contact pick also drops
            // media chosen earlier, and a failed media lookup below leaves no attachment.
            mediaFilePath = null;
            if (requestCode == Globals.activityRequestCodes.selectContact.getValue()) {
                try {
                    // Replaces the whole contacts list with the parsed "selectedContacts" extra;
                    // if parsing throws, it is only logged and the earlier list stays.
                    arrayListContacts = Globals.parseStringToArrayList(data.getStringExtra("selectedContacts"));

                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                }
            } else if (requestCode == Globals.activityRequestCodes.captureImage.getValue()) {

                // The photo was written to the path chosen in openCameraForImage, so that path is
                // used directly.
                mediaFilePath = imagePath;

            } else if (requestCode == Globals.activityRequestCodes.captureVideo.getValue()) {

                // The video comes back as a content Uri that ImageHandler turns into a file path.
                mediaURI = data.getData();
                if (mediaURI != null) {
                    mediaFilePath = imageHandler.getRealPathFromURI(mediaURI);
                } else {
                    Toast.makeText(context, "Unable to get video", Toast.LENGTH_LONG).show();
                }

            } else {
                // Any other request code is treated as a gallery pick; ImageHandler.getPath
                // resolves the picked Uri, and a null or empty result means nothing will be
                // attached.
                mediaURI = data.getData();
                mediaFilePath = ImageHandler.getPath(context, mediaURI);
                Logger.e(TAG, "Media File Path : " + mediaFilePath);
                if (mediaFilePath == null || mediaFilePath.length() == 0)
                    Toast.makeText(context, "Unable to get image/video", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for storage read permission, then opens a content picker limited to images and videos
     * whose result returns under the gallery request code. A denial does nothing.
     */
    public void openGallery() {
        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(context)
                .addPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .addPermissionsGoSettings(true)
                .addPermissionRationale("Please allow gallery")
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, Globals.activityRequestCodes.gallery.getValue());
                    }

                    @Override
                    public void onDenied(String s) {

                    }
                })


                .build();
        permissionWrapper.request();
    }

    /**
     * Target file for the camera photo, set on each grant in openCameraForImage and read in
     * onActivityResult.
     */
    private String imagePath = "";

    public void openCameraForImage() {
        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(context)
                .addPermissions(new String[]{Manifest.permission.CAMERA})
                .addPermissionsGoSettings(true)
                .addPermissionRationale("Please allow gallery")
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        // The name depends only on the app name, so every capture writes the same
                        // file in external storage, replacing the previous one.
                        imagePath = Environment.getExternalStorageDirectory() + "/incidentPic_" + getResources().getString(R.string.app_name) + ".png";
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Passing this file Uri as EXTRA_OUTPUT makes the camera app save the full
                        // image there instead of returning it in the result Intent.
                        Uri imageUri = Uri.fromFile(new File(imagePath));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(cameraIntent, Globals.activityRequestCodes.captureImage.getValue());

                    }

                    @Override
                    public void onDenied(String s) {

                    }
                })

                .build();
        permissionWrapper.request();
    }

    /**
     * After camera permission is granted, starts video capture; the resulting Uri is read from the
     * returned Intent in onActivityResult.
     */
    public void openCameraForVideo() {
        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(context)
                .addPermissions(new String[]{Manifest.permission.CAMERA})
                .addPermissionsGoSettings(true)
                .addPermissionRationale("Please allow gallery")
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                        takeVideoIntent.putExtra("return-data", true);
                        startActivityForResult(takeVideoIntent, Globals.activityRequestCodes.captureVideo.getValue());

                    }

                    @Override
                    public void onDenied(String s) {

                    }
                })


                .build();
        permissionWrapper.request();

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void showMediaPickerDialog() {
        AlertDialog alert = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Complete Action Using");

        builder.setItems(mediaOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {

                    // The row index is compared with the gallery and captureImage request code
                    // values; any other index starts video capture.
                    if (which == Globals.activityRequestCodes.gallery.getValue()) {//Gallery
                        openGallery();

                    } else if (which == Globals.activityRequestCodes.captureImage.getValue()) {//Camera for image
                        //Use default device camera
                        openCameraForImage();
                    } else {
                        //Capture video
                        openCameraForVideo();
                    }
                } catch (ActivityNotFoundException ex) {
                    // Only logged; no message is shown to the user.
                    Logger.e(TAG, ex);
                }
            }
        });
        alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Builds the dialog from the current arrayListIncidentTypes, using each map's "title" as the
     * row label; rows keep the list order, so the tapped index picks the matching map.
     */
    public void showIncidentTypePickerDialog() {
        AlertDialog alert = null;

        final String[] incidentTypes = new String[arrayListIncidentTypes.size()];
        for (int i = 0; i < arrayListIncidentTypes.size(); i++) {
            LinkedTreeMap tempData = ((LinkedTreeMap) arrayListIncidentTypes.get(i));
            incidentTypes[i] = tempData.get("title").toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Incident Type");

        builder.setItems(incidentTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the whole map so the report can send its "id", and shows its title on the
                // button.
                selected_option = ((LinkedTreeMap) arrayListIncidentTypes.get(which));
                btn_incidentType.setText(incidentTypes[which]);
            }
        });
        alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }


    /**
     * Loads saved incident types from sharedpreferences, then refreshes them from the server.
     * The loader is shown only if nothing was saved.
     */
    public void getIncidentType() {
        //getting saved data
        try {

            // Reads the copy saved by the last successful refresh below; a read failure is only
            // logged.
            arrayListIncidentTypes = dataManager.getParsedResponseArray(Globals.sharedPreferencesKeys.communityReportTypes);

        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }


        LinkedTreeMap userData = dataManager.getUserInfo();
        ArrayList<LinkedTreeMap> arrayList = new ArrayList<LinkedTreeMap>();


        // APIManager takes request parameters as a list of maps, each holding a "key" and a
        // "value".
        LinkedTreeMap<String, String> hashMap = new LinkedTreeMap<String, String>();
        hashMap.put("key", "clientID");
        hashMap.put("value", getResources().getString(R.string.client_id));
        arrayList.add(hashMap);

        hashMap = new LinkedTreeMap<String, String>();
        hashMap.put("key", "comID");
        // Needs a "comID" entry in the saved user info.
        hashMap.put("value", userData.get("comID").toString());
        arrayList.add(hashMap);


        boolean loader = false;
        if (arrayListIncidentTypes == null || arrayListIncidentTypes.size() == 0)
            loader = true;


        String url = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_getReportTypes);

        APIManager api = new APIManager(context, url, arrayList, "POST",
                Globals.webServicesRequest.getBuildingsIncidentTypesRequest, loader, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                //receive response
                LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(response);
                // Here "status" holds the error flag: true shows the server message and keeps the
                // list already loaded.
                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error").toString());
                if (status) {
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    // On success the "data" list replaces the types in memory and is saved as
                    // JSON, so later visits show it before the next refresh finishes.
                    arrayListIncidentTypes = (ArrayList) linkedTreeMap.get("data");
                    dataManager.setResponse(Globals.sharedPreferencesKeys.communityReportTypes, new Gson().toJson(arrayListIncidentTypes));
                }

            }
        });
        api.execute();
    }

    /**
     * Resets the form after a successful send. The media path becomes "" rather than null, and the
     * contacts list is replaced by a new empty list without the UI entry.
     */
    public void clearData() {
        arrayListContacts = new ArrayList();
        // Restores the type button's default label so the screen matches selected_option being
        // null.
        btn_incidentType.setText(getResources().getString(R.string.btnInfo_incidentType));
        selected_option = null;
        mediaFilePath = "";
        txt_reportMessage.setText("");
    }

}
