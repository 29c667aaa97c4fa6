/*
 * Exercises the incident report form against the test server with a simulated GPS fix. Setup turns
 * the GPS provider on and places a fix, and Home is opened with location permission so it picks up
 * that fix. The form is then filled with a type, a picked file and a message, and posted. Each
 * post is verified by the one new entry it adds to the user's incidents on the server. Other tests
 * cover a missing file or stopped server, the cached type list and its loader, the GPS and type
 * checks, contacts with saved panic details, and permission prompts answered as a user would.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrator.thearchhive.activities.Edit_PanicActivity;
import com.ralrator.thearchhive.activities.IncidentReportingActivity;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 15: report an incident. */
public class IncidentReportingTest extends AppTestCase {

    /**
     * The form under test. Each test sets it before using the helpers that click on it.
     */
    IncidentReportingActivity report;
    /**
     * Shadow of the system location manager, kept so tests can switch GPS and move the fix.
     */
    ShadowLocationManager location;

    @Before
    public void locationOn() {
        // Runs before every test, so each one starts with GPS on and the default fix. The first
        // report test expects exactly those coordinates.
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fixAt(-33.9, 18.4);
    }

    private void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is pushed into the location manager, so listeners and later reads see these
        // coordinates.
        location.simulateLocation(fix);
    }

    /** Home follows the location once the permission is granted. */
    private void openHomeWithLocationAllowed() {
        // Storage read is granted along with the two location permissions, so picking a picture
        // later does not stop at a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        openHome("lerato@example.com", "lerato123");
    }

    /** Answers the system's permission prompt the screen asked for, as the user does. */
    private void answerPrompt(Activity screen, boolean allow) {
        // The screen's permission request shows up as a started ACTION_REQUEST_PERMISSIONS intent.
        // Every name it asked for gets one answer.
        Intent prompt = waitForStart(PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[asked.length];
        Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting before the result is delivered means any permission check made in the result
        // callback already sees the new state.
        if (allow) {
            shadowOf(app).grantPermissions(asked);
        }
        // The result goes back to the screen that asked, with the names and answers under the keys
        // the platform uses.
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    /**
     * Built with no intent, so the form gets no extras from its caller.
     */
    private IncidentReportingActivity open() {
        return Robolectric.buildActivity(IncidentReportingActivity.class).setup().get();
    }

    /**
     * Opens the type dialog and copies its item labels. The dialog is left showing, which pickType
     * relies on.
     */
    private String[] types() {
        click(report, R.id.btn_incidentType);
        CharSequence[] items = shadowOf(dialog()).getItems();
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = items[i].toString();
        }
        return titles;
    }

    private void pickType(int which) {
        types();
        shadowOf(dialog()).clickOnItem(which);
    }

    private JsonArray reports() {
        JsonObject user = serverUser("lerato@example.com");
        // A user with no reports yet has no incidents key, so that case is read as an empty array.
        return user.has("incidents") ? user.getAsJsonArray("incidents") : new JsonArray();
    }

    private JsonObject send() {
        // Counting before and after proves the post added exactly one entry. That entry is
        // returned for field checks.
        int before = reports().size();
        click(report, R.id.btn_report);
        waitForToast("Incident Reported Successfully");
        assertEquals(before + 1, reports().size());
        return reports().get(before).getAsJsonObject();
    }

    /** Opens the form with Home's location, then gives it a type, the picture and a message. */
    private void fillIn(File picture) {
        openHomeWithLocationAllowed();
        report = open();
        // The form is filled only once the stored type list holds the fetched entries, so item 1
        // is the intended type.
        waitFor(() -> new DataManager(app).getResponse(Globals.sharedPreferencesKeys.communityReportTypes).contains("Water Leak"));
        pickType(1);
        click(report, R.id.btn_addPicVideo);
        // Item 0 of the media dialog is the gallery. The picked file comes back as a file URI
        // through the activity result.
        shadowOf(dialog()).clickOnItem(0);
        Intent pick = waitForStart(Intent.ACTION_GET_CONTENT);
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(report, R.id.txt_reportMessage, "Pipe burst on level 2");
    }

    @Test
    public void aReportIsPostedWithTypeMediaAndLocation() throws Exception {
        File picture = File.createTempFile("leak", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        fillIn(picture);

        JsonObject sent = send();
        // Picking item 1 sends category 2. The coordinates are the setup fix that Home picked up,
        // and with no panic details saved, clientId is left out.
        assertEquals("2", sent.get("category").getAsString());
        assertEquals("-33.9", sent.get("latitude").getAsString());
        assertEquals("18.4", sent.get("longitude").getAsString());
        assertEquals("Pipe burst on level 2", sent.get("message").getAsString());
        assertEquals(picture.getName(), sent.get("file").getAsString());
        assertFalse(sent.has("clientId"));
    }

    @Test
    public void aReportThatCannotGoOutKeepsTheFormAndFreesTheScreen() throws Exception {
        File picture = File.createTempFile("leak", ".jpg");
        fillIn(picture);
        // Deleting the file after it was picked makes reading it fail. The form must toast and
        // close its loader instead of posting.
        assertTrue(picture.delete());
        click(report, R.id.btn_report);
        assertEquals("Unable to get image/video", latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(picture.createNewFile());
        // With the server stopped and cleared, the post fails with a web request error and the
        // typed message stays in the form.
        server.stop();
        server = null;
        click(report, R.id.btn_report);
        waitForToast("Webrequest Failed");
        assertEquals("Pipe burst on level 2", ((EditText) report.findViewById(R.id.txt_reportMessage)).getText().toString());
    }

    /**
     * True when any shown dialog is a ProgressDialog, which is how the form's loader is detected.
     */
    private static boolean loaderShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storedTypesShowWithoutTheLoaderUntilTheServiceReplacesThem() {
        openHomeWithLocationAllowed();
        report = open();
        // A first open with no stored types shows the loader while they are fetched.
        assertTrue(loaderShown());
        waitFor(() -> new DataManager(app).getResponse(Globals.sharedPreferencesKeys.communityReportTypes).contains("Water Leak"));

        // Only dialogs from the second open count after this reset. Old stored types let that open
        // skip the loader, and the fetch then replaces them, so item 1 is the fetched type again.
        ShadowDialog.reset();
        new DataManager(app).setResponse(Globals.sharedPreferencesKeys.communityReportTypes, "[{\"id\":\"9\",\"title\":\"Old type\"}]");
        report = open();
        assertFalse(loaderShown());
        waitFor(() -> new DataManager(app).getResponse(Globals.sharedPreferencesKeys.communityReportTypes).contains("Water Leak"));
        assertEquals("Water Leak", types()[1]);
    }

    @Test
    public void aReportNeedsGpsAndAType() {
        openHomeWithLocationAllowed();
        report = open();
        // With GPS off the GPS message comes first. With GPS on, a missing type is reported
        // instead, and neither attempt posts anything.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(report, R.id.btn_report);
        assertEquals("Please turn on GPS in order to get you current location.", latestToast());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(report, R.id.btn_report);
        assertEquals("Please select type of Incident", latestToast());
        assertEquals(0, reports().size());
    }

    @Test
    public void contactsSkipTheirFirstEntryAndTheSavedPanicDetailsGoOnlyWhenSaved() {
        openHomeWithLocationAllowed();
        report = open();
        waitFor(() -> new DataManager(app).getResponse(Globals.sharedPreferencesKeys.communityReportTypes).contains("Water Leak"));
        // Saving panic details here sets the flag that makes the form add clientId, account code
        // and cell number to the post.
        Edit_PanicActivity panic = Robolectric.buildActivity(Edit_PanicActivity.class).setup().get();
        type(panic, R.id.txt_clientID, "3");
        type(panic, R.id.txt_accountCode, "MC-1717");
        type(panic, R.id.txt_cellNumber, "0829990000");
        click(panic, R.id.btn_addupdate_Panic);
        // The contact picker's result is fed in directly. Its first entry is dropped, so the
        // contacts field reads 4,9.
        report.onActivityResult(Globals.activityRequestCodes.selectContact.getValue(), Activity.RESULT_OK,
                new Intent().putExtra("selectedContacts", "[{\"id\":\"all\"},{\"id\":\"4\"},{\"id\":\"9\"}]"));
        pickType(0);
        JsonObject sent = send();
        assertEquals("4,9", sent.get("contacts").getAsString());
        assertEquals("3", sent.get("clientId").getAsString());
        assertEquals("MC-1717", sent.get("accountCode").getAsString());
        assertEquals("0829990000", sent.get("cellNumber").getAsString());

        // Clearing the stored flag leaves the next post with neither the panic details nor
        // contacts.
        new DataManager(app).setResponse(Globals.sharedPreferencesKeys.isPanicInfoAdded, "");
        pickType(0);
        sent = send();
        assertFalse(sent.has("clientId"));
        assertFalse(sent.has("contacts"));
    }

    // A first start: Home asks for location, the user allows, and the next report carries it.
    @Test
    public void allowingLocationAtHomesFirstPromptSendsTheNextReportWithIt() {
        // No permission is granted in advance here. The fix is moved before Home opens and Home's
        // first location prompt is allowed, so the report carries the new coordinates.
        fixAt(-26.2, 28.0);
        answerPrompt(openHome("lerato@example.com", "lerato123"), true);
        report = open();
        waitFor(() -> new DataManager(app).getResponse(Globals.sharedPreferencesKeys.communityReportTypes).contains("Water Leak"));
        pickType(0);
        JsonObject sent = send();
        assertEquals("-26.2", sent.get("latitude").getAsString());
        assertEquals("28.0", sent.get("longitude").getAsString());
    }

    @Test
    public void refusingTheGalleryOpensNothingAndAllowingItOpensItAtOnce() {
        // Only sign-in is done, so no permission is granted before the gallery item is picked.
        signIn("lerato@example.com", "lerato123");
        report = open();
        click(report, R.id.btn_addPicVideo);
        shadowOf(dialog()).clickOnItem(0);
        answerPrompt(report, false);
        // After a refusal nothing is started, neither in the captured list nor on the
        // application's shadow.
        assertTrue(started.isEmpty() && shadowOf(app).getNextStartedActivity() == null);

        click(report, R.id.btn_addPicVideo);
        shadowOf(dialog()).clickOnItem(0);
        answerPrompt(report, true);
        Intent gallery = waitForStart(Intent.ACTION_GET_CONTENT);
        // The gallery intent accepts any type but narrows it to images and videos through
        // EXTRA_MIME_TYPES.
        assertEquals("*/*", gallery.getType());
        assertEquals(Arrays.asList("image/*", "video/*"), Arrays.asList(gallery.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
    }
}
