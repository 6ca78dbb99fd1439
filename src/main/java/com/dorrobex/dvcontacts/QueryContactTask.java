/*
 * Builds full contact records on a background thread, chosen by the constructor's selectAll flag.
 * The records cover either every contact or only the ids given in the module parameter ids. Each
 * record comes from QueryUtil.queryById, and onPostExecute reports the list with total, or an
 * error.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryContactTask extends AsyncTask<Void, Void, JSONArray> {
	private UZModuleContext mModuleContext;
	private Context mContext;
	private boolean selectAll = true;
	private int total = 0;
	
	public QueryContactTask(UZModuleContext moduleContext, Context context, boolean selectAll){
		this.mModuleContext = moduleContext;
		this.mContext = context;
		this.selectAll = selectAll;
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
			}

		} else {
			MouleUtil.error(mModuleContext,"has no data");
		}
	}
	
	private JSONArray queryContacts(){
		JSONArray contacts = new JSONArray();
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID},
				null,
				null,
				null);
		// total is always the count of every contact, even when only the listed ids are returned.
		total = cursor.getCount();
		if (selectAll) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				JSONObject contact = QueryUtil.queryById(mContext, id);
				if (contact != null) {
					contacts.put(contact);
				}
			}
			cursor.close();
		} else {
			cursor.close();
			// A missing or empty ids array gives null, which becomes the "has no data" error.
			JSONArray ids = mModuleContext.optJSONArray("ids");
			if (ids != null && ids.length() > 0) {
				for (int i = 0; i < ids.length(); i++) {
					try {
						// String.valueOf accepts numeric or string ids alike, so 12 and "12" both
						// query id 12. An element that cannot be read is skipped and the loop goes
						// on.
						JSONObject contact = QueryUtil.queryById(mContext, String.valueOf(ids.get(i)));
						if (contact != null) {
							contacts.put(contact);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
		}
		return contacts;
	}

}
