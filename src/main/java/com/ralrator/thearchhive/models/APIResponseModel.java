/*
 * Gson-mapped envelope of a server reply, holding an error flag, a message and an untyped data
 * payload.
 */
package com.ralrator.thearchhive.models;

import com.google.gson.annotations.SerializedName;

public class APIResponseModel {

    @SerializedName("error")
    public Boolean error = false;

    @SerializedName("message")
    public String message = "";

    @SerializedName("data")
    public Object data = null;

}
