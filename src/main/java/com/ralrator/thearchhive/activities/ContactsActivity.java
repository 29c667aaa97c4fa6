/*
 * Shows a searchable list of contacts handed over as a JSON array in the "Contacts" intent extra.
 * onCreate builds the adapter and search bar first, then parses the extra into contactModels and
 * passes it to the adapter. Finally it chooses whether the empty message or the list is shown.
 * Each change to the search text builds a new filtered list from contactModels and hands it to the
 * adapter, so contactModels stays the unchanged source.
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
import com.ralrator.thearchhive.adapters.ContactsAdapter;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.managers.DataManager;
import com.ralrator.thearchhive.models.ContactModel;

import java.util.ArrayList;

public class ContactsActivity extends Activity {

    String TAG ="ContactsActivity";
    Context context;
    DataManager dataManager;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.tv_emptyMessage) TextView tv_emptyMessage;
    ContactsAdapter adapter;
    ActionBar actionBar;
    /**
     * Null until the intent extra is parsed in onCreate; it stays null if the extra is missing,
     * and Gson returns null for a missing string.
     */
    ArrayList<ContactModel> contactModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);
        context = this;
        dataManager = new DataManager(context);

        setAdapter();
        // The search bar can be wired before data arrives because its handler ignores input while
        // contactModels is null or empty.
        setActionBar();

        try{
            Gson gson = new Gson();
            String data = getIntent().getStringExtra("Contacts");
            java.lang.reflect.Type listType = new TypeToken<ArrayList<ContactModel>>(){}.getType();
            // Parse errors are only logged, and the adapter then keeps the list it was created
            // with.
            contactModels = gson.fromJson(data,listType);
            adapter.updateList(contactModels);
        }catch (Exception e){
            Logger.e(TAG,e);
        }

        showEmptyMessage();
    }

    private void setActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.header_search, null);
        final EditText search_bar = (EditText) customNav.findViewById(R.id.search_bar);
        search_bar.setHint("Search Contacts");
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed and lowercased, so " Smi " becomes "smi" and matches a
                // surname "Smith".
                String query = search_bar.getText().toString().trim().toLowerCase();

                // While no contacts are loaded, typing does nothing.
                if (adapter != null && contactModels != null && contactModels.size() > 0) {
                    if (query.isEmpty()) {
                        adapter.updateList(contactModels);
                    } else {
                        ArrayList<ContactModel> searchedContacts = new ArrayList<>();
                        for (ContactModel contact : contactModels) {
                            // A contact is kept if its name, surname, company or specialty
                            // contains the query, and the order of contactModels is preserved.
                            if (contact.name.toLowerCase().contains(query) ||
                                    contact.surname.toLowerCase().contains(query) ||
                                    contact.company.toLowerCase().contains(query) ||
                                    contact.specialty.toLowerCase().contains(query))
                                searchedContacts.add(contact);
                        }
                        // A fresh list is passed, so contactModels itself is never filtered.
                        adapter.updateList(searchedContacts);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, navigates back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1); // Grid Layout Manager
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // contactModels is still null at this point, so the adapter is created without data and
        // receives it later through updateList.
        adapter = new ContactsAdapter(this,contactModels);
        recyclerView.setAdapter(adapter);
    }

    private void showEmptyMessage() {
        // Called only once after loading, so a search that finds nothing leaves the list visible
        // but empty rather than showing this message.
        if(adapter.list==null || adapter.list.size() == 0){
            tv_emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            tv_emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
