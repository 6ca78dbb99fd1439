package com.ixvera.central.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The contacts part's device: the contacts provider stand-in, registered as the device's, and the
 * contact picker. `pick <id>` answers the picker the module started with that contact;
 * `rows <id>` prints the contact's data rows as the provider holds them (kind, data1, data2, data3).
 */
public class ContactsHost {
    static {
        Engine.STARTS.add(engine -> Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY));
        Engine.COMMANDS.put("pick", (engine, args) -> {
            ShadowActivity activity = shadowOf(engine.activity);
            ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
            if (started == null || !Intent.ACTION_PICK.equals(started.intent.getAction())) {
                engine.say("pick: no picker open");
                return;
            }
            Intent picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(args[0])));
            activity.receiveResult(started.intent, Activity.RESULT_OK, picked);
        });
        Engine.COMMANDS.put("rows", (engine, args) -> {
            try (Cursor rows = engine.activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {"mimetype", "data1", "data2", "data3"}, "contact_id = ?", args, "_id")) {
                while (rows.moveToNext()) {
                    engine.say("row " + args[0] + " " + rows.getString(0).replaceAll(".*/", "") + " "
                            + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3));
                }
            }
        });
    }
}
