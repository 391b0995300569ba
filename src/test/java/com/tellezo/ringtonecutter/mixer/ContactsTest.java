/*
 * Tests the two contact screens against three contacts and two scanned tones made in setUp, where
 * only Bob starts with a custom ringtone, Bell. AllContactsWithRingtones lists each contact with
 * its tone title and writes the tone returned by the system picker to the tapped contact.
 * SelectContact_Ringtone writes the tone passed in its intent to the tapped contact and finishes.
 * The helpers read back CUSTOM_RINGTONE, render the visible rows and type into the toolbar search.
 * The tests check that a tapped position in a filtered list still reaches the right contact.
 */
package com.tellezo.ringtonecutter.mixer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.AllContactsWithRingtones;
import com.tellezo.ringtonecutter.mixer.activities.SelectContact_Ringtone;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts listed with their ringtones, search, a tone written to the tapped contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * bell and chime are MediaStore row URIs; anna, bob and dan are contact ids.
     */
    ContentResolver cr;
    File chimeFile;
    Uri bell, chime;
    long anna, bob, dan;

    @Before
    public void setUp() {
        Phone.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        bell = row(Phone.tone("Music/Bell.mp3", 1));
        chime = row(chimeFile = Phone.tone("Music/Chime.mp3", 1));
        // A null CUSTOM_RINGTONE is listed as "Default".
        anna = contact("Anna", null);
        bob = contact("Bob", bell.toString());
        dan = contact("Dan", null);
    }

    /** The MediaStore row of a scanned file. */
    Uri row(File f) {
        // Finds the row whose _data is the file path; moveToFirst assumes such a row exists.
        try (Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{f.getPath()}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    long contact(String name, String ringtone) {
        ContentValues v = new ContentValues();
        v.put(Contacts.DISPLAY_NAME, name);
        v.put(Contacts.CUSTOM_RINGTONE, ringtone);
        // The id is the last path segment of the URI that insert returns.
        return ContentUris.parseId(cr.insert(Contacts.CONTENT_URI, v));
    }

    String ringtone(long id) {
        // Returns null for a contact that has no custom ringtone.
        try (Cursor c = cr.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), new String[]{Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Each row as the user sees it: "name:ringtone title". */
    static String shown(RecyclerView list) {
        // Runs pending main-thread work so that filter results and layout are applied before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, which covers every row while there are three contacts.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewUser)).getText() + ":"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textViewUser1)).getText());
        return rows.toString();
    }

    /** Opens the toolbar's search and types the query. */
    static void search(Activity a, String query) {
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // Expanding first attaches the SearchView; setQuery with submit false filters through the
        // text-change path only.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView loaded(Activity a, int rows) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Polls because contacts load off the main thread, and the adapter may be set before all
        // rows are shown.
        Phone.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void allContactsListsRingtonesAndWritesPickedToneToTappedContactAlsoWhileSearching() {
        AllContactsWithRingtones a = Robolectric.buildActivity(AllContactsWithRingtones.class,
                new Intent(RuntimeEnvironment.getApplication(), AllContactsWithRingtones.class)).setup().get();
        // This screen asks for permissions on start; the test grants them and reports two results
        // of 0 (granted) to start loading.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        RecyclerView list = loaded(a, 3);
        assertEquals("[Anna:Default, Bob:Bell, Dan:Default]", shown(list));

        // "AN" keeps Anna and Dan and drops Bob, so the match ignores case.
        search(a, "AN");
        assertEquals("[Anna:Default, Dan:Default]", shown(list));
        // Position 1 of the filtered list is Dan, not Bob, so this checks that the tap goes
        // through the filter.
        pick(a, list, 1);
        assertEquals("[Anna:Default, Dan:Chime]", shown(list));
        assertEquals(chime.toString(), ringtone(dan));
        // Anna was not tapped and keeps no custom tone.
        assertNull(ringtone(anna));

        // An empty query restores the full list, where position 0 is Anna and Bob keeps Bell.
        search(a, "");
        pick(a, list, 0);
        assertEquals("[Anna:Chime, Bob:Bell, Dan:Chime]", shown(list));
        assertEquals(chime.toString(), ringtone(anna));
        assertEquals(bell.toString(), ringtone(bob));
    }

    /** Taps row i, checks the system picker is asked with request 41, and picks Chime. */
    void pick(Activity a, RecyclerView list, int i) {
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The screen must use request code 41 for the picker it launches.
        assertEquals(41, picker.requestCode);
        // Delivers the picker's result as if the user had chosen Chime.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
    }

    @Test
    public void selectContactWritesPassedToneToTappedContactAndClosesAlsoWhileSearching() {
        // Granted before the screen is built, so it loads at once without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the launch intent once; both runs below reuse it.
        Constant.callChooseContactActivity(caller, chimeFile.getPath(), chime.toString());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Unfiltered, position 1 is Bob; with "an" it is Dan, so each run writes a different
        // contact.
        for (String query : new String[]{"", "an"}) {
            SelectContact_Ringtone s = Robolectric.buildActivity(SelectContact_Ringtone.class, intent).setup().get();
            RecyclerView list = loaded(s, 3);
            if (query.isEmpty()) assertEquals("[Anna:Default, Bob:Bell, Dan:Default]", shown(list));
            search(s, query);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // A tap that writes the tone also finishes the screen.
            assertTrue(s.isFinishing());
        }
        assertEquals(chime.toString(), ringtone(bob));
        assertEquals(chime.toString(), ringtone(dan));
        // Anna was never at position 1 in either run.
        assertNull(ringtone(anna));
    }

    @Test
    public void searchTypedWhileContactsLoadFiltersTheWholeList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        // Holds the AsyncTask work until runAll, so the search is typed before any contact has
        // loaded.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        SelectContact_Ringtone s = Robolectric.buildActivity(SelectContact_Ringtone.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectContact_Ringtone.class).putExtra(Constant.FILENAME, chime.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        search(s, "an");
        // The contacts arrive only after the query is set, yet the filter must apply to the whole
        // loaded list and leave two rows.
        loader.runAll();
        assertEquals("[Anna:Default, Dan:Default]", shown(loaded(s, 2)));
    }
}
