/*
 * Displays the plain text of one bulletin board message, parsed from the JSON "message" extra that
 * BulletinBoardActivity sends.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;

public class BulletinBoardDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bulletinboarddetails);

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Bulletin Board Message");

        TextView textView = (TextView)findViewById(R.id.textView);

        Intent intent = getIntent();
        // A missing extra, malformed JSON or a missing "type" or "message" key throws. The error
        // is logged and a generic toast is shown instead of the text.
        try{
            LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(intent.getStringExtra("message"));

            // only plain text messages without HTML content are shown here
            if(linkedTreeMap.get("type").toString().equals("1")) {
                // HTML messages are opened in the browser by the list screen, so this branch
                // leaves the text view untouched.
                if(linkedTreeMap.get("messageHTML")!=null && !linkedTreeMap.get("messageHTML").toString().isEmpty()) {
                }
                else{
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(linkedTreeMap.get("message").toString());
                }
            }
        }
        catch(Exception ex){
            Logger.e("BBDAcitivity", ex);
            Toast.makeText(this,getResources().getString(R.string.genericMessage),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the home arrow, closes the screen.
        finish();
        return true;
    }
}
