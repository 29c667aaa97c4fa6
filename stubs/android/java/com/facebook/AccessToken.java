// Stand-in for the Facebook SDK (sign-in service), which is not rebuilt here.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
