/*
 * Tests the welcome screen: email sign-in and its refusals, Facebook sign-in with and without an
 * account, sign-up through the registration form, the links it opens, and the activation-code flow
 * when application data allows it. Each test starts from a fresh Welcome, built in openWelcome
 * after the Facebook login account is cleared. signUp, allowActivation and enterActivationCode are
 * the shared steps. Results are read from stored preferences, the local tables and the served
 * users.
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
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.activities.RegistrationActivity;
import com.ralrator.thearchhive.activities.WelcomeActivity;
import com.ralrator.thearchhive.helper.DBLayer;
import com.ralrator.thearchhive.helper.Globals;
import com.ralrator.thearchhive.managers.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WelcomeActivityTest extends AppTestCase {

    ActivityController<WelcomeActivity> controller;
    WelcomeActivity welcome;

    @Before
    public void openWelcome() {
        // Clearing the account first makes a Facebook tap cancel unless the test sets a profile.
        LoginManager.getInstance().setAccount(null, null);
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome = controller.get();
    }

    // Job 1: sign in with email and password.
    @Test
    public void signInStoresTheUserFillsTheTablesAndOpensHome() {
        // signIn returns the intent that opened Home; after it, the API key, the user's clientID
        // and the alert, SOS and contact tables are expected to be filled from the sign-in.
        Intent home = signIn("thandi@example.com", "thandi123");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        DataManager dataManager = new DataManager(app);
        assertEquals("5d1c27fc3c597effdced1b485d0ee7e5", dataManager.getApiKey());
        assertEquals("3", dataManager.getUserInfo().get("clientID"));
        DBLayer db = new DBLayer(app);
        assertEquals(2, db.getDataFromTable("alerts").size());
        assertEquals(2, db.getDataFromTable("sos").size());
        assertEquals(1, db.getDataFromTable("contacts").size());
    }

    @Test
    public void signInRefusesEmptyFieldsBadEmailAndWrongPassword() {
        type(welcome, R.id.txt_email, "thandi@example.com");
        click(welcome, R.id.btnLogin);
        // The checks run in order: an empty password first, then an email with no dot in its
        // domain, then a wrong password, whose toast has to be awaited.
        assertEquals(app.getString(R.string.toastFillAllFields), latestToast());

        type(welcome, R.id.txt_email, "thandi@example");
        type(welcome, R.id.txt_password, "thandi123");
        click(welcome, R.id.btnLogin);
        assertEquals(app.getString(R.string.toastInvalidEmail), latestToast());

        type(welcome, R.id.txt_email, "thandi@example.com");
        type(welcome, R.id.txt_password, "wrong");
        click(welcome, R.id.btnLogin);
        waitForToast("Invalid email or password");
        assertFalse(new DataManager(app).isLogin());
    }

    // Job 2: sign in with Facebook.
    @Test
    public void facebookSignInRegistersAndOpensHome() throws Exception {
        JSONObject profile = new JSONObject()
                .put("id", "20200000000000002").put("first_name", "Nomsa").put("last_name", "Khumalo")
                .put("email", "nomsa@example.com");
        // With a profile set, the tap is expected to register the user with the profile's id and
        // mark the session as a Facebook sign-in.
        LoginManager.getInstance().setAccount(profile, "fb-token-2");

        click(welcome, R.id.btnFBLogin);
        waitForStart(HomeActivity.class);

        assertEquals("20200000000000002", serverUser("nomsa@example.com").get("fb_id").getAsString());
        assertTrue(new DataManager(app).isFBLogin());
    }

    @Test
    public void facebookSignInWithoutAnAccountIsCancelled() {
        click(welcome, R.id.btnFBLogin);
        assertEquals("Facebook Login Canceled", latestToast());
        // After a cancel, neither the recorded starts nor the shadow's next started activity may
        // hold anything.
        assertTrue(started.isEmpty() && shadowOf(welcome).getNextStartedActivity() == null);
    }

    /** Fills the sign-up form Welcome opens and sends it; Welcome gets the form's result. */
    private void signUp(String email) {
        click(welcome, R.id.btnRegister);
        Intent form = waitForStart(RegistrationActivity.class);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, form).setup().get();
        type(registration, R.id.txt_firstName, "Zanele");
        type(registration, R.id.txt_lastName, "Mokoena");
        type(registration, R.id.txt_email, email);
        type(registration, R.id.txt_mobile, "0827778888");
        type(registration, R.id.txt_password, "zanele1");
        click(registration, R.id.btnSubmit);
        waitFor(registration::isFinishing);
        // The registration activity is built apart from the intent Welcome started, so its result
        // code and intent are handed back to Welcome by hand; without this step Welcome never sees
        // the new account.
        shadowOf(welcome).receiveResult(form, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
    }

    // Job 3: sign up, then sign in with the new account as Login does.
    @Test
    public void signUpMakesTheAccountSignsItInAndOpensHome() {
        // A leftover SOS row is inserted first, so that the count at the end shows it was wiped.
        LinkedTreeMap<String, String> earlierSOS = new LinkedTreeMap<>();
        earlierSOS.put("id", "7");
        earlierSOS.put("name", "Left by an earlier account");
        earlierSOS.put("contact", "0110000000");
        new DBLayer(app).insertSOS(earlierSOS);
        signUp("zanele@mokoena-family.co.za");
        waitForStart(HomeActivity.class);

        assertEquals("zanele1", serverUser("zanele@mokoena-family.co.za").get("password").getAsString());
        DataManager dataManager = new DataManager(app);
        assertTrue(dataManager.isLogin());
        assertEquals("3", dataManager.getUserInfo().get("clientID"));
        assertEquals("0827778888", dataManager.getUserInfo().get("mobile"));
        // The first sign-in's wipe leaves only the new account's (empty) lists.
        assertEquals(0, new DBLayer(app).getDataFromTable("sos").size());
    }

    @Test
    public void signUpWithActivationAllowedAsksForTheCode() throws Exception {
        // With activation allowed, a successful form is expected to end in an activation prompt
        // instead of a sign-in.
        allowActivation();
        signUp("zanele@example.com");

        assertEquals(app.getString(R.string.adMsgActivation), shadowOf(dialog()).getMessage().toString());
        assertFalse(new DataManager(app).isLogin());
    }

    @Test
    public void signUpRefusesEmptyFieldsBadEmailAndATakenEmail() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.txt_firstName, "Thandi");
        type(registration, R.id.txt_lastName, "Nkosi");
        type(registration, R.id.txt_email, "thandi@example.com");
        type(registration, R.id.txt_mobile, "0821234567");
        click(registration, R.id.btnSubmit);
        // An empty password alone brings up the fill-all toast, even with the other four fields
        // set.
        assertEquals(app.getString(R.string.toastFillAllFields), latestToast());

        type(registration, R.id.txt_password, "secret");
        type(registration, R.id.txt_email, "thandi.example.com");
        click(registration, R.id.btnSubmit);
        assertEquals(app.getString(R.string.toastInvalidEmail), latestToast());

        type(registration, R.id.txt_email, "thandi@example.com");
        click(registration, R.id.btnSubmit);
        // The toast for a taken email is awaited, and the form must stay open with no one signed
        // in.
        waitForToast("Email already registered");
        assertFalse(new DataManager(app).isLogin());
        assertFalse(registration.isFinishing());
    }

    // Job 5: links.
    @Test
    public void linksOpenTheirPages() {
        // buttons and urls are parallel arrays: the forgot-password button opens
        // urlForgetPassword, the second terms button opens the privacy policy and the fourth opens
        // the terms and conditions.
        int[] buttons = {R.id.btn_forgetPassword, R.id.btn_termsprivacy_2, R.id.btn_termsprivacy_4};
        int[] urls = {R.string.urlForgetPassword, R.string.urlPrivacyPolicy, R.string.urlTermsAndConditions};
        for (int i = 0; i < buttons.length; i++) {
            click(welcome, buttons[i]);
            Intent intent = waitForStart(Intent.ACTION_VIEW);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app.getString(urls[i]), intent.getDataString());
        }
    }

    private void allowActivation() throws Exception {
        DataManager dataManager = new DataManager(app);
        // Sets the activation flag in the stored application-data JSON and writes it back under
        // its preference key; it runs before the sign-in or sign-up it should affect.
        JSONObject applicationData = dataManager.getApplicationData().put(Globals.allowAplicationActivation, true);
        dataManager.setResponse(Globals.sharedPreferencesKeys.applicationData, applicationData.toString());
    }

    private void enterActivationCode(String code) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    // Job 19: activation code, when application data allows activation. The stand-in holds no
    // valid code, so each one is refused.
    @Test
    public void activationCodesArePostedAndAThirdWrongOneStopsAndBlocksWelcome() throws Exception {
        allowActivation();
        type(welcome, R.id.txt_email, "thandi@example.com");
        type(welcome, R.id.txt_password, "thandi123");
        click(welcome, R.id.btnLogin);
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Codes 40011, 40012 and 40013 are sent in turn, and after attempt n the stored
            // failure count must read n; for example, it reads "2" after 40012.
            enterActivationCode("4001" + attempt);
            String count = "" + attempt;
            waitFor(() -> count.equals(new DataManager(app).getResponse(Globals.sharedPreferencesKeys.validationFailuresCount)));
            assertEquals(app.getString(R.string.toastInvalidActivationCode), latestToast());
        }
        // After the third refusal no dialog is left showing, the user stays signed out, and the
        // service has recorded all three codes in order.
        assertNull(showingDialog());
        assertFalse(new DataManager(app).isLogin());
        assertEquals("[\"40011\",\"40012\",\"40013\"]", serverUser("thandi@example.com").get("activationAttempts").toString());

        // A later login tap is expected to show the limit message instead of signing in again.
        click(welcome, R.id.btnLogin);
        assertEquals(app.getString(R.string.adMsgActivationLimit),
                shadowOf(dialog()).getMessage().toString());
    }
}
