// Stand-in for the Facebook SDK (sign-in service), which is not rebuilt here.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Null when the token belongs to no signed-in account.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
