/*
 * Runs push messages through the listener service and Home. deliver hands a JSON message to the
 * service as an incoming intent, and open starts Home with the extras that a tapped background
 * notification carries. The tests cover token registration, the unread count while Home is in
 * front, the notification posted when the app is not, and where each message type leads.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ralrator.thearchhive.activities.BulletinBoardDetailsActivity;
import com.ralrator.thearchhive.activities.GalleryActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.services.MyGcmListenerService;
import com.ralrator.thearchhive.services.RegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** Job 14: push messages. */
public class PushTest extends AppTestCase {

    /**
     * TEXT is a type 1 message with an id and an empty html flag; DOCUMENT carries document_data
     * with an address that has no scheme.
     */
    private static final String TEXT = "{\"message\":\"Lifts are back\",\"data\":{\"type\":\"1\",\"id\":\"101\",\"html\":\"\"}}";
    private static final String DOCUMENT = "{\"message\":\"Service due\",\"document_data\":{\"doc_url\":\"docs.example.com/a.pdf\"}}";

    private void deliver(String message) {
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "100000000003").putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void theTokenIsStoredAndRegistered() {
        openHome("james@example.com", "james123");
        // Home is expected to have started the registration service; running its intent by hand
        // does the work the test runtime does not do on its own.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();

        // The token counts as sent only once the sentTokenToServer preference turns true; the
        // stored token must then match the first token the service holds for the user.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("token", "");
        assertEquals(token, serverUser("james@example.com")
                .getAsJsonArray("tokens").get(0).getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void inTheForegroundAMessageRaisesTheCountButADocumentDoesNot() {
        HomeActivity home = openHome("james@example.com", "james123");
        deliver(TEXT);
        TextView count = home.findViewById(R.id.notiCount);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("(1)", count.getText().toString());

        deliver(DOCUMENT);
        // Idling the main looper runs any posted work, so an unchanged count shows that the
        // document message did not raise it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(1)", count.getText().toString());
    }

    @Test
    public void inTheBackgroundANotificationOpensHomeWhichOpensTheMessage() {
        openHome("james@example.com", "james123");
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // In the background the app's process runs its service but is no longer in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // Only this one process is reported, at service importance, so the listener is expected to
        // post a notification instead of updating Home.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        deliver(TEXT);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bulletin Board", shadowOf(notification).getContentTitle());
        assertEquals("Lifts are back", shadowOf(notification).getContentText());

        // The notification's pending intent yields the intent it would start; launching Home with
        // it should in turn open the bulletin details for the message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(HomeActivity.class, open).setup();
        BulletinBoardDetailsActivity details = open(BulletinBoardDetailsActivity.class);
        assertEquals("Lifts are back", ((TextView) details.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void eachKindOfMessageOpensItsPlace() throws Exception {
        signIn("james@example.com", "james123");
        JSONObject html = new JSONObject().put("message", "Water").put("data", new JSONObject().put("type", "1").put("id", "102").put("html", "1"));
        JSONObject link = new JSONObject().put("message", "Read").put("data", new JSONObject().put("type", "2").put("link", "example.com/news"));
        JSONObject images = new JSONObject().put("message", "Pool").put("data",
                new JSONObject().put("type", "3").put("images", new JSONArray().put("pool.jpg").put("gym.jpg")));
        // Expected addresses by index: the document link gains an http scheme, the html message
        // opens the bulletin html page with its id as the query, and the link gains an http
        // scheme.
        String[] expected = {"http://docs.example.com/a.pdf", app.getString(R.string.urlBBHtmltext) + "?id=102", "http://example.com/news"};
        String[] messages = {DOCUMENT, html.toString(), link.toString()};
        for (int i = 0; i < messages.length; i++) {
            open(messages[i]);
            assertEquals(expected[i], waitForStart(Intent.ACTION_VIEW).getDataString());
        }
        open(images.toString());
        assertTrue(waitForStart(GalleryActivity.class).getStringExtra("gallery").contains("gym.jpg"));
    }

    /**
     * Imitates tapping a notification: the fromBackground flag and the raw message under
     * registrationComplete are the extras this Home launch carries for routing.
     */
    private void open(String message) {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("notiFlag", "fromBackground").putExtra("registrationComplete", message);
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }
}
