/*
 * Loads a contact's photo from the contacts provider by its numeric id and decodes it to a bitmap,
 * giving null when the contact has no photo.
 */
package com.dorrobex.dvcontasts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;

public class ContastsUtil {

	/**
	 * 联系人的头像，没有时返回 null
	 */
	public static Bitmap getPhoto(ContentResolver resolver, String contactId) {
		// The id string must parse as a long, so a non-numeric id throws NumberFormatException.
		InputStream in = Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId)));
		return in == null ? null : BitmapFactory.decodeStream(in);
	}
}
