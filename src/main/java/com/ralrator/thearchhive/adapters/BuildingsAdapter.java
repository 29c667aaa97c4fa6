/*
 * Backs a list of community records, held as Gson LinkedTreeMaps, by showing each record's "name"
 * in a row and marking the selected record with a dark background. Callers set arrayList and
 * selectedCommunity directly. getView reads both each time it builds a row, so a new selection
 * shows once the list asks for rows again.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

/**
 * Lists communities by their "name" value. The row whose "id" equals the "id" of
 * selectedCommunity gets the dark background.
 */
public class BuildingsAdapter extends BaseAdapter {
    public ArrayList<LinkedTreeMap<String, Object>> arrayList;
    public ArrayList<LinkedTreeMap<String, Object>> arrayListBackup;
    public LinkedTreeMap selectedCommunity = null;
    final Context context;
    DataManager dataManager;
    LayoutInflater inflater;
    AlphaAnimation btnAnimation;

    public BuildingsAdapter(Context context, ArrayList<LinkedTreeMap<String, Object>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        btnAnimation = new AlphaAnimation(1, .60f);
        dataManager = new DataManager(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        // A null list counts as empty, so the view shows no rows instead of throwing.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinkedTreeMap<String, Object> linkedTreeMap = arrayList.get(position);


        // convertView is not reused, so every call inflates a fresh row.
        View row = inflater.inflate(R.layout.item_building, parent, false);

        TextView txt_title = (TextView) row.findViewById(R.id.txtCommunity);
        // Each record needs a "name" entry; calling toString on a missing key throws
        // NullPointerException.
        txt_title.setText(linkedTreeMap.get("name").toString());

        // Highlight the currently selected community
        if (selectedCommunity != null && selectedCommunity.size() > 0
                && arrayList.get(position).get("id").equals(selectedCommunity.get("id"))) {
            txt_title.setBackground(context.getResources().getDrawable(R.drawable.style_bg_black));
        } else {
            txt_title.setBackground(context.getResources().getDrawable(R.drawable.style_bg_primary));
        }

        return row;
    }
}
