/*
 * Lets a signed-in landlord enter an activation code; the code and the saved user email are posted
 * to the server, and on success the first returned building profile is stored in shared
 * preferences and the screen closes. ButterKnife binds the code field and routes the button's
 * click to authenticate, which validates the input and sends the request.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

public class LandLordActivationActivity extends Activity {

    @BindView(R.id.txt_code)
    EditText txt_code;
    Button btnAuthentication;
    String TAG = "LandLordActivationActivity";
    Context context;

    DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlord_activitation);
        // bind must run after setContentView so the views exist; it sets txt_code and hooks the
        // button's click to authenticate.
        ButterKnife.bind(this);


        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Activation");

        context = this;
        dataManager = new DataManager(context);

        btnAuthentication = (Button) findViewById(R.id.btnAuthenticate);
        // Looks up the same view the binding has already set.
        txt_code = (EditText) findViewById(R.id.txt_code);

    }

    /**
     * Any menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();
        return true;
    }


    /**
     * Called through the binding's click listener on btnAuthenticate.
     */
    @OnClick(R.id.btnAuthenticate)
    void authenticate() {

        // A code of only spaces counts as empty; the trimmed text is what gets sent.
        if (txt_code.getText().toString().trim().isEmpty()) {

            Toast.makeText(context, "Please enter authentication code", Toast.LENGTH_LONG).show();
            return;
        }

        String url = context.getResources().getString(R.string.urlPrefix) + context.getResources().getString(R.string.urlSuffix_getBuildingProfiileByLandlords);

        ArrayList<LinkedTreeMap<String, String>> arrayList = new ArrayList<>();

        LinkedTreeMap<String, String> hashMap = new LinkedTreeMap<>();
        hashMap.put("key", "email");
        // Requires the saved user info to contain an "email" entry.
        hashMap.put("value", dataManager.getUserInfo().get("email").toString());
        arrayList.add(hashMap);

        hashMap = new LinkedTreeMap<>();
        hashMap.put("key", "code");
        hashMap.put("value", txt_code.getText().toString().trim());
        arrayList.add(hashMap);

        APIManager api = new APIManager(context, url, arrayList, "POST",
                Globals.webServicesRequest.loginRequest, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                //receive response
                LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(response);
                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error").toString());
                if (status) {
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    //setting building profile to shared preferences
                    LinkedTreeMap buildingProfile = (LinkedTreeMap) ((List) linkedTreeMap.get("profileData")).get(0);
                    dataManager.setResponse(Globals.sharedPreferencesKeys.buildingProfile, new Gson().toJson(buildingProfile));

                    Toast.makeText(context, R.string.authentication_successful, Toast.LENGTH_LONG).show();
                    // The screen closes only on success; an error reply leaves the code in place
                    // for another try.
                    finish();
                }

            }
        });
        api.execute();


    }
}
