/*
 * Gson-mapped category whose untyped sub payload is read on demand as a list of subcategories,
 * contacts or schedule documents. Each getter writes sub back to JSON and parses it into the
 * element type asked for, and returns an empty list if that fails.
 */
package com.ralrator.thearchhive.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralrator.thearchhive.helper.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryModel implements Serializable {

    @SerializedName("title")
    public String title = "";

    /**
     * Left untyped because the same key can hold subcategories, contacts or documents, and the
     * caller picks the reading by choosing a getter.
     */
    @SerializedName("sub")
    public Object sub = null;

    public ArrayList<CategoryModel> getSubCategories() {
        try {
            Gson gson = new Gson();
            // Round-tripping through JSON turns the maps Gson built for the Object field into
            // typed objects, and a null sub gives null rather than an empty list.
            String json = gson.toJson(sub);
            Type listType = new TypeToken<ArrayList<CategoryModel>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception ex) {
            Logger.e("CategoryModel", ex);
            return new ArrayList<>();
        }
    }

    public ArrayList<ContactModel> getContacts() {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(sub);
            Type listType = new TypeToken<ArrayList<ContactModel>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception ex) {
            Logger.e("CategoryModel", ex);
            return new ArrayList<>();
        }
    }

    public ArrayList<ScheduleModel> getDocuments() {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(sub);
            Type listType = new TypeToken<ArrayList<ScheduleModel>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception ex) {
            Logger.e("CategoryModel", ex);
            return new ArrayList<>();
        }
    }

}
