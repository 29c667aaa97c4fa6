/*
 * Tests the settings screen, reached from the settings icon in Home's action bar. It checks the
 * community title, the reminders button shown only to landlords, the password button hidden for
 * Facebook users, logging out, and the edit-profile and change-password forms, which open in the
 * registration activity. Each change made through a form is checked both in the stored user and in
 * the served user.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.activities.BuildingsActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.activities.RegistrationActivity;
import com.ralrator.thearchhive.activities.SettingsActivity;
import com.ralrator.thearchhive.activities.WelcomeActivity;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTestCase {

    /**
     * Signs in, opens Home and taps the settings icon in its custom action-bar view.
     */
    private SettingsActivity openSettings(String email, String password) {
        openHome(email, password).getActionBar().getCustomView().findViewById(R.id.img_settingsBtn).performClick();
        return open(SettingsActivity.class);
    }

    // The app takes a user's only community as chosen without telling the service; the user the
    // service returns names it, so Home's refresh keeps it.
    @Test
    public void aOneCommunityUsersSettingsNameItAfterHomesRefresh() {
        serverUser("pieter@example.com").addProperty("mobile", "0831112222");
        HomeActivity home = openHome("pieter@example.com", "pieter123");
        // Home's refresh replaces the stored user with the service's, which has no accountCode.
        waitFor(() -> !new DataManager(app).getUserInfo().containsKey("accountCode"));

        home.getActionBar().getCustomView().findViewById(R.id.img_settingsBtn).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("Oakwood", ((TextView) settings.findViewById(R.id.txt_communityTitle)).getText().toString());
    }

    /**
     * Taps a settings button and returns the registration screen it opens; both edit profile and
     * change password use that screen.
     */
    private RegistrationActivity openForm(SettingsActivity settings, int button) {
        click(settings, button);
        return open(RegistrationActivity.class);
    }

    // Job 13: settings.
    @Test
    public void settingsShowTheCommunityAndLogOut() {
        SettingsActivity settings = openSettings("lerato@example.com", "lerato123");
        assertEquals("Harbour View", ((TextView) settings.findViewById(R.id.txt_communityTitle)).getText().toString());
        // Reminders are shown to this user and hidden for the user in the next test.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnReminders).getVisibility());
        click(settings, R.id.btnSelectCommunity);
        waitForStart(BuildingsActivity.class);

        click(settings, R.id.btnLogout);
        // Logging out asks for confirmation; pressing the positive button must clear the login
        // flag and the alerts table before Welcome opens.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new DataManager(app).isLogin());
        assertEquals(0, new DBLayer(app).getDataFromTable("alerts").size());
        waitForStart(WelcomeActivity.class);
    }

    @Test
    public void remindersAreForLandlordsAndPasswordsNotForFacebookUsers() {
        SettingsActivity settings = openSettings("james@example.com", "james123");
        assertEquals(View.GONE, settings.findViewById(R.id.btnReminders).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnChangePassword).getVisibility());

        DataManager dataManager = new DataManager(app);
        LinkedTreeMap user = dataManager.getUserInfo();
        // Adding an fb_id to the stored user is enough for a new settings screen to treat the user
        // as signed in with Facebook and hide the password button.
        user.put("fb_id", "10150000000000001");
        dataManager.setResponse(Globals.sharedPreferencesKeys.userData, new Gson().toJson(user));
        // A new activity is built so that the screen reads the changed stored user.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.btnChangePassword).getVisibility());
    }

    // Job 4: edit profile and change password.
    @Test
    public void theProfileIsEditedOnTheServiceAndStored() {
        RegistrationActivity form = openForm(openSettings("lerato@example.com", "lerato123"), R.id.btnEditProfile);
        assertEquals("Lerato", ((TextView) form.findViewById(R.id.txt_firstName)).getText().toString());
        // For profile editing the form hides the password field.
        assertEquals(View.GONE, form.findViewById(R.id.txt_password).getVisibility());

        type(form, R.id.txt_lastName, "Dlamini-Mokoena");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        assertEquals("Dlamini-Mokoena", new DataManager(app).getUserInfo().get("lastname"));
        assertEquals("Dlamini-Mokoena", serverUser("lerato@example.com").get("lastname").getAsString());
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOne() {
        SettingsActivity settings = openSettings("lerato@example.com", "lerato123");
        RegistrationActivity form = openForm(settings, R.id.btnChangePassword);
        // The password form hides email; the current password goes in txt_password and the new one
        // in txt_newPassword.
        assertEquals(View.GONE, form.findViewById(R.id.txt_email).getVisibility());

        type(form, R.id.txt_password, "wrong");
        type(form, R.id.txt_newPassword, "harbour9");
        click(form, R.id.btnSubmit);
        waitForToast("Current password is incorrect");

        // Only the current password is retyped; the new one stays in its field from the refused
        // attempt.
        type(form, R.id.txt_password, "lerato123");
        click(form, R.id.btnSubmit);
        waitFor(form::isFinishing);
        assertEquals("harbour9", serverUser("lerato@example.com").get("password").getAsString());
    }
}
