/*
 * Lists ContactModel entries in a RecyclerView, one item_contact row each, showing name with
 * surname, company, specialty, phone and email. Each holder wires its phone and email views to
 * Globals helpers once, when it is created, and every tap looks its contact up again by current
 * adapter position. updateList replaces the data with a copy and rebinds every row.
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
import com.ralrator.thearchhive.models.ContactModel;

import java.util.ArrayList;

/**
 * One row per contact. A tap on the number calls it and a tap on the email writes to it.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {
    public static String TAG = "ContactsAdapter";
    Context context;
    /**
     * Row binding and both tap handlers read from this list by position.
     */
    public ArrayList<ContactModel> list = new ArrayList<>();

    /**
     * The caller's list is copied, so later changes to it do not reach the rows; a null list gives
     * no rows.
     */
    public ContactsAdapter(Context context, ArrayList<ContactModel> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        ContactModel contact = list.get(position);
        // Name and surname are joined with a single space; for example "A" and "B" show as "A B".
        holder.tv_name.setText(contact.name + " " + contact.surname);
        holder.tv_company.setText(contact.company);
        holder.tv_specialty.setText(contact.specialty);
        holder.tv_cell.setText(contact.phone);
        holder.tv_email.setText(contact.email);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies the given list into this adapter's own list and rebinds every row.
     */
    public void updateList(ArrayList<ContactModel> list) {
        this.list = new ArrayList<>();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_company, tv_specialty, tv_cell, tv_email;

        public ContactHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            tv_specialty = (TextView) convertView.findViewById(R.id.tv_specialty);
            tv_cell = (TextView) convertView.findViewById(R.id.tv_cell);
            tv_email = (TextView) convertView.findViewById(R.id.tv_email);
            tv_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact is looked up at tap time, so a recycled holder calls the number
                    // of the row it now shows.
                    Globals.makeCall(context, list.get(getAdapterPosition()).phone);
                }
            });
            tv_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The single address is passed as a one-element recipient array.
                    Globals.openMail(context, new String[]{list.get(getAdapterPosition()).email}, "");
                }
            });
        }
    }
}
