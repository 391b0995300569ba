// Stand-in for Android's media scanner: answers Intent.ACTION_MEDIA_SCANNER_SCAN_FILE for a file:
// uri by adding or refreshing the file's MediaStore audio row, or removing it once the file is gone.
package stubs.phone;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.webkit.MimeTypeMap;

import java.io.File;

import ws.schild.jave.MultimediaObject;

public class MediaScanner extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(intent.getData().getPath());
        String[] path = {file.getAbsolutePath()};
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        if (!file.isFile()) {
            resolver.delete(uri, Media.DATA + "=?", path);
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(Media.DATA, path[0]);
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()));
        long duration = duration(file);
        if (duration >= 0) values.put(Media.DURATION, duration);
        if (resolver.update(uri, values, Media.DATA + "=?", path) == 0) resolver.insert(uri, values);
    }

    /** The file's real duration in ms, measured by ffmpeg; -1 if it is no readable media. */
    public static long duration(File file) {
        try {
            return new MultimediaObject(file).getInfo().getDuration();
        } catch (Exception e) {
            return -1;
        }
    }
}
