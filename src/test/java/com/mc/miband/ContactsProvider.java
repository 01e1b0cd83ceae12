/*
 * Test provider that answers every query with a two-column cursor of _ID and DISPLAY_NAME. The
 * cursor holds one row only for a matching URI. Projection, selection and sort order are ignored,
 * and insert, update, delete and getType do nothing.
 */
package com.mc.miband;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the contacts provider: one contact, "Alice", id 7, number 5551234.
 */
public class ContactsProvider extends ContentProvider {

    /**
     * Passed by ForwardingTest to ApplicationCallCustom as the contact's URI.
     */
    public static final Uri ALICE = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        // Matches either the contact's own URI or any URI whose last segment is the number, as in
        // a phone-number lookup, so lookups for an incoming call resolve too.
        if (uri.equals(ALICE) || uri.getLastPathSegment().equals("5551234")) {
            cursor.addRow(new Object[] {"7", "Alice"});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
