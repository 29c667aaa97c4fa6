/*
 * Shows SOS entries, stored as Gson maps, as button-styled rows labelled by the value under the
 * SOS name column key. Entries that carry an "id" get the emergency background, and all others get
 * the plain SOS background. updateList swaps the backing list and makes the attached list view
 * rebuild its rows. The editing and hide-button flags come in through the constructor and stay
 * public for callers.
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
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

public class SOSAdapter extends BaseAdapter {
    String TAG = "List Adapter";
    public boolean isEditing;
    public boolean hideButton;
    DataManager dataManager;
    ArrayList<LinkedTreeMap<String, Object>> arrayList;
    final Context context;
    AlphaAnimation btnAnimation;

    public SOSAdapter(Context context, ArrayList<LinkedTreeMap<String, Object>> arrayList, boolean isediting, boolean hButton) {
        this.context = context;
        this.arrayList = arrayList;

        this.isEditing = isediting;
        this.hideButton = hButton;
        // Fades from full opacity to 60 percent.
        btnAnimation = new AlphaAnimation(1, .60f);
        dataManager = new DataManager(context);

    }

    /**
     * Keeps the passed list itself, so later changes to it by the caller show up on the next
     * redraw. notifyDataSetChanged makes the list view call getCount and getView again.
     */
    public void updateList(ArrayList<LinkedTreeMap<String, Object>> list) {
        this.arrayList = list;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (arrayList != null) ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkedTreeMap<String, Object> linkedTreeMap = arrayList.get(position);
        // The inflater is looked up from the context on each call, and every call inflates a new
        // row.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.item_sos, parent, false);

        TextView txt_SOS = (TextView) row.findViewById(R.id.btnSOS);
        // The key is the string from Globals.DBColumn_SOS.name. The entry must hold a non-null
        // value there, or toString throws NullPointerException.
        txt_SOS.setText(linkedTreeMap.get(Globals.DBColumn_SOS.name.toString()).toString());

        // Entries with an id are styled as emergency contacts
        if(linkedTreeMap.containsKey("id"))
            txt_SOS.setBackground(context.getResources().getDrawable(R.drawable.btn_sos_emergency));
        else
            txt_SOS.setBackground(context.getResources().getDrawable(R.drawable.btn_sos));

        return row;
    }
}
