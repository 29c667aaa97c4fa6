/*
 * Feeds a RecyclerView with CategoryModel titles and, on a row tap, asks the hosting
 * CategoriesActivity which level it shows in order to choose the next screen. The tapped model's
 * child list is serialised with Gson into an intent extra, so the next screen rebuilds it from
 * JSON rather than sharing these objects. updateList swaps in a fresh copy of the data and rebinds
 * the rows.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.activities.CategoriesActivity;
import com.ralrator.thearchhive.activities.ContactsActivity;
import com.ralrator.thearchhive.activities.DocumentActivity;
import com.ralrator.thearchhive.models.CategoryModel;

import java.util.ArrayList;

/**
 * One row per category title. A tap opens the next level of the CategoriesActivity it lives in:
 * a category opens its sub-categories, a sub-category its documents and a faculty its contacts.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    public static String TAG = "CategoryAdapter";
    Context context;
    /**
     * Rows and taps both index into this list; replacing it without notifyDataSetChanged would
     * leave the shown rows out of step with it.
     */
    public ArrayList<CategoryModel> list = new ArrayList<>();

    /**
     * The caller's list is copied, and a null list gives an adapter with no rows.
     */
    public CategoryAdapter(Context context, ArrayList<CategoryModel> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.tv_title.setText(list.get(position).title);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the given list into this adapter's own list, so that clearing this one during a search
     * leaves the caller's list whole.
     */
    public void updateList(ArrayList<CategoryModel> list) {
        // A null list leaves the adapter with zero rows.
        this.list = new ArrayList<>();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public CategoryHolder(View convertView) {
            super(convertView);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so a
                    // recycled holder opens the model now at its row.
                    openCategory(list.get(getAdapterPosition()));
                }
            });
        }
    }

    private void openCategory(CategoryModel model) {
        // The cast requires the adapter's context to be a CategoriesActivity; any other context
        // fails here with ClassCastException.
        CategoriesActivity screen = (CategoriesActivity) context;
        Intent intent;
        // The checks run in order and the first true one wins; when none holds, the tap does
        // nothing. For example, on a screen where isCategory is true, the tap opens another
        // CategoriesActivity with Type "SubCategory" and the model's sub-categories as JSON.
        if (screen.isCategory()) {
            intent = new Intent(context, CategoriesActivity.class);
            intent.putExtra("Type", "SubCategory");
            intent.putExtra("SubCategory", new Gson().toJson(model.getSubCategories()));
        } else if (screen.isSubCategory()) {
            intent = new Intent(context, DocumentActivity.class);
            intent.putExtra("Documents", new Gson().toJson(model.getDocuments()));
        } else if (screen.isFaculty()) {
            intent = new Intent(context, ContactsActivity.class);
            intent.putExtra("Contacts", new Gson().toJson(model.getContacts()));
        } else {
            return;
        }
        context.startActivity(intent);
    }
}
