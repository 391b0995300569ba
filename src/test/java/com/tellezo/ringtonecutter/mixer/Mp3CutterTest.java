/*
 * Tests Mp3Cutter opened with a file path under Constant.PASS_Again. For a 10 s file the range-bar
 * mode is checked: the cut span and the MediaStore flags for each of the four spinner types, the
 * default-tone buttons, and the write-settings and contacts permissions. For 40 s MP3s the
 * waveform mode is checked, including marker drags, zoom, playback and releasing the player. A
 * separate test reads MP3 frames directly with CheapSoundFile. save, row and text are shared
 * helpers. row reads the output's MediaStore row, and a null result means the file has not been
 * scanned yet.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.MediaStore.Audio.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.SoundEditor.CheapSoundFile;
import com.tellezo.ringtonecutter.mixer.SoundEditor.WaveformView;
import com.tellezo.ringtonecutter.mixer.activities.Mp3Cutter;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Mp3Cutter as SelectAudio's trim opens it: range-bar mode for short or non-MP3 files, waveform mode for long MP3s. */
@RunWith(RobolectricTestRunner.class)
public class Mp3CutterTest {
    /**
     * The Robolectric application that serves as context for content queries, app-ops and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.install();
    }

    /**
     * Passes the source path as a string extra under PASS_Again.
     */
    private Mp3Cutter open(File source) {
        return Robolectric.buildActivity(Mp3Cutter.class,
                new Intent(app, Mp3Cutter.class).putExtra(Constant.PASS_Again, source.getPath())).setup().get();
    }

    private static String text(Object holder, int id) {
        // Accepts only a Dialog or an Mp3Cutter; any other holder fails the cast.
        View v = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Mp3Cutter) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Toolbar save, then the save dialog with a type and a name; returns the name it suggested. */
    private static String save(Mp3Cutter a, int type, String name) {
        shadowOf(a).clickMenuItem(R.id.save);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.ringtone_type)).setSelection(type);
        ShadowLooper.idleMainLooper();
        String suggested = text(d, R.id.filename);
        ((EditText) d.findViewById(R.id.filename)).setText(name);
        d.findViewById(R.id.save).performClick();
        return suggested;
    }

    /** The MediaStore row of a path: is_music, is_alarm, is_notification, is_ringtone, _id; null if none. */
    private long[] row(String path) {
        try (Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.IS_MUSIC,
                Media.IS_ALARM, Media.IS_NOTIFICATION, Media.IS_RINGTONE, Media._ID}, Media.DATA + "=?", new String[]{path}, null)) {
            if (!c.moveToFirst()) return null;
            long[] r = new long[5];
            for (int i = 0; i < 5; i++) r[i] = c.getLong(i);
            return r;
        }
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package, which decides whether it
        // may change system settings such as default tones.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void rangeBarCutsTheSelectedSpanAndSetsEachType() {
        String[] ext = {".mp3", ".m4a", ".wav", ".mp3"}; // by spinner position: music, alarm, notification, ringtone
        String[] typeName = {"Music", "Alarm", "Notification", "Ringtone"};
        int[] setting = {0, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE};
        // Each pass makes its own 10 s source and a new activity; the loop runs from ringtone (3)
        // down to music (0).
        for (int t = 3; t >= 0; t--) {
            File source = Phone.tone("Music/tone" + t + ext[t], 10);
            Mp3Cutter a = open(source);
            // The range bar initially covers 3 s to 7 s of the 10 s file, a 4 s span that is 0.4
            // of the source.
            assertEquals("00:03", text(a, R.id.textMin1));
            assertEquals("00:07", text(a, R.id.textMax1));
            // The suggested name is the source's base name plus the type name, for example tone3
            // plus Ringtone gives tone3Ringtone.
            assertEquals("tone" + t + typeName[t], save(a, t, "cut" + t));
            // The output keeps the source's extension and goes into Constant.MP3_PATH.
            String out = Constant.MP3_PATH + "/cut" + t + ext[t];
            Phone.waitFor(() -> row(out) != null);
            // Expected length is 0.4 of the measured source, about 4000 ms for 10000 ms, within
            // 200 ms.
            assertEquals(0.4 * Phone.millis(source), Phone.millis(new File(out)), 200);
            if (t > 0) { // ringtone: make default; alarm, notification: yes
                View button = ShadowDialog.getLatestDialog().findViewById(t == 3 ? R.id.make_default : R.id.yes);
                if (t == 3) { // not allowed to write settings: the settings screen opens
                    // With the op denied, the first click only opens the system screen for
                    // managing write settings; after allowing the op, the same button is clicked
                    // again below.
                    writeSettings(AppOpsManager.MODE_ERRORED);
                    button.performClick();
                    assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
                    writeSettings(AppOpsManager.MODE_ALLOWED);
                }
                button.performClick();
                ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                // asked is null when no permission prompt came; otherwise both requested
                // permissions are reported as granted (0 each).
                if (asked != null) { // contacts, asked the first time
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
                }
            }
            ShadowLooper.idleMainLooper();
            long[] r = row(out);
            long[] flags = new long[4];
            // Only the chosen type's flag is 1; for t = 2 the expected flags are {0, 0, 1, 0}.
            flags[t] = 1;
            assertArrayEquals(flags, new long[]{r[0], r[1], r[2], r[3]});
            // For alarm, notification and ringtone, the system default of that type must be the
            // content uri of the new row's _id.
            if (t > 0) assertEquals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, r[4]),
                    RingtoneManager.getActualDefaultRingtoneUri(app, setting[t]));
        }
    }

    @Test
    public void cheapSoundFileReadsMp3FramesWithProgress() throws Exception {
        File mp3 = Phone.tone("Music/long.mp3", 40);
        double[] last = {0};
        // The listener keeps the latest progress fraction it is given, for the check that reading
        // ends at 1.0.
        CheapSoundFile f = CheapSoundFile.create(mp3.getPath(), p -> { last[0] = p; return true; });
        // Frames times samples per frame over sample rate gives seconds: 40 s at 44100 Hz with
        // 1152 samples per frame is about 1531 frames.
        assertEquals(40.0, (double) f.getNumFrames() * f.getSamplesPerFrame() / f.getSampleRate(), 0.1);
        for (int i = 1; i < f.getNumFrames(); i++) assertTrue(f.getSeekableFrameOffset(i) > f.getSeekableFrameOffset(i - 1));
        // An index one past the last frame has no offset and yields -1.
        assertEquals(-1, f.getSeekableFrameOffset(f.getNumFrames()));
        assertEquals(1.0, last[0], 0.01);
        try {
            // A WAV file passed to create must throw, since this path only parses MP3 frames.
            CheapSoundFile.create(Phone.tone("Music/short.wav", 2).getPath(), p -> true);
            fail("a WAV file parsed as MP3");
        } catch (Exception expected) {
        }
    }

    /** A drag of a marker by dx pixels, as a finger makes it. */
    private static void drag(View marker, float dx) {
        // DOWN is sent at x 0 and MOVE and UP at dx, all with one timestamp, so the marker moves
        // by dx pixels.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            marker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 0 : dx, 0, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the labels refresh 100 ms after a touch
    }

    @Test
    public void waveformMarkersAndZoomSelectTheSpanThatIsSaved() {
        File source = Phone.tone("Music/long.mp3", 40);
        Mp3Cutter a = open(source);
        WaveformView w = a.findViewById(R.id.waveform);
        // The waveform is loaded in the background behind a progress dialog; wait until the sound
        // file is set and that dialog has closed.
        Phone.waitFor(() -> w.hasSoundFile() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.startmarker).getVisibility());
        // 10.5 s is half a second past the whole second, so the mm:ss label reads 00:10.
        drag(a.findViewById(R.id.startmarker), w.millisecsToPixels(10_500));
        // The end marker starts at maxPos, so the offset is the target minus maxPos, which is
        // negative and drags leftward.
        drag(a.findViewById(R.id.endmarker), w.millisecsToPixels(30_500) - w.maxPos());
        assertEquals("00:10", text(a, R.id.starttext));
        assertEquals("00:30", text(a, R.id.endtext));
        // Zooms in twice and out once; maxPos must grow on each zoom in and shrink on zoom out,
        // while the selected times stay put.
        for (int zoom : new int[]{R.id.zoom_in, R.id.zoom_in, R.id.zoom_out}) {
            int before = w.maxPos();
            a.findViewById(zoom).performClick();
            assertTrue(zoom == R.id.zoom_in ? w.maxPos() > before : w.maxPos() < before);
            drag(a.findViewById(R.id.startmarker), 0); // a tap shows the times at this zoom
            assertEquals("00:10", text(a, R.id.starttext));
            assertEquals("00:30", text(a, R.id.endtext));
        }
        save(a, 0, "span");
        String out = Constant.MP3_PATH + "/span.mp3";
        Phone.waitFor(() -> row(out) != null);
        // Markers at 10.5 s and 30.5 s give a 20 s cut, checked within 200 ms.
        assertEquals(20_000, Phone.millis(new File(out)), 200);
    }

    @Test
    public void upperCaseLongMp3PlaysInWaveformModeAndItsPlayerIsReleasedOnLeaving() {
        // An upper-case .MP3 extension must still select waveform mode and playback.
        File source = Phone.tone("Music/LOUD.MP3", 40);
        ActivityController<Mp3Cutter> c = Robolectric.buildActivity(Mp3Cutter.class,
                new Intent(app, Mp3Cutter.class).putExtra(Constant.PASS_Again, source.getPath())).setup();
        Mp3Cutter a = c.get();
        WaveformView w = a.findViewById(R.id.waveform);
        // The player is created after loading finishes, so wait for both before pressing play.
        Phone.waitFor(() -> w.hasSoundFile() && ReflectionHelpers.getField(a, "mPlayer") != null);
        a.findViewById(R.id.Play_Pause_View).performClick();
        MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
        assertTrue(player.isPlaying());
        // Leaving through pause, stop and destroy must release the player, which the shadow
        // reports as state END.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
