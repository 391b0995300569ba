/*
 * Checks MainActivity's tiles under Robolectric, with the storage permissions in Constant.perms
 * granted before the activity is built. setUp waits for the six tiles to be laid out. tap and
 * click each take the next intent the activity started, so every call consumes at most one intent
 * and returns null if none was started. The recording test goes through the microphone permission,
 * the record dialog and saving the file. It then opens CreatedRingtones and checks that the new
 * file is listed in its third tab.
 */
package com.tellezo.ringtonecutter.mixer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.AllContactsWithRingtones;
import com.tellezo.ringtonecutter.mixer.activities.CreatedRingtones;
import com.tellezo.ringtonecutter.mixer.activities.MainActivity;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.fragment.RecordAudioFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tiles, with storage already granted. */
@RunWith(RobolectricTestRunner.class)
public class MainTilesTest {
    /**
     * Built fresh in setUp for every test, so intents queued by one test never reach another.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // Runs before the activity exists, so the media and contacts providers, the scanner
        // receiver and this test's Constant folders are in place when MainActivity starts.
        Phone.install();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Constant.perms);
        // setup() takes the activity through create, start and resume, with the permissions above
        // already granted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        // The tiles are bound asynchronously; findViewHolderForAdapterPosition in tap finds no
        // holder for a row that is not laid out yet, so wait until all six rows are present.
        Phone.waitFor(() -> tiles.getChildCount() == 6);
    }

    /** Taps tile i and returns the activity it started, if any. */
    Intent tap(int i) {
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(i).itemView.performClick();
        // Consumes the queued intent; a tile that only opens a dialog leaves nothing, and null is
        // returned.
        return shadowOf(main).getNextStartedActivity();
    }

    static String cls(Intent i) {
        // Reads the target class of an explicit intent; an intent without a component would throw
        // here.
        return i.getComponent().getClassName();
    }

    Intent click(int id) {
        // The latest dialog is the one tile 5 opened; the returned intent is whatever that button
        // started.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Tiles 0 and 1 open the same screen and differ only in the mode passed under
        // Constant.PASS.
        Intent i = tap(0);
        assertEquals(SelectAudio.class.getName(), cls(i));
        assertEquals(Constant.Mp3_Cutter, i.getStringExtra(Constant.PASS));
        i = tap(1);
        assertEquals(SelectAudio.class.getName(), cls(i));
        assertEquals(Constant.Audio_Mixer, i.getStringExtra(Constant.PASS));
        assertEquals(AllContactsWithRingtones.class.getName(), cls(tap(3)));
        assertEquals(CreatedRingtones.class.getName(), cls(tap(4)));

        // Tile 5 starts no activity directly; it shows the dialog whose links the next clicks use.
        assertEquals(null, tap(5));
        i = click(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Constant.PRIVACY_POLICY_URL, i.getDataString());
        i = click(R.id.terms_of_service);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Constant.TERMS_OF_SERVICE_URL, i.getDataString());
    }

    /** The Record Audio tile asks for the microphone, records into Record_PATH, lists it. */
    @Test
    public void recordAsksMicThenSavesIntoRecordFolder() throws Exception {
        // Microphone permission is not granted at this point, so tapping tile 2 asks for it
        // instead of recording.
        tap(2);
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        assertEquals(Constant.RecordPermission, r.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, r.requestedPermissions);
        // Grants the permission in the shadow as well, so a later permission check in the activity
        // agrees with the result delivered next; 0 is PERMISSION_GRANTED.
        shadowOf(main.getApplication()).grantPermissions(r.requestedPermissions);
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0});

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView record = dialog.findViewById(R.id.record);
        record.performClick();
        // The first tap starts recording and relabels the button; the second tap below stops and
        // saves.
        assertEquals("Stop", record.getText().toString());
        // The recorder is a private field, read reflectively so its source and output path can be
        // inspected.
        MediaRecorder recorder = ReflectionHelpers.getField(main, "recorder");
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        File out = new File(shadowOf(recorder).getOutputPath());
        assertEquals(Constant.Record_PATH, out.getParent());
        // The file name must be AUD_ followed by digits with an .m4a extension, for example
        // AUD_1712.m4a.
        assertTrue(out.getName(), out.getName().matches("AUD_\\d+\\.m4a"));
        // Robolectric's recorder writes nothing: put what the microphone would have given.
        Files.move(Phone.tone("mic.m4a", 2).toPath(), out.toPath());
        // Stopping saves the file and closes the dialog, so wait for the dialog to close before
        // reading the toast.
        record.performClick();
        Phone.waitFor(() -> !dialog.isShowing());
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());

        // Reuses the intent from tile 4 so CreatedRingtones starts exactly as the tile would start
        // it.
        CreatedRingtones created = Robolectric.buildActivity(CreatedRingtones.class, tap(4)).setup().get();
        ((TabLayout) created.findViewById(R.id.tabs)).getTabAt(2).select();
        // refrence is static and may still point to a fragment from an earlier activity, so wait
        // until it belongs to this one.
        Phone.waitFor(() -> RecordAudioFragment.refrence != null && RecordAudioFragment.refrence.getActivity() == created);
        RecyclerView list = CreatedRingtonesTest.rows(RecordAudioFragment.refrence.view.findViewById(R.id.listingview), 1);
        assertEquals(out.getName(), CreatedRingtonesTest.name(list, 0));
        // The supplied 2-second tone rounds to 2: for example, 2010 ms / 1000 = 2.01, which rounds
        // to 2.
        assertEquals(2, Math.round(Phone.millis(out) / 1000.0));
    }
}
