/*
 * Returns one page of contacts. onPreExecute reads count and pageIndex on the main thread before
 * the background query starts. queryContacts lists all contact ids, computes the page count and
 * walks only the requested page's rows, building each record with QueryUtil.queryById.
 * onPostExecute reports contacts, pages and total.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryByPage extends AsyncTask<Void, Void, JSONArray> {
	private UZModuleContext mModuleContext;
	private Context mContext;
	private int total = 0;
	private int pages = 0;
	private int pageSize = 0;
	private int pageIndex = 0;
	
	public QueryByPage(UZModuleContext moduleContext, Context context){
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pageSize = mModuleContext.optInt("count");
		pageIndex = mModuleContext.optInt("pageIndex", 0);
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
				ret.put("pages", pages);
				ret.put("total", total);
				mModuleContext.success(ret, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MouleUtil.error(mModuleContext, "has no data");
		}
	}
	
	private JSONArray queryContacts(){
		JSONArray contacts = new JSONArray();
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID},
				null,
				null,
				null);
		total = cursor.getCount();
		boolean getAll = false;
		// The page count rounds up: 25 contacts with pageSize 10 give 2 full pages plus a
		// remainder of 5, so pages is 3. A pageSize of 0 or less leaves pages at 0 and returns
		// every contact.
		if (pageSize > 0) {
			pages = total / pageSize;
			int remainder = total % pageSize;
			if (remainder > 0) {
				pages = pages + 1;
			}
		}else{
			getAll = true;
		}
		// The left side equals pageIndex * pageSize. With pageIndex 2, pageSize 10 and total 25 it
		// is 20, which is below 25. Positioning at row 19 makes the first moveToNext read row 20,
		// and the loop ends at row 24.
		if ((pageIndex + 1) * pageSize - pageSize < total) {
			cursor.moveToPosition(pageIndex * pageSize -1);
			int taken = 0;
			while (cursor.moveToNext()) {
				if(taken < pageSize || getAll){
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					JSONObject contact = QueryUtil.queryById(mContext, id);
					if (contact != null) {
						contacts.put(contact);
					}
				}else{
					break;
				}
				taken ++;
			}
		}
		cursor.close();
		return contacts;
	}

}
