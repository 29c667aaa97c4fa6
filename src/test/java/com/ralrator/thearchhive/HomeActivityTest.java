/*
 * Follows Home's start-up chain for several accounts. It covers choosing the only community
 * automatically, asking for a missing mobile number, sending a user with several communities to
 * the chooser, and logging out an inactive account. It also covers emptying the cached emergency
 * list when the server's community id differs from the stored one. Other tests check that four
 * buttons show only for some accounts and that the header's settings icon opens Settings. Dialogs
 * are answered through Robolectric shadows, and server-side effects are read back from the test
 * server's user records.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralrator.thearchhive.activities.BuildingsActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.activities.SettingsActivity;
import com.ralrator.thearchhive.activities.WelcomeActivity;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 6: Home's start-up chain. */
public class HomeActivityTest extends AppTestCase {

    /**
     * Fills the current dialog's view and presses OK. The dialog's view must be a bare EditText,
     * or the cast throws.
     */
    private static void answer(String text) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void oneCommunityIsChosenAtOnceThenAMissingNumberIsAskedFor() {
        HomeActivity home = openHome("pieter@example.com", "pieter123");
        DataManager dataManager = new DataManager(app);

        assertEquals(app.getString(R.string.adMsgMobileNumber), shadowOf(dialog()).getMessage().toString());
        assertEquals("True", dataManager.getResponse(Globals.sharedPreferencesKeys.isCommunitySelected));
        // The permission request comes after the number prompt. Nothing else is left started, so a
        // one-community user never reaches the chooser.
        waitForStart("android.content.pm.action.REQUEST_PERMISSIONS");
        assertTrue(started.isEmpty());

        // An empty answer is sent first, and the prompt must come back so the second answer can be
        // given. Only that second number is stored locally and on the server.
        answer("");
        answer("0831112222");
        waitFor(() -> "0831112222".equals(dataManager.getUserInfo().get("mobile")));
        assertEquals("0831112222", serverUser("pieter@example.com").get("mobile").getAsString());
    }

    @Test
    public void aResumeWhileTheCommunitiesLoadLeavesTheNumberUntilOneIsChosen() {
        serverUser("thandi@example.com").addProperty("mobile", "");
        Intent homeIntent = signIn("thandi@example.com", "thandi123");
        ActivityController<HomeActivity> home;
        // The service answers only after Home pauses and resumes, as for the location prompt.
        synchronized (server) {
            home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
            home.pause().resume();
        }
        waitForStart(BuildingsActivity.class);
        // With several communities the chooser starts, and the number prompt must not appear while
        // no community is chosen.
        assertNull(showingDialog());

        // A further pause and resume brings up the number prompt, which the empty mobile set above
        // calls for.
        home.pause().resume();
        assertEquals(app.getString(R.string.adMsgMobileNumber), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void anAccountNotActivatedIsLoggedOut() {
        HomeActivity home = openHome("sipho@example.com", "sipho123");

        // An inactive account gets this alert. Pressing OK logs out, returns to Welcome and opens
        // the activation page.
        AlertDialog alert = dialog();
        assertEquals("Your account is not activated. Request to activate now!", shadowOf(alert).getMessage().toString());
        press(alert, DialogInterface.BUTTON_POSITIVE);

        assertFalse(new DataManager(app).isLogin());
        waitForStart(WelcomeActivity.class);
        assertEquals("http://activation.portal.example", waitForStart(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void aChangedCommunityClearsTheCachedSOS() {
        Intent homeIntent = signIn("lerato@example.com", "lerato123");
        DataManager dataManager = new DataManager(app);
        // A cached emergency list is seeded and the server is moved to community 2. On start Home
        // sees the changed id, stores it, and must empty that cache.
        dataManager.setResponse(Globals.sharedPreferencesKeys.communitySOS, "[{\"id\":\"1\"}]");
        serverUser("lerato@example.com").addProperty("comID", "2");

        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        waitFor(() -> "2".equals(dataManager.getUserInfo().get("comID")));
        assertEquals("", dataManager.getResponse(Globals.sharedPreferencesKeys.communitySOS));
    }

    @Test
    public void landlordButtonsShowOnlyForLandlords() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        // These four buttons show for one account and are gone for the other.
        for (int id : new int[]{R.id.btnBuildingProfile, R.id.btnDocuments, R.id.btnContacts, R.id.btnSchedule}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }

        // The login flag is cleared before the second open so that Home starts from the other
        // account.
        new DataManager(app).setIsLogin(false);
        home = openHome("james@example.com", "james123");
        for (int id : new int[]{R.id.btnBuildingProfile, R.id.btnDocuments, R.id.btnContacts, R.id.btnSchedule}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theHeaderOpensSettings() {
        HomeActivity home = openHome("james@example.com", "james123");
        // The settings icon sits in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        home.getActionBar().getCustomView().findViewById(R.id.img_settingsBtn).performClick();
        waitForStart(SettingsActivity.class);
    }
}
