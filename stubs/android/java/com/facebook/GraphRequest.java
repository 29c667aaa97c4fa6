// Stand-in for the Facebook SDK (sign-in service), which is not rebuilt here. A "me" request
// answers, on the main thread, the profile of the account the token was given to, limited to the
// requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = profile();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject profile() {
        JSONObject account = LoginManager.getInstance().profileFor(accessToken.getToken());
        String fields = parameters.getString("fields");
        // Without fields this returns the whole profile, where the Graph API gives only defaults.
        if (account == null || fields == null) {
            return account;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (account.has(field.trim())) {
                    me.put(field.trim(), account.get(field.trim()));
                }
            }
        } catch (JSONException ex) {
            return null;
        }
        return me;
    }
}
