/*
 * Keeps calendars and events as in-memory row lists sharing one id counter. `query` and `delete`
 * both go through `rows`, which keeps rows whose string values equal the uri's trailing id and
 * every "column = ?" term.
 */
package com.dravenix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which belongs to
 * another app. It keeps the calendars and events tables in memory: a run puts calendars in
 * through insert, the app inserts and deletes events. Query and delete take a row by its uri
 * (.../events/12) or a selection of "column = ?" terms joined by AND.
 */
public class CalendarProviderStub extends ContentProvider {
    private static final Map<String, String[]> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("calendars", new String[] { Calendars._ID, Calendars.ACCOUNT_NAME,
                Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT });
        COLUMNS.put("events", new String[] { Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION,
                Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE, Events.HAS_ALARM });
    }

    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        tables.put("calendars", new ArrayList<ContentValues>());
        tables.put("events", new ArrayList<ContentValues>());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Events._ID, nextId);
        tables.get(uri.getPathSegments().get(0)).add(row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS.get(uri.getPathSegments().get(0));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> deleted = rows(uri, selection, selectionArgs);
        tables.get(uri.getPathSegments().get(0)).removeAll(deleted);
        return deleted.size();
    }

    private List<ContentValues> rows(Uri uri, String selection, String[] selectionArgs) {
        Map<String, String> filter = new HashMap<>();
        if (uri.getPathSegments().size() > 1) {
            filter.put(Events._ID, uri.getLastPathSegment());
        }
        if (selection != null) {
            String[] terms = selection.split(" AND ");
            for (int i = 0; i < terms.length; i++) {
                filter.put(terms[i].replace("= ?", "").trim(), selectionArgs[i]);
            }
        }

        List<ContentValues> rows = new ArrayList<>(tables.get(uri.getPathSegments().get(0)));
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext();) {
            ContentValues row = it.next();
            for (Map.Entry<String, String> term : filter.entrySet()) {
                if (!term.getValue().equals(row.getAsString(term.getKey()))) {
                    it.remove();
                    break;
                }
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // In this stub, `update` changes nothing and returns 0, unlike the Android calendar
        // provider, which applies the values to matching rows.
        return 0;
    }
}
