/*
 * Form for entering or editing panic details: a client ID, an account code and a cell number.
 * These are persisted through DataManager as a JSON map plus an "added" flag. onCreate loads any
 * stored map, fills the three fields from it, and labels the button Add or Update depending on
 * whether the map is empty or the flag is not "1". On click, all three fields must be non-empty;
 * the map is then updated and saved as JSON, the flag is set to "1", and the screen closes.
 */
package com.ralrator.thearchhive.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.managers.DataManager;

public class Edit_PanicActivity extends Activity {

    Context context;
    String TAG ="Edit Panic Activity";
    EditText txt_clientID,txt_accountCode,txt_cellNumber;
    DataManager dataManager;
    AlphaAnimation btnAnimation;
    Button btn_addupdate_Panic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addedit_panic);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        btnAnimation = new AlphaAnimation(1.0f, 0.60f);
        dataManager = new DataManager(context);
        txt_clientID = (EditText) findViewById(R.id.txt_clientID);
        txt_accountCode = (EditText) findViewById(R.id.txt_accountCode);
        txt_cellNumber = (EditText) findViewById(R.id.txt_cellNumber);
        btn_addupdate_Panic = (Button) findViewById(R.id.btn_addupdate_Panic);

        try{
            final String isPanicInfoAdded = dataManager.getResponse(Globals.sharedPreferencesKeys.isPanicInfoAdded);
            // An empty stored string means nothing has been saved yet, so a new empty map is used
            // instead of parsing.
            final LinkedTreeMap panicInfo = dataManager.getResponse(Globals.sharedPreferencesKeys.panicInfo).isEmpty()
                    ? new LinkedTreeMap() : dataManager.getParsedResponseHashMap(Globals.sharedPreferencesKeys.panicInfo);

            if(panicInfo.containsKey("clientID")){txt_clientID.setText(panicInfo.get("clientID").toString());}
            // The keys read here ("clientID", "promo", "mobile") must match those written in the
            // click handler, or saved values would not reload into the fields.
            if(panicInfo.containsKey("promo")){txt_accountCode.setText(panicInfo.get("promo").toString());}
            if(panicInfo.containsKey("mobile")){txt_cellNumber.setText(panicInfo.get("mobile").toString());}

            // The button shows Update only when a stored map exists and the flag equals "1",
            // ignoring case.
            if(panicInfo.isEmpty() || !isPanicInfoAdded.equalsIgnoreCase("1"))
            {
                btn_addupdate_Panic.setText("Add");
            }else
            {
                btn_addupdate_Panic.setText("Update");
            }

            btn_addupdate_Panic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fields are not trimmed, so a field holding only spaces counts as filled.
                    if(!txt_clientID.getText().toString().isEmpty() && !txt_accountCode.getText().toString().isEmpty() && !txt_cellNumber.getText().toString().isEmpty()) {
                        panicInfo.put("clientID", txt_clientID.getText().toString());
                        panicInfo.put("promo", txt_accountCode.getText().toString());
                        panicInfo.put("mobile", txt_cellNumber.getText().toString());

                        // After the three puts above the map cannot be empty, so here the message
                        // depends on the stored flag alone.
                        if (panicInfo.isEmpty() || !isPanicInfoAdded.equalsIgnoreCase("1")) {
                            Toast.makeText(context, "Panic Info Added", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Panic Info Updated", Toast.LENGTH_LONG).show();
                        }

                        // The whole map is saved, including any other keys it was loaded with, and
                        // the flag is written after it.
                        dataManager.setResponse(Globals.sharedPreferencesKeys.panicInfo, new Gson().toJson(panicInfo));
                        dataManager.setResponse(Globals.sharedPreferencesKeys.isPanicInfoAdded, "1");

                        // Closes the form only after both values are saved.
                        finish();
                    }
                    else
                    {
                        Toast.makeText(Edit_PanicActivity.this, "Please fill the fields", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            // A failure while loading is only logged; if it happens before the listener is
            // attached, the button gets no click handler.
            Logger.e(TAG,e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the form, and the event is reported as handled.
        finish();
        return true;
    }
}
