/*
 * Collects every contact in one group on a background thread and reports the result to the module
 * context once the query finishes. queryContacts reads the group's membership rows from the Data
 * table. For each row, getContactId and queryForContactId turn the raw contact id into a contact
 * id, and QueryUtil.queryById builds the record. The background query writes total, and callBack
 * reads it afterwards in onPostExecute.
 */
package com.dorrobex.dvcontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.dorrobex.dvcontasts.utils.LogUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryByGroupTask extends AsyncTask<Void, Void, JSONArray> {
	private UZModuleContext mModuleContext;
	private Context mContext;
	/**
	 * Counts membership rows, not returned contacts. Rows whose record cannot be built are
	 * skipped, so contacts may be shorter than total.
	 */
	private int total = 0;
	
	public QueryByGroupTask(UZModuleContext moduleContext, Context context){
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		callBack(result);
	}
	
	
	private void callBack(JSONArray result) {
		JSONObject ret = new JSONObject();
		if (result != null) {
			try {
				ret.put("status", true);
				ret.put("contacts", result);
				ret.put("total", total);
				mModuleContext.success(ret, false);
			} catch (Exception e) {
				e.printStackTrace();
				MouleUtil.error(mModuleContext,"data error");
			}

		} else {
			MouleUtil.error(mModuleContext,"has no data");
		}
	}
	
	private JSONArray queryContacts(){
		JSONArray contacts = new JSONArray();
		// -1 is the default when groupId is absent. It makes queryContacts return null, which
		// callBack reports as "has no data".
		int groupId= mModuleContext.optInt("groupId", -1);
		if (groupId != -1) {
			// For group membership rows DATA1 holds the group row id, so matching it together with
			// the membership MIME type selects that group's members.
			Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.DATA1 + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?",new String[] {String.valueOf(groupId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
			total = cursor.getCount();
			while (cursor.moveToNext()) {
				long id = getContactId(cursor);
				LogUtil.logi("id == "+id);
				JSONObject contact = QueryUtil.queryById(mContext, String.valueOf(id));
				if (contact != null) {
					contacts.put(contact);
				}
			}
			cursor.close();
		} else {
			return null;
		}
		return contacts;
	}
	
	
	private long getContactId(Cursor cursor) {
		ContentResolver conR = mContext.getContentResolver();
		int rawContactIdIndex = 0;
		long rawContactId = 0;
		rawContactIdIndex = cursor.getColumnIndex(ContactsContract.RawContacts.Data.RAW_CONTACT_ID);
		rawContactId = cursor.getLong(rawContactIdIndex);
		return queryForContactId(conR, rawContactId);
	}

	public long queryForContactId(ContentResolver contentResolver,
			long rawContactId) {
		final long NO_CONTACT_ID = -1;
		Cursor contactIdCursor = null;
		long contactId = NO_CONTACT_ID;
		try {
			contactIdCursor = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts.CONTACT_ID },
					ContactsContract.RawContacts._ID + "=" + rawContactId, null, null);
			// With no matching raw contact this returns -1. queryById then finds no contact with
			// id "-1", returns null, and the row is left out.
			if (contactIdCursor == null || contactIdCursor.getCount() == 0) {
				return NO_CONTACT_ID;
			}
			contactIdCursor.moveToFirst();
			contactId = contactIdCursor.getLong(0);
		} finally {
			if (contactIdCursor != null) {
				contactIdCursor.close();
			}
		}
		return contactId;
	}

}
