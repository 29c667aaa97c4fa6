/*
 * Runs one HTTP request off the main thread as an AsyncTask and hands the response body to a
 * WebserviceDelegate on the main thread. The constructor stores the URL, method, form parameters
 * and request kind. onPreExecute may show a blocking progress dialog. doInBackground calls
 * executeService, which checks connectivity, builds a POST or GET with the stored API key and a
 * source header, and reads the body as a string. onPostExecute dismisses the dialog and routes the
 * result: the string "No Internet Connection" marks offline, null marks failure, and anything else
 * goes to the delegate. Like any AsyncTask, an instance can be executed only once.
 */
package com.ralrator.thearchhive.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class APIManager extends AsyncTask<Void,Void,String> {

    WebserviceDelegate delegate = null;
    Context context = null;
    DataManager dataManager = null;
    ProgressDialog progressDialog = null;
    String methodPost = "POST";
    String methodGet = "GET";
    Globals.webServicesRequest request = null;
    String method = "";
    String url = "";
    boolean isLoader = false;
    /**
     * Each entry is a map with "key" and "value" entries that become one form parameter; the
     * constructor replaces this list with the caller's.
     */
    ArrayList<LinkedTreeMap<String, String>> arrayList = new ArrayList<LinkedTreeMap<String, String>>();

    /**
     * The list is raw-typed, so entries that are not LinkedTreeMaps only fail inside
     * executeService's try block, where the request then yields null. Any method other than
     * exactly "POST" is sent as GET.
     */
    public APIManager(Context ctxt, String urlNew, ArrayList array, String methodnew, Globals.webServicesRequest requestnew, boolean isloader, WebserviceDelegate delegate){
        this.delegate = delegate;
        this.context = ctxt;
        // The API key is not captured here; executeService reads it from preferences when the
        // request actually runs.
        dataManager = new DataManager(context);
        this.arrayList = array;
        this.isLoader = isloader;
        this.url = urlNew;
        this.method = methodnew;
        this.request = requestnew;
    }

    /**
     * Returns false for a null context or no active network; a network that is still connecting
     * already counts as online.
     */
    public static boolean isOnline(Context cxt) {
        boolean isOnline = false;
        if (cxt != null) {
            ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    /**
     * Returns the response body, null if anything in building, sending or reading the request
     * throws, or the offline marker string without any network call.
     */
    public String executeService(){
        if(isOnline(context)) {
            String result = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpUriRequest httpRequest;
                if (method.equals(methodPost)) {
                    httpRequest = new HttpPost(url);
                } else {
                    httpRequest = new HttpGet(url);
                }

                // getApiKey returns "" when no user is stored, so the header is added only for a
                // stored, non-empty key.
                String apiKey = dataManager.getApiKey();
                if (apiKey != null && !apiKey.isEmpty()) {
                    Logger.e("Webservice Header", "Adding API Key in Header");
                    httpRequest.addHeader("ApiKey", apiKey);
                }
                httpRequest.addHeader("source", "android");

                // Parameters are encoded into a form body only for POST requests.
                if (arrayList != null && arrayList.size() > 0) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (LinkedTreeMap<String, String> data : arrayList) {
                        // A map without "key" or "value" gives a pair whose name or value is null.
                        nameValuePairs.add(new BasicNameValuePair(data.get("key"), data.get("value")));
                    }
                    if (method.equals(methodPost)) {
                        ((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    }
                }

                HttpResponse httpResponse = httpclient.execute(httpRequest);

                HttpEntity httpEntity = httpResponse.getEntity();

                result = EntityUtils.toString(httpEntity);
            } catch (Exception ex) {
                Logger.e("Webservices", ex);
            }
            return result;
        }else{
            return "No Internet Connection";
        }
    }

    /**
     * Runs on the main thread before doInBackground. The dialog is shown only when a loader was
     * requested and the device is online, so an offline call shows just the toast from
     * onPostExecute. Four request kinds swap in their own title; the message stays the same, and
     * the dialog is indeterminate and cannot be cancelled.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(isLoader && isOnline(context)) {
            String title = context.getResources().getString(R.string.pgTitle);
            String message = context.getResources().getString(R.string.pgMsg);
            if (request == Globals.webServicesRequest.validateActivationCodeRequest) {
                title = context.getResources().getString(R.string.pgTitle_RegisterActivationCode);
            }else if (request == Globals.webServicesRequest.panicActivationRequest) {
                title = context.getResources().getString(R.string.pgTitle_ActivatingPanic);
            }else if (request == Globals.webServicesRequest.alertActivationRequest) {
                title = context.getResources().getString(R.string.pgTitle_ActivatingAlert);
            }else if (request == Globals.webServicesRequest.registerTokenRequest) {
                title = context.getResources().getString(R.string.pgTitle_SavingGCMToken);
            }
            progressDialog = ProgressDialog.show(context, title, message, true, false);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return executeService();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // progressDialog stays null when no loader was requested or the device was offline in
        // onPreExecute.
        if(isLoader && progressDialog != null) {
            //Dismiss The Dialog
            progressDialog.dismiss();
        }
        // Offline requests end here with one toast, and the delegate is not told.
        if("No Internet Connection".equals(response)){
            //Check Internet Connection
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }else{
            // These logs run for every online result, including failures, each prefixed with the
            // request kind.
            Logger.e("Webservice URL", ""+request+" : "+url);
            Logger.e("Webservice Post Data", ""+request+" : "+arrayList);
            Logger.e("Webservice Response", ""+request+" : "+response);
            if(response == null){
                //Failure OR Timeout
                if (request == Globals.webServicesRequest.registerTokenRequest) {
                    Toast.makeText(context, "Unable to save token on Server", Toast.LENGTH_SHORT).show();
                    delegate.webserviceResponse(null, request);
                }else {
                    Toast.makeText(context, "Webrequest Failed", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Exceptions thrown by the delegate's own handling are caught here and shown as
                // the generic message instead of crashing the task.
                try{
                    delegate.webserviceResponse(response, request);
                }catch (Exception ex){
                    Logger.e("Webservices", ex);
                    Toast.makeText(context, context.getResources().getString(R.string.genericMessage), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
