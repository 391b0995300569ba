/*
 * Drives audio mixing from end to end: SelectAudio in mixer mode gathers exactly two files and
 * passes them to MixAudio as a parcelable list. MixAudio then mixes them with FFmpeg into
 * Constant.Mixer_PATH. The static helpers save and mix are shared steps. mix builds a new MixAudio
 * from the same intent each time, picks a length mode and a 50% level, saves, waits for the
 * activity to finish, and returns the output file once it is found in MediaStore. The other tests
 * cover the preview timer and cancelling a running mix.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.tellezo.ringtonecutter.mixer.activities.MainActivity;
import com.tellezo.ringtonecutter.mixer.activities.MixAudio;
import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.model.AudioModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Select two files in SelectAudio's mixer mode, then MixAudio mixes them into the Audio Mixer folder. */
@RunWith(RobolectricTestRunner.class)
public class MixAudioTest {
    @Before
    public void setUp() {
        // Restores providers, scanner and per-test Constant folders; every test here creates tones
        // that must be scanned.
        Phone.install();
    }

    /** Opens the save dialog, types the name and taps Save; returns the dialog. */
    static Dialog save(MixAudio m, String name) {
        // The toolbar save opens the name dialog; the dialog is returned so callers can check that
        // it stays open on bad input.
        shadowOf(m).clickMenuItem(R.id.save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    /** Mixes in the given mode; checks the return to MainActivity and gives the file made. */
    static File mix(Intent intent, int mode, String name) {
        // A new activity for each call, so modes and levels from one mix never carry over to the
        // next.
        MixAudio m = Robolectric.buildActivity(MixAudio.class, intent).setup().get();
        // mode is the view id of the shortest or longest option, and picks which input sets the
        // output length.
        m.findViewById(mode).performClick();
        ((SeekBar) m.findViewById(R.id.seekbar2)).setProgress(50);
        // Moving the second seek bar updates its percentage label at once; 50 gives the text "50".
        assertEquals("50", ((TextView) m.findViewById(R.id.percentage2)).getText().toString());
        save(m, name);
        // Mixing is asynchronous; the activity only finishes after the output has been written.
        Phone.waitFor(m::isFinishing);
        Intent main = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The return to MainActivity must carry CLEAR_TOP, so the screens opened for mixing are
        // removed from the back stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        File out = new File(Constant.Mixer_PATH, name + ".mp3");
        // Matches the MediaStore row on the DATA column against the exact output path; exactly one
        // row proves the file was scanned once.
        try (Cursor c = m.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{out.getPath()}, null)) {
            assertEquals(1, c.getCount()); // scanned, so the created-ringtones list shows it
        }
        return out;
    }

    static int icon(RecyclerView gallery, int row) {
        SelectAudioTest.names(gallery, R.id.name);
        ImageView select = SelectAudioTest.row(gallery, row).findViewById(R.id.select);
        // Returns the resource id the select icon's drawable was made from, which is compared with
        // selected or deselected.
        return shadowOf(select.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mixerModeSelectsTwoThenMixesToTheShortestOrLongest() {
        // Two tones of 2 s and 4 s, so the shortest and longest modes give clearly different
        // output lengths.
        File two = Phone.tone("Music/two.mp3", 2), four = Phone.tone("Music/four.mp3", 4);
        SelectAudio a = SelectAudioTest.open(Constant.Audio_Mixer);
        RecyclerView gallery = a.findViewById(R.id.recycler_view);
        // Wait until both scanned files are listed before tapping rows.
        Phone.waitFor(() -> gallery.getAdapter().getItemCount() == 2);
        SelectAudioTest.row(gallery, 0).findViewById(R.id.select).performClick();
        assertEquals(R.drawable.selected, icon(gallery, 0));
        // A second tap on the same row clears its selection, so the tap toggles rather than adds.
        SelectAudioTest.row(gallery, 0).findViewById(R.id.select).performClick();
        assertEquals(R.drawable.deselected, icon(gallery, 0));
        SelectAudioTest.row(gallery, 1).findViewById(R.id.select).performClick();
        // Only one row is selected here, so save must refuse with the select_two toast and start
        // nothing.
        shadowOf(a).clickMenuItem(R.id.save);
        assertEquals(a.getString(R.string.select_two), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        SelectAudioTest.row(gallery, 0).findViewById(R.id.select).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MixAudio.class.getName(), intent.getComponent().getClassName());
        ArrayList<AudioModel> list = intent.getParcelableArrayListExtra(Constant.PASSMODEL);
        // Row 1 was selected before row 0, and the list must still hold the four-second file
        // first; the order is asserted exactly.
        assertEquals(Arrays.asList(four.getPath(), two.getPath()), Arrays.asList(list.get(0).getPath(), list.get(1).getPath()));
        assertEquals(2, list.size());

        MixAudio m = Robolectric.buildActivity(MixAudio.class, intent).setup().get();
        // An empty name is rejected with a toast, and the dialog stays open for another try.
        Dialog dialog = save(m, "");
        assertEquals("Please Enter Valid File Name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Shortest gives about 2000 ms and longest about 4000 ms, each within 150 ms of encoder
        // padding.
        assertEquals(2000, Phone.millis(mix(intent, R.id.shortest, "short")), 150);
        assertEquals(4000, Phone.millis(mix(intent, R.id.longest, "long")), 150);
    }

    @Test
    public void previewClosedWhenTheShorterFileEndsStopsItsTimer() {
        ArrayList<AudioModel> list = new ArrayList<>();
        // Tones of 1 s and 2 s, so the shorter one ends well inside the 3-second idle below.
        for (int seconds = 1; seconds <= 2; seconds++) {
            File f = Phone.tone("Music/" + seconds + ".mp3", seconds);
            list.add(new AudioModel(f.getPath(), f.getName(), f.lastModified()));
        }
        MixAudio m = Robolectric.buildActivity(MixAudio.class, new Intent(RuntimeEnvironment.getApplication(),
                MixAudio.class).putParcelableArrayListExtra(Constant.PASSMODEL, list)).setup().get();
        m.findViewById(R.id.play).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Advances the main looper's clock 3 s, past the end of both tones, so the preview sheet
        // closes on its own.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
        // A cancelled java.util.Timer throws IllegalStateException from schedule, so scheduling
        // succeeds only while the timer still runs.
        Timer timer = ReflectionHelpers.getField(m, "timer");
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the closed preview's timer still ticks");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void cancellingTheMixStopsFfmpegDeletesThePartialFileAndClosesTheDialog() {
        ArrayList<AudioModel> list = new ArrayList<>();
        for (String n : new String[]{"a", "b"}) { // long enough to be still mixing when cancelled
            // WAV tones of 180 s each; a mix of this length is still running when cancel is
            // pressed.
            File f = Phone.tone("Music/" + n + ".wav", 180);
            list.add(new AudioModel(f.getPath(), f.getName(), f.lastModified()));
        }
        MixAudio m = Robolectric.buildActivity(MixAudio.class, new Intent(RuntimeEnvironment.getApplication(),
                MixAudio.class).putParcelableArrayListExtra(Constant.PASSMODEL, list)).setup().get();
        save(m, "partial");
        Dialog progress = ShadowDialog.getLatestDialog();
        File out = new File(Constant.Mixer_PATH, "partial.mp3");
        // The output file appears once FFmpeg has started writing, so the mix is surely in
        // progress before cancel.
        Phone.waitFor(out::exists);
        assertTrue(progress.isShowing());

        progress.findViewById(R.id.cancel).performClick();
        // Right after the click, FFmpeg has stopped and the partial file is gone, before the
        // dialog closes.
        assertFalse(FFmpeg.getInstance(m).isFFmpegCommandRunning());
        assertFalse(out.exists());
        Phone.waitFor(() -> !progress.isShowing());
        // Checked again after the dialog closes, so no later step writes the file back.
        assertFalse(out.exists());
        // A cancelled mix must not return to MainActivity the way a completed one does.
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
