/*
 * Tests the SOS numbers. Numbers added, edited and deleted through the add/edit screen must change
 * both the local sos table and the user's list in the served data. A record added only locally
 * must change only locally. The list adapter must style each row by whether its entry has an id.
 * rows reads the local table, serverSOS reads the served list, and edit opens the screen in edit
 * mode.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.activities.AddEdit_SOSActivity;
import com.ralrator.thearchhive.adapters.SOSAdapter;
import com.ralrator.thearchhive.helper.DBLayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SOSTest extends AppTestCase {

    private JsonArray serverSOS() {
        return serverUser("thandi@example.com").getAsJsonArray("sos");
    }

    private ArrayList<LinkedTreeMap<String, String>> rows() {
        return new DBLayer(app).getDataFromTable("sos");
    }

    /**
     * Passes isEdit as the string "true" and the record as Gson JSON; a null record becomes the
     * JSON text null.
     */
    private AddEdit_SOSActivity edit(LinkedTreeMap record) {
        Intent intent = new Intent(app, AddEdit_SOSActivity.class)
                .putExtra("isEdit", "true").putExtra("selectedRecord", new Gson().toJson(record));
        return Robolectric.buildActivity(AddEdit_SOSActivity.class, intent).setup().get();
    }

    // Job 16: add, edit and delete an SOS number.
    @Test
    public void numbersAreAddedEditedAndDeletedOnTheServiceAndStored() {
        signIn("thandi@example.com", "thandi123");
        AddEdit_SOSActivity add = Robolectric.buildActivity(AddEdit_SOSActivity.class).setup().get();
        // In add mode the update button is hidden, and in edit mode the add button is.
        assertEquals(View.GONE, add.findViewById(R.id.btn_update).getVisibility());
        type(add, R.id.txt_sosName, "Neighbour");
        type(add, R.id.txt_sosNumber, "0821110000");
        click(add, R.id.btn_add);
        waitFor(add::isFinishing);
        // The signed-in user starts with two numbers, so the new one is row 2, and its id must be
        // the one the service assigned.
        assertEquals("Neighbour", rows().get(2).get("name"));
        assertEquals(serverSOS().get(2).getAsJsonObject().get("id").getAsString(), rows().get(2).get("id"));

        AddEdit_SOSActivity update = edit(rows().get(0));
        assertEquals(View.GONE, update.findViewById(R.id.btn_add).getVisibility());
        type(update, R.id.txt_sosNumber, "0829990000");
        click(update, R.id.btn_update);
        waitFor(update::isFinishing);
        assertEquals("0829990000", rows().get(0).get("contact"));
        assertEquals("0829990000", serverSOS().get(0).getAsJsonObject().get("contact").getAsString());

        AddEdit_SOSActivity delete = edit(rows().get(1));
        click(delete, R.id.btn_delete);
        waitFor(delete::isFinishing);
        // Deleting row 1 leaves two of the three numbers, both locally and on the service.
        assertEquals(2, rows().size());
        assertEquals(2, serverSOS().size());

        // A record that reads as no map leaves nothing to delete.
        assertEquals(View.GONE, edit(null).findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void defaultRecordsChangeOnlyHere() {
        signIn("thandi@example.com", "thandi123");
        LinkedTreeMap<String, String> ambulance = new LinkedTreeMap<>();
        ambulance.put("id", "02");
        ambulance.put("name", "Ambulance");
        ambulance.put("contact", "10177");
        // This record goes only into the local table, so the served list never holds it.
        new DBLayer(app).insertSOS(ambulance);

        AddEdit_SOSActivity update = edit(ambulance);
        type(update, R.id.txt_sosNumber, "112");
        click(update, R.id.btn_update);
        // No wait is needed: updating the local-only record finishes the screen at once, and the
        // served list keeps its original first contact.
        assertTrue(update.isFinishing());
        assertEquals("112", rows().get(2).get("contact"));

        click(edit(rows().get(2)), R.id.btn_delete);
        // Deleting it brings the table back to two rows, while the served list stays at two.
        assertEquals(2, rows().size());
        assertEquals(2, serverSOS().size());
        assertEquals("0215550111", serverSOS().get(0).getAsJsonObject().get("contact").getAsString());
    }

    // Job 20: a row per SOS entry, styled by whether it has an id.
    @Test
    public void eachEntryIsARowStyledByItsId() {
        signIn("thandi@example.com", "thandi123");
        ArrayList entries = rows();
        LinkedTreeMap<String, Object> withoutId = new LinkedTreeMap<>();
        withoutId.put("name", "Call a friend");
        entries.add(withoutId);
        // The adapter gets the local rows plus one entry without an id, three in all, with both
        // boolean flags false.
        SOSAdapter adapter = new SOSAdapter(app, entries, false, false);
        ListView parent = new ListView(app);

        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        View last = adapter.getView(2, null, parent);
        assertEquals(rows().get(0).get("name"), ((TextView) first.findViewById(R.id.btnSOS)).getText().toString());
        // Rows with an id use the emergency background and the row without one uses the plain
        // background; each is compared by its GradientDrawable's default colour.
        assertEquals(color(R.drawable.btn_sos_emergency), color(first));
        assertEquals(color(R.drawable.btn_sos), color(last));
    }

    private int color(View row) {
        return ((GradientDrawable) row.findViewById(R.id.btnSOS).getBackground()).getColor().getDefaultColor();
    }

    private int color(int drawable) {
        return ((GradientDrawable) app.getDrawable(drawable)).getColor().getDefaultColor();
    }
}
