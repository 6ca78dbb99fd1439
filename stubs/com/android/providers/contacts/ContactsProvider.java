/*
 * Stand-in for Android's contacts provider (authority com.android.contacts, absent under Robolectric):
 * contacts, raw contacts, data rows and groups in SQLite, with only the URIs and columns the contacts module uses.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACT = 1, PHOTO = 2, LOOKUP = 3, RAW = 4, DATA = 5, GROUP = 11;
    private static final String[] PATHS = {"contacts", "contacts/#", "contacts/#/photo", "contacts/lookup/*/#",
            "raw_contacts", "data", "data/phones", "data/emails", "data/postals", "raw_contact_entities", "groups", "groups/#"};
    /** What each path reads; a view_ name is written through its base table. */
    private static final String[] TABLES = {"contacts", "contacts", "view_data", "contacts",
            "raw_contacts", "view_data", "view_data", "view_data", "view_data", "view_entities", "groups", "groups"};
    /** The kind each path's rows must be of. */
    private static final String[] KINDS = {null, null, Photo.CONTENT_ITEM_TYPE, null,
            null, null, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE, null, null, null};
    /** The kinds whose mimetype ids come first, as on the device: QueryUtil reads the organisation as mimetype_id 4. */
    private static final String[] FIRST_KINDS = {Email.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE,
            Nickname.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            URIS.addURI(ContactsContract.AUTHORITY, PATHS[i], i);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder data = new StringBuilder();
                for (int i = 1; i < 15; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, aggregation_mode INTEGER)");
                db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT UNIQUE)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype_id INTEGER"
                        + data + ", data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, mimetype, contact_id FROM data"
                        + " JOIN mimetypes ON mimetypes._id = mimetype_id JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
                db.execSQL("CREATE VIEW view_entities AS SELECT raw_contacts._id AS _id, contact_id, data._id AS data_id, mimetype"
                        + " FROM raw_contacts LEFT JOIN data ON raw_contact_id = raw_contacts._id"
                        + " LEFT JOIN mimetypes ON mimetypes._id = mimetype_id");
                for (String kind : FIRST_KINDS) {
                    mimetypeId(db, kind);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The selection narrowed to the uri's id and kind; its arguments go into args. */
    private static String where(int match, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> parts = new ArrayList<>();
        if (match == CONTACT || match == LOOKUP || match == GROUP) {
            parts.add("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (match == LOOKUP) {
            parts.add("lookup = ?");
            args.add(uri.getPathSegments().get(2));
        }
        if (match == PHOTO) {
            parts.add("contact_id = ?");
            args.add(uri.getPathSegments().get(1));
        }
        if (KINDS[match] != null) {
            parts.add("mimetype = ?");
            args.add(KINDS[match]);
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return parts.isEmpty() ? "1" : TextUtils.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(match, uri, selection, selectionArgs, args);
        return mHelper.getReadableDatabase().query(TABLES[match], projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        values = new ContentValues(values);
        if (match == RAW) {
            // aggregation is not done: each raw contact is its own contact
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
            values.put(ContactsContract.RawContacts.CONTACT_ID, db.insertOrThrow("contacts", null, contact));
        } else if (match == DATA) {
            values.put("mimetype_id", mimetypeId(db, values.getAsString(ContactsContract.Data.MIMETYPE)));
            values.remove(ContactsContract.Data.MIMETYPE);
        }
        long id = db.insertOrThrow(base(match), null, values);
        // A contact with no name row is left with a null display name here. Android's contacts
        // provider instead falls back to other rows, such as a nickname, organisation, email or
        // phone number.
        names(db);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(match, uri, selection, selectionArgs, args);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.update(base(match), values, rows(match, where), args.toArray(new String[0]));
        names(db);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        List<String> args = new ArrayList<>();
        String where = where(match, uri, selection, selectionArgs, args);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Matching rows are removed outright. Android's contacts provider, for a caller that is
        // not a sync adapter, only flags raw contacts and groups as deleted.
        int count = db.delete(base(match), rows(match, where), args.toArray(new String[0]));
        // a contact goes with its raw contacts and their data
        db.execSQL("DELETE FROM raw_contacts WHERE contact_id NOT IN (SELECT _id FROM contacts)");
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        names(db);
        return count;
    }

    private static String base(int match) {
        return TABLES[match].replace("view_", "");
    }

    private static String rows(int match, String where) {
        return "_id IN (SELECT _id FROM " + TABLES[match] + " WHERE " + where + ")";
    }

    /** Each contact's display name, from its name row: the given one, else its parts joined. */
    private static void names(SQLiteDatabase db) {
        db.execSQL("UPDATE contacts SET display_name = (SELECT IFNULL(data1, IFNULL(data4, '') || IFNULL(data3, '')"
                + " || IFNULL(data5, '') || IFNULL(data2, '') || IFNULL(data6, '')) FROM view_data"
                + " WHERE contact_id = contacts._id AND mimetype = ? LIMIT 1)", new Object[] {StructuredName.CONTENT_ITEM_TYPE});
    }

    private static long mimetypeId(SQLiteDatabase db, String mimetype) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        db.insertWithOnConflict("mimetypes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM mimetypes WHERE mimetype = ?", new String[] {mimetype});
    }

    @Override
    public String getType(Uri uri) {
        // This is always null. Android's contacts provider gives the MIME type of the URI's rows,
        // such as the contacts directory or item type.
        return null;
    }
}
