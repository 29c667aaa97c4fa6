// Stand-in for the Facebook SDK (sign-in service), which is not rebuilt here. By default nobody
// can sign in: a sign-in is cancelled. Only a test's own call to setAccount gives the one account
// that a sign-in then signs in.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private JSONObject accountProfile;
    private String accountToken;
    private boolean signedIn;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * For tests only: the account (profile with id, first_name, last_name, email) and its token.
     */
    public void setAccount(JSONObject profile, String token) {
        accountProfile = profile;
        accountToken = token;
        signedIn = false;
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (accountProfile == null) {
            callback.onCancel();
            return;
        }
        signedIn = true;
        callback.onSuccess(new LoginResult(new AccessToken(accountToken)));
    }

    public void logOut() {
        signedIn = false;
    }

    public JSONObject profileFor(String token) {
        return signedIn && token != null && token.equals(accountToken) ? accountProfile : null;
    }
}
