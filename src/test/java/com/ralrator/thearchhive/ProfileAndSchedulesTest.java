/*
 * Signs a user in to Home and follows two of its buttons. The building profile's thirteen fields
 * are compared one by one with the profile of the first community in the served data. The schedule
 * list is checked row by row. The same list is then opened from Settings as past reminders, whose
 * rows open their document link.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralrator.thearchhive.activities.BuildingProfileActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.activities.ScheduleActivity;
import com.ralrator.thearchhive.activities.SettingsActivity;

import org.junit.Test;

public class ProfileAndSchedulesTest extends AppTestCase {

    // Job 8: the building profile of the user's community.
    @Test
    public void theBuildingProfileShowsAllItsFields() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnBuildingProfile);
        BuildingProfileActivity profile = open(BuildingProfileActivity.class);
        // Fields are read only after the container turns visible, which is the sign that the
        // profile is shown.
        waitFor(() -> profile.findViewById(R.id.layout_container).getVisibility() == View.VISIBLE);

        JsonObject expected = server.data().getAsJsonArray("communities").get(0).getAsJsonObject().getAsJsonObject("profile");
        String[] keys = {"profile_project_name", "profile_address", "profile_erf_number", "profile_practical_completion",
                "profile_patent_defect_expiry", "profile_latent_defect_expiry", "profile_lease_commencement",
                "profile_lease_anniversary", "profile_lease_termination", "profile_building_type",
                "profile_building_zone", "profile_site_area", "profile_gross_area"};
        int[] views = {R.id.txt_projectName, R.id.txt_address, R.id.txt_erfNumber, R.id.txt_practicalCompletion,
                R.id.txt_patentDetectExpiry, R.id.txt_latentDetectExpiry, R.id.txt_leaseCommencement,
                R.id.txt_leaseAnniversary, R.id.txt_leaseTermination, R.id.txt_buildingType,
                R.id.txt_buildingZoning, R.id.txt_siteArea, R.id.txt_grossLettbleArea};
        // keys and views are parallel arrays, so entry i of each names the same field; for
        // example, index 0 pairs profile_project_name with txt_projectName. A new field must go
        // into both arrays at the same position.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(expected.get(keys[i]).getAsString(), text(profile.getWindow().getDecorView(), views[i]));
        }
    }

    // Job 11: schedules ahead, and from Settings the reminders already sent.
    @Test
    public void schedulesAndPastRemindersAreListed() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnSchedule);
        ScheduleActivity schedules = open(ScheduleActivity.class);
        View first = row(schedules, 0);
        assertEquals("Fire equipment inspection", text(first, R.id.tv_title));
        assertEquals("Frequency : Monthly", text(first, R.id.tv_frequency));
        assertEquals("Next Reminder : 2099-01-05 08:00", text(first, R.id.tv_nextReminder));
        // Each sharer is on its own line, after a newline and a bullet followed by two spaces.
        assertEquals("Shared With :\n\u2022  Lerato Dlamini\n\u2022  James Carter", text(first, R.id.tv_sharedWith));
        assertEquals("Generator service", text(row(schedules, 1), R.id.tv_title));

        home.getActionBar().getCustomView().findViewById(R.id.img_settingsBtn).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.btnReminders);
        ScheduleActivity reminders = open(ScheduleActivity.class);
        // The same activity serves both lists; opened from the reminders button in Settings, it is
        // expected to title itself Past Reminders and show last-reminder dates.
        assertEquals("Past Reminders", reminders.getActionBar().getTitle());
        View last = row(reminders, 1);
        assertEquals("Last Reminder : 2020-06-30 10:00", text(last, R.id.tv_lastReminder));
        // Tapping a past reminder is expected to start a view intent for its document address.
        last.performClick();
        assertEquals("https://docs.example.com/harbour-view/lift-certificate-2020.pdf",
                waitForStart(Intent.ACTION_VIEW).getDataString());
    }
}
