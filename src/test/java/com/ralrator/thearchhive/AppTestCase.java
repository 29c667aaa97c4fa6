package com.ralrator.thearchhive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.activities.WelcomeActivity;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import webservice.WebServiceStandIn;

/**
 * Runs each test on the Android host (Robolectric) with the web-service stand-in on the port the
 * app's urlPrefix names, holding a fresh copy of its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static WebServiceStandIn server;
    protected Application app;
    /** Intents the app started that a test has not looked at yet, oldest first. */
    static final List<Intent> started = new ArrayList<>();

    @Before
    public void startHost() {
        if (server == null) {
            server = WebServiceStandIn.start(18089, new File("stubs/server/seed.json"));
        }
        server.reset();
        started.clear();
        app = RuntimeEnvironment.getApplication();
        // A device always holds the signing certificate of an installed app; the host has none.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
    }

    /** Lets the main looper run, and the app's requests finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's live record of the user with that email. */
    protected static JsonObject serverUser(String email) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equals(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with the intent Android gives it. */
    protected Activity startLauncher() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launch).setup().get();
    }

    /** The next intent the app starts for the given screen (others it starts stay to be found). */
    protected static Intent waitForStart(Class<? extends Activity> screen) {
        return waitForStart(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen.getName()));
    }

    /** Starts the screen the app asked for, with the intent it gave. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }

    /** The next intent the app starts with the given action. */
    protected static Intent waitForStart(String action) {
        return waitForStart(intent -> action.equals(intent.getAction()));
    }

    private static Intent waitForStart(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            found[0] = started.stream().filter(wanted).findFirst().orElse(null);
            return started.remove(found[0]);
        });
        return found[0];
    }

    /** The dialog the app shows (not a request's progress dialog), once it shows. */
    protected static AlertDialog dialog() {
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor(() -> (dialog[0] = showingDialog()) != null);
        return dialog[0];
    }

    protected static AlertDialog showingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Presses a button of a dialog, as a user does. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and starts Home with the intent the launcher screen gives. */
    protected HomeActivity openHome(String email, String password) {
        return Robolectric.buildActivity(HomeActivity.class, signIn(email, password)).setup().get();
    }

    /** The row a RecyclerView shows at that position, once it is laid out. */
    protected static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > position && list.getChildAdapterPosition(list.getChildAt(position)) == position);
        return list.getChildAt(position);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs in on the launcher screen, as a user does, and gives back the screen it opens. */
    protected Intent signIn(String email, String password) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.txt_email, email);
        type(welcome, R.id.txt_password, password);
        click(welcome, R.id.btnLogin);
        Intent home = waitForStart(HomeActivity.class);
        waitFor(() -> new DataManager(app).isLogin());
        return home;
    }
}
