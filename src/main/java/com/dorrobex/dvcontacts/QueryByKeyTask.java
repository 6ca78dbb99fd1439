/*
 * Searches, on a background thread, for contacts whose display name contains the module parameter
 * keyword. queryContacts finds the matching ids and QueryUtil.queryById builds each full record.
 * onPostExecute then reports the list with total, or reports an error.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryByKeyTask extends AsyncTask<Void, Void, JSONArray> {
	private UZModuleContext mModuleContext;
	private Context mContext;
	private int total = 0;
	
	public QueryByKeyTask(UZModuleContext moduleContext, Context context){
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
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
		// An empty or missing keyword returns null, which onPostExecute turns into the "has no
		// data" error.
		String keyWord = mModuleContext.optString("keyword", "");
		if (!TextUtils.isEmpty(keyWord)) {
			// The keyword is wrapped in % on both sides, so "an" matches "Dan" and "Anna". Any %
			// or _ inside the keyword also acts as a wildcard.
			Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME},
					ContactsContract.Contacts.DISPLAY_NAME+" like ?",
					new String[]{"%"+keyWord+"%"},
					null);
			// total counts the name matches. Records that queryById cannot build are left out of
			// contacts.
			total = cursor.getCount();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				JSONObject contact = QueryUtil.queryById(mContext, id);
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
	

}
