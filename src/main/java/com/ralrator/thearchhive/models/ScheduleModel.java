/*
 * Gson-mapped scheduled document holding a link, a list of users and its reminder timing, all kept
 * as the server's raw strings.
 */
package com.ralrator.thearchhive.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScheduleModel implements Serializable {

    @SerializedName("doc_url")
    public String docUrl = "";

    /**
     * Stays null unless the JSON carries users_list, unlike docUrl, which defaults to empty.
     */
    @SerializedName("users_list")
    public List<String> usersList;

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("reminder_time")
    public String reminderTime;

    @SerializedName("description")
    public String description;

    @SerializedName("frequency")
    public String frequency;

    @SerializedName("next_reminder")
    public String nextReminder;

    /**
     * Filled from the reminder_cron_time key.
     */
    @SerializedName("reminder_cron_time")
    public String lastReminder;

}
