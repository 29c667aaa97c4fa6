/*
 * Shows a read-only building profile fetched from the server when the screen opens. onCreate binds
 * the views with ButterKnife before calling getProfileData, since the later callback writes to
 * them. getProfileData sends a GET, stores the first entry of the reply's "data" list as JSON
 * through DataManager under the buildingProfile key, and then calls loadProfileData.
 * loadProfileData reads that stored entry back and fills thirteen text views through setValue
 * before showing the container layout.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.List;

public class BuildingProfileActivity extends Activity {
    String TAG = "BuildingProfileActivity";
    ActionBar actionBar;
    DataManager dataManager;
    Context context;

    @BindView(R.id.layout_container)
    LinearLayout layout_container;

    @BindView(R.id.txt_projectName)
    TextView txt_projectName;

    @BindView(R.id.txt_address)
    TextView txt_address;

    @BindView(R.id.txt_erfNumber)
    TextView txt_erfNumber;

    @BindView(R.id.txt_practicalCompletion)
    TextView txt_practicalCompletion;

    @BindView(R.id.txt_patentDetectExpiry)
    TextView txt_patentDefectExpiry;

    @BindView(R.id.txt_latentDetectExpiry)
    TextView txt_latentDefectExpiry;

    @BindView(R.id.txt_leaseCommencement)
    TextView txt_leaseCommencement;

    @BindView(R.id.txt_leaseAnniversary)
    TextView txt_leaseAnniversary;

    @BindView(R.id.txt_leaseTermination)
    TextView txt_leaseTermination;

    @BindView(R.id.txt_buildingType)
    TextView txt_buildingType;

    @BindView(R.id.txt_buildingZoning)
    TextView txt_buildingZoning;

    @BindView(R.id.txt_siteArea)
    TextView txt_siteArea;

    @BindView(R.id.txt_grossLettbleArea)
    TextView txt_grossLettbleArea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buildingprofile);
        // Fills the @BindView fields; it has to run after setContentView so the views exist in the
        // layout.
        ButterKnife.bind(this);

        this.dataManager = new DataManager(this);
        this.context = this;

        this.actionBar = getActionBar();
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle("Building Profile");

        getProfileData();
    }


    /**
     * Function to get the building profile data to display on views
     */
    private void getProfileData() {
        String url = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_getBuildingProfiile);
        new APIManager(this.context,
                url,
                null,
                "GET",
                Globals.webServicesRequest.loginRequest,
                true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                LinkedTreeMap responseMap = Globals.parseStringToLinkedTreeMap(response);
                // The "error" field is parsed as a boolean; "true" shows the server message and
                // leaves the profile unloaded.
                Boolean status = Boolean.parseBoolean(responseMap.get("error").toString());
                if (status) {
                    Toast.makeText(context, responseMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    // The reply's "data" list must hold at least one entry; get(0) throws on an
                    // empty list, and later entries are ignored.
                    LinkedTreeMap buildingProfile = (LinkedTreeMap) ((List) responseMap.get("data")).get(0);
                    // The profile is saved as JSON before display, so loadProfileData reads it
                    // back from DataManager rather than using this map.
                    dataManager.setResponse(Globals.sharedPreferencesKeys.buildingProfile, new Gson().toJson(buildingProfile));
                    loadProfileData();
                }
            }
        }).execute();
    }

    /**
     * Function to parse the stored building profile data. Also
     * shows the profile layout
     */
    private void loadProfileData() {
        try {
            // Each setValue pairs a server field name with one view; a key missing from the
            // profile leaves that view blank instead of failing.
            LinkedTreeMap profile = this.dataManager.getParsedResponseHashMap(Globals.sharedPreferencesKeys.buildingProfile);
            setValue(profile, "profile_project_name", this.txt_projectName);
            setValue(profile, "profile_address", this.txt_address);
            setValue(profile, "profile_erf_number", this.txt_erfNumber);
            setValue(profile, "profile_practical_completion", this.txt_practicalCompletion);
            setValue(profile, "profile_patent_defect_expiry", this.txt_patentDefectExpiry);
            setValue(profile, "profile_latent_defect_expiry", this.txt_latentDefectExpiry);
            setValue(profile, "profile_lease_commencement", this.txt_leaseCommencement);
            setValue(profile, "profile_lease_anniversary", this.txt_leaseAnniversary);
            setValue(profile, "profile_lease_termination", this.txt_leaseTermination);
            setValue(profile, "profile_building_type", this.txt_buildingType);
            setValue(profile, "profile_building_zone", this.txt_buildingZoning);
            setValue(profile, "profile_site_area", this.txt_siteArea);
            setValue(profile, "profile_gross_area", this.txt_grossLettbleArea);

            // Reached only if every step above succeeds; any exception skips it and is just
            // printed.
            this.layout_container.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to set the value to the views on profile screen
     */
    private void setValue(LinkedTreeMap map, String key, TextView textView) {
        if (map != null && map.containsKey(key) && map.get(key) != null) {
            // Concatenating with "" turns any value into text, so a number such as 1500.5 is shown
            // as 1500.5.
            textView.setText("" + map.get(key));
        } else {
            // Missing keys, null values and a null map all set an empty string, so no stale text
            // is left in the view.
            textView.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
