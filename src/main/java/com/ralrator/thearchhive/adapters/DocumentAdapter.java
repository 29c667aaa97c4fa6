/*
 * Binds ScheduleModel title and description into item_document rows, and each row's click hands
 * that entry's docUrl to Globals.openUrl. Data sits in the adapter's own copied list, which
 * updateList replaces wholesale.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.models.ScheduleModel;

import java.util.ArrayList;

/**
 * One row per document. Tapping a row opens that document's docUrl.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentHolder> {
    public static String TAG = "DocumentAdapter";
    Context context;
    public ArrayList<ScheduleModel> list = new ArrayList<>();

    /**
     * The caller's list is copied, and a null list gives no rows.
     */
    public DocumentAdapter(Context context, ArrayList<ScheduleModel> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentHolder(LayoutInflater.from(context).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(DocumentHolder holder, int position) {
        holder.tv_title.setText(list.get(position).title);
        holder.tv_description.setText(list.get(position).description);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the given list into this adapter's own list and rebinds every row.
     */
    public void updateList(ArrayList<ScheduleModel> list) {
        // A null list clears all rows.
        this.list = new ArrayList<>();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    class DocumentHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_description;

        public DocumentHolder(View convertView) {
            super(convertView);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so after updateList the tap follows the
                    // entry now shown in that row.
                    Globals.openUrl(context, list.get(getAdapterPosition()).docUrl);
                }
            });
        }
    }
}
