/*
 * Shows the current community's bulletin board messages and opens each one according to its
 * "type". onCreate sets up the list and its click handling, resets the notification count, then
 * getBroadcastMessages posts clientID and the stored comID. A successful reply goes to
 * updateBroadcastMessage, which filters by build mode, reverses the order and refreshes the
 * adapter. Plain text opens in BulletinBoardDetailsActivity, or in the browser when HTML exists.
 * Links open in the browser, and galleries open in GalleryActivity.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.BulletinBoardAdapter;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class BulletinBoardActivity extends Activity {

    ListView listView;
    ActionBar actionBar;
    BulletinBoardAdapter listsAdapter;
    Context context;
    DataManager dataManager;
    DBLayer dbLayer;
    AlphaAnimation btnAnimation;
    String TAG = "BulletinBoardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bulletinboard);

        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Bulletin Board");

        context = this;
        btnAnimation = new AlphaAnimation(1F, 0.6F);
        dataManager = new DataManager(context);
        dbLayer = new DBLayer(context);

        listView = (ListView) findViewById(R.id.listView);

        listsAdapter = new BulletinBoardAdapter(context);
        listView.setAdapter(listsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                LinkedTreeMap linkedTreeMap = listsAdapter.arrayList.get(position);

                // Type "1" is text, "2" a web link and "3" a gallery; a tap on any other type does
                // nothing.
                if(linkedTreeMap.get("type").toString().equals("1")){
                    // if content is normal text
                    if(linkedTreeMap.get("messageHTML")!=null && !linkedTreeMap.get("messageHTML").toString().isEmpty()) {
                        // Messages with HTML are shown by the server page, which gets the message
                        // id as the id query parameter, rather than being rendered in the app.
                        String url = getResources().getString(R.string.urlBBHtmltext)+"?id="+ linkedTreeMap.get("id").toString();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    else{
                        Intent intent = new Intent(context, BulletinBoardDetailsActivity.class);
                        // The whole message map is passed as JSON under "message", and the details
                        // screen parses it back.
                        intent.putExtra("message", new Gson().toJson(linkedTreeMap));
                        startActivity(intent);
                    }
                }
                else if(linkedTreeMap.get("type").toString().equals("2")){
                    // if content is web link
                    String url = linkedTreeMap.get("message").toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                else if(linkedTreeMap.get("type").toString().equals("3")){

                    // The adapter turns the message text into a list of image names, which is sent
                    // as a JSON array string under "gallery".
                    ArrayList imagesNames = listsAdapter.getGalleryImageNames(linkedTreeMap.get("message").toString());

                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("gallery",new JSONArray(imagesNames).toString());
                    startActivity(intent);
                }
            }
        });

        // The unread count is zeroed as soon as the board opens, before the fetch completes and
        // even if it fails.
        dataManager.setNotiCount(0);

        // get broadcast messages
        getBroadcastMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void getBroadcastMessages(){

        // If the stored user data lacks comID, toString throws; the exception is only logged and
        // no request is sent. The response callback runs later and is outside this try.
        try{

            LinkedTreeMap userData =  dataManager.getUserInfo();

            ArrayList<LinkedTreeMap> params = new ArrayList<LinkedTreeMap>();
            LinkedTreeMap<String,String> param1 = new LinkedTreeMap<String,String>();
            param1.put("key","clientID");
            param1.put("value",getResources().getString(R.string.client_id));
            params.add(param1);

            LinkedTreeMap<String, String> param2 = new LinkedTreeMap<String, String>();
            param2.put("key", "comID");
            param2.put("value", userData.get("comID").toString());
            params.add(param2);


            final boolean showLoader = true;

            String url = getResources().getString(R.string.urlPrefix) + getResources().getString(R.string.urlSuffix_getBroadcastMessage);

            new APIManager(context,url,params,"POST",Globals.webServicesRequest.getBulletinBoardMsgsRequest,showLoader,new WebserviceDelegate() {
                @Override
                public void webserviceResponse(String response, Globals.webServicesRequest apiRequest) {

                    LinkedTreeMap linkedTreeMap = Globals.parseStringToLinkedTreeMap(response);

                    // Only a case-insensitive "true" in "error" is treated as failure.
                    Boolean status = Boolean.parseBoolean(linkedTreeMap.get("error").toString());

                    if(status){
                        // if there was an error
                        Toast.makeText(context,linkedTreeMap.get("message").toString(),Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Messages arrive under "result", unlike the "data" key used by the
                        // communities endpoint.
                        ArrayList broadcastMessages = (ArrayList)linkedTreeMap.get("result");
                        updateBroadcastMessage(broadcastMessages);
                    }

                }
            }).execute();

         }
        catch(Exception ex) {
            Logger.e(TAG,ex);
        }
    }

    /**
     * Rebuilds arrayList from scratch. In debug mode only messages whose "mode" is "dev" are kept;
     * otherwise every message except those is kept. The order is then reversed: received A(dev),
     * B, C gives [C, B] in a release build and [A] in a debug build.
     */
    void updateBroadcastMessage(ArrayList arraylists)
    {
        listsAdapter.arrayList = new ArrayList<>();

        for(int i=0; i<arraylists.size(); i++){

            LinkedTreeMap map = (LinkedTreeMap)arraylists.get(i);

            // if test
            if(Globals.isInDebugMode(context)){
                if(map.get("mode").toString().equals("dev")){
                    // add record to message log
                    listsAdapter.arrayList.add(map);
                }
            }
            else{
                // if production
                if(!map.get("mode").toString().equals("dev")){
                    // add record to message log
                    listsAdapter.arrayList.add(map);
                }
            }
        }

        // reverse the received order

        Collections.reverse(listsAdapter.arrayList);

        listsAdapter.notifyDataSetChanged();

    }
}
