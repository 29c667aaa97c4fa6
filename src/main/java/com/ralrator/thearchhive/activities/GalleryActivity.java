/*
 * Gives the action bar an up arrow and a fixed title, then parses the intent's JSON array and
 * hands it to a GalleryAdapter that supplies the ViewPager's pages.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.GalleryAdapter;
import com.ralrator.thearchhive.helper.Logger;

import org.json.JSONArray;

/**
 * Pages through the images named in the "gallery" extra, a JSON array string of image names.
 */
public class GalleryActivity extends Activity {

    String TAG = "GalleryActivity";
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Gallery");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // If the extra does not parse as a JSON array, the exception is only logged and the pager
        // gets no adapter, so the screen stays empty.
        try {
            viewPager.setAdapter(new GalleryAdapter(this, new JSONArray(getIntent().getStringExtra("gallery"))));
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, just finishes the screen.
        finish();
        return true;
    }
}
