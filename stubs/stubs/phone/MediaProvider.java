// Stand-in for Android's MediaStore provider (authority "media"), audio only:
// content://media/<volume>/audio/media[/<_id>]. All volumes share one table: Robolectric's storage is
// not under /storage, so Android calls every path of it "internal".
package stubs.phone;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends SqlProvider {
    @Override
    String[] tables() {
        return new String[]{"CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, duration INTEGER, _size INTEGER, album_id INTEGER, date_modified INTEGER, mime_type TEXT,"
            + " artist TEXT, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
            + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)"};
    }

    @Override
    String table(Uri uri) {
        if (!uri.getPath().matches("/\\w+/audio/media(/\\d+)?")) throw new IllegalArgumentException("Unknown URL " + uri);
        return "audio";
    }

    /** The file of the row the uri names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!uri.getPath().matches("/\\w+/audio/media/\\d+")) throw new FileNotFoundException(uri.toString());
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
