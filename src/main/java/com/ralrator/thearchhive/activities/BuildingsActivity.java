/*
 * Lets the user pick their community from a list, filter the list by name, and save the choice to
 * the server and to local preferences. The list comes from a JSON "buildings" intent extra. It is
 * fetched with a POST to the communities endpoint instead when that extra is absent or fails to
 * parse. Both paths fill the adapter's arrayListBackup and arrayList and then mark the entry
 * chosen before. The search bar and its cancel button share the isKeyboardOpen flag, which
 * updateLayouts turns into icon, cursor and keyboard state. Confirming a row sends its id to the
 * server; only a successful reply stores the choice and closes the screen, and until a choice is
 * stored, back navigation is refused.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.BuildingsAdapter;
import com.ralrator.thearchhive.customviews.BackAwareEditText;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

public class BuildingsActivity extends Activity {

    ListView listView;
    ActionBar actionBar;
    BuildingsAdapter listsAdapter;
    Context context;
    DataManager dataManager;
    DBLayer dbLayer;
    AlphaAnimation btnAnimation;
    String TAG = "Communities Activity";
    BackAwareEditText txt_searchBar=null;
    ImageButton btn_searchcancel=null;
    /**
     * Whether the search bar is in editing mode. The cancel button flips it, tapping the bar sets
     * it true and the keyboard back key sets it false; updateLayouts then applies it.
     */
    boolean isKeyboardOpen=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buildings);

        context = this;
        btnAnimation = new AlphaAnimation(1F, 0.6F);
        dataManager = new DataManager(context);
        dbLayer = new DBLayer(context);
        btn_searchcancel = (ImageButton)findViewById(R.id.btn_searchcancel);
        btn_searchcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled rather than cleared, so the same button opens search while
                // it shows the search icon and closes search while it shows the cancel icon.
                isKeyboardOpen=!isKeyboardOpen;
                updateLayouts();
            }
        });

        txt_searchBar = (BackAwareEditText) findViewById(R.id.txt_search);
        txt_searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Filtering always reads from arrayListBackup, the full list, and writes a fresh
                // arrayList, so a search never shrinks the backup. Matching is a case-insensitive
                // substring test on "name": typing "tow" keeps an entry named "Tower A" because
                // "tower a" contains "tow". Entries without a "name" key are dropped whenever the
                // text is not empty.
                String searchText=txt_searchBar.getText().toString();
                if (searchText.isEmpty())
                {
                    // Empty text restores the full list; this branch also runs when updateLayouts
                    // clears the bar.
                    listsAdapter.arrayList=listsAdapter.arrayListBackup;
                }
                else
                {
                    listsAdapter.arrayList=new ArrayList<>();
                    for (LinkedTreeMap element: listsAdapter.arrayListBackup) {

                            if (element.containsKey("name")&&element.get("name").toString().toLowerCase().contains(searchText.toLowerCase())) {
                                listsAdapter.arrayList.add(element);
                            }

                    }
                }
                listsAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txt_searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isKeyboardOpen=true;
                updateLayouts();
            }
        });// Start Search

        txt_searchBar.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
            @Override
            public void onImeBack(BackAwareEditText editText) {
                isKeyboardOpen=false;
                updateLayouts();
            }
        });
        // LISTENER TO BACK PRESSED

        actionBar = getActionBar();

        // The up arrow appears only once a community has been stored, matching allowBack, so a
        // user who has never chosen has no way to leave without choosing.
        String isCommunitySelected = dataManager.getResponse(Globals.sharedPreferencesKeys.isCommunitySelected);
        if (isCommunitySelected != null && !isCommunitySelected.isEmpty()) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        listView = (ListView) findViewById(R.id.listView);

        actionBar.setTitle(getResources().getString(R.string.activityCommunities));

        listsAdapter = new BuildingsAdapter(context, null);
        listView.setAdapter(listsAdapter);

        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(R.string.confirmation);
                alert.setMessage(R.string.buildingConfirmation);
                alert.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // position indexes arrayList, the currently filtered list, so the
                                // chosen entry is the row the user tapped even while a search is
                                // active. selectedCommunity is set before updateCommunity runs
                                // because that method reads its id.
                                listsAdapter.selectedCommunity = listsAdapter.arrayList.get(position);
                                updateCommunity();
                            }

                        });

                alert.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                alert.show();
            }
        });


        Intent intent = getIntent();

        // A passed-in list avoids a network call; if parsing throws, the code falls back to
        // fetching from the server.
        if (intent.hasExtra("buildings")) {
            try {
                this.listsAdapter.arrayListBackup = Globals
                        .parseStringToArrayList(intent.getStringExtra("buildings"));
                // Both fields point at the same list until a search builds a separate filtered
                // one.
                this.listsAdapter.arrayList = this.listsAdapter.arrayListBackup;
                selectCommunity();
                this.listsAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                getCommunities();
            }

        } else {
            getCommunities();
        }
    }

    // to display which community user has selected previously
    public void selectCommunity() {
        // Ids are compared as strings, which matches because updateCommunity stores comID from the
        // same id's toString. The loop stops at the first match; if the user data has no comID,
        // nothing is marked.
        LinkedTreeMap userData = this.dataManager.getUserInfo();
        if (userData.containsKey("comID")) {
            for (LinkedTreeMap community : this.listsAdapter.arrayListBackup) {
                if (community.get("id").toString()
                        .equals(userData.get("comID").toString())) {
                    this.listsAdapter.selectedCommunity = community;
                    break;
                }
            }
        }
    }

    /**
     * Open shows the close icon, the cursor and the soft keyboard. Closed shows the search icon,
     * clears the text, hides the keyboard and restores the full list.
     */
    public void updateLayouts() {
        txt_searchBar.setCursorVisible(isKeyboardOpen);
        if (isKeyboardOpen) {
            btn_searchcancel.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
            InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(txt_searchBar, 0);
        } else {
            btn_searchcancel.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_search));



            // Clearing the text fires onTextChanged with an empty string, which already restores
            // arrayList; the explicit reset below does the same again.
            txt_searchBar.setText("");
            try
            {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null when no view has focus, so the resulting
                // exception is caught and only logged.
                imm.hideSoftInputFromWindow(((BuildingsActivity)context).getCurrentFocus().getWindowToken(), 0);
            }
            catch(Exception ex)
            {
                Logger.e(TAG,ex);
            }

            listsAdapter.arrayList=listsAdapter.arrayListBackup;
            listsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Back is permitted only when the isCommunitySelected preference holds a non-empty value,
     * which updateCommunity sets after a successful save.
     */
    private boolean allowBack() {
        String isCommunitySelected = dataManager.getResponse(Globals.sharedPreferencesKeys.isCommunitySelected);

        if (isCommunitySelected != null && !isCommunitySelected.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home arrow, is treated as a back press so the same
        // allowBack check applies.
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {

        // When back is not allowed the press is ignored, keeping the user on this screen.
        if (allowBack()) {
            super.onBackPressed();
        }
    }

    // Get communities
    public void getCommunities() {
        // Sends only clientID; each POST parameter is a map with "key" and "value" entries.
        ArrayList<LinkedTreeMap> params = new ArrayList<LinkedTreeMap>();

        LinkedTreeMap<String, String> param1 = new LinkedTreeMap<String, String>();
        param1.put("key", "clientID");
        param1.put("value", getResources().getString(R.string.client_id));
        params.add(param1);

        String url = getResources().getString(R.string.urlPrefix)
                + getResources().getString(R.string.urlSuffix_getCommunities);

        new APIManager(context, url, params, "POST",
                Globals.webServicesRequest.getBuildingsRequest, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response,
                                           Globals.webServicesRequest apiRequest) {

                LinkedTreeMap linkedTreeMap = Globals
                        .parseStringToLinkedTreeMap(response);

                // The text of "error" is parsed as a boolean, so only a case-insensitive "true"
                // counts as failure and any other value takes the success branch.
                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error")
                        .toString());

                if (status) {
                    // if there was an error
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {

                    // Both fields are read from the same "data" entry and so refer to the same
                    // list.
                    listsAdapter.arrayListBackup = (ArrayList) linkedTreeMap.get("data");
                    listsAdapter.arrayList = (ArrayList) linkedTreeMap.get("data");
                    // selectCommunity must run after arrayListBackup is filled, since it searches
                    // that list.
                    selectCommunity();
                    listsAdapter.notifyDataSetChanged();

                }

            }

        }).execute();
    }

    // User select the community
    public void updateCommunity() {
        // selectedCommunity must be set before this runs; its "id" is sent as comID.
        ArrayList<LinkedTreeMap> params = new ArrayList<LinkedTreeMap>();

        LinkedTreeMap<String, String> param1 = new LinkedTreeMap<String, String>();
        param1.put("key", "clientID");
        param1.put("value", getResources().getString(R.string.client_id));
        params.add(param1);

        LinkedTreeMap<String, String> param2 = new LinkedTreeMap<String, String>();
        param2.put("key", "comID");
        param2.put("value", this.listsAdapter.selectedCommunity.get("id").toString());
        params.add(param2);

        String url = getResources().getString(R.string.urlPrefix)
                + getResources().getString(R.string.urlSuffix_updateCommunitiy);

        new APIManager(context, url, params, "POST",
                Globals.webServicesRequest.updateCommunity, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response,
                                           Globals.webServicesRequest apiRequest) {

                LinkedTreeMap linkedTreeMap = Globals
                        .parseStringToLinkedTreeMap(response);

                Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error")
                        .toString());

                if (status) {
                    // if there was an error
                    Toast.makeText(context, linkedTreeMap.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    LinkedTreeMap userData = dataManager.getUserInfo();
                    // Both id and name go into the cached user data, which is then written back as
                    // JSON under the userData key.
                    userData.put("comID", listsAdapter.selectedCommunity.get("id").toString());
                    userData.put("comName", listsAdapter.selectedCommunity.get("name").toString());
                    dataManager.setResponse(
                            Globals.sharedPreferencesKeys.userData,
                            new Gson().toJson(userData)
                    );

                    // Setting this flag is what later lets allowBack return true and shows the up
                    // arrow.
                    dataManager.setResponse(
                            Globals.sharedPreferencesKeys.isCommunitySelected,
                            "True"
                    );

                    // The communitySOS preference is reset to an empty string whenever the
                    // community changes.
                    dataManager.setResponse(
                            Globals.sharedPreferencesKeys.communitySOS,
                            ""
                    );

                    // The screen closes only on success; on an error the toast is shown and the
                    // list stays open for another choice.
                    finish();

                }

            }

        }).execute();
    }
}
