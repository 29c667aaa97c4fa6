/*
 * Signs a user in by email and password or through Facebook, posting the details to the server
 * with APIManager and acting on the reply. The Facebook path goes through the hidden LoginButton:
 * its callback fetches the profile with a Graph request and posts it to the register URL. The
 * email form posts to the login URL. Both requests report back to webserviceResponse, which stores
 * the user in DataManager, reloads the database through DBLayer, and then opens HomeActivity or
 * starts AppActivation. onResume leaves the screen the same way when DataManager already reports a
 * login, and a finished registration returns through onActivityResult to fill the form and press
 * Login.
 */
package com.ralrator.thearchhive.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.AppActivation;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This activity is the click listener for every button and link it registers, and it is the
 * WebserviceDelegate handed to each APIManager, so server replies arrive in webserviceResponse.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, WebserviceDelegate{

    String TAG = "Welcome Activity";
    /**
     * Request code passed to startActivityForResult for RegistrationActivity; onActivityResult
     * acts on a result only when it carries this code together with RESULT_OK.
     */
    static final int REQUEST_REGISTER = 1;
    /**
     * Created in onCreate and given every activity result, so the Facebook SDK can deliver the
     * login outcome to the callback registered on authButton.
     */
    CallbackManager callbackManager;
    LoginButton authButton;
    EditText txt_email, txt_password;
    /**
     * context and delegate both hold this activity; the anonymous Facebook callbacks use them
     * because inside those classes "this" is the callback object.
     */
    Context context;
    WebserviceDelegate delegate;
    /**
     * One animation instance is shared by every Button tapped in onClick rather than a new one
     * being built per tap.
     */
    AlphaAnimation btnAnimation;
    DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.getActionBar().hide();

        /*########## Getting View References #########*/
        ImageButton btnFBLogin=(ImageButton)this.findViewById(R.id.btnFBLogin);
        Button btnRegister=(Button)this.findViewById(R.id.btnRegister);
        Button btnLogin=(Button)this.findViewById(R.id.btnLogin);
        Button btnForgetPassword=(Button)findViewById(R.id.btn_forgetPassword);
        TextView txt_privacyPolicy=(TextView)findViewById(R.id.btn_termsprivacy_2);
        TextView txt_termsAndConditions=(TextView)findViewById(R.id.btn_termsprivacy_4);

        /*########## Setting Listeners On Views ########## */
        btnFBLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);
        txt_privacyPolicy.setOnClickListener(this);
        txt_termsAndConditions.setOnClickListener(this);

        /*########## Getting EditText Fields References #########*/
        txt_email=(EditText)findViewById(R.id.txt_email);
        txt_password=(EditText)findViewById(R.id.txt_password);
        ImageView imgLogo=(ImageView)findViewById(R.id.imageView);

        /*########## Initializing Objects ########## */
        context=this;
        delegate=this;
        // The animation fades from full opacity (1.0) down to 60% (0.6).
        btnAnimation=new AlphaAnimation(1.0F, 0.6F);
        // DataManager is built and its application data set here, before onResume and the logo
        // lookup below read getApplicationData.
        dataManager = new DataManager(this.context);
        dataManager.setApplicationData();
        // keyHashFb reads the package through the context field, so it has to run after context is
        // assigned above.
        keyHashFb();

        /* #########Initialize Facebook Components #########*/
        callbackManager=CallbackManager.Factory.create();
        /*########## Initialize LoginButton and SetReadPermissions #########*/
        authButton=(LoginButton)findViewById(R.id.authButton);
        // Permissions are set on the LoginButton from the layout; the visible btnFBLogin image
        // forwards its click to this button in onClick.
        authButton.setReadPermissions("public_profile, email, user_birthday, user_friends");

        /*########## Register CallBack On FB LoginButton #########*/
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is captured in a final local so the Graph callback below, which runs
                // later, can send it as fb_token.
                final String fbAccessToken = loginResult.getAccessToken().getToken();
                GraphRequest request=GraphRequest.newMeRequest(loginResult.getAccessToken()
                    ,new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try{
                            // The profile is read from response.getJSONObject(); if first_name,
                            // last_name, email or id is absent, JSONObject.get throws, the catch
                            // below logs it, and the user sees the generic message instead of a
                            // request being sent.
                            JSONObject fb_response =response.getJSONObject();

                            /*########## Preparing Data For FB Registration/Login Request START #########*/
                            ArrayList<LinkedTreeMap<String,String>> _params = new ArrayList<LinkedTreeMap<String,String>>();
                            LinkedTreeMap<String,String> mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "clientID");
                            mapToSend.put("value", getResources().getString(R.string.client_id));
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "firstname");
                            mapToSend.put("value", fb_response.get("first_name").toString());
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "lastname");
                            mapToSend.put("value", fb_response.get("last_name").toString());
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "email");
                            mapToSend.put("value", fb_response.get("email").toString());
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "is_fb");
                            mapToSend.put("value","1");
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "fb_id");
                            mapToSend.put("value", fb_response.get("id").toString());
                            _params.add(mapToSend);

                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "fb_token");
                            mapToSend.put("value", fbAccessToken);
                            _params.add(mapToSend);
                            /*########## Preparing Data For FB Registration/Login Request END #########*/

                            String url = getResources().getString(R.string.urlPrefix)+getResources().getString(R.string.urlSuffix_register);
                            APIManager apiManager = new APIManager(
                                    context,
                                    url,
                                    _params,
                                    "POST",
                                    Globals.webServicesRequest.fbLoginRequest,
                                    true,
                                    delegate);
                            // delegate is this activity, so the server reply comes back through
                            // webserviceResponse.
                            apiManager.execute();

                        }
                        catch (Exception _ex){
                            Logger.e(TAG, _ex);
                            Toast.makeText(context, context.getResources().getString(R.string.genericMessage), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                Bundle parameters =new Bundle();
                // Fields asked of the Graph "me" request; the callback above reads first_name,
                // last_name, email and id from the result.
                parameters.putString("fields","id,first_name,last_name,email,gender,birthday");
                request.setParameters(parameters);
                // The request runs asynchronously, so onSuccess returns at once and onCompleted
                // runs when the profile arrives.
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "Facebook Login Canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, "Error : \n" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // The logo resource id comes from the application data set in onCreate; if reading it
            // throws, the error is logged and the image from the layout stays.
            imgLogo.setImageResource(dataManager.getApplicationData().getInt(Globals.appLogoHeader));
        }
        catch (Exception _ex){
            Logger.e(TAG, _ex);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so a logged-in user never stays on this screen.
        if(dataManager.isLogin()){
            try{
                if(dataManager.getApplicationData().getBoolean(Globals.allowAplicationActivation)){
                    // When application activation is allowed, AppActivation takes over from here
                    // instead of HomeActivity being opened.
                    new AppActivation(context,false);
                }
                else{
                    Intent i=new Intent(context,HomeActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the task, so Back from Home does not return
                    // to this screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
            catch (Exception e){
                // If reading the activation flag throws, the user is still sent to HomeActivity.
                Logger.e(TAG,e);
                Intent i=new Intent(context,HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Every result goes to callbackManager first, whatever its request code, so the Facebook
        // login result reaches the registered callback.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        // A new account signs in with the email and password it was made with, as Login does.
        if(requestCode==REQUEST_REGISTER&&resultCode==RESULT_OK){
            txt_email.setText(data.getStringExtra("email"));
            txt_password.setText(data.getStringExtra("password"));
            // performClick runs onClick, so the same empty-field, email-format and failure-limit
            // checks apply as for a tap by the user.
            findViewById(R.id.btnLogin).performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /* Logs the SHA hash of each signing certificate, as needed for the Facebook key hash */
    public void keyHashFb(){
        // This local TAG hides the field, so these log lines are tagged "KeyHash".
        String TAG="KeyHash";
        try{
            String packageName=context.getPackageName();
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for(Signature signature:packageInfo.signatures){
                // A new digest is made for each signature, so each logged hash covers one
                // certificate only.
                MessageDigest md=MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT output ends with a newline, which becomes part of the logged
                // line.
                Log.d(TAG,Base64.encodeToString(md.digest(),Base64.DEFAULT));
            }
        }
        catch(PackageManager.NameNotFoundException _ex){
            Logger.e(TAG,_ex);
        }
        catch(NoSuchAlgorithmException _ex){
            Logger.e(TAG,_ex);
        }
    }


    @Override
    public void onClick(View view){
        // Only Button views get the animation; btnFBLogin is an ImageButton and the two links are
        // TextViews, so they are not animated.
        if(view instanceof Button){
            Button btn=(Button)view;
            btn.setAnimation(btnAnimation);
        }
        // When the stored failure count equals "3" (compared case-insensitively), every click, the
        // links included, only shows the activation-limit dialog. For example, "2" lets the switch
        // run, while "3" shows the dialog.
        if(dataManager.getResponse(Globals.sharedPreferencesKeys.validationFailuresCount).equalsIgnoreCase("3")){
            new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.adTitle))
                    .setMessage(getResources().getString(R.string.adMsgActivationLimit))
                    .setNeutralButton("Ok",null)
                    .show();
        }
        else{
            // These are declared before the switch so that all the cases can share them.
            ArrayList<LinkedTreeMap<String,String>> _params =null;
            LinkedTreeMap<String,String> mapToSend=null;
            Intent intent=null;
            String url=null;
            switch(view.getId()){
                case R.id.btnRegister:
                    intent=new Intent(context, RegistrationActivity.class);
                    // Started for a result so onActivityResult can log the new account in.
                    startActivityForResult(intent,REQUEST_REGISTER);
                    break;
                case R.id.btnFBLogin:
                    // Hands the tap to the hidden LoginButton, which runs the Facebook callback
                    // registered in onCreate.
                    this.authButton.performClick();
                    break;
                case R.id.btnLogin:

                    // Both fields must be non-empty before the email format is checked; the
                    // password is checked only for being non-empty.
                    if(!txt_email.getText().toString().isEmpty()&&!txt_password.getText().toString().isEmpty()){
                        if(!Globals.emailValidator(txt_email.getText().toString())){
                            Toast.makeText(context, getResources().getString(R.string.toastInvalidEmail), Toast.LENGTH_LONG).show();
                        }
                        else{
                            // The login parameters are email, password and clientID, in that
                            // order, each in a separate key/value map as in the Facebook request.
                            _params = new ArrayList<LinkedTreeMap<String,String>>();
                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "email");
                            mapToSend.put("value", txt_email.getText().toString());
                            _params.add(mapToSend);
                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "password");
                            mapToSend.put("value",txt_password.getText().toString());
                            _params.add(mapToSend);
                            mapToSend = new LinkedTreeMap<String,String>();
                            mapToSend.put("key", "clientID");
                            mapToSend.put("value", getResources().getString(R.string.client_id));
                            _params.add(mapToSend);
                            url = getResources().getString(R.string.urlPrefix)+getResources().getString(R.string.urlSuffix_login);

                            APIManager apiManager = new APIManager(
                                    context,
                                    url,
                                    _params,
                                    "POST",
                                    Globals.webServicesRequest.loginRequest,
                                    true,
                                    delegate);
                            apiManager.execute();
                        }
                    }
                    else{
                        Toast.makeText(context,this.getResources().getString(R.string.toastFillAllFields),Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btn_forgetPassword:
                    // The forget-password and both policy links open URLs from string resources
                    // with ACTION_VIEW, leaving the app to whatever handles the link.
                    intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.urlForgetPassword)));
                    startActivity(intent);
                    break;
                case R.id.btn_termsprivacy_2:
                    intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.urlPrivacyPolicy)));
                    startActivity(intent);
                    break;
                case R.id.btn_termsprivacy_4:
                    intent=new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.urlTermsAndConditions)));
                    startActivity(intent);
                    break;
                // Each of the six views given this listener in onCreate has a case above, so this
                // branch is reached only from some other view.
                default:
                    Toast.makeText(context, getResources().getString(R.string.toastWrongSwitchCase), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void webserviceResponse(String response, Globals.webServicesRequest request) {
        // The whole reply is parsed into a map before the request type is checked; replies for any
        // other request type are parsed and then ignored.
        LinkedTreeMap<String,Object> retMap = (LinkedTreeMap<String,Object>) Globals.parseStringToLinkedTreeMap(response);
        if(request == Globals.webServicesRequest.fbLoginRequest || request == Globals.webServicesRequest.loginRequest){
            // Boolean.parseBoolean gives true only for "true" in any case. So "true" shows the
            // server's message and stops, and "false" or any other text goes on to store the user.
            Boolean status = Boolean.parseBoolean(retMap.get("error").toString());
            if(status){
                Toast.makeText(context, retMap.get("message").toString(),Toast.LENGTH_LONG).show();
            }
            else{
                // The user map and the alerts, sos and contacts lists are taken from the same
                // reply.
                LinkedTreeMap<String, Object> user_data = (LinkedTreeMap<String, Object>) retMap.get("user");
                ArrayList<LinkedTreeMap> alerts = (ArrayList<LinkedTreeMap>) retMap.get("alerts");
                ArrayList<LinkedTreeMap> sos = (ArrayList<LinkedTreeMap>) retMap.get("sos");
                ArrayList<LinkedTreeMap> contacts = (ArrayList<LinkedTreeMap>) retMap.get("contacts");

                // User data is saved before the isLogin check so that getUserInfo below can read
                // it back and add to it.
                this.dataManager.setResponse(Globals.sharedPreferencesKeys.userData,new Gson().toJson(user_data));

                DBLayer dbLayer = new DBLayer(this.context);

                // When DataManager does not yet report a login, the database is wiped with true
                // and refilled with default records, and the user data is extended. Otherwise the
                // database is wiped with false.
                if(!this.dataManager.isLogin()) {
                    dbLayer.wipeDB(true);

                    dbLayer.addDefaultRecords();

                    LinkedTreeMap<String,Object> userData = this.dataManager.getUserInfo();
                    // Only for TheArchHive's client id are clientID, accountCode (from promo) and
                    // mobile added to the stored user data.
                    if(getResources().getString(R.string.client_id).equals(Globals.appClientID.TheArchHive.getValue())){
                        try {
                            userData.put("clientID",Globals.appClientID.TheArchHive.getValue());
                        } catch (Exception e) {
                            Logger.e(this.TAG,e);
                        }
                        // The server's promo value is stored as accountCode, next to the mobile
                        // number.
                        userData.put("accountCode",user_data.get("promo").toString());
                        userData.put("mobile",user_data.get("mobile").toString());
                    }
                    // The extended user data replaces what was saved above.
                    this.dataManager.setResponse(Globals.sharedPreferencesKeys.userData,new Gson().toJson(userData));
                } else {
                    dbLayer.wipeDB(false);
                }

                // Alerts, SOS entries and contacts from the reply are loaded after the wipe in
                // both branches.
                dbLayer.addAlerts(alerts);
                dbLayer.addSOS(sos);
                dbLayer.addContacts(contacts);

                try{
                    // The login flag is set here only when activation is not allowed. Otherwise
                    // AppActivation gets true when promo is empty: for example, promo "" passes
                    // true, and any other value passes false.
                    if(!this.dataManager.getApplicationData().getBoolean(Globals.allowAplicationActivation)){
                        this.dataManager.setIsLogin(true);
                        Intent i=new Intent(context,HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        new AppActivation(this.context,user_data.get("promo").toString().isEmpty());
                    }
                }
                catch (Exception _ex){
                    // Any exception here, from reading the activation flag or promo, is logged and
                    // leaves the user on this screen.
                    Logger.e(this.TAG,_ex);
                }
            }
        }
    }
}
