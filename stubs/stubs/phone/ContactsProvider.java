// Stand-in for Android's Contacts provider (authority "com.android.contacts"), the contacts table
// only: content://com.android.contacts/contacts[/<_id>].
package stubs.phone;

import android.net.Uri;

public class ContactsProvider extends SqlProvider {
    @Override
    String[] tables() {
        return new String[]{"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " custom_ringtone TEXT, last_time_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0)"};
    }

    @Override
    String table(Uri uri) {
        // Paths such as contacts/lookup or raw_contacts throw here; Android's provider serves
        // them.
        if (!uri.getPath().matches("/contacts(/\\d+)?")) throw new IllegalArgumentException("Unknown URL " + uri);
        return "contacts";
    }
}
