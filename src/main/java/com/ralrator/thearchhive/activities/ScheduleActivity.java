/*
 * Shows a vertical list of schedules, or of past reminders when the launching intent carries Type
 * "Reminder", loaded from the web service. onCreate binds the views and builds the adapter with no
 * data yet, then starts the request. The response callback parses the JSON into the shared
 * scheduleModels list, hands it to the adapter and then switches between the list and the empty
 * message. isReminder decides both the title and which URL suffix is requested.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.ScheduleAdapter;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;
import com.ralrator.thearchhive.models.APIResponseModel;
import com.ralrator.thearchhive.models.ScheduleModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScheduleActivity extends Activity {
    String TAG = "ScheduleActivity";
    Context context;
    DataManager dataManager;
    ActionBar actionBar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_emptyMessage)
    TextView tv_emptyMessage;
    /**
     * onCreate overwrites this with the intent extra, which is null when the extra is absent;
     * isReminder handles that case.
     */
    private String type = "";

    /**
     * Stays null until a successful response arrives; null and empty both mean there is nothing to
     * show.
     */
    ArrayList<ScheduleModel> scheduleModels;
    ScheduleAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules);
        // Inject
        ButterKnife.bind(this);
        context = this;
        dataManager = new DataManager(context);
        actionBar = getActionBar();
        // Sets the Action bar to have a back button
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        type = getIntent().getStringExtra("Type");
        if (isReminder()) {
            actionBar.setTitle("Past Reminders");
        } else {
            actionBar.setTitle("Schedules");
        }
        // The adapter must exist before getData runs, because the response callback calls
        // adapter.updateList.
        setAdapter();
        getData();
    }

    ////////////////////////////
    // Necessary Functions //
    ////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes back, including the action bar's home arrow.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // scheduleModels is still null here; the real list arrives later through updateList.
        adapter = new ScheduleAdapter(this, scheduleModels);
        recyclerView.setAdapter(adapter);
    }


    private void getData() {
        // The URL is the shared prefix plus either the reminders or the schedule suffix, chosen by
        // isReminder.
        String url = getResources().getString(R.string.urlPrefix) +
                getResources().getString(isReminder() ? R.string.urlSuffix_getReminders : R.string.urlSuffix_getSchedule);

        new APIManager(context, url, null, "GET", Globals.webServicesRequest.getSOSRequest, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest requestType) {
                try {
                    Gson gson = new Gson();
                    // The body is trimmed first so whitespace around it does not affect parsing; a
                    // null response or malformed JSON throws and lands in the catch below.
                    APIResponseModel responseModel = gson.fromJson(response.trim(), APIResponseModel.class);

                    if (responseModel.error) {
                        Toast.makeText(context, responseModel.message, Toast.LENGTH_LONG).show();
                    } else {
                        // data is turned back into JSON and parsed again with this TypeToken. Its
                        // anonymous subclass keeps the element type ScheduleModel, which erasure
                        // would otherwise lose, so the list holds real ScheduleModel objects.
                        Type listType = new TypeToken<ArrayList<ScheduleModel>>() {
                        }.getType();
                        scheduleModels = gson.fromJson(gson.toJson(responseModel.data), listType);
                        adapter.updateList(scheduleModels);
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex);
                }
                // This runs after success, a server error and an exception alike. After an error
                // or a failure, scheduleModels keeps its previous value, so on first load the
                // empty message is shown.
                showEmptyMessage();
            }
        }).execute();
    }

    private void showEmptyMessage() {
        if (scheduleModels == null || scheduleModels.size() == 0) {
            tv_emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tv_emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isReminder() {
        // The match ignores case, so "reminder" and "REMINDER" also count; null or any other value
        // means schedules.
        return (type != null && type.equalsIgnoreCase("Reminder"));
    }
}
