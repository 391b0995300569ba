/*
 * Robolectric tests drive SelectAudio through its Gallery list, its File manager list, the preview
 * sheet, the trim button and the toolbar search. Each test makes audio files with Phone.tone under
 * external storage, opens the activity with a mode in the PASS extra, and reads a list only after
 * it settles. The helpers build on each other: names waits for a finished layout and reads every
 * row through row, which waits for that row's view holder, and tap finds a row by its shown text.
 * assertPreviews checks the newest dialog, reaches the activity's player by reflection and expects
 * the player released once the sheet closes.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.fragment.FileManagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SelectAudio's Gallery and File manager tabs, preview, trim, search. */
@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {
    /**
     * External storage root of the running test; expected paths and names in the assertions are
     * built from it.
     */
    File ext;

    @Before
    public void setUp() {
        Phone.install();
        ext = Environment.getExternalStorageDirectory();
        FileManagerFragment.FILEPATH = ext.getPath(); // read once per JVM, but each test has its own storage
    }

    /** SelectAudio as MainActivity's tiles start it. */
    static SelectAudio open(String mode) {
        // setup() takes the activity through create, start and resume, so its lists and toolbar
        // menu exist when this returns.
        return Robolectric.buildActivity(SelectAudio.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectAudio.class).putExtra(Constant.PASS, mode)).setup().get();
    }

    static View row(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out yet, so
        // the row is read only once it is bound.
        Phone.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The names a list shows, in its order. */
    static List<String> names(RecyclerView list, int id) {
        // Waiting for a finished layout makes the item count and the bound rows agree with the
        // adapter's current data, for example right after a search has filtered it.
        Phone.waitFor(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), id));
        return names;
    }

    /** Taps the row showing this name. */
    static void tap(RecyclerView list, int id, String name) {
        // A name that is not listed gives index -1, which no view holder matches, so the name must
        // be on screen.
        row(list, names(list, id).indexOf(name)).performClick();
    }

    /** Types into the search field of the tab shown. */
    static void search(SelectAudio a, String query) {
        Phone.waitFor(() -> true); // lets the toolbar take the shown tab's menu
        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
    }

    /** The preview sheet is up, shows the file's name and plays it; closing it releases the player. */
    static void assertPreviews(SelectAudio a, File file) {
        // getLatestDialog is the last dialog created in this test, so the tap just before this
        // call must be what opened the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals(file.getName(), text(sheet.getWindow().getDecorView(), R.id.name));
        // previewPlayer on SelectAudio and mediaPlayer inside it are read by name, so renaming
        // either field breaks these tests.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "previewPlayer"), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Robolectric's shadow records setDataSource(path) under DataSource.toDataSource(path), so
        // this shows the player was given exactly this file.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        sheet.dismiss();
        // END is the state a released MediaPlayer reaches in Robolectric's shadow; dismissing the
        // sheet must lead to that release.
        Phone.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void galleryListsTonesPreviewsARowAndTrimsInCutterMode() {
        // Lengths 2 and 3 are passed; the row for beta, given 3, is expected to show 00:03.
        File alpha = Phone.tone("Music/alpha.mp3", 2), beta = Phone.tone("Music/beta.mp3", 3);
        SelectAudio a = open(Constant.Mp3_Cutter);
        RecyclerView gallery = a.findViewById(R.id.recycler_view);
        Phone.waitFor(() -> gallery.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("alpha.mp3", "beta.mp3"), names(gallery, R.id.name));
        assertEquals("00:03", text(row(gallery, 1), R.id.time));

        // Tapping the row body previews the file; the trim button inside the row is what starts
        // the cutter.
        row(gallery, 1).performClick();
        assertPreviews(a, beta);

        row(gallery, 0).findViewById(R.id.trim).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Mp3Cutter.class.getName(), next.getComponent().getClassName());
        // The cutter gets the chosen file's path under PASS_Again, and SelectAudio finishes itself
        // after starting it.
        assertEquals(alpha.getPath(), next.getStringExtra(Constant.PASS_Again));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileManagerOpensFoldersShowsOnlyAudioAndGoesBack() throws Exception {
        Phone.tone("Music/alpha.mp3", 1);
        Phone.tone("Music/beta.m4a", 1);
        // A text file and a subfolder sit next to the tones: the folder must be listed and the
        // text file left out.
        new File(ext, "Music/notes.txt").createNewFile();
        new File(ext, "Music/Old").mkdir();
        SelectAudio a = open(Constant.Audio_Mixer);
        RecyclerView files = a.findViewById(R.id.lview1);
        View bar = a.findViewById(R.id.backlayout);
        // At the top level the first entry is the storage path itself and the back bar is hidden.
        assertEquals(ext.getPath(), names(files, R.id.pathmain).get(0));
        assertEquals(View.GONE, bar.getVisibility());

        tap(files, R.id.pathmain, ext.getPath());
        assertTrue(names(files, R.id.pathmain).contains("Music"));
        tap(files, R.id.pathmain, "Music");
        List<String> music = names(files, R.id.pathmain);
        // Sorted because the folder's listing order is not what is checked here, only its
        // contents.
        music.sort(null);
        assertEquals(Arrays.asList("Old", "alpha.mp3", "beta.m4a"), music);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The back bar shows the folder now open.
        assertEquals(new File(ext, "Music").getPath(), text(bar, R.id.path));

        // One back climbs from Music to the storage root; a second one returns to the top level
        // and hides the bar again.
        a.findViewById(R.id.back).performClick();
        assertTrue(names(files, R.id.pathmain).contains("Music"));
        assertEquals(ext.getPath(), text(bar, R.id.path));
        a.findViewById(R.id.back).performClick();
        assertEquals(ext.getPath(), names(files, R.id.pathmain).get(0));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void searchNarrowsBothTabsAndTappingARowPreviewsThatFile() {
        for (String n : new String[]{"alpha", "beta", "gamma"}) Phone.tone("Music/" + n + ".mp3", 1);
        SelectAudio a = open(Constant.Mp3_Cutter);
        RecyclerView gallery = a.findViewById(R.id.recycler_view);
        Phone.waitFor(() -> gallery.getAdapter().getItemCount() == 3);
        // Upper-case GAM still finds gamma.mp3, so the match ignores case.
        search(a, "GAM");
        assertEquals(Arrays.asList("gamma.mp3"), names(gallery, R.id.name));
        row(gallery, 0).performClick();
        assertPreviews(a, new File(ext, "Music/gamma.mp3"));
        row(gallery, 0).findViewById(R.id.trim).performClick(); // leaves with the search typed
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Constant.PASS_Again).endsWith("gamma.mp3"));

        a = open(Constant.Mp3_Cutter); // the next visit lists all and plays the row tapped
        // A new variable, since gallery is captured by lambdas above and so cannot be reassigned.
        RecyclerView gallery2 = a.findViewById(R.id.recycler_view), files = a.findViewById(R.id.lview1);
        Phone.waitFor(() -> gallery2.getAdapter().getItemCount() == 3);
        row(gallery2, 1).performClick();
        assertPreviews(a, new File(ext, "Music/beta.mp3"));

        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        // Opens the storage root so that Music is one of the rows the search can narrow.
        tap(files, R.id.pathmain, ext.getPath());
        // usic matches Music as a part of its name, not only as a prefix.
        search(a, "usic");
        assertEquals(Arrays.asList("Music"), names(files, R.id.pathmain));
        row(files, 0).performClick(); // a found folder opens unfiltered
        List<String> music = names(files, R.id.pathmain);
        String last = music.get(2); // not the folder's first entry, so a filtered row 0 must be mapped back
        row(files, 2).performClick();
        assertPreviews(a, new File(ext, "Music/" + last));
        // Searching the full name leaves only that row, and tapping filtered row 0 must still play
        // that file.
        search(a, last);
        assertEquals(Arrays.asList(last), names(files, R.id.pathmain));
        row(files, 0).performClick();
        assertPreviews(a, new File(ext, "Music/" + last));
        // Clearing the search brings back the whole folder in the same order as before.
        search(a, "");
        assertEquals(music, names(files, R.id.pathmain));
    }
}
