/*
 * Walks the document library and the contact directory, both reached from Home through the shared
 * category screen. Documents go from category to sub-category to document list, and a tapped
 * document opens its file link. Contacts go from the team list to a person whose number starts a
 * call and whose address starts a mail chooser. The search tests type into the action bar's search
 * field and count the recycler rows left. They cover a screen that never loaded, case-insensitive
 * matches on titles and nested names, an empty query restoring the list, and an empty sub-category
 * showing its message.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralrator.thearchhive.activities.CategoriesActivity;
import com.ralrator.thearchhive.activities.ContactsActivity;
import com.ralrator.thearchhive.activities.DocumentActivity;
import com.ralrator.thearchhive.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocumentsAndContactsTest extends AppTestCase {

    /** Types the search and gives the number of rows it leaves. */
    private static int search(Activity screen, String text) {
        ((EditText) screen.getActionBar().getCustomView().findViewById(R.id.search_bar)).setText(text);
        // The count is read right after setText, so each screen must apply its filter
        // synchronously as the text changes.
        return rows(screen);
    }

    /**
     * Each screen searched here must have a RecyclerView with the recyclerView id and an adapter
     * set, or this call throws.
     */
    private static int rows(Activity screen) {
        return ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    // Job 9: documents, two levels of categories deep.
    @Test
    public void aDocumentIsFoundThroughItsCategories() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnDocuments);
        CategoriesActivity categories = open(CategoriesActivity.class);
        assertEquals("Compliance", text(row(categories, 0), R.id.tv_title));

        // Tapping the first category opens another CategoriesActivity flagged as a sub-category,
        // which lists two entries.
        row(categories, 0).performClick();
        CategoriesActivity subCategories = open(CategoriesActivity.class);
        assertTrue(subCategories.isSubCategory());
        assertEquals(2, rows(subCategories));
        assertEquals("Lift Certificates", text(row(subCategories, 1), R.id.tv_title));

        row(subCategories, 0).performClick();
        DocumentActivity documents = open(DocumentActivity.class);
        assertEquals("Fire Equipment Register", text(row(documents, 1), R.id.tv_title));
        // The second document opens through an ACTION_VIEW intent that carries its file link.
        row(documents, 1).performClick();
        assertEquals("https://docs.example.com/harbour-view/fire-equipment-register.pdf",
                waitForStart(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void searchesMatchTitlesSubCategoriesAndDocumentsAndAnEmptyListSaysSo() {
        // With no signed-in user, the screen is built from a bare intent with Type set to
        // Category. The service refuses it, and searching the empty list must give 0 rows rather
        // than fail.
        Intent signedOut = new Intent(app, CategoriesActivity.class).putExtra("Type", "Category");
        CategoriesActivity notLoaded = Robolectric.buildActivity(CategoriesActivity.class, signedOut).setup().get();
        waitForToast("Invalid API key");
        assertEquals(0, search(notLoaded, "fire"));

        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnDocuments);
        CategoriesActivity categories = open(CategoriesActivity.class);
        // Row 0 is fetched and discarded before searching. The counts below assume the full list
        // is in place.
        row(categories, 0);
        // An upper-case query matches one row, and a phrase from a nested name matches one too.
        // Search therefore ignores case and looks below the top level, and an empty query brings
        // back both categories.
        assertEquals(1, search(categories, "AGREE"));
        assertEquals(1, search(categories, "escape routes"));
        assertEquals(2, search(categories, ""));

        row(categories, 1).performClick();
        CategoriesActivity subCategories = open(CategoriesActivity.class);
        row(subCategories, 0);
        assertEquals(1, search(subCategories, "template"));
        assertEquals(0, search(subCategories, "nothing like it"));
        // The query is cleared because the previous search left no rows to tap.
        search(subCategories, "");
        row(subCategories, 0).performClick();
        DocumentActivity documents = open(DocumentActivity.class);
        assertEquals(1, search(documents, "template"));
        assertEquals(0, search(documents, "nothing like it"));

        // An empty JSON array passed as the SubCategory extra must bring up the empty-list
        // message.
        Intent empty = new Intent(app, CategoriesActivity.class).putExtra("Type", "SubCategory").putExtra("SubCategory", "[]");
        CategoriesActivity none = Robolectric.buildActivity(CategoriesActivity.class, empty).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_emptyMessage).getVisibility());
    }

    // Job 10: contacts by teams.
    @Test
    public void aContactIsCalledOrMailed() {
        // CALL_PHONE is granted up front so a tapped number starts ACTION_CALL directly instead of
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnContacts);
        CategoriesActivity teams = open(CategoriesActivity.class);
        // Contacts reuse the category screen, and isFaculty reports that it is listing teams.
        assertTrue(teams.isFaculty());
        assertEquals("Security", text(row(teams, 1), R.id.tv_title));

        row(teams, 0).performClick();
        ContactsActivity contacts = open(ContactsActivity.class);
        View ravi = row(contacts, 1);
        assertEquals("Ravi Pillay", text(ravi, R.id.tv_name));
        ravi.findViewById(R.id.tv_cell).performClick();
        assertEquals("tel:0825550102", waitForStart(Intent.ACTION_CALL).getDataString());
        ravi.findViewById(R.id.tv_email).performClick();
        // Mail goes through a chooser, so the real send intent is the EXTRA_INTENT inside it. Its
        // first EXTRA_EMAIL entry is the contact's address.
        Intent mail = waitForStart(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ravi.pillay@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void contactSearchesMatchPeopleButNotTheirCompanyAmongTeams() {
        HomeActivity home = openHome("lerato@example.com", "lerato123");
        click(home, R.id.btnContacts);
        CategoriesActivity teams = open(CategoriesActivity.class);
        row(teams, 0);
        // At team level a search matches a person's details such as a job, but not their company
        // name. Inside a team, the company name does match.
        assertEquals(1, search(teams, "electrician"));
        assertEquals(0, search(teams, "Shield Guarding"));

        // Clearing the query restores both teams, so row 1 is the second team.
        search(teams, "");
        row(teams, 1).performClick();
        ContactsActivity contacts = open(ContactsActivity.class);
        assertEquals(1, search(contacts, "shield"));
    }
}
