/*
 * Drives the community chooser the way Home opens it. Each test signs a user in and lets Home
 * start the chooser, then builds the chooser from the intent Home sent, so it gets the same
 * extras. One test picks a row, confirms the dialog, and checks the choice in local storage and on
 * the test server's user record. The other filters the list by typing, then clears the filter with
 * a back key sent before the input method.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.activities.BuildingsActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.customviews.BackAwareEditText;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: choose the community, opened by Home for a user of several communities. */
public class BuildingsActivityTest extends AppTestCase {

    /**
     * Home is set up only so that it issues its start intent. Robolectric records started
     * activities but does not launch them, so the chooser is built here from that captured intent.
     */
    private BuildingsActivity openFromHome(String email, String password) {
        Robolectric.buildActivity(HomeActivity.class, signIn(email, password)).setup();
        Intent choose = waitForStart(BuildingsActivity.class);
        return Robolectric.buildActivity(BuildingsActivity.class, choose).setup().get();
    }

    /**
     * Rows are Gson LinkedTreeMap objects, so the name is read by key. The cast throws if the
     * adapter ever holds another type.
     */
    private static String name(ListView list, int position) {
        return ((LinkedTreeMap) list.getAdapter().getItem(position)).get("name").toString();
    }

    @Test
    public void theChosenCommunityIsSentAndStored() {
        BuildingsActivity buildings = openFromHome("kabelo@example.com", "kabelo123");
        ListView list = buildings.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Riverside", name(list, 1));

        // Back is pressed before any choice. The chooser must stay open, so it cannot be left
        // without picking a community.
        buildings.onBackPressed();
        assertFalse(buildings.isFinishing());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(buildings::isFinishing);

        DataManager dataManager = new DataManager(app);
        // Row 1, Riverside, carries id 3. The stored id, the stored name, the selected flag and
        // the server's copy must all agree with it.
        assertEquals("3", dataManager.getUserInfo().get("comID"));
        assertEquals("Riverside", dataManager.getUserInfo().get("comName"));
        assertEquals("True", dataManager.getResponse(Globals.sharedPreferencesKeys.isCommunitySelected));
        assertEquals("3", serverUser("kabelo@example.com").get("comID").getAsString());
    }

    @Test
    public void searchMatchesNamesAndBackClosesIt() {
        BuildingsActivity buildings = openFromHome("thandi@example.com", "thandi123");
        ListView list = buildings.findViewById(R.id.listView);
        BackAwareEditText search = buildings.findViewById(R.id.txt_search);

        click(buildings, R.id.btn_searchcancel);
        assertTrue(search.isCursorVisible());
        search.setText("VIEW");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Harbour View", name(list, 0));

        // The back key goes through dispatchKeyEventPreIme, the path a soft keyboard's back takes.
        // The field must clear its text and hide its cursor, and the list must return to both
        // rows.
        search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(search.isCursorVisible());
        assertEquals("", search.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
    }
}
