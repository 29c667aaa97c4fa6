/*
 * Drives two screens after sign-in through the base class's helpers. The panic-details form is
 * checked for its required fields, the flag it stores and its switch from adding to updating. The
 * landlord activation screen is checked for an empty code, a refused code and an accepted one that
 * stores the building profile and marks the user as landlord in the served data.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.ralrator.thearchhive.activities.Edit_PanicActivity;
import com.ralrator.thearchhive.activities.LandLordActivationActivity;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PanicAndLandlordTest extends AppTestCase {

    // Job 17: panic details.
    @Test
    public void panicDetailsAreSavedAndThenUpdated() {
        signIn("james@example.com", "james123");
        Edit_PanicActivity panic = Robolectric.buildActivity(Edit_PanicActivity.class).setup().get();
        assertEquals("Add", ((Button) panic.findViewById(R.id.btn_addupdate_Panic)).getText().toString());
        type(panic, R.id.txt_clientID, "3");
        type(panic, R.id.txt_accountCode, "40017");
        click(panic, R.id.btn_addupdate_Panic);
        // A client ID and account code alone are refused; the form also needs the cell number
        // before it saves.
        assertEquals("Please fill the fields", latestToast());

        type(panic, R.id.txt_cellNumber, "0845553333");
        click(panic, R.id.btn_addupdate_Panic);
        assertEquals("Panic Info Added", latestToast());
        assertTrue(panic.isFinishing());
        // After a save the stored flag reads "1", and the next opening of the form is expected to
        // show Update with the saved account code filled in.
        assertEquals("1", new DataManager(app).getResponse(Globals.sharedPreferencesKeys.isPanicInfoAdded));

        panic = Robolectric.buildActivity(Edit_PanicActivity.class).setup().get();
        assertEquals("Update", ((Button) panic.findViewById(R.id.btn_addupdate_Panic)).getText().toString());
        assertEquals("40017", ((TextView) panic.findViewById(R.id.txt_accountCode)).getText().toString());
    }

    // Job 18: landlord activation.
    @Test
    public void aLandlordCodeIsCheckedAndTheProfileSaved() {
        signIn("james@example.com", "james123");
        LandLordActivationActivity activation = Robolectric.buildActivity(LandLordActivationActivity.class).setup().get();
        click(activation, R.id.btnAuthenticate);
        assertEquals("Please enter authentication code", latestToast());

        type(activation, R.id.txt_code, "111111");
        click(activation, R.id.btnAuthenticate);
        // This toast is waited for rather than read at once, and a refused code must leave the
        // screen open.
        waitForToast("Invalid landlord code");
        assertFalse(activation.isFinishing());

        // The spaces around the code are expected to be ignored; the accepted code finishes the
        // screen and sets isLandlord on the served user.
        type(activation, R.id.txt_code, " 773104 ");
        click(activation, R.id.btnAuthenticate);
        waitFor(activation::isFinishing);
        assertEquals(app.getString(R.string.authentication_successful), latestToast());
        assertTrue(new DataManager(app).getResponse(Globals.sharedPreferencesKeys.buildingProfile).contains("Harbour View"));
        assertEquals("true", serverUser("james@example.com").get("isLandlord").getAsString());
    }
}
