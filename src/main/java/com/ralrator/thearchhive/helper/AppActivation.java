/*
 * Gates entry to HomeActivity behind an optional numeric activation code that a web service
 * checks. The constructor picks the path. With activation off, it marks the user logged in and
 * opens home at once. With it on, it shows the code dialog, whose submit posts the code, and the
 * reply lands in webserviceResponse. A rejected code raises a failure count kept in preferences
 * and reopens the dialog until that count reaches three.
 */
package com.ralrator.thearchhive.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

public class AppActivation implements WebserviceDelegate {
    String TAG = "Sync User Data";

    DataManager dataManager;
    Context context;
    String promoCode;

    /**
     * Handed to APIManager as the callback so the reply to the code post comes back to
     * webserviceResponse on this same object.
     */
    WebserviceDelegate delegate = this;

    Boolean doRegisterActivation;

    LinkedTreeMap userData;

    public AppActivation(Context context, Boolean doRegisterActivation) {
        this.context = context;
        this.doRegisterActivation = doRegisterActivation;

        dataManager = new DataManager(context);
        userData = dataManager.getUserInfo();

        if (doRegisterActivation) {
            showActivationCodeDialog();
        } else {
            dataManager.setIsLogin(true);

            //Redirect to Home Activity
            Intent intent = new Intent(context, HomeActivity.class);
            // NEW_TASK lets a context that is not an Activity start the activity. CLEAR_TASK makes
            // home the only activity in the task, so Back cannot return to the login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    private void showActivationCodeDialog() {
        final EditText input = new EditText(context);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.adTitleActivation));
        alert.setMessage(context.getResources().getString(R.string.adMsgActivation));
        alert.setView(input);

        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                promoCode = input.getText().toString();
                dialog.dismiss();

                // An empty submit never reaches the server, and there is no limit on how many
                // times the dialog reappears for it.
                if (promoCode.isEmpty()) {
                    //Ask again until a code is entered
                    showActivationCodeDialog();
                } else {
                    validateActivationCode();
                }
            }
        });
        alert.show();
    }

    private void validateActivationCode() {
        // The request body is a list of key/value maps, here holding one entry whose key is
        // "promo" and whose value is the typed code.
        ArrayList<LinkedTreeMap<String, String>> keyValue_list = new ArrayList<LinkedTreeMap<String, String>>();
        LinkedTreeMap<String, String> linkedTreeMap = new LinkedTreeMap<String, String>();
        linkedTreeMap.put("key", "promo");
        linkedTreeMap.put("value", promoCode);
        keyValue_list.add(linkedTreeMap);

        String url = context.getResources().getString(R.string.urlPrefix) + context.getResources().getString(R.string.urlSuffix_registerPromo);

        APIManager api = new APIManager(context, url, keyValue_list, "POST", Globals.webServicesRequest.validateActivationCodeRequest, true, delegate);
        api.execute();
    }

    @Override
    public void webserviceResponse(String response, Globals.webServicesRequest request) {
        LinkedTreeMap map = Globals.parseStringToLinkedTreeMap(response);

        // Only an "error" value whose text parses as true counts as a rejection; anything else
        // logs the user in. A reply that parses to null, such as an empty string, makes map.get
        // throw here.
        Boolean status = Boolean.parseBoolean(map.get("error").toString());
        if (!status) {
            dataManager.setIsLogin(true);

            //Redirect to Home Activity
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            dataManager.ClearData(false);

            // An empty stored value means no earlier failures. Trace: stored "2" becomes counter
            // 3, "3" is saved, and the dialog is not reopened, so only the toast appears.
            int counter = 0;
            String validationFailuresCount = dataManager.getResponse(Globals.sharedPreferencesKeys.validationFailuresCount);
            if (!validationFailuresCount.isEmpty()) {
                counter = Integer.parseInt(validationFailuresCount.toString());
            }
            dataManager.setResponse(Globals.sharedPreferencesKeys.validationFailuresCount, "" + ++counter);

            if (counter < 3) {
                showActivationCodeDialog();
            }

            Toast.makeText(context, context.getResources().getString(R.string.toastInvalidActivationCode), Toast.LENGTH_LONG).show();
        }
    }
}
