/*
 * Renders bulletin-board entries, stored as Gson maps, as rows with a title and a right-aligned
 * timestamp. The title depends on the entry's "type": type 1 shows the message text, and types 2
 * and 3 show fixed labels for video and image notifications. arrayList starts null and is set by
 * callers directly, and until then the count is zero.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;

public class BulletinBoardAdapter extends BaseAdapter {
    String TAG = "BulletinBoardAdapter";
    DataManager dataManager;
    LayoutInflater inflater;
    public ArrayList<LinkedTreeMap<String, Object>> arrayList;
    final Context context;

    public BulletinBoardAdapter(Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataManager = new DataManager(context);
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
        View row = inflater.inflate(R.layout.item_bulletinboard, parent, false);
        TextView txt_title = (TextView) row.findViewById(R.id.txt_title);
        TextView txt_description = (TextView) row.findViewById(R.id.txt_description);

        // The type is compared as text, so a Gson number 1 becomes "1.0" and matches no branch. An
        // unmatched type leaves the title as the layout defines it. A missing "type" throws
        // NullPointerException.
        if (linkedTreeMap.get("type").toString().equals("1")) {
            txt_title.setText(linkedTreeMap.get("message").toString());
        } else if (linkedTreeMap.get("type").toString().equals("2")) {
            txt_title.setText("Video Notification");
        } else if (linkedTreeMap.get("type").toString().equals("3")) {
            txt_title.setText("Image Notification");
        }
        // A missing "timestamp" makes toString throw. The exception is logged and the description
        // is left empty rather than failing the row.
        try {
            txt_description.setText(linkedTreeMap.get("timestamp").toString());
        } catch (Exception ex) {
            Logger.e(TAG, ex);
            txt_description.setText("");
        }
        txt_description.setGravity(Gravity.RIGHT);
        return row;
    }

    /**
     * Trims the message and splits it on single spaces, so " a.jpg  b.jpg" gives ["a.jpg", "",
     * "b.jpg"]. A double space yields an empty name.
     */
    public ArrayList getGalleryImageNames(String message) {
        return new ArrayList<>(Arrays.asList(message.trim().split(" ")));
    }
}
