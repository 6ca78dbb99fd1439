/*
 * Exposes the device contacts store to script callers through jsmethod_ entry points, every one of
 * which first requires both READ_CONTACTS and WRITE_CONTACTS via checkPermission and otherwise
 * reports code 0 through errorCallBack. Reads and writes go either straight to the ContentResolver
 * or through helper task and update classes that get the same UZModuleContext and mContext. Adding
 * a contact builds one ContentProviderOperation list whose first insert creates the raw contact
 * and whose later data rows back-reference it, then commits it with a single applyBatch. The
 * picker flow depends on openContactsUI storing its context before onActivityResult fires, and the
 * group methods share queryGroups, which isGroupExist also uses to validate ids.
 */
package com.dorrobex.dvcontacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dorrobex.dvcontasts.utils.ImageUtil;
import com.dorrobex.dvcontasts.utils.LogUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZDVCModule extends UZModule {

	/**
	 * Context of the latest openContactsUI call, kept so onActivityResult can answer it once the
	 * picker returns; a second call before the first returns replaces it.
	 */
	private UZModuleContext uiModuleContext;
	/**
	 * Request code passed with the picker intent.
	 */
	private static int SELECT_CODE = 100;

	public UZDVCModule(UZWebView webView) {
		super(webView);
	}

	/**********************************
	 * 打开系统的联系人界面
	 *********************************/
	public void jsmethod_openContactsUI(UZModuleContext moduleContext) {
		// Both read and write permission are required even though this path only reads.
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// Must be stored before launching, because the result arrives later in
			// onActivityResult with no other link to this call.
			uiModuleContext = moduleContext;
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, SELECT_CODE);
		}

	}

	/*******************************
	 * 查询所有的联系人
	 ******************************/
	public void jsmethod_allContacts(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// The boolean true is the only difference from jsmethod_query, which builds the same
			// task with false.
			QueryContactTask queryTask = new QueryContactTask(moduleContext,
					mContext, true);
			queryTask.execute();
		}

	}

	/******************************
	 * 添加联系人
	 *****************************/
	public void jsmethod_add(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// Only lastName and image default to an empty string here; the other fields come from
			// the one-argument optString.
			String image = moduleContext.optString("image", "");
			String lastName = moduleContext.optString("lastName", "");
			String firstName = moduleContext.optString("firstName");
			String middleName = moduleContext.optString("middleName");
			String prefix = moduleContext.optString("prefix");
			String suffix = moduleContext.optString("suffix");
			String company = moduleContext.optString("company");
			String title = moduleContext.optString("title");

			JSONArray phones = moduleContext.optJSONArray("phones");
			JSONArray address = moduleContext.optJSONArray("address");
			JSONArray url = moduleContext.optJSONArray("url");
			JSONArray emails = moduleContext.optJSONArray("emails");
			JSONArray dates = moduleContext.optJSONArray("dates");
			JSONArray contactRelation = moduleContext.optJSONArray("contactRelation");
			JSONArray socialProfiles = moduleContext.optJSONArray("socialProfiles");
			JSONArray instantMessageAddresses = moduleContext.optJSONArray("instantMessageAddresses");
			String note = moduleContext.optString("note");

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Always 0 because the list is empty, so every later withValueBackReference points at
			// the raw contact insert added next, and that insert must stay first in the list.
			int contactIndex = ops.size();// 联系人插入下标

			// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
			// 添加联系人
			// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.AGGREGATION_MODE,
							RawContacts.AGGREGATION_MODE_DISABLED).build());
			// %%%%%%%%%%%%%%%
			// 头像
			Bitmap images = ImageUtil.getIntance().compressImage(
					MouleUtil.getBitmap(makeRealPath(image)));
			// The image path is resolved by makeRealPath, loaded by MouleUtil.getBitmap and passed
			// to compressImage; a null result skips the photo row entirely.
			LogUtil.logi("images=" + images);
			if (images != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the bytes written to
				// Photo.PHOTO.
				images.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] photo = baos.toByteArray();
				LogUtil.logi("images=" + photo);
				if (photo != null) {
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Data.RAW_CONTACT_ID,
									contactIndex)
							.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
							.withValue(Photo.PHOTO, photo).build());
				}
			}
			// %%%%%%%%%%%%%%%%%%%%%%%%%%%%
			// 名字
			String name = lastName + firstName;
			// The name row is written only when lastName plus firstName is non-empty, so a middle
			// name, prefix or suffix given alone is dropped; for example lastName "" and firstName
			// "" skip the row whatever middleName holds.
			if (!TextUtils.isEmpty(name)) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								contactIndex)
						.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.GIVEN_NAME, firstName)
						.withValue(StructuredName.FAMILY_NAME, lastName)
						.withValue(StructuredName.MIDDLE_NAME, middleName)
						.withValue(StructuredName.PREFIX, prefix)
						.withValue(StructuredName.SUFFIX, suffix)
						.withYieldAllowed(true).build());
			}
			// %%%%%%%%%%%%%%%%%
			// 电话
			if (phones != null) {
				// Each array entry is an object whose first key is the label and whose value is
				// the number; only that first key is read, and entries that are not objects are
				// skipped.
				for (int i = 0; i < phones.length(); i++) {
					JSONObject phoneInfo;
					try {
						phoneInfo = phones.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = phoneInfo.keys();
					String key = null;
					String phoneType = null;
					if (keys.hasNext()) {
						key = keys.next();
						// Entries with an empty number add no row.
						if (!TextUtils.isEmpty(phoneInfo.optString(key))) {
							phoneType = String.valueOf(Phone.TYPE_HOME);
							// The label selects the Phone type, and any label not listed becomes
							// TYPE_CUSTOM; the label is also written to Phone.LABEL, so a custom
							// label such as a free-text name survives, and the type is stored as
							// the decimal string of the int constant.
							switch (key) {
							case "家庭":
								phoneType = String.valueOf(Phone.TYPE_HOME);
								break;
							case "工作电话":
								phoneType = String.valueOf(Phone.TYPE_WORK_MOBILE);
								break;
							case "手机":
								phoneType = String.valueOf(Phone.TYPE_MOBILE);
								break;
							case "单位":
								phoneType = String.valueOf(Phone.TYPE_WORK);
								break;
							case "工作传真":
								phoneType = String.valueOf(Phone.TYPE_FAX_WORK);
								break;
							case "传呼机":
								phoneType = String.valueOf(Phone.TYPE_PAGER);
								break;
							case "家庭传真":
								phoneType = String.valueOf(Phone.TYPE_FAX_HOME);
								break;
							case "主要":
								phoneType = String.valueOf(Phone.TYPE_MAIN);
								break;
							case "其他":
								phoneType = String.valueOf(Phone.TYPE_OTHER);
								break;
							default:
								phoneType = String.valueOf(Phone.TYPE_CUSTOM);
								break;
							}
							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(Data.MIMETYPE,
											Phone.CONTENT_ITEM_TYPE)
									.withValue(Phone.TYPE, phoneType)
									.withValue(Phone.NUMBER, phoneInfo.opt(key))
									.withYieldAllowed(true)
									.withValue(Phone.LABEL, key).build());
						}
					}

				}
			}
			// %%%%%%%%%%%%%%%%%
			// 邮件
			if (emails != null) {
				// Same single-key shape as phones: the key is the label and its string value is
				// the address.
				for (int i = 0; i < emails.length(); i++) {
					JSONObject emailObj;
					try {
						emailObj = emails.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = emailObj.keys();
					String key = null;
					String emailType = null;
					if (keys.hasNext()) {
						key = keys.next();
						if (!TextUtils.isEmpty(emailObj.optString(key))) {
							emailType = String.valueOf(Email.TYPE_CUSTOM);
							// Known labels map to Email types and anything else to TYPE_CUSTOM,
							// with the key kept in Email.LABEL either way.
							switch (key) {
							case "家庭":
								emailType = String.valueOf(Email.TYPE_HOME);
								break;
							case "工作":
								emailType = String.valueOf(Email.TYPE_WORK);
								break;
							case "其他":
								emailType = String.valueOf(Email.TYPE_OTHER);
								break;
							case "个人":
								emailType = String.valueOf(Email.TYPE_MOBILE);
								break;
							default:
								emailType = String.valueOf(Email.TYPE_CUSTOM);
								break;
							}
							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(Data.MIMETYPE,
											Email.CONTENT_ITEM_TYPE)
									.withValue(Email.TYPE, emailType)
									.withYieldAllowed(true)
									.withValue(Email.DATA,
											emailObj.optString(key))
									.withValue(Email.LABEL, key).build());
						}
					}

				}
			}
			// %%%%%%%%%%%%%%%%%%
			// 地址
			if (address != null) {
				// Here the value under the label key must itself be a JSON object; a plain string
				// value makes optJSONObject return null and the entry adds no row.
				for (int i = 0; i < address.length(); i++) {
					JSONObject addObj;
					try {
						addObj = address.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = addObj.keys();
					String key = null;
					String value = null;
					String addressType = null;
					if (keys.hasNext()) {
						key = keys.next();
						JSONObject addDetail = addObj.optJSONObject(key);
						if (addDetail != null) {
							value = String.valueOf(Phone.TYPE_HOME);
							// Missing parts default to empty strings and go to COUNTRY, REGION,
							// CITY and STREET, so State is stored as the postal region.
							String country = addDetail.optString("Country", "");
							String state = addDetail.optString("State", "");
							String City = addDetail.optString("City", "");
							String Street = addDetail.optString("Street", "");
							// Home, other and work labels map to their StructuredPostal types; any
							// other label is written as TYPE_CUSTOM with the key as its LABEL.
							switch (key) {
							case "家庭":

								addressType = String.valueOf(StructuredPostal.TYPE_HOME);
								break;

							case "其他":
								addressType = String.valueOf(StructuredPostal.TYPE_OTHER);
								break;

							case "工作":
								addressType = String.valueOf(StructuredPostal.TYPE_WORK);
								break;

							default:
								addressType = String.valueOf(StructuredPostal.TYPE_CUSTOM);
								break;
							}
							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(
											Data.MIMETYPE,
											StructuredPostal.CONTENT_ITEM_TYPE)
									.withValue(StructuredPostal.TYPE, addressType)
									.withValue(StructuredPostal.LABEL, key)
									.withYieldAllowed(true)
									.withValue(StructuredPostal.COUNTRY, country)
									.withValue(StructuredPostal.REGION, state)
									.withValue(StructuredPostal.CITY, City)
									.withValue(StructuredPostal.STREET, Street)
									.build());
						}

					}

				}
			}

			// %%%%%%%%%%%%%%%%%%%
			// 网页
			if (url != null) {
				// Website entries share the single-key shape, but only a key equal to the one
				// website label inserts a row, always as TYPE_WORK; every other key is ignored.
				for (int i = 0; i < url.length(); i++) {
					JSONObject urlObj;
					try {
						urlObj = url.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = urlObj.keys();
					String key = null;
					int urlType = Website.TYPE_CUSTOM;
					if (keys.hasNext()) {
						key = keys.next();
						if (!TextUtils.isEmpty(urlObj.optString(key))) {
							if (TextUtils.equals(key, "网站")) {
								urlType = Website.TYPE_WORK;
								ops.add(ContentProviderOperation
										.newInsert(
												ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(
												Data.RAW_CONTACT_ID,
												contactIndex)
										.withValue(Data.MIMETYPE,
												Website.CONTENT_ITEM_TYPE)
										.withValue(Website.TYPE, urlType)
										.withYieldAllowed(true)
										.withValue(Website.URL,
												urlObj.optString(key)).build());
							}

						}
					}

				}
			}

			// %%%%%%%%%%%%%%%%%%
			// 日期
			if (dates != null) {
				// A date value may be a plain string, used as is, or an object with year, month
				// and day numbers that is turned into a date string.
				for (int i = 0; i < dates.length(); i++) {
					JSONObject datasObj;
					try {
						datasObj = dates.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = datasObj.keys();
					String key = null;
					String value = null;
					String eventType = String.valueOf(Event.TYPE_CUSTOM);
					if (keys.hasNext()) {
						key = keys.next();
						if (!TextUtils.isEmpty(datasObj.optString(key))) {
							// Only the birthday label becomes TYPE_BIRTHDAY; any other label stays
							// TYPE_CUSTOM with the key stored in Event.LABEL.
							if (TextUtils.equals(key, "生日")) {
								eventType = String.valueOf(Event.TYPE_BIRTHDAY);
							}
							// This string value is replaced below when the key holds an object, so
							// a string date goes straight into START_DATE.
							value = datasObj.optString(key);
							JSONObject dateValue = datasObj.optJSONObject(key);
							if (dateValue != null) {
								int year = dateValue.optInt("year", 0);
								int month = dateValue.optInt("month", 0);
								int day = dateValue.optInt("day", 0);
								// Zero or missing parts are left out: year 1990, month 3, day 7
								// gives "1990-03-07", while year 0, month 3, day 7 gives
								// "--03-07", a form without a year.
								value = (year > 0 ? String.valueOf(year) : "-")
										+ (month > 0 ? String.format("-%02d", month) : "")
										+ (day > 0 ? String.format("-%02d", day) : "");
							}
							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(Data.MIMETYPE,
											Event.CONTENT_ITEM_TYPE)
									.withValue(Event.TYPE, eventType)
									.withYieldAllowed(true)
									.withValue(Event.START_DATE, value)
									.withValue(Event.LABEL, key).build());
						}
					}
				}
			}
			// %%%%%%%%%%%%%%%%%%
			// 关系人
			if (contactRelation != null) {
				// Relation entries use the same single-key shape, with the key naming the relation
				// and the value naming the related person.
				for (int i = 0; i < contactRelation.length(); i++) {
					JSONObject persionObj;
					try {
						persionObj = contactRelation.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = persionObj.keys();
					String key = null;
					String persionType = String.valueOf(Relation.TYPE_CUSTOM);
					if (keys.hasNext()) {
						key = keys.next();
						if (!TextUtils.isEmpty(persionObj.optString(key))) {
							// Only the listed labels produce a row; in the default branch,
							// continue applies to the enclosing for loop, so an unknown relation
							// label adds nothing instead of becoming TYPE_CUSTOM.
							switch (key) {
							case "助理":

								persionType = String.valueOf(Relation.TYPE_ASSISTANT);
								break;
							case "兄弟":

								persionType = String.valueOf(Relation.TYPE_BROTHER);
								break;

							case "合作伙伴":

								persionType = String.valueOf(Relation.TYPE_PARTNER);
								break;

							case "父亲":

								persionType = String.valueOf(Relation.TYPE_FATHER);
								break;

							case "朋友":

								persionType = String.valueOf(Relation.TYPE_FRIEND);
								break;

							case "同居伴侣":

								persionType = String.valueOf(Relation.TYPE_DOMESTIC_PARTNER);
								break;

							case "经理":

								persionType = String.valueOf(Relation.TYPE_MANAGER);
								break;

							case "母亲":

								persionType = String.valueOf(Relation.TYPE_MOTHER);
								break;

							case "父母":

								persionType = String.valueOf(Relation.TYPE_PARENT);
								break;

							case "姐妹":

								persionType = String.valueOf(Relation.TYPE_SISTER);
								break;

							case "亲属":

								persionType = String.valueOf(Relation.TYPE_RELATIVE);
								break;

							case "配偶":

								persionType = String.valueOf(Relation.TYPE_SPOUSE);
								break;

							case "子女":

								persionType = String.valueOf(Relation.TYPE_CHILD);
								break;
							case "介绍人":

								persionType = String.valueOf(Relation.TYPE_REFERRED_BY);
								break;
							default:
								continue;
							}

							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(Data.MIMETYPE,
											Relation.CONTENT_ITEM_TYPE)
									.withValue(Relation.TYPE, persionType)
									.withYieldAllowed(true)
									.withValue(Relation.DATA,
											persionObj.optString(key))
									.withValue(Relation.LABEL, key).build());
						}

					}

				}
			}

			// %%%%%%%%%%%%%%%%%%
			// IM
			if (instantMessageAddresses != null) {
				for (int i = 0; i < instantMessageAddresses.length(); i++) {
					JSONObject imObj;
					try {
						imObj = instantMessageAddresses.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> keys = imObj.keys();
					String key = null;
					String imType = String.valueOf(Im.PROTOCOL_AIM);
					if (keys.hasNext()) {
						key = keys.next();
						if (!TextUtils.isEmpty(imObj.optString(key))) {

							// The label chooses the IM protocol and any unlisted label becomes
							// PROTOCOL_CUSTOM; the AIM value set earlier is always replaced,
							// because every branch assigns imType.
							switch (key) {
							case "Jabber":

								imType = String.valueOf(Im.PROTOCOL_JABBER);

								break;
							case "QQ":

								imType = String.valueOf(Im.PROTOCOL_QQ);

								break;
							case "AIM":
								imType = String.valueOf(Im.PROTOCOL_AIM);
								break;
							case "ICQ":

								imType = String.valueOf(Im.PROTOCOL_ICQ);

								break;
							case "环聊":

								imType = String.valueOf(Im.PROTOCOL_GOOGLE_TALK);

								break;
							case "雅虎":

								imType = String.valueOf(Im.PROTOCOL_YAHOO);

								break;

							case "Skype":

								imType = String.valueOf(Im.PROTOCOL_SKYPE);

								break;

							default:
								imType = String.valueOf(Im.PROTOCOL_CUSTOM);
								break;
							}

							// The protocol is written to Im.PROTOCOL, not Im.TYPE, while the label
							// key still goes to Im.LABEL.
							ops.add(ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID,
											contactIndex)
									.withValue(Data.MIMETYPE,
											Im.CONTENT_ITEM_TYPE)
									.withValue(Im.PROTOCOL, imType)
									.withYieldAllowed(true)
									.withValue(Im.DATA, imObj.optString(key))
									.withValue(Im.LABEL, key).build());
						}

					}

				}
			}
			// %%%%%%%%%%%%%
			// 公司
			if (!TextUtils.isEmpty(company)) {
				// With a company present the title travels in the same Organization row; the next
				// block adds a title-only row just when company is empty, so at most one
				// Organization row is written.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								contactIndex)
						.withValue(Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withYieldAllowed(true)
						.withValue(Organization.COMPANY, company)
						.withValue(Organization.TITLE, title).build());
			}
			// %%%%%%%%%%%
			// 职位
			if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(company)) {

				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								contactIndex)
						.withValue(Data.MIMETYPE,
								Organization.CONTENT_ITEM_TYPE)
						.withYieldAllowed(true)
						.withValue(Organization.TITLE, title).build());
			}
			// %%%%%%%%%%%
			// 备注
			if (!TextUtils.isEmpty(note)) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								contactIndex)
						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
						.withYieldAllowed(true)
						.withValue(Note.NOTE, note).build());
			}

			// 添加联系人
			try {
				// The whole list is applied as one batch, so an exception reports "add error" to
				// the caller; when no field is given the batch still creates an empty raw contact
				// and reports success.
				mContext.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
				MouleUtil.succes(moduleContext);
			} catch (Exception e) {
				e.printStackTrace();
				MouleUtil.error(moduleContext, "add error");
			}
		}

	}

	/******************************
	 * 删除联系人
	 * 
	 *****************************/
	public void jsmethod_delete(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// Expects an array of numeric contact ids; an entry that cannot be read as an int
			// leaves contactId at -1, which matches no contact and is skipped.
			JSONArray ids = moduleContext.optJSONArray("ids");
			LogUtil.logi(ids.toString());
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < ids.length(); i++) {
				int contactId = -1;
				try {
					contactId = ids.getInt(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 查询联系人
				Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, "_id = ? ",
								new String[] { String.valueOf(contactId) },null);
		
				// 如果有数据就删除
				if (cursor.moveToNext()) {
					int index = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
					String lookupKey = cursor.getString(index);
					// Deleting through the lookup URI built from id and lookup key removes the
					// aggregated contact together with its raw contacts.
					Uri uri = Contacts.getLookupUri(contactId, lookupKey);
					ops.add(ContentProviderOperation.newDelete(uri).build());
				}
				// Closed inside the loop so one cursor is open at a time however many ids are
				// passed.
				cursor.close();
			}
			try {
				// If no id matched, the list is empty and the call still reports success.
				mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				MouleUtil.succes(moduleContext);
			} catch (Exception e) {
				e.printStackTrace();
				MouleUtil.error(moduleContext, "del error");
			}
		}

	}

	/*************************************************************
	 * 更新联系人
	 *************************************************************/
	public void jsmethod_update(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// The update runs on a new background thread and the module is passed to UpdateContact
			// with TYPE_UPDATE; the permission check happens on the calling thread before the
			// thread starts.
			new Thread(new Runnable() {

				@Override
				public void run() {
					new UpdateContact().updateContact(moduleContext, mContext,
							UpdateContact.TYPE_UPDATE, UZDVCModule.this);
				}
			}).start();
		}

	}

	/**********************************************************
	 * 根据id 查询
	 *********************************************************/
	public void jsmethod_query(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			QueryContactTask queryTask = new QueryContactTask(moduleContext,
					mContext, false);
			queryTask.execute();
		}

	}

	/***********************************************************
	 * 根据关键字 查询
	 * 
	 **********************************************************/
	public void jsmethod_queryByKeyword(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// Keyword search is delegated entirely to QueryByKeyTask, which gets the caller's
			// context and mContext.
			QueryByKeyTask queryTask = new QueryByKeyTask(moduleContext,
					mContext);
			queryTask.execute();
		}

	}

	/**********************************************************
	 * 创建分组
	 *********************************************************/
	public void jsmethod_createGroup(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			String groupName = moduleContext.optString("groupName");
			// A null Uri from createGroup reaches createGroupCallBack, which turns it into an
			// error with code 1.
			Uri groupUri = createGroup(groupName);
			createGroupCallBack(moduleContext, groupUri);
		}

	}

	/**********************************************************************
	 * 删除分组
	 **********************************************************************/
	public void jsmethod_deleteGroup(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// The id is checked against the current non-deleted groups first, so an unknown id
			// reports " no this groupid" without issuing a delete.
			long groupId = moduleContext.optLong("groupId");
			if (isGroupExist(groupId)) {
				boolean status = deleteGroup(groupId);
				if (status) {
					MouleUtil.succes(moduleContext);
				} else {
					// Passing a null message means the error result carries only code 1.
					errorCallBack(moduleContext, 1, null);
				}
			} else {
				errorCallBack(moduleContext, 1, " no this groupid");
			}
		}

	}

	/*********************************************************************
	 * 查询所有分组
	 ********************************************************************/
	public void jsmethod_queryGroups(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			// queryGroups always returns an array, possibly empty, so in this code the caller
			// receives an empty groups list rather than the failure branch.
			JSONArray groups = queryGroups();
			if (groups != null) {
				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("groups", groups);
				MouleUtil.succes(moduleContext, par, true);
			} else {
				errorCallBack(moduleContext, 1, "get groups fail");
			}
		}

	}

	/*********************************************************************
	 * 根据id 查询组中联系人
	 ********************************************************************/
	public void jsmethod_queryByGroupId(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			long groupId = moduleContext.optLong("groupId");
			// The existence check runs here, before the task starts; the task receives only the
			// module context and mContext.
			if (isGroupExist(groupId)) {
				QueryByGroupTask queryBogTask = new QueryByGroupTask(
						moduleContext, mContext);
				queryBogTask.execute();
			} else {
				errorCallBack(moduleContext, 1, "group id error");
			}
		}

	}

	/***************************************************************************
	 * 移动联系人
	 **************************************************************************/
	public void jsmethod_move(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			long groupId = moduleContext.optLong("groupId");
			if (isGroupExist(groupId)) {
				// Unlike jsmethod_update, the move runs on the calling thread, using the same
				// UpdateContact class with TYPE_MOVE.
				UpdateContact update = new UpdateContact();
				update.updateContact(moduleContext, mContext,
						UpdateContact.TYPE_MOVE, UZDVCModule.this);
			} else {
				errorCallBack(moduleContext, 1, "group id error");
			}
		}

	}

	/************************************************************************
	 * 从组中移除
	 ***********************************************************************/
	public void jsmethod_deleteFromGroup(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			long groupId = moduleContext.optLong("groupId");
			// The contact id stays a string because it is passed straight into the delete
			// selection arguments; "-1" matches no contact when id is missing.
			String conId = moduleContext.optString("id", "-1");
			if (isGroupExist(groupId)) {
				removeFromGroup(moduleContext, groupId, conId);
			} else {
				errorCallBack(moduleContext, 1, "group id error");
			}
		}

	}

	/*****************************************************************************************
	 * 分页查询
	 ****************************************************************************************/
	public void jsmethod_queryByPage(UZModuleContext moduleContext) {
		if (!checkPermission()) {
			errorCallBack(moduleContext, 0, "no permission");
		} else {
			QueryByPage query = new QueryByPage(moduleContext, mContext);
			query.execute();
		}

	}

	/*************************************************************************************************
	 * 从组中移除
	 */
	public void removeFromGroup(UZModuleContext moduleContext, long groupId,
			String conId) {

		Uri uri = Data.CONTENT_URI;
		Uri.Builder uriBuilder = uri.buildUpon();
		// Marking the call as coming from a sync adapter changes how the provider handles the
		// delete, as defined by ContactsContract.CALLER_IS_SYNCADAPTER.
		uriBuilder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
				"true");
		uri = uriBuilder.build();
		// Removes only the GroupMembership data rows linking this contact to this group; the
		// contact and its other data rows stay, and success is reported whatever number of rows is
		// deleted.
		mContext.getContentResolver().delete(
				uri,
				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID
						+ " =?", new String[] { conId, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) });
		MouleUtil.succes(moduleContext);
	}

	/**
	 * 删除某一分组
	 */
	public boolean deleteGroup(long groupId) {
		// Deletes the group row addressed by its id appended to Groups.CONTENT_URI; members are
		// not removed first.
		Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
		ContentResolver resolve = mContext.getContentResolver();
		int num = resolve.delete(uri, null, null);

		// True when at least one row was deleted, false when the id matched nothing.
		return num == 0 ? false : true;
	}

	/**
	 * 如果指定的groupid 存在
	 */
	private boolean isGroupExist(long groupId) {
		// Compares ids as strings because queryGroups stores them as strings; groupId 5 becomes
		// "5" and matches a group whose id is "5", using a linear scan over every non-deleted
		// group on each call.
		JSONArray groups = queryGroups();
		String groupid = String.valueOf(groupId);
		boolean result = false;
		if (groups != null && groups.length() > 0) {
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.optJSONObject(i);
				String id = group.optString("id");
				if (groupid.equals(id)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取所有的group
	 */
	public JSONArray queryGroups() {
		JSONArray jArray = new JSONArray();
		// Columns are read below by position, 0 for id and 1 for title, so this projection order
		// must not change.
		String[] groupProjection = { Groups._ID, Groups.TITLE };
		// Groups flagged as deleted but not yet purged by the provider are excluded.
		String selection = Groups.DELETED + "=?";
		String[] selectionArgs = { String.valueOf(0) };
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(Groups.CONTENT_URI, groupProjection,
				selection, selectionArgs, null);

		while (cursor.moveToNext()) {
			JSONObject group = new JSONObject();
			String id = cursor.getString(0);
			String groupName = cursor.getString(1);
			try {
				group.put("id", id);
				group.put("name", groupName);
				jArray.put(group);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();

		return jArray;
	}

	/**
	 * 创建新组
	 */
	public Uri createGroup(String newGroupName) {
		ContentValues cv = new ContentValues();

		// Only the title is set, so no account is given for the new group.
		cv.put(Groups.TITLE, newGroupName);
		ContentResolver cr = mContext.getContentResolver();
		Uri newGroupUri = cr.insert(Groups.CONTENT_URI, cv);

		return (newGroupUri == null) ? null : newGroupUri;
	}

	/**
	 * Converts the inserted group's Uri into its numeric id with ContentUris.parseId; a null Uri
	 * or an unparseable one both report code 1 with no message.
	 */
	private void createGroupCallBack(UZModuleContext moduleContext, Uri uri) {
		long id = -1;
		if (uri != null) {
			try {
				id = ContentUris.parseId(uri);
				HashMap<String, Object> ret = new HashMap<String, Object>();
				ret.put("groupId", id);
				MouleUtil.succes(moduleContext, ret, true);
			} catch (Exception ex) {
				ex.printStackTrace();
				errorCallBack(moduleContext, 1, null);
			}
		} else {
			errorCallBack(moduleContext, 1, null);
		}
	}

	/**
	 * 回调错误信息
	 * 
	 * @param moduleContext
	 * @param code
	 *            0:没有权限， 1：其它错误
	 */
	public void errorCallBack(UZModuleContext moduleContext, int code, String msg) {
		// A null msg is left out of the result, so the caller sees only the code.
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("code", code);
		if (msg != null) {
			par.put("msg", msg);
		}
		MouleUtil.error(moduleContext, par, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick sends nothing back to the stored context.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver cReolver = context().getContentResolver();
			Uri contactData = data.getData();
			// The picked contact Uri is queried as given, and its _ID column supplies the contact
			// id that QueryUtil.queryById expands into a full contact object.
			Cursor cursor = mContext.managedQuery(contactData, null, null, null, null);
			if ((cursor != null)) {
				cursor.moveToFirst();
				String id = cursor.getString(cursor.getColumnIndex(Data._ID));
				LogUtil.logi("ui result contactid = " + id);

				JSONObject conObj = QueryUtil.queryById(mContext, id);
				try {
					// Adds a status flag to the contact object before it is returned to the
					// openContactsUI caller.
					conObj.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (uiModuleContext != null) {
					uiModuleContext.success(conObj, false);
				}
			} else {
				// A null cursor reports "get error" to the stored picker context.
				MouleUtil.error(uiModuleContext, "get error");
			}

		}
	}

	/**
	 * 检查读权限
	 * 
	 */
	private boolean checkReadPermission() {
		int res = 0;
		// 23及以上为高版本
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			res = context().checkCallingOrSelfPermission(
					Manifest.permission.READ_CONTACTS);
		} else {
			res = ContextCompat.checkSelfPermission(context(),
					Manifest.permission.READ_CONTACTS);
		}

		if (res != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查写权限
	 * 
	 */
	private boolean checkWritePermission() {
		int res = 0;
		// Same version split as the read check, here for WRITE_CONTACTS.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			res = context().checkCallingOrSelfPermission(
					Manifest.permission.WRITE_CONTACTS);
		} else {
			res = ContextCompat.checkSelfPermission(context(),
					Manifest.permission.WRITE_CONTACTS);
		}

		if (res != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查读写权限
	 * 
	 */
	private boolean checkPermission() {
		// Every jsmethod_ entry point calls this, so lacking either permission blocks reads as
		// well as writes.
		if (checkReadPermission() && checkWritePermission()) {
			return true;
		} else {
			return false;
		}
	}
}
