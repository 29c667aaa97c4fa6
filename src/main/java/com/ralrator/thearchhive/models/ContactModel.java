/*
 * Gson-mapped contact record read from contact_-prefixed JSON keys, with every field a string that
 * defaults to empty.
 */
package com.ralrator.thearchhive.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactModel implements Serializable {

    @SerializedName("contact_name")
    public String name = "";

    @SerializedName("contact_surname")
    public String surname = "";

    @SerializedName("contact_company")
    public String company = "";

    @SerializedName("contact_email")
    public String email = "";

    @SerializedName("contact_cell")
    public String phone = "";

    /**
     * Kept as the raw string from the server, with no date parsing done here.
     */
    @SerializedName("contact_created_date")
    public String created_date = "";

    @SerializedName("contact_specialty")
    public String specialty = "";

}
