/*
 * Gathers app-wide constants and small static helpers: flag and resource key strings, and enums
 * naming activity request codes, preference keys, web requests and the database schema. It also
 * parses JSON and fires intents for browsing, mail and phone calls. Nothing here keeps state. The
 * helpers that read stored settings make a DataManager on each call and fall back to 0 on any
 * error.
 */
package com.ralrator.thearchhive.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ralrator.thearchhive.managers.DataManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class Globals {
    /**
     * These values are the keys looked up in stored application data, so changing a value changes
     * which entry is read.
     */
    public static String showEditPanic = "showEditPanic";
    public static String showMobileNumberDialog = "showMobileNumberDialog";
    public static String showAlerts = "showAlerts";
    public static String showContacts = "showContacts";

    public static String showGuardMe = "showGuardMe";
    public static String showCommunityChat = "showCommunityChat";

    public static String allowAplicationActivation = "allowAplicationActivation";
    public static String allowDefaultRecords = "allowDefaultRecords";

    public static String appLogo = "appLogo";
    public static String appLogoHeader = "appLogoHeader";
    public static String appIcon = "appIcon";
    public static String clientID = "clientID";

    /**
     * Each constant carries its own int for use as an activity request code, so reordering
     * constants does not change the codes getValue returns.
     */
    public enum activityRequestCodes {
        gallery(0), captureImage(1), captureVideo(2), selectContact(3);

        private int value;

        private activityRequestCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Tests thresholds from highest down and returns the first bucket reached. Example: 2.625
     * fails 4.0 and 3.0 and passes 2.0, giving "xhdpi"; any density under 1.0 gives "ldpi".
     */
    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    public static boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;

        // Needs a local part of letters, digits, underscore or hyphen runs joined by dots, then
        // "@", then domain labels whose last one is at least two letters, so a one-letter final
        // label fails. The pattern is recompiled on every call.
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public enum sharedPreferencesKeys {
        applicationData, isPanicInfoAdded, isLogin, validationFailuresCount, userData, buildingProfile, panicInfo, isCommunitySelected, communityReportTypes, communitySOS
    }

    public enum webServicesRequest {
        loginRequest, fbLoginRequest, updateCommunity, registerTokenRequest, validateActivationCodeRequest, updateMobileRequest, getBuildingsRequest, getBuildingsIncidentTypesRequest, getUserData, getBulletinBoardMsgsRequest,
        addSOSRequest, deleteSOSRequest, updateSOSRequest, getSOSRequest, panicActivationRequest, alertActivationRequest
    }

    public enum appClientID {
        TheArchHive("3");

        private String value;

        private appClientID(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum DBColumn_Alert {
        id("id"), title("title"), msg("msg"), pContacts("pContacts"), sContacts("sContacts"), type("type");

        private String value;

        private DBColumn_Alert(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum DBColumn_Contact {
        id("id"), name("name"), mobile("mobile"), home("home"), address("address"), email("email");

        private String value;

        private DBColumn_Contact(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum DBColumn_SOS {
        id("id"), name("name"), contact("contact");

        private String value;

        private DBColumn_SOS(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum DBTables {
        alerts("alerts"), sos("sos"), contacts("contacts");

        private String value;

        private DBTables(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Matching is exact text, so "1" or " 01" is not a default id, and a null ID throws.
     */
    public static boolean isDefaultRecord(String ID) {
        return (ID.equals("01") || ID.equals("02") || ID.equals("03") || ID.equals("04"));
    }

    //helper method to parse json to linked tree map
    public static LinkedTreeMap parseStringToLinkedTreeMap(String string) {
        // Returns null rather than an empty map for empty or malformed input, and for a null
        // string, whose isEmpty throws inside the try and is logged. Callers must check for null.
        // With Object values, Gson yields numbers as Double, booleans as Boolean and nested
        // objects as further maps.
        LinkedTreeMap map = null;
        try {
            if (string.isEmpty()) {

            } else {
                Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                }.getType();
                map = new Gson().fromJson(string, type);
            }
        } catch (Exception ex) {
            Logger.e("Globals", ex);
        }

        return map;
    }

    //helper method to parse json to array list
    public static ArrayList parseStringToArrayList(String string) {
        // Same contract as parseStringToLinkedTreeMap: null for empty, null or malformed input.
        ArrayList list = null;
        try {
            if (string.isEmpty()) {

            } else {
                Type type = new TypeToken<ArrayList<Object>>() {
                }.getType();
                list = new Gson().fromJson(string, type);
            }
        } catch (Exception ex) {
            Logger.e("Globals", ex);
        }

        return list;
    }

    public static int getAppLogo(Context context) {
        // 0 comes back when the settings or the appLogo entry cannot be read, and 0 is never a
        // valid Android resource id, so callers can test for it.
        int appIconResID = 0;
        try {
            DataManager dataManager = new DataManager(context);

            appIconResID = dataManager.getApplicationData().getInt(Globals.appLogo);
        } catch (Exception ex) {
            Logger.e("Globals", ex);
        }

        return appIconResID;
    }

    public static int getAppIcon(Context context) {
        int appIconResID = 0;
        try {
            DataManager dataManager = new DataManager(context);

            appIconResID = dataManager.getApplicationData().getInt(Globals.appIcon);
        } catch (Exception ex) {
            Logger.e("Globals", ex);
        }

        return appIconResID;
    }

    public static boolean isInDebugMode(Context context) {
        // Tests the debuggable bit of the installed app's flags, so the result follows the build
        // setting, not a runtime switch.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static void openUrl(Context context, String URL) {
        if (URL == null || URL.isEmpty())
            return;

        if (!(URL.startsWith("http://") || URL.startsWith("https://"))) {
            URL = "http://" + URL;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        context.startActivity(browserIntent);
    }

    public static void openMail(Context context, String[] emailIds, String body){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        if(emailIds != null && emailIds.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        } else {
            intent.putExtra(Intent.EXTRA_EMAIL, "");
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, "Send mail"));
    }

    public static void makeCall(final Context context, final String phoneNo){
        if (phoneNo == null || phoneNo.isEmpty())
            return;

        // Placing a call needs the CALL_PHONE runtime permission, so the ACTION_CALL intent is
        // sent only from onGrant.
        PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(context)
                .addPermissions(new String[]{Manifest.permission.CALL_PHONE})
                .addPermissionsGoSettings(true)
                .addPermissionRationale("Please allow call")
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+ phoneNo));
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(String s) {

                    }
                })
                .build();

        permissionWrapper.request();
    }
}
