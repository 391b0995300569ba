/*
 * Tests Constant's helpers. One test checks how saved-file names count up past existing files, one
 * checks the time and size strings, and one checks the MediaStore flags, activity result, defaults
 * and toasts that MakeDefaultRintone produces. The first test works in a temporary folder, and the
 * last relies on the Phone helper for storage and media rows.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.tellezo.ringtonecutter.mixer.commonutils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Constant's naming, time and MediaStore rules. Robolectric throughout: Constant's static paths and
 * its logging need Android.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
    /**
     * Gives each test a fresh empty folder, so name counting always starts with no clashes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedNamesCountUpPastFilesOfTheSameExtension() throws Exception {
        String dir = tmp.getRoot().getPath(), source = "/sdcard/Music/song.mp3";
        // In an empty folder the name is the source's base name, without its extension.
        assertEquals("song", Constant.getFilePathofSavedAudio(dir, source, ".m4a"));
        for (String name : new String[]{"song.m4a", "song1.m4a", "song.mp3", "clip.wav"})
            new File(dir, name).createNewFile();
        // song.m4a and song1.m4a both exist, so the count moves on to song2; song.mp3 and clip.wav
        // do not count for .m4a.
        assertEquals("song2", Constant.getFilePathofSavedAudio(dir, source, ".m4a"));
        // For .mp3 only song.mp3 clashes, so the first free name is song1.
        assertEquals("song1", Constant.getFilePathofSavedAudio(dir, source, ".mp3"));
        // getFileSavedAudio builds on its fourth argument instead of the source name: clip.wav
        // exists, so .wav gives clip1, and .mp3 gives plain clip.
        assertEquals("clip1", Constant.getFileSavedAudio(dir, source, ".wav", "clip"));
        assertEquals("clip", Constant.getFileSavedAudio(dir, source, ".mp3", "clip"));
    }

    @Test
    public void timesAndSizesAsShown() {
        // The cutter shows getFormateTime and hands ffmpeg the seconds read back from it.
        assertEquals("01:15", Constant.getFormateTime(75_400));
        // 75,400 ms is shown as 01:15 and read back as 75 seconds, so the 400 ms are dropped in
        // this round trip.
        assertEquals(75.0, Constant.convertHMmSsToSeconds(Constant.getFormateTime(75_400)), 0);
        // 3,725,000 ms is 62 min 5 s. getFormateTime shows only 02:05, while GetTimeNew keeps the
        // whole minutes as 62:05.
        assertEquals("02:05", Constant.getFormateTime(3_725_000));
        assertEquals("62:05", Constant.GetTimeNew(3_725_000));
        // 59,999 ms gives 00:59, so seconds are truncated, not rounded.
        assertEquals("00:59", Constant.GetTimeNew(59_999));
        // Zero is plain "0", sizes under 1024 are grouped bytes, 1536 is 1.5KB, and 2 × 1024 ×
        // 1024 is 2MB.
        assertEquals("0", Constant.getFileSize(0));
        assertEquals("1,000B", Constant.getFileSize(1000));
        assertEquals("1.5KB", Constant.getFileSize(1536));
        assertEquals("2MB", Constant.getFileSize(2 * 1024 * 1024));
    }

    @Test
    public void makeDefaultRingtoneFlagsTheRowByTypeThenSetsTheDefaultOrTheResult() {
        Phone.install();
        File file = Phone.tone("Ringtone Maker/Mp3 Cutter Audio/Cut.mp3", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver cr = activity.getContentResolver();
        Uri row;
        // Takes the first audio row in MediaStore as the file's row, so the store must hold only
        // this one tone.
        try (Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            c.moveToFirst();
            row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        }
        // Read pairwise with flags: type 0 is ringtone, 2 notification, 1 alarm and 4 music.
        int[] types = {0, 2, 1, 4};
        String[] flags = {"1000", "0100", "0010", "0001"};
        String[] defaults = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        for (int i = 0; i < 4; i++) {
            // The result is reset before each call, so the RESULT_OK checked afterwards must come
            // from this call.
            activity.setResult(Activity.RESULT_CANCELED, null);
            // With the last argument false, the call only flags the row and sets the activity
            // result.
            Constant.MakeDefaultRintone(activity, file.getPath(), "Cut.mp3", "Cut.mp3", types[i], false);
            try (Cursor c = cr.query(row, new String[]{"is_ringtone", "is_notification", "is_alarm", "is_music", "title", "artist"}, null, null, null)) {
                c.moveToFirst();
                assertEquals(flags[i], "" + c.getInt(0) + c.getInt(1) + c.getInt(2) + c.getInt(3));
                assertEquals("Cut", c.getString(4));
                // The title is the display name without its extension.
                assertEquals("Ringtone Maker", c.getString(5));
            }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(row, shadowOf(activity).getResultIntent().getData());
            // No default setting is written with false; type 4 has no matching default to check.
            if (i < 3) assertNull(Settings.System.getString(cr, defaults[i]));
        }
        // After the calls with false, the last toast is the plain save message.
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        String[] toasts = {"Default", "Notification", "Alarm"};
        for (int i = 0; i < 3; i++) {
            // With true, the row URI becomes the system default for that type and the toast names
            // that type.
            Constant.MakeDefaultRintone(activity, file.getPath(), "Cut.mp3", "Cut.mp3", types[i], true);
            assertEquals(row.toString(), Settings.System.getString(cr, defaults[i]));
            assertEquals("Successfully set as " + toasts[i] + " Ringtone", ShadowToast.getTextOfLatestToast());
        }
    }
}
