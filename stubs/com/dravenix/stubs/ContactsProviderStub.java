/*
 * Holds contacts and data rows in two in-memory lists sharing one id counter. `query` picks the
 * list by the first path segment and keeps rows equal, as strings, to every filter term. A phones,
 * emails or postals segment adds its mimetype as a term.
 */
package com.dravenix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which belongs to
 * another app. A run registers it and puts rows in through insert: contacts rows
 * (Contacts.CONTENT_URI: display_name) and data rows (Data.CONTENT_URI: contact_id, mimetype,
 * data1..data15). Queries answer from those rows: a contact by its uri, and the data, phones,
 * emails and postals views, filtered by a selection of "column = ?" terms joined by AND.
 */
public class ContactsProviderStub extends ContentProvider {
    private static final String[] CONTACT_COLUMNS = { Contacts._ID, Contacts.DISPLAY_NAME };
    private static final String[] DATA_COLUMNS = new String[18];
    private static final Map<String, String> VIEW_MIMETYPES = new HashMap<>();

    static {
        DATA_COLUMNS[0] = Data._ID;
        DATA_COLUMNS[1] = Data.CONTACT_ID;
        DATA_COLUMNS[2] = Data.MIMETYPE;
        for (int i = 1; i <= 15; i++) {
            DATA_COLUMNS[i + 2] = "data" + i;
        }
        VIEW_MIMETYPES.put("phones", Phone.CONTENT_ITEM_TYPE);
        VIEW_MIMETYPES.put("emails", Email.CONTENT_ITEM_TYPE);
        VIEW_MIMETYPES.put("postals", StructuredPostal.CONTENT_ITEM_TYPE);
    }

    private final List<ContentValues> contacts = new ArrayList<>();
    private final List<ContentValues> data = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Data._ID, nextId);
        (isContacts(uri) ? contacts : data).add(row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> filter = new HashMap<>();
        if (uri.getPathSegments().size() > 1) {
            if (isContacts(uri)) {
                filter.put(Contacts._ID, uri.getLastPathSegment());
            } else {
                filter.put(Data.MIMETYPE, VIEW_MIMETYPES.get(uri.getPathSegments().get(1)));
            }
        }
        if (selection != null) {
            String[] terms = selection.split(" AND ");
            for (int i = 0; i < terms.length; i++) {
                filter.put(terms[i].replace("= ?", "").trim(), selectionArgs[i]);
            }
        }

        String[] columns = projection != null ? projection : isContacts(uri) ? CONTACT_COLUMNS : DATA_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : isContacts(uri) ? contacts : data) {
            boolean matches = true;
            for (Map.Entry<String, String> term : filter.entrySet()) {
                matches &= term.getValue().equals(row.getAsString(term.getKey()));
            }
            if (matches) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private static boolean isContacts(Uri uri) {
        return uri.getPathSegments().get(0).equals("contacts");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // In this stub, `delete` removes nothing and returns 0, unlike the Android contacts
        // provider, which deletes matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
