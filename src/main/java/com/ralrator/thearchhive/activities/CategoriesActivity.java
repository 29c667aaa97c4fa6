/*
 * Shows a searchable, single-column list of categories in one of three modes, chosen by the "Type"
 * intent extra. Category and Faculty modes fetch their list from a web service, while SubCategory
 * mode parses a JSON list passed in the "SubCategory" extra. The full list is kept in
 * categoryModels, and the adapter's list holds what is on screen; the search bar rebuilds that
 * list on each keystroke using searchCategory and its helpers. onCreate must create the adapter
 * before loading data, and must load data before building the action bar, because loading sets the
 * title that the search hint and the action bar use.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.adapters.CategoryAdapter;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.helper.Logger;
import com.ralrator.thearchhive.interfaces.WebserviceDelegate;
import com.ralrator.thearchhive.managers.APIManager;
import com.ralrator.thearchhive.managers.DataManager;
import com.ralrator.thearchhive.models.APIResponseModel;
import com.ralrator.thearchhive.models.CategoryModel;
import com.ralrator.thearchhive.models.ContactModel;
import com.ralrator.thearchhive.models.ScheduleModel;

import java.util.ArrayList;

public class CategoriesActivity extends Activity {

    String TAG ="CategoriesActivity";
    Context context;
    DataManager dataManager;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.tv_emptyMessage) TextView tv_emptyMessage;
    CategoryAdapter adapter;
    ActionBar actionBar;
    /**
     * Full, unfiltered list. Each load replaces it wholesale, and every search reads from it,
     * while the adapter's own list holds only the rows on screen.
     */
    ArrayList<CategoryModel> categoryModels = new ArrayList<>();
    /**
     * Mode string read from the intent; it is null if the extra is absent, which the is... checks
     * treat as no mode.
     */
    private String type = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        ButterKnife.bind(this);
        context = this;
        dataManager = new DataManager(context);

        // The adapter must exist here because getDataFromIntent calls adapter.updateList, and
        // setActionBar comes last because it reads the title chosen while loading.
        setAdapter();
        getDataFromIntent();
        setActionBar();
    }

    private void getDataFromIntent() {
        // The three checks below are independent, but each compares against a different word, so
        // at most one can match; with a missing or unknown type the title stays empty and nothing
        // is loaded.
        type = getIntent().getStringExtra("Type");
        if(isCategory()){
            title = "Category";
            getData();
        }
        if(isSubCategory()){
            title = "Sub Category";
            try{
                Gson gson = new Gson();
                String data = getIntent().getStringExtra("SubCategory");
                java.lang.reflect.Type listType = new TypeToken<ArrayList<CategoryModel>>(){}.getType();
                // Gson parses the extra into a typed list; any parse failure is only logged, and
                // the empty message is still updated below.
                categoryModels = gson.fromJson(data,listType);
                adapter.updateList(categoryModels);
            }catch (Exception e){
                Logger.e(TAG,e);
            }

            showEmptyMessage();
        }
        if(isFaculty()){
            title = "Faculty";
            getData();
        }
    }

    private void setActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.header_search, null);
        final EditText search_bar = (EditText) customNav.findViewById(R.id.search_bar);
        search_bar.setHint("Search "+title);
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is not trimmed, so text made only of spaces counts as a search rather
                // than a reset.
                if(search_bar.getText().toString().length()==0) {
                    // An empty search box restores the whole list.
                    adapter.updateList(categoryModels);
                }else{
                    // Filters in place: the shown list is emptied and refilled with each category
                    // that searchCategory accepts, keeping the original order.
                    adapter.list.clear();
                    for(CategoryModel model:categoryModels){
                        // The query is lowercased once here and compared with contains against
                        // lowercased fields, so matching is a case-insensitive substring test.
                        if(searchCategory(search_bar.getText().toString().toLowerCase(),model)){
                            adapter.list.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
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
            actionBar.setTitle(title);
        }
    }

    /**
     * A category matches on its own title first. In Faculty mode only its contacts are searched
     * after that, and in SubCategory mode only its own documents. In Category mode its
     * sub-category titles and their documents are searched.
     */
    private Boolean searchCategory(String query,CategoryModel category) {
        if(category.title.toLowerCase().contains(query)){
            return true;
        }

        if(isFaculty()){
            return searchContacts(query,category);
        }
        if(isSubCategory()){
            return searchDocuments(query,category);
        }

        // Example in Category mode: the query "plan" matches a category whose sub-category holds a
        // document described as "Floor Plan", even when neither title contains it.
        for(CategoryModel subCategory:category.getSubCategories()){
            if(subCategory.title.toLowerCase().contains(query.toLowerCase())){
                return true;
            }else if(searchDocuments(query,subCategory)){
                return true;
            }
        }
        return false;
    }

    private boolean searchContacts(String query,CategoryModel category) {
        // A contact matches on name, surname or specialty; company is not checked here.
        for(ContactModel contact:category.getContacts()){
            if(contact.name.toLowerCase().contains(query.toLowerCase())){
                return true;
            }else if(contact.surname.toLowerCase().contains(query.toLowerCase())){
                return true;
            }else if(contact.specialty.toLowerCase().contains(query.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    private boolean searchDocuments(String query,CategoryModel category) {
        // A category matches as soon as any of its documents has the query in its title or
        // description.
        for(ScheduleModel scheduleModel:category.getDocuments()){
            if(scheduleModel.title.toLowerCase().contains(query.toLowerCase())){
                return true;
            }else if(scheduleModel.description.toLowerCase().contains(query.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, navigates back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {
        // One span with vertical orientation lays the grid out as a plain list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1); // Grid Layout Manager
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts on the empty categoryModels list, and later loads swap its content
        // through updateList.
        adapter = new CategoryAdapter(this,categoryModels);
        recyclerView.setAdapter(adapter);
    }

    private void getData() {

        // The documents-by-category endpoint is the default; Faculty mode swaps in the
        // building-contacts endpoint, and either one is appended to the shared URL prefix.
        String urlSuffix = getResources().getString(R.string.urlSuffix_getDocumentsByCategory);
        if(isFaculty()) {
            urlSuffix = getResources().getString(R.string.urlSuffix_getBuildingContactsByTeams);
        }
        final String url = getResources().getString(R.string.urlPrefix)+urlSuffix;

        APIManager api = new APIManager(context,url,null,"GET", Globals.webServicesRequest.getSOSRequest, true, new WebserviceDelegate() {
            @Override
            public void webserviceResponse(String response, Globals.webServicesRequest request) {
                try{
                    Gson gson = new Gson();
                    // The response is trimmed before parsing; a null or malformed body throws and
                    // lands in the catch below.
                    APIResponseModel model = gson.fromJson(response.trim(), APIResponseModel.class);
                    // A server-reported error shows the server's message and keeps the current
                    // list.
                    if(model.error){
                        Toast.makeText(context,model.message,Toast.LENGTH_LONG).show();
                    }else{
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<CategoryModel>>(){}.getType();
                        // model.data is serialized back to JSON and reparsed with the list type so
                        // that it becomes a typed CategoryModel list.
                        categoryModels = gson.fromJson(gson.toJson(model.data),listType);
                        adapter.updateList(categoryModels);
                    }
                }catch (Exception e){
                    Logger.e(TAG,e);
                }
                // Runs after success, server error or exception, so the empty message always
                // reflects the adapter's list once the call returns.
                showEmptyMessage();
            }
        });
        api.execute();
    }

    private void showEmptyMessage() {
        // A null or empty shown list hides the RecyclerView and shows the message instead.
        if(adapter.list==null || adapter.list.size() == 0){
            tv_emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            tv_emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isCategory(){
        // The check is null-safe and ignores case, so "category" also selects this mode.
        return type!=null && type.equalsIgnoreCase("Category");
    }

    public boolean isSubCategory(){
        return type!=null && type.equalsIgnoreCase("SubCategory");
    }

    public boolean isFaculty(){
        return type!=null && type.equalsIgnoreCase("Faculty");
    }
}
