/*
 * Shows a searchable list of documents (ScheduleModel entries) passed as a JSON array in the
 * "Documents" intent extra. It reuses the categories layout for its RecyclerView and empty-message
 * view. onCreate builds the action bar and adapter, parses the extra into documentModels and hands
 * it to the adapter. It then chooses between showing the list and the empty message. Each change
 * in the search bar rebuilds a filtered copy from documentModels.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.DocumentAdapter;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.managers.DataManager;
import com.ralrator.thearchhive.models.ScheduleModel;

import java.util.ArrayList;

public class DocumentActivity extends Activity {

    String TAG ="DocumentActivity";
    Context context;
    DataManager dataManager;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.tv_emptyMessage) TextView tv_emptyMessage;
    DocumentAdapter adapter;
    ActionBar actionBar;
    ArrayList<ScheduleModel> documentModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the categories screen; only the recyclerView and tv_emptyMessage ids are
        // bound from it.
        setContentView(R.layout.activity_categories);
        ButterKnife.bind(this);
        context = this;
        dataManager = new DataManager(context);

        // setActionBar must run before the title line below because it is what assigns the
        // actionBar field.
        setActionBar();
        setAdapter();

        actionBar.setTitle("Documents");

        try{
            Gson gson = new Gson();
            String data = getIntent().getStringExtra("Documents");
            java.lang.reflect.Type listType = new TypeToken<ArrayList<ScheduleModel>>(){}.getType();
            // A missing extra makes Gson return null, and bad JSON throws and is only logged;
            // either way the empty check below still runs.
            documentModels = gson.fromJson(data,listType);
            adapter.updateList(documentModels);
        }catch (Exception e){
            Logger.e(TAG,e);
        }

        showEmptyMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, navigates back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void setActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.header_search, null);
        final EditText search_bar = (EditText) customNav.findViewById(R.id.search_bar);
        search_bar.setHint("Search Documents");
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed and lowercased, so "  Lease " becomes "lease" and matches a
                // title "Lease Agreement".
                String query = search_bar.getText().toString().trim().toLowerCase();

                // Filtering is skipped while no documents are loaded.
                if (adapter != null && documentModels != null && documentModels.size() > 0) {
                    if (query.isEmpty()) {
                        adapter.updateList(documentModels);
                    } else {
                        ArrayList<ScheduleModel> filteredList = new ArrayList<>();
                        for (ScheduleModel document : documentModels) {
                            // A document matches when its title or description contains the query;
                            // a new list is built, so documentModels stays intact.
                            if (document.title.toLowerCase().contains(query) ||
                                    document.description.toLowerCase().contains(query))
                                filteredList.add(document);
                        }
                        adapter.updateList(filteredList);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customNav);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setAdapter() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,1); // Grid Layout Manager
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // documentModels is null here; the adapter gets real data through updateList after
        // parsing.
        adapter = new DocumentAdapter(this,documentModels);
        recyclerView.setAdapter(adapter);
    }

    private void showEmptyMessage() {
        // Reflects the list only at load time, because filtering does not call this.
        if(adapter.list==null || adapter.list.size() == 0){
            tv_emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            tv_emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
