/*
 * Runs one form in three modes that onCreate picks from the intent extras: sign-up, profile edit
 * and password change. onCreate hides the fields a mode does not use and prefills a profile edit
 * from the stored user. onClick checks the visible fields, builds key/value params and posts them
 * through APIManager, passing this activity as the WebserviceDelegate. webserviceResponse then
 * shows the server's message and, by mode, hands back sign-up credentials or saves the edited
 * profile before closing.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

/**
 * Sign-up form when opened without extras. Settings opens it with "isEdit" "true" to edit the
 * profile ("isProfileEdit" "true") or to change the password ("isProfileEdit" "false").
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, WebserviceDelegate {

    String TAG = "Registration Activity";
    Context context;
    DataManager dataManager;
    /**
     * txt_password is the chosen password when signing up and the current one when changing it;
     * txt_newPassword is shown only in the password-change mode.
     */
    EditText txt_firstName, txt_lastName, txt_email, txt_mobile, txt_password, txt_newPassword;
    /**
     * Both flags are set once in onCreate and read again by onClick and webserviceResponse, so all
     * three agree on the mode.
     */
    boolean isEdit = false;
    boolean isProfileEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        context = this;
        dataManager = new DataManager(context);

        txt_firstName = (EditText) findViewById(R.id.txt_firstName);
        txt_lastName = (EditText) findViewById(R.id.txt_lastName);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_mobile = (EditText) findViewById(R.id.txt_mobile);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_newPassword = (EditText) findViewById(R.id.txt_newPassword);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // The extras are the strings "true"/"false" that SettingsActivity puts.
        isEdit = "true".equalsIgnoreCase(getIntent().getStringExtra("isEdit"));
        // Gating on isEdit means an "isProfileEdit" extra on its own still gives the sign-up form.
        isProfileEdit = isEdit && "true".equalsIgnoreCase(getIntent().getStringExtra("isProfileEdit"));

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // For example, isEdit "true" with isProfileEdit "false" falls to the last branch, leaving
        // only the two password fields visible.
        if (!isEdit) {
            actionBar.setTitle("Register");
            txt_newPassword.setVisibility(View.GONE);
        } else if (isProfileEdit) {
            actionBar.setTitle("Edit Profile");
            LinkedTreeMap user = dataManager.getUserInfo();
            txt_firstName.setText(value(user, "firstname"));
            txt_lastName.setText(value(user, "lastname"));
            txt_email.setText(value(user, "email"));
            txt_mobile.setText(value(user, "mobile"));
            txt_password.setVisibility(View.GONE);
            txt_newPassword.setVisibility(View.GONE);
        } else {
            actionBar.setTitle("Change Password");
            txt_password.setHint("Current password");
            txt_firstName.setVisibility(View.GONE);
            txt_lastName.setVisibility(View.GONE);
            txt_email.setVisibility(View.GONE);
            txt_mobile.setVisibility(View.GONE);
        }
    }

    /**
     * Gives "" when the map or the key's value is null, so a missing detail leaves the field blank
     * rather than showing "null".
     */
    private String value(LinkedTreeMap user, String key) {
        return (user != null && user.get(key) != null) ? user.get(key).toString() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No result is set, so a caller waiting for one receives RESULT_CANCELED without
        // credentials.
        finish();
        return true;
    }

    /**
     * Every visible field must be filled, and the email must be valid, before anything is sent.
     */
    @Override
    public void onClick(View view) {
        // Each entry is built by addParam and the list keeps insertion order.
        ArrayList<LinkedTreeMap<String, String>> params = new ArrayList<>();
        String urlSuffix;
        Globals.webServicesRequest request;

        // Password change checks only the two password fields; no email check applies here.
        if (isEdit && !isProfileEdit) {
            if (text(txt_password).isEmpty() || text(txt_newPassword).isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.toastFillAllFields), Toast.LENGTH_LONG).show();
                return;
            }
            addParam(params, "old_password", text(txt_password));
            addParam(params, "new_password", text(txt_newPassword));
            urlSuffix = getResources().getString(R.string.urlSuffix_changePassword);
            request = Globals.webServicesRequest.getUserData;
        } else {
            // The password counts as required only for sign-up, because the profile-edit form
            // hides that field.
            if (text(txt_firstName).isEmpty() || text(txt_lastName).isEmpty() || text(txt_email).isEmpty()
                    || text(txt_mobile).isEmpty() || (!isEdit && text(txt_password).isEmpty())) {
                Toast.makeText(context, getResources().getString(R.string.toastFillAllFields), Toast.LENGTH_LONG).show();
                return;
            }
            // The email is checked only after the empty check passes, so an empty email gets the
            // fill-all-fields toast, not the invalid-email one.
            if (!Globals.emailValidator(text(txt_email))) {
                Toast.makeText(context, getResources().getString(R.string.toastInvalidEmail), Toast.LENGTH_LONG).show();
                return;
            }
            addParam(params, "firstname", text(txt_firstName));
            addParam(params, "lastname", text(txt_lastName));
            addParam(params, "email", text(txt_email));
            addParam(params, "mobile", text(txt_mobile));
            // A profile edit sends just the four details; a sign-up also sends the password, the
            // app's client id and is_fb "0", and is tagged loginRequest.
            if (isEdit) {
                urlSuffix = getResources().getString(R.string.urlSuffix_updateProfile);
                request = Globals.webServicesRequest.getUserData;
            } else {
                addParam(params, "password", text(txt_password));
                addParam(params, "clientID", getResources().getString(R.string.client_id));
                addParam(params, "is_fb", "0");
                urlSuffix = getResources().getString(R.string.urlSuffix_register);
                request = Globals.webServicesRequest.loginRequest;
            }
        }

        // The chosen suffix is appended to the shared urlPrefix, so the three modes differ only in
        // path, params and request tag.
        String url = getResources().getString(R.string.urlPrefix) + urlSuffix;
        new APIManager(context, url, params, "POST", request, true, this).execute();
    }

    /**
     * Text is taken as typed with no trimming, so a field of only spaces counts as filled.
     */
    private String text(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Wraps one pair as a map with "key" and "value" entries; a repeated key is appended again,
     * not replaced.
     */
    private void addParam(ArrayList<LinkedTreeMap<String, String>> params, String key, String value) {
        LinkedTreeMap<String, String> param = new LinkedTreeMap<>();
        param.put("key", key);
        param.put("value", value);
        params.add(param);
    }

    /**
     * A sign-up gives the email and password back to WelcomeActivity, which signs in with them.
     * A profile reply replaces the stored user's details.
     */
    @Override
    public void webserviceResponse(String response, Globals.webServicesRequest request) {
        // The reply's "error" value counts as true only when its text is "true" in any case; then
        // its "message" is shown and the early return keeps the form open for another try.
        LinkedTreeMap retMap = Globals.parseStringToLinkedTreeMap(response);
        if (Boolean.parseBoolean(retMap.get("error").toString())) {
            Toast.makeText(context, retMap.get("message").toString(), Toast.LENGTH_LONG).show();
            return;
        }
        // A password change matches neither branch, so on success it only shows the message and
        // closes.
        if (!isEdit) {
            setResult(RESULT_OK, new Intent().putExtra("email", text(txt_email)).putExtra("password", text(txt_password)));
        } else if (isProfileEdit) {
            // The stored user map is updated in place, keeping its other entries, and then written
            // back as JSON under the userData key.
            LinkedTreeMap userData = dataManager.getUserInfo();
            LinkedTreeMap user = (LinkedTreeMap) retMap.get("user");
            for (String key : new String[]{"firstname", "lastname", "email", "mobile"}) {
                // Each value passes through toString, so a number in the reply is stored as its
                // text.
                userData.put(key, user.get(key).toString());
            }
            dataManager.setResponse(Globals.sharedPreferencesKeys.userData, new Gson().toJson(userData));
        }
        Toast.makeText(context, retMap.get("message").toString(), Toast.LENGTH_LONG).show();
        finish();
    }
}
