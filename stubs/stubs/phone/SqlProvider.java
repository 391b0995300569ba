// Base of the phone's providers stood in for here: one in-memory SQLite database; a uri names a
// table, or one row when it ends in the row's _id.
package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class SqlProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    abstract String[] tables();

    /** The table the uri names; IllegalArgumentException for an unknown uri. */
    abstract String table(Uri uri);

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : tables()) db.execSQL(table);
        return true;
    }

    /** The row id that ends the uri, or null. */
    private static String id(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+") ? id : null;
    }

    /** The selection, narrowed to the row whose _id ends the uri. */
    private static String where(Uri uri, String selection) {
        if (id(uri) == null) return selection;
        return "_id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    /** The selection's arguments, with the uri's row id first where it names one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (id(uri) == null) return selectionArgs;
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id(uri);
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
