/*
 * Tests the Created Ringtones screen with files placed under the Ringtone Maker subfolders that
 * match its three tabs. open builds the activity once per test, selects a tab and waits for that
 * tab's list. The fragments are reached through their static refrence fields, and tab accepts one
 * only if it belongs to this test's activity. The row, more and okDelete helpers tap views and
 * dialog controls by id, and assertPlays checks the preview sheet. mediaRows confirms that a
 * delete removes the MediaStore row as well as the file.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.CreatedRingtones;
import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.adapters.FolderListAdapter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.fragment.AudioMixerFragment;
import com.tellezo.ringtonecutter.mixer.fragment.Mp3CutterFragment;
import com.tellezo.ringtonecutter.mixer.fragment.RecordAudioFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Created Ringtones: the files the app made, per tab; play, more dialog, search, multi-delete. */
@RunWith(RobolectricTestRunner.class)
public class CreatedRingtonesTest {
    /**
     * The order matches the tab indices that tab maps to fragments: 0 cutter, 1 mixer, 2
     * recordings.
     */
    static final String[] DIRS = {"Mp3 Cutter Audio", "Audio Mixer", "Record Audio"};
    CreatedRingtones activity;

    @Before
    public void setUp() {
        Phone.install();
    }

    /** Opens the screen on tab i and waits until its list shows n rows. */
    RecyclerView open(int tab, int n) {
        // Built lazily so that several open calls in one test reuse the same screen.
        if (activity == null) activity = Robolectric.buildActivity(CreatedRingtones.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Waits until the selected tab's fragment exists and has a view.
        Phone.waitFor(() -> tab(tab) != null && tab(tab).getView() != null);
        return rows(tab(tab).getView().findViewById(R.id.listingview), n);
    }

    Fragment tab(int i) {
        Fragment f = i == 0 ? Mp3CutterFragment.refrence : i == 1 ? AudioMixerFragment.refrence : RecordAudioFragment.refrence;
        // A static reference can still point at a fragment from an earlier test's activity, so
        // only a fragment attached to this activity is returned.
        return f != null && f.getActivity() == activity ? f : null;
    }

    static RecyclerView rows(RecyclerView list, int n) {
        // Waits for the count and for the last row to be bound; when n is 0 only the count is
        // checked.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == n && (n == 0 || list.findViewHolderForAdapterPosition(n - 1) != null));
        return list;
    }

    static View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String name(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.name)).getText().toString();
    }

    /** Taps the row's more icon, then the dialog_more row id. */
    static void more(RecyclerView list, int i, int id) {
        row(list, i).findViewById(R.id.more).performClick();
        // The latest dialog is the more dialog just opened by the tap on the icon.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static void assertPlays(String name) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals(name, ((TextView) sheet.findViewById(R.id.name)).getText().toString());
        // Every file in this class is made by Phone.tone with 2, and the sheet must show that
        // total as 00:02.
        assertEquals("00:02", ((TextView) sheet.findViewById(R.id.total_time)).getText().toString());
    }

    static void okDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    int mediaRows(File f) {
        // Counting rows by DATA path shows whether the MediaStore entry outlives the file.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{f.getPath()}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void createdFileIsListedPlayedCutSharedAndDeleted() throws Exception {
        // A file in the Mp3 Cutter Audio folder is listed on tab 0.
        File f = Phone.tone("Ringtone Maker/Mp3 Cutter Audio/x.mp3", 2);
        RecyclerView list = open(0, 1);
        assertEquals("x.mp3", name(list, 0));
        // A plain tap and the more dialog's listen both open the preview sheet.
        row(list, 0).performClick();
        assertPlays("x.mp3");
        more(list, 0, R.id.listen);
        assertPlays("x.mp3");

        more(list, 0, R.id.cut);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(Mp3Cutter.class.getName(), cut.getComponent().getClassName());
        // The cutter gets the file path in the PASS_Again extra.
        assertEquals(f.getPath(), cut.getStringExtra(Constant.PASS_Again));

        more(list, 0, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream is a content URI from the app's provider, and its size matches the file, so
        // the provider serves that same file.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.tellezo.ringtonecutter.mixer.provider", stream.getAuthority());
        assertEquals(f.length(), activity.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        more(list, 0, R.id.delete);
        // Delete waits for the confirm dialog's ok.
        okDelete();
        rows(list, 0);
        assertFalse(f.exists());
        assertEquals(0, mediaRows(f));
    }

    /** A tap on a search result plays that file, in each of the three tabs. */
    @Test
    public void searchThenTapPlaysTheFoundFileInEachTab() {
        for (String d : DIRS)
            for (String n : new String[]{"one.mp3", "two.mp3"}) Phone.tone("Ringtone Maker/" + d + "/" + n, 2);
        for (int t = 0; t < 3; t++) {
            RecyclerView list = open(t, 2);
            // Takes the name shown at position 1 rather than assuming a sort order.
            String second = name(list, 1);
            search(second);
            // The search leaves one row, and tapping position 0 must play the found file, not the
            // file that was at position 0 before filtering.
            rows(list, 1);
            row(list, 0).performClick();
            assertPlays(second);
        }
    }

    void search(String text) {
        android.support.v7.widget.Toolbar bar = activity.findViewById(R.id.toolbar);
        // Waits for the search item, since the toolbar menu may not be inflated yet.
        Phone.waitFor(() -> bar.getMenu().findItem(R.id.menu_search) != null);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    @Test
    public void multiDeleteWhileSearchingRemovesTheSelectedFiles() {
        List<File> files = new ArrayList<>();
        // Three names contain "a" and b.mp3 does not.
        for (String n : new String[]{"a1.mp3", "a2.mp3", "a3.mp3", "b.mp3"})
            files.add(Phone.tone("Ringtone Maker/Audio Mixer/" + n, 2));
        RecyclerView list = open(1, 4);
        // The search keeps a1, a2 and a3.
        search("a");
        rows(list, 3);
        String kept = name(list, 1);
        // A long click starts the selection with row 0; the tap on row 2 then adds that row.
        row(list, 0).performLongClick();
        // Waits for the list to rebind after the selection mode starts.
        rows(list, 3);
        row(list, 2).performClick();
        // The delete action of the static action mode acts on the two selected rows.
        FolderListAdapter.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        okDelete();
        rows(list, 1);
        // Only the middle row of the filtered list survives.
        assertEquals(kept, name(list, 0));
        search("");
        rows(list, 2);
        for (File f : files) {
            // The kept file and b.mp3 must remain both on disk and in MediaStore, and the other
            // two must be gone from both.
            boolean stays = f.getName().equals(kept) || f.getName().equals("b.mp3");
            assertEquals(f.getName(), stays, f.exists());
            assertEquals(f.getName(), stays ? 1 : 0, mediaRows(f));
        }
    }
}
