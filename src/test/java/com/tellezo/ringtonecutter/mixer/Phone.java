package com.tellezo.ringtonecutter.mixer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.tellezo.ringtonecutter.mixer.commonutils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.phone.ContactsProvider;
import stubs.phone.MediaProvider;
import stubs.phone.MediaScanner;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import static org.robolectric.Shadows.shadowOf;

/** The phone's parts Robolectric lacks (providers, media scanner, real media durations), and test media. */
public class Phone {

    /** Installs the phone's parts; call it before each test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new MediaScanner(), scan, Context.RECEIVER_EXPORTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long ms = millis(file(source));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
        // Constant's folders are static, but each test has its own external storage.
        String root = Environment.getExternalStorageDirectory() + "/Ringtone Maker";
        Constant.MP3_PATH = root + "/Mp3 Cutter Audio";
        Constant.Mixer_PATH = root + "/Audio Mixer";
        Constant.Record_PATH = root + "/Record Audio";
    }

    /** The file a media data source names: a path, a file: uri or a MediaStore content: uri. */
    static File file(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        if (s.startsWith("content:")) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse(s), new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) return new File(c.getString(0));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s);
    }

    /** A real audio file of a 440 Hz tone, encoded by its extension, under external storage, and scanned. */
    public static File tone(String relativePath, int seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try {
            Process p = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-y", "-f", "lavfi",
                    "-i", "sine=frequency=440:duration=" + seconds, file.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) throw new AssertionError("ffmpeg could not make " + file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** The file's real duration in ms; -1 if it is no readable media. */
    public static long millis(File file) {
        return file == null ? -1 : MediaScanner.duration(file);
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 60 s");
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** MediaMetadataRetriever that knows a file's real duration, as the phone's media framework does. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private File file;

        @Override
        public void setDataSource(DataSource dataSource) {
            super.setDataSource(dataSource);
            file = file(dataSource);
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            if (value != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) return value;
            long ms = millis(file);
            return ms < 0 ? null : String.valueOf(ms);
        }
    }
}
