/*
 * Lets the user add a new SOS contact or edit or delete an existing one, saving the change to the
 * local database and, for records that are not default, to the server first. onCreate reads the
 * "isEdit" and "selectedRecord" intent extras to pick add or edit mode and shows only the matching
 * buttons. onClick either sends a POST through APIManager, whose reply comes back to
 * webserviceResponse because this activity is passed as the delegate, or, for default records,
 * writes to the database at once. addUpdate_SOS and deleteRecord do the local write and then
 * finish the activity, so each successful action closes the screen.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

public class AddEdit_SOSActivity extends Activity implements WebserviceDelegate, View.OnClickListener {
    String TAG = "AddEdit SOS Activity";
    ActionBar actionBar;
    WebserviceDelegate delegate;
    Context context;
    DataManager dataManager;
    DBLayer dbLayer;
    AlphaAnimation btnAnimation;
    Button btn_addSOS, btn_updateSOS, btn_deleteSOS;
    EditText txt_sosName, txt_sosNumber;
    /**
     * Record being edited, parsed from the "selectedRecord" extra; null in add mode, and its id
     * field is read by every update and delete path.
     */
    LinkedTreeMap selectedRecord;
    /**
     * True only when a record was parsed in edit mode; onClick, webserviceResponse and
     * addUpdate_SOS all branch on it to choose update over insert.
     */
    Boolean allowUpdation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addedit_sos);

        this.actionBar = getActionBar();
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        this.delegate = this;
        this.context = this;

        this.btnAnimation = new AlphaAnimation(1F, 0.6F);
        this.dataManager = new DataManager(context);
        this.dbLayer = new DBLayer(context);

        this.btn_addSOS = (Button) findViewById(R.id.btn_add);
        this.btn_updateSOS = (Button) findViewById(R.id.btn_update);
        this.btn_deleteSOS = (Button) findViewById(R.id.btn_delete);

        this.txt_sosName = (EditText) findViewById(R.id.txt_sosName);
        this.txt_sosNumber = (EditText) findViewById(R.id.txt_sosNumber);

        Intent intent = getIntent();
        String isEdit = intent.getStringExtra("isEdit");
        // Boolean.parseBoolean ignores case, so "TRUE" enters edit mode while "yes" or "1" fall
        // through to add mode.
        if (isEdit != null && !isEdit.isEmpty() && Boolean.parseBoolean(isEdit)) {
            try {
                this.selectedRecord = Globals.parseStringToLinkedTreeMap(intent.getStringExtra("selectedRecord"));
                // If the record string yields no map, the screen falls back to the add title,
                // allowUpdation stays false and there is no record to delete.
                if (this.selectedRecord == null) {
                    this.allowUpdation = false;
                    this.actionBar.setTitle("New SOS");
                    this.btn_deleteSOS.setVisibility(View.GONE);
                } else {
                    this.allowUpdation = true;
                    // The name and contact columns of the record prefill the two fields, so saving
                    // without changes writes the same values back.
                    this.txt_sosName.setText(this.selectedRecord.get(Globals.DBColumn_SOS.name.toString()).toString());
                    this.txt_sosNumber.setText(this.selectedRecord.get(Globals.DBColumn_SOS.contact.toString()).toString());
                    this.actionBar.setTitle(getResources().getString(R.string.btnUpdateSOS));
                }
            } catch (Exception e) {
                // On a parse failure the error is logged and a generic message shown, and the add
                // button is still hidden below.
                Logger.e(TAG, e);
                Toast.makeText(this.context, this.context.getResources().getString(R.string.genericMessage), Toast.LENGTH_LONG).show();
            }
            // In edit mode the add button is hidden and the update button stays visible, with the
            // delete button when a record was parsed. Add mode is the reverse.
            this.btn_addSOS.setVisibility(View.GONE);
        } else {
            this.allowUpdation = false;
            this.actionBar.setTitle("New SOS");
            this.btn_updateSOS.setVisibility(View.GONE);
            this.btn_deleteSOS.setVisibility(View.GONE);
        }

        this.btn_addSOS.setOnClickListener(this);
        this.btn_updateSOS.setOnClickListener(this);
        this.btn_deleteSOS.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in onCreate, simply closes the
        // screen.
        this.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.btn_add:
            case R.id.btn_update: {

                // The form goes to the server as a list of key/value maps: the name is sent under
                // "title" and the number under "contact".
                ArrayList<LinkedTreeMap<String, String>> params = new ArrayList<>();
                LinkedTreeMap<String, String> param1 = new LinkedTreeMap<>();
                param1.put("key", "title");
                param1.put("value", this.txt_sosName.getText().toString());
                params.add(param1);

                LinkedTreeMap<String, String> param2 = new LinkedTreeMap<>();
                param2.put("key", "contact");
                param2.put("value", this.txt_sosNumber.getText().toString());
                params.add(param2);

                url = getResources().getString(R.string.urlPrefix);
                // Three paths: a default record is updated locally only, any other edited record
                // posts to the edit URL with is_edit=1 and its id as "sid", and add mode posts to
                // the add URL.
                if (this.allowUpdation) {
                    // Default records exist only locally, so they are updated without calling the server
                    if (Globals.isDefaultRecord(this.selectedRecord.get(Globals.DBColumn_SOS.id.toString()).toString())) {
                        addUpdate_SOS(this.selectedRecord);
                    } else {
                        url += getResources().getString(R.string.urlSuffix_editSOS);
                        LinkedTreeMap<String, String> param3 = new LinkedTreeMap<>();
                        param3.put("key", "is_edit");
                        param3.put("value", "1");
                        params.add(param3);

                        LinkedTreeMap<String, String> param4 = new LinkedTreeMap<>();
                        param4.put("key", "sid");
                        param4.put("value", this.selectedRecord.get(Globals.DBColumn_SOS.id.toString()).toString());
                        params.add(param4);

                        new APIManager(this.context,
                                url,
                                params,
                                "POST",
                                Globals.webServicesRequest.updateSOSRequest,
                                true, this.delegate).execute();
                    }
                } else {
                    url += getResources().getString(R.string.urlSuffix_addSOS);
                    new APIManager(this.context,
                            url,
                            params,
                            "POST",
                            Globals.webServicesRequest.addSOSRequest,
                            true, this.delegate).execute();
                }
                break;
            }

            case R.id.btn_delete:
                // Default records are deleted straight from the database; others are deleted
                // locally only after the server reply reaches webserviceResponse.
                if (Globals.isDefaultRecord(this.selectedRecord.get("id").toString())) {
                    deleteRecord();
                } else {
                    ArrayList<LinkedTreeMap<String, String>> deleteParams = new ArrayList<>();
                    LinkedTreeMap<String, String> param1 = new LinkedTreeMap<>();
                    param1.put("key", "sid");
                    param1.put("value", this.selectedRecord.get(Globals.DBColumn_SOS.id.toString()).toString());
                    deleteParams.add(param1);

                    url = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_deleteSOS);
                    new APIManager(this.context,
                            url,
                            deleteParams,
                            "POST",
                            Globals.webServicesRequest.deleteSOSRequest,
                            true, this.delegate).execute();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void webserviceResponse(String response, Globals.webServicesRequest request) {
        LinkedTreeMap responseMap = Globals.parseStringToLinkedTreeMap(response);
        // The "error" field is parsed as a boolean, so "true" means the request failed and its
        // message is shown while the screen stays open.
        Boolean status = Boolean.parseBoolean(responseMap.get("error").toString());
        if (status) {
            Toast.makeText(this.context, responseMap.get("message").toString(), Toast.LENGTH_LONG).show();
        } else {

            // The request tag separates a delete reply from an add or update reply; both add and
            // update use this same callback.
            if (request == Globals.webServicesRequest.deleteSOSRequest) {
                deleteRecord();
            } else {
                // An update reuses the selected record for its id, while an add passes the server
                // reply, whose "sid" holds the new id.
                if (this.allowUpdation) {
                    addUpdate_SOS(this.selectedRecord);
                } else {
                    addUpdate_SOS(responseMap);
                }
            }
        }
    }

    /**
     * Values are read from the text fields when this runs, not when the button was pressed, so it
     * stores what the fields hold at response time.
     */
    public void addUpdate_SOS(LinkedTreeMap record) {
        ContentValues values = new ContentValues();
        values.put(Globals.DBColumn_SOS.name.toString(), this.txt_sosName.getText().toString());
        values.put(Globals.DBColumn_SOS.contact.toString(), this.txt_sosNumber.getText().toString());

        if (this.allowUpdation) {
            // On update the id comes from the record's "id" entry and is also the key of the row
            // updated in the sos table.
            values.put(Globals.DBColumn_SOS.id.toString(), record.get("id").toString());
            this.dbLayer.updateData(Globals.DBTables.sos.toString(), Globals.DBColumn_SOS.id.toString(), record.get(Globals.DBColumn_SOS.id.toString()).toString(), values);
            Toast.makeText(this.context, "SOS Updated", Toast.LENGTH_LONG).show();
        } else {
            // The server returns the new id as a number, which may be parsed as a float
            values.put(Globals.DBColumn_SOS.id.toString(), (int) Float.parseFloat(record.get("sid").toString()));
            this.dbLayer.insertSOS(values);
            Toast.makeText(this.context, "SOS Added", Toast.LENGTH_LONG).show();
        }
        this.finish();
    }

    public void deleteRecord() {
        // The row whose id matches the selected record is removed from the sos table, then the
        // screen closes.
        this.dbLayer.deleteData(Globals.DBTables.sos.toString(), Globals.DBColumn_SOS.id.toString(), this.selectedRecord.get(Globals.DBColumn_SOS.id.toString()).toString());
        Toast.makeText(this.context, "SOS Deleted", Toast.LENGTH_LONG).show();
        this.finish();
    }
}
