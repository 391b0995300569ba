/*
 * Tests the more dialog of a gallery row in SelectAudio's cutter mode. setUp makes one 3-second
 * Song.mp3, records its MediaStore row, opens the picker and waits for the gallery list to show
 * that one row. more taps a dialog entry and returns whichever dialog is shown last, which may be
 * a new dialog the tap opened. flags, setting and writeSettings read the row's type flags, read
 * the system defaults and toggle the app's write-settings permission. The tests cover details,
 * setting defaults, changing the type and assigning to a contact.
 */
package com.tellezo.ringtonecutter.mixer;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tellezo.ringtonecutter.mixer.activities.SelectAudio;
import com.tellezo.ringtonecutter.mixer.activities.SelectContact_Ringtone;
import com.tellezo.ringtonecutter.mixer.commonutils.Constant;
import com.tellezo.ringtonecutter.mixer.fragment.GalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "more" dialog of a gallery row in the Mp3 Cutter picker. */
@RunWith(RobolectricTestRunner.class)
public class GalleryMoreTest {
    /**
     * Index 0 is ringtone, 1 notification and 2 alarm, the same order as the id and flag arrays in
     * the tests.
     */
    static final String[] DEFAULTS = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
    ContentResolver cr;
    SelectAudio activity;
    RecyclerView list;
    File file;
    Uri row;

    @Before
    public void setUp() {
        Phone.install();
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        file = Phone.tone("Music/Song.mp3", 3);
        // The first row is Song's, since it is the only audio file.
        try (Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            c.moveToFirst();
            row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        activity = Robolectric.buildActivity(SelectAudio.class, new Intent(RuntimeEnvironment.getApplication(), SelectAudio.class)
                .putExtra(Constant.PASS, Constant.Mp3_Cutter)).setup().get();
        // The pager holds both pages, so the gallery page is found by its type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof GalleryFragment) list = f.getView().findViewById(R.id.recycler_view);
        // Waits for the gallery to load its single row.
        Phone.waitFor(() -> list.getChildCount() == 1);
    }

    /** Taps the row's "more" icon, then the dialog's row with the given id; returns the dialog shown last. */
    AlertDialog more(int id) {
        // Always uses position 0, the only row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(id).performClick();
        // Lets any dialog opened by the tap be shown before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // For details and type, this is the new dialog; for the other entries it may still be the
        // more dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row's flags is_ringtone, is_notification, is_alarm, is_music, e.g. "1000". */
    String flags() {
        // Packs the four flags into a string, in this column order.
        try (Cursor c = cr.query(row, new String[]{"is_ringtone", "is_notification", "is_alarm", "is_music"}, null, null, null)) {
            c.moveToFirst();
            return "" + c.getInt(0) + c.getInt(1) + c.getInt(2) + c.getInt(3);
        }
    }

    /** The user's "modify system settings" choice for the app. */
    void writeSettings(int mode) {
        // MODE_ERRORED makes the write-settings check fail, and MODE_ALLOWED makes it pass.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), mode);
    }

    String setting(int i) {
        return Settings.System.getString(cr, DEFAULTS[i]);
    }

    @Test
    public void detailsAndSetAsRingtoneNotificationAlarm() {
        AlertDialog details = more(R.id.info);
        assertEquals("Song.mp3", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // A 3-second file shows 00:03, and the size is formatted by the same getFileSize.
        assertEquals("00:03", ((TextView) details.findViewById(R.id.duration)).getText().toString());
        assertEquals(Constant.getFileSize(file.length()), ((TextView) details.findViewById(R.id.size)).getText().toString());
        assertEquals(file.getPath(), ((TextView) details.findViewById(R.id.Path)).getText().toString());

        // Without the write-settings grant the system screen opens and nothing changes.
        writeSettings(AppOpsManager.MODE_ERRORED);
        // Requests the ringtone entry while the write-settings permission is denied.
        more(R.id.ringotne);
        // Being denied opens the system's write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(setting(0));

        // Allows writing settings for the loop below.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        int[] ids = {R.id.ringotne, R.id.notification, R.id.alarm};
        String[] flags = {"1000", "0100", "0010"};
        // Each entry writes the row to its own default and leaves only its own flag set, so
        // setting the notification after the ringtone gives 0100.
        for (int i = 0; i < 3; i++) {
            more(ids[i]);
            assertEquals(row.toString(), setting(i));
            assertEquals(flags[i], flags());
        }
    }

    @Test
    public void changeTypeFlagsTheRow() {
        // Read pairwise with flags: notification gives 0100, alarm 0010 and ringtone 1000.
        int[] radios = {R.id.radio_notification, R.id.radio_alarm, R.id.radio_ringtone};
        String[] flags = {"0100", "0010", "1000"};
        for (int i = 0; i < 3; i++) {
            AlertDialog type = more(R.id.type);
            // Picks the radio button in the type dialog.
            type.findViewById(radios[i]).performClick();
            type.findViewById(R.id.save).performClick();
            assertEquals(flags[i], flags());
            // Saving a type also sets the activity result to the row URI.
            assertEquals(row, shadowOf(activity).getResultIntent().getData());
        }
        // Changing the type never writes a system default.
        for (int i = 0; i < 3; i++) assertNull(setting(i));
    }

    @Test
    public void setToContactAsksContactsThenOpensSelectContactWithoutTouchingDefaultTones() {
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Opens the contact entry with write-settings already allowed.
        more(R.id.contact);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, since the support library may encode the requesting
        // fragment in the higher bits.
        assertEquals(334, request.requestCode & 0xffff);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Two results of 0 report both requested permissions as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectContact_Ringtone.class.getName(), next.getComponent().getClassName());
        // The contact screen receives the MediaStore row URI as a string.
        assertEquals(row.toString(), next.getStringExtra(Constant.FILENAME));
        // Assigning to a contact leaves all three defaults unset.
        for (int i = 0; i < 3; i++) assertNull(setting(i));
    }
}
