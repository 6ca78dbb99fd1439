/*
 * Turns one row of the system contacts table into a JSON record by running further queries for the
 * contact's phones, emails, postal addresses and organization. queryById and queryByKeyWord select
 * contacts, pass the cursor to putValues and close it afterwards. putValues reads only the first
 * row and closes its own sub-query cursors. The record holds id, fullName, an optional image from
 * MouleUtil.saveBitmap, the arrays phones, emails and address, and company and title when present.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import com.dorrobex.dvcontasts.utils.ContastsUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {

	/**
	 * Returns null when no contact has this _ID, because putValues replaces the passed null only
	 * when the cursor has a row.
	 */
	public static JSONObject queryById(Context context, String id) {
		JSONObject conJson = null;
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,ContactsContract.Contacts._ID + " = ? ",new String[]{id}, null);
		conJson = putValues(context,conJson,cursor);
		cursor.close();
		return conJson;
	}
	
	/**
	 * The keyword reaches LIKE unchanged, so unless the caller adds %, a name must match the whole
	 * pattern. Only the first match is returned.
	 */
	public static JSONObject queryByKeyWord(Context context, String keyWord) {
		JSONObject conJson = null;
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,ContactsContract.Contacts.DISPLAY_NAME + " like ? ",new String[]{keyWord}, null);
		conJson = putValues(context,conJson,cursor);
		cursor.close();
		return conJson;
	}
	
	/**
	 * Returns the given conJson unchanged when the cursor is empty. Otherwise it returns a new
	 * object built from the first row, ignoring what was passed in.
	 */
	public static JSONObject putValues(Context context,JSONObject conJson,Cursor cursor){
		if (cursor.moveToFirst() ) {
			conJson = new JSONObject();
			// 联系人电话
			JSONArray phonesArray = new JSONArray();
			// 联系人email
			JSONArray emailsArray = new JSONArray();
			//联系人地址
			JSONArray addressArray = new JSONArray();
			// 联系人id
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// Each put has its own try, so one failing field does not stop the others from being
			// filled.
			try {
				conJson.put("id", contactId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 联系人姓名
			String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			try {
				conJson.put("fullName", contactName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 联系人头像
			Bitmap photo = ContastsUtil.getPhoto(context
					.getContentResolver(), contactId);
			// The image key is set only when a photo exists, so records without a photo lack it.
			if(photo != null){
				try {
					conJson.put("image",MouleUtil.saveBitmap(photo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 根据联系人id，获取电话号码
			Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
					null);
			// Each phone becomes its own one-key object named by its type, for example
			// [{"手机":"123"},{"家庭":"456"}]. Two numbers of the same type therefore never overwrite
			// each other.
			if (phone != null) {
				while (phone.moveToNext()) {
					JSONObject phoneObj = new JSONObject();
					String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int phoneType = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String phoneLabel = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
					try {
						switch (phoneType) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							phoneObj.put("家庭", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							phoneObj.put("手机", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							phoneObj.put("单位", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							phoneObj.put("工作传真", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							phoneObj.put("家庭传真", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
							phoneObj.put("传呼机", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
							phoneObj.put("其他", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
							phoneObj.put("主要", phoneNumber);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							phoneObj.put("工作电话", phoneNumber);
							break;
						default:
							// Unlisted or custom types use the row's label as the key, falling
							// back to the same key as TYPE_OTHER when the label is null.
							phoneObj.put(phoneLabel != null ? phoneLabel : "其他", phoneNumber);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					phonesArray.put(phoneObj);
				}
				phone.close();
			}
			try {
				// phonesArray is never null, so phones is present even when the contact has no
				// numbers.
				conJson.putOpt("phones", phonesArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
			// 根据联系人id，获取email
			Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId,
					null, 
					null);
			// Emails follow the phone layout, with one object per address keyed by its type.
			if (emails != null) {
				while (emails.moveToNext()) {
					JSONObject emailObj = new JSONObject();
					String emailAddress = emails.getString(emails
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));//邮件地址
					int emailType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));//email类型
					String emailLabel = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
					try {
						// Known email types map to fixed keys, and other types use the row's label
						// as the key.
						switch (emailType) {
						case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
							emailObj.put("家庭", emailAddress);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
							emailObj.put("工作", emailAddress);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
							emailObj.put("其他", emailAddress);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
							emailObj.put("个人", emailAddress);
							break;
						default:
							emailObj.put(emailLabel, emailAddress);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					emailsArray.put(emailObj);
				}
				emails.close();
			}
			try {
				conJson.putOpt("emails", emailsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
			// 联系人地址
			Cursor address = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID +" = "+contactId, null,
					null);
			if (address != null) {
				while (address.moveToNext()) {
					JSONObject addressObj = new JSONObject();
					// detailObj gathers the parts of one address and is then nested under a type
					// key in addressObj.
					JSONObject detailObj = new JSONObject();
					String addressLabel = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));//label
					String country = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));//国家
					String city = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));//城市
					String street = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));//地址
					String postCode = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));//邮政编码
					try {
						detailObj.put("Country", country);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						detailObj.put("City", city);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						detailObj.put("Street", street);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						detailObj.put("ZIP", postCode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					// Home, work and other map to fixed keys, and any other type, custom included,
					// is keyed by the row's label.
					int addressType = address.getInt(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
					try {
						switch (addressType) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							addressObj.putOpt("家庭", detailObj);
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							addressObj.putOpt("工作", detailObj);
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							addressObj.putOpt("其他", detailObj);
							break;
						default:
							// putOpt does nothing when the label is null, so such an address is
							// still appended as an empty object.
							addressObj.putOpt(addressLabel, detailObj);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					addressArray.put(addressObj);
				}
				address.close();
			}
			try {
				conJson.putOpt("address", addressArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// 公司，职位
			Cursor cursorCompany = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
					null,
					ContactsContract.Data.CONTACT_ID+"="+contactId+" AND mimetype_id = 4", 
					null, 
					null);
			// Each matching row overwrites company and title, so the last row wins. A null value
			// leaves the earlier one in place, because putOpt skips nulls.
			if (cursorCompany != null) {
				while (cursorCompany.moveToNext()) {
					String company = cursorCompany
							.getString(cursorCompany
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY));
					String position = cursorCompany
							.getString(cursorCompany
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.TITLE));
					try {
						conJson.putOpt("company", company);
						conJson.putOpt("title", position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				cursorCompany.close();
			}
		}
		// A contact with no phones, emails or addresses still returns a record whose arrays are
		// empty.
		return conJson;
	}

}
