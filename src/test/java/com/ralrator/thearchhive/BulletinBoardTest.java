/*
 * Checks the bulletin board reached from Home. Opening it resets the unread counter, and rows
 * appear newest first. Tapping a row opens a web link, a server page for the message id, a text
 * details screen or an image gallery, depending on the row. A second test marks the app debuggable
 * and expects a different set of messages with the same row count.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrator.thearchhive.activities.BulletinBoardActivity;
import com.ralrator.thearchhive.activities.BulletinBoardDetailsActivity;
import com.ralrator.thearchhive.activities.GalleryActivity;
import com.ralrator.thearchhive.activities.HomeActivity;
import com.ralrator.thearchhive.managers.DataManager;

import org.junit.Test;

/** Job 12: the bulletin board of the user's community. */
public class BulletinBoardTest extends AppTestCase {

    /**
     * The counter is set to 3 before the click so the test can see the board reset it to 0. The
     * helper returns only once the list has rows, so callers need not wait again.
     */
    private ListView openBoard() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        new DataManager(app).setNotiCount(3);
        click(home, R.id.btnBulletinBoard);
        BulletinBoardActivity board = open(BulletinBoardActivity.class);
        ListView list = board.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter and reads its title. The check therefore covers
     * what the adapter binds, not just the raw data.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_title)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void liveMessagesShowNewestFirstAndEachOpensItsPlace() {
        ListView list = openBoard();
        assertEquals(0, new DataManager(app).getNotiCount());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Image Notification", title(list, 0));
        assertEquals("Video Notification", title(list, 1));
        assertEquals("The main lobby will be repainted this weekend.", title(list, 3));

        // Row 1 opens its own link directly. Row 2 opens a server page addressed by its message
        // id: the urlBBHtmltext string followed by ?id=102.
        tap(list, 1);
        assertEquals("http://www.example.com/harbour-view/notices", waitForStart(Intent.ACTION_VIEW).getDataString());
        tap(list, 2);
        assertEquals(app.getString(R.string.urlBBHtmltext) + "?id=102", waitForStart(Intent.ACTION_VIEW).getDataString());

        // A plain text message opens the details screen, which must show the full text in a
        // visible view.
        tap(list, 3);
        BulletinBoardDetailsActivity details = open(BulletinBoardDetailsActivity.class);
        TextView text = details.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("The main lobby will be repainted this weekend.", text.getText().toString());

        tap(list, 0);
        GalleryActivity gallery = open(GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        // The image message holds three pictures.
        assertEquals(3, pager.getAdapter().getCount());
        // Pager pages appear only as child views after layout, so the check waits for the first
        // child before reading its counter label.
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals("1 of 3", text(pager.getChildAt(0), R.id.tv_imageNumber));
    }

    @Test
    public void debugBuildsShowOnlyDevMessages() {
        // Setting FLAG_DEBUGGABLE on the app's ApplicationInfo makes it act as a debug build for
        // the rest of this test. The fourth row is then a development broadcast rather than the
        // lobby notice.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ListView list = openBoard();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Test broadcast: plain text.", title(list, 3));
    }
}
