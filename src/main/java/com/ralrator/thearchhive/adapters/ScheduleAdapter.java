/*
 * Drives a RecyclerView of ScheduleModel entries. Each row shows the title, the frequency, the
 * next and last reminder dates with the reminder time, and a bulleted list of the users the entry
 * is shared with. onCreateViewHolder inflates a row, whose holder binds its views through Butter
 * Knife, and onBindViewHolder fills them from the model at that position. Tapping a row opens that
 * entry's docUrl through Globals.openUrl. The click reads list at tap time, so updateList also
 * changes what a click opens.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.models.ScheduleModel;

import java.util.ArrayList;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder> {
    public static String TAG = "ScheduleAdapter";
    Context context;
    public ArrayList<ScheduleModel> list = new ArrayList<>();

    public ScheduleAdapter(Context context, ArrayList<ScheduleModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ScheduleHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, int position) {
        ScheduleModel scheduleModel = list.get(position);

        // Appends a bulleted line per user: ["u1", "u2"] gives "Shared With :" followed by a line
        // for u1 and a line for u2. An empty list leaves only the header, and a null usersList
        // throws.
        String users = "Shared With :";
        for (String user : scheduleModel.usersList)
            users += "\n\u2022  " + user;

        // Keep only the date part of the reminder timestamps
        String nReminder = scheduleModel.nextReminder.split(" ")[0];
        String lReminder = scheduleModel.lastReminder.split(" ")[0];

        holder.tv_title.setText(scheduleModel.title);
        holder.tv_frequency.setText("Frequency : " + scheduleModel.frequency);
        holder.tv_nextReminder.setText("Next Reminder : " + nReminder + " " + scheduleModel.reminderTime);
        holder.tv_lastReminder.setText("Last Reminder : " + lReminder + " " + scheduleModel.reminderTime);
        holder.tv_sharedWith.setText(users);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list == null) ? 0 : list.size();
    }

    /**
     * Replaces the list reference and rebinds every visible row.
     */
    public void updateList(ArrayList<ScheduleModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ScheduleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_frequency)
        TextView tv_frequency;
        @BindView(R.id.tv_nextReminder)
        TextView tv_nextReminder;
        @BindView(R.id.tv_lastReminder)
        TextView tv_lastReminder;
        @BindView(R.id.tv_sharedWith)
        TextView tv_sharedWith;

        public ScheduleHolder(View convertView) {
            super(convertView);
            // Butter Knife fills the @BindView fields through
            // ScheduleAdapter$ScheduleHolder_ViewBinding.
            ButterKnife.bind(this, convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, so the click opens the entry
                    // now shown in this holder, not the one present when the holder was created.
                    Globals.openUrl(context, list.get(getAdapterPosition()).docUrl);
                }
            });
        }
    }
}
