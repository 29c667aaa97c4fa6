/*
 * Wraps the app's private SharedPreferences file, storing strings under the names of
 * Globals.sharedPreferencesKeys constants and parsing the stored user data into a map to answer
 * questions such as the API key, Facebook login and landlord flag. All writes go through one
 * shared editor followed by apply, so each value is visible in memory at once and written to disk
 * in the background. ClearData and logoutUser wipe the local database and these preferences, and
 * logout then restarts the app at WelcomeActivity. setApplicationData stores a JSON object of
 * feature flags, which getApplicationData reads back.
 */
package com.ralrator.thearchhive.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.activities.WelcomeActivity;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.services.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataManager {

    public static String TAG = "DataManager";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    public static final int PRIVATE_MODE = 0;

    // Sharedpref file name
    public static final String PREF_NAME = "TheArchHive";

    /**
     * KEY_NOTI_COUNT is a preference key of its own, while KEY_IS_LANDLORD is looked up inside the
     * stored user data map.
     */
    public static final String KEY_NOTI_COUNT = "notiCount";
    public static final String KEY_IS_LANDLORD = "isLandlord";

    // Constructor
    public DataManager(Context context) {
        // The editor is created once and reused by every setter.
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Reads two values before the clear and puts them back only when deleteDB is false.
     * SENT_TOKEN_TO_SERVER lives in the default preferences, which this clear does not touch.
     */
    public void ClearData(Boolean deleteDB) {
        // getResponse returns "" for absent keys, so restoring a missing value writes "", which
        // getParsedResponseHashMap treats as no data.
        String fbToken = getResponse(Globals.sharedPreferencesKeys.validationFailuresCount);
        String deviceToken = getResponse(Globals.sharedPreferencesKeys.userData);

        DBLayer db = new DBLayer(context);
        // The database is wiped whatever deleteDB is; the flag only decides whether the two
        // preference values are restored.
        db.wipeDB(true);
        editor.clear();
        // The restore must follow this clear and apply, otherwise the clear would erase the
        // restored values as well.
        editor.apply();
        if (!deleteDB) {
            setResponse(Globals.sharedPreferencesKeys.validationFailuresCount, fbToken);
            setResponse(Globals.sharedPreferencesKeys.userData, deviceToken);
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Marks the token as not yet sent to the server.
        sharedPreferences.edit().putBoolean(Constants.SENT_TOKEN_TO_SERVER, false).apply();
    }

    /**
     * Flags are filled in only when the client_id resource matches the TheArchHive client ID,
     * ignoring case; otherwise an empty object "{}" is stored. If a put throws, the entries added
     * so far are still saved.
     */
    public void setApplicationData() {
        JSONObject applicationData = new JSONObject();
        try {
            if(context.getResources().getString(R.string.client_id).equalsIgnoreCase(Globals.appClientID.TheArchHive.getValue())) {
                applicationData.put(Globals.showMobileNumberDialog, true);
                applicationData.put(Globals.showAlerts, false);
                applicationData.put(Globals.showContacts, false);
                applicationData.put(Globals.showEditPanic, true);
                applicationData.put(Globals.allowAplicationActivation, false);
                applicationData.put(Globals.showGuardMe, false);
                applicationData.put(Globals.showCommunityChat, false);
                applicationData.put(Globals.allowDefaultRecords, false);

                // Resource IDs are stored as plain ints and are only meaningful within the same
                // app build.
                applicationData.put(Globals.appLogo, R.mipmap.ic_launcher);
                applicationData.put(Globals.appLogoHeader, R.mipmap.ic_launcher);
                applicationData.put(Globals.appIcon, R.mipmap.ic_launcher);
            }
        }catch (Exception ex){
            Logger.e(TAG, ex);
        }
        setResponse(Globals.sharedPreferencesKeys.applicationData, applicationData.toString());
    }

    /**
     * Returns null when nothing is stored, since new JSONObject("") throws, or when the stored
     * text is not valid JSON.
     */
    public JSONObject getApplicationData() {
         JSONObject applicationData = null;
        try {
            applicationData = new JSONObject(getResponse(Globals.sharedPreferencesKeys.applicationData));
        }catch (Exception ex){
            Logger.e(TAG, ex);
        }
        return applicationData;
    }

    /**
     * Logout User
     * */
    public void logoutUser() {
        // The Facebook SDK is initialised before LoginManager is used.
        FacebookSdk.sdkInitialize(context);
        // Passing true means nothing is restored after the clear.
        ClearData(true);
        LoginManager.getInstance().logOut();
        // After logout redirect user to Welcome Activity
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Closing all the Activities
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Starting Welcome Activity
        context.startActivity(intent);
    }

    public void setIsLogin(Boolean isLogin){
        // The enum key is turned into its string name by concatenating it with "".
        editor.putBoolean(""+Globals.sharedPreferencesKeys.isLogin, isLogin);
        editor.apply();
    }

    /**
     * True only when the stored user map has a non-empty fb_id; parse errors yield false.
     */
    public boolean isFBLogin(){
        boolean isFBLogin = false;
        try {
            LinkedTreeMap user = getUserInfo();
            if(user != null && user.get("fb_id") != null && !user.get("fb_id").toString().isEmpty()){
                isFBLogin = true;
            }
        }catch (Exception ex){
            Logger.e(TAG,ex);
        }
        return isFBLogin;
    }

    /**
     * Returns "" when there is no user, no apiKey entry or a null value; APIManager adds its
     * header only for a non-empty result.
     */
    public String getApiKey(){
        String apiKey = "";
        try{
            LinkedTreeMap user = getUserInfo();
            if(user != null && user.containsKey("apiKey") && user.get("apiKey") != null){
                apiKey = user.get("apiKey").toString();
            }
        }catch (Exception ex){
            Logger.e(TAG,ex);
        }
        return apiKey;
    }


    public boolean isLogin(){
        return pref.getBoolean(""+Globals.sharedPreferencesKeys.isLogin, false);
    }

    public void setResponse(Globals.sharedPreferencesKeys key, String response){
        editor.putString(""+key, response);
        editor.apply();
    }

    /**
     * Absent keys give "", never null.
     */
    public String getResponse(Globals.sharedPreferencesKeys key){
        return pref.getString(""+key,"");
    }

    /**
     * Returns null when no user data is stored or it cannot be parsed.
     */
    public LinkedTreeMap getUserInfo(){
        LinkedTreeMap user = null;
        try {
            user = getParsedResponseHashMap(Globals.sharedPreferencesKeys.userData);
        }catch (Exception ex){
            Logger.e(TAG,ex);
        }
        return user;
    }

    /**
     * Empty text returns null without parsing; parse exceptions reach the caller.
     */
    public LinkedTreeMap getParsedResponseHashMap(Globals.sharedPreferencesKeys sharedPreferencesKey) throws Exception{
        String response = pref.getString(""+sharedPreferencesKey,"");
        if(response.isEmpty()){
            return null;
        }
        return Globals.parseStringToLinkedTreeMap(response);
    }

    public ArrayList getParsedResponseArray(Globals.sharedPreferencesKeys sharedPreferencesKey) throws Exception{
        String response = pref.getString(""+sharedPreferencesKey,"");
        if(response.isEmpty()){
            return null;
        }
        return Globals.parseStringToArrayList(response);
    }

    /**
     * Defaults to 0 when no count has been stored.
     */
    public int getNotiCount() {
        return pref.getInt(KEY_NOTI_COUNT, 0);
    }
    public void setNotiCount(int count) {
        editor.putInt(KEY_NOTI_COUNT, count);
        editor.apply();
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so a stored "1" or "yes" reads
     * as false, as do a missing flag and a parse error.
     */
    public Boolean isLandlord(){
        Boolean isLandlord = false;
        try {
            LinkedTreeMap user = getUserInfo();
            if(user != null && user.containsKey(KEY_IS_LANDLORD) && user.get(KEY_IS_LANDLORD) != null){
                isLandlord = Boolean.parseBoolean(user.get(KEY_IS_LANDLORD).toString());
            }
        }catch (Exception ex){
            Logger.e(TAG,ex);
        }
        return isLandlord;
    }
}
