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
	private int page = 0;
	private int pageCount = 0;
	private int pageIndex = 0;
	
	public QueryByPage(UZModuleContext moduleContext, Context context){
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pageCount = mModuleContext.optInt("count");
		pageIndex = mModuleContext.optInt("pageIndex", 0);
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		JSONArray jsonArr = queryContacts();
		return jsonArr;
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		JSONObject ret = new JSONObject();
		if (result != null) {
			try {
				ret.put("status", true);
				ret.put("contacts", result);
				ret.put("pages", page);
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
		if (pageCount > 0) {
			page = total / pageCount;
			int remainder = total % pageCount;
			if (remainder > 0) {
				page = page + 1;
			}
		}else{
			getAll = true;
		}
		if ((pageIndex + 1) * pageCount - pageCount < total) {
			cursor.moveToPosition(pageIndex * pageCount -1);
			int temp = 0;
			while (cursor.moveToNext()) {
				if(temp < pageCount || getAll){
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					JSONObject contact = QueryUtil.queryById(mContext, id);
					if (contact != null) {
						contacts.put(contact);
					}
				}else{
					break;
				}
				temp ++;
			}
		}
		cursor.close();
		return contacts;
	}

}
