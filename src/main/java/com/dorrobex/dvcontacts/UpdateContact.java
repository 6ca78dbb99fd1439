/*
 * Applies a caller's edits to one existing Android contact, or moves it into a group, by building
 * a list of ContactsContract data operations and applying them as one batch. updateContact reads
 * every RawContactsEntity row of the contact once and passes that cursor to every helper. Each
 * helper uses it to find existing data rows by MIME type, then turns a supplied field into either
 * an update of the first matching row or an insert tied to the raw contact id held in
 * mRawContactId. Multi-valued kinds (phones, emails, addresses, dates, relations, IM handles)
 * queue deletes of their existing rows and then fresh inserts, all in the one batch. The
 * outcome is always reported through moduleContext.error, with a status flag and a numeric code.
 */
package com.dorrobex.dvcontacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dorrobex.dvcontasts.utils.LogUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each updateContact call overwrites mRawContactId at its start, and every insert built afterwards
 * in that call reads it, so the field carries state between the helper methods of one call.
 */
public class UpdateContact {
    /**
     * Passed as the type argument of updateContact to take the field-editing branch.
     */
    public static int TYPE_UPDATE = 1;
    /**
     * Any type value other than TYPE_UPDATE, this one included, takes the group-membership branch
     * of updateContact.
     */
    public static int TYPE_MOVE = 2;
    /**
     * Raw contact _ID found by getId, or "-1" when the contact has no raw contact.
     * createaOperation writes it into RAW_CONTACT_ID for every insert, so it must be set before
     * any add or group method builds operations.
     */
    private String mRawContactId;

    /**
     * Entry point. It reads "id" as an aggregate contact _ID and builds the operation list for the
     * chosen branch, then hands it to applyBatch. The caller gets code 1 when the contact has no
     * entity rows, code 2 when the target group is missing, and otherwise the code decided by
     * applyBatch.
     */
    public void updateContact(UZModuleContext moduleContext, Context context,int type,UZModule module) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The id is matched against CONTACT_ID in RawContactsEntity and against contact_id in
        // RawContacts, so it must be a contact _ID, not a raw contact or data row id.
        String id = moduleContext.optString("id");
        ContentResolver contentResolver = context.getContentResolver();
        // The cursor holds one row per data item across all raw contacts of the contact and is
        // shared by every helper. Each helper rewinds it with moveToFirst, so the helpers read the
        // same snapshot whatever order they run in.
        Cursor cursor = createCursor(contentResolver, id);
        // A contact with no entity rows is treated as not found and reported with code 1, and
        // nothing is applied.
        if (cursor.moveToNext()) {
            if (type == TYPE_UPDATE){               
                // This must run before the add calls below, because every insert operation they
                // build copies mRawContactId.
                mRawContactId = getId(contentResolver,id);
                // Every add call appends to the same list, and the list is applied in order. The
                // phone, email, address, date, relation and IM helpers queue the deletes of their
                // existing rows ahead of their inserts, so nothing is deleted unless the batch
                // below is applied.
                addNameValues(operations, moduleContext, cursor, id);
                addPhoneValues(operations, moduleContext, cursor, id, contentResolver);
                addEmailValues(operations, moduleContext, cursor, id, contentResolver);
                addAddressValues(operations, moduleContext, cursor, id, contentResolver);
                addOrgValues(operations, moduleContext, cursor, id);
                addNoteValues(operations, moduleContext, cursor, id);
                // The module is needed only to resolve the image path against the widget's
                // location.
                addPhotoValues(operations, moduleContext, cursor, id,module);
                addWebPageValues(operations, moduleContext, cursor, id, contentResolver);
                addEventValues(operations, moduleContext, cursor, id, contentResolver);
                addRelationValues(operations, moduleContext, cursor, id, contentResolver);
                addIMValues(operations, moduleContext, cursor, id, contentResolver);
            }else {
                mRawContactId = getId(contentResolver,id);
                String groupId = moduleContext.optString("groupId");
                // The group is checked before anything is queued. A missing or soft-deleted group
                // ends the call with code 2, and the cursor is closed here because the method
                // returns before the shared close.
                if(!isHasGroup(context,groupId)){
                    callBack(moduleContext,2);
                    cursor.close();
                    return;
                }
                // addGroupValues repeats the existence check and queues an operation only for a
                // non-empty groupId.
                addGroupValues(operations, moduleContext, cursor, id,context);
            }
            // Both branches end here, and the result of the batch decides the code reported to the
            // caller.
            applyBatch(moduleContext, context, operations);
        }else {
            callBack(moduleContext,1);
        }
        // The shared cursor is closed only after all helpers have read it.
        cursor.close();
    }

    /**
     * Submits all queued operations to the contacts provider in a single applyBatch call. An
     * OperationApplicationException is reported as code -1; a RemoteException is only printed.
     */
    private void applyBatch(UZModuleContext moduleContext, Context context,
            ArrayList<ContentProviderOperation> operations) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // "com.android.contacts" is the Contacts provider authority, the same value as
            // ContactsContract.AUTHORITY.
            ContentProviderResult[] results = contentResolver.applyBatch("com.android.contacts", operations);
            callBack(moduleContext, results);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            callBack(moduleContext,-1);
            e.printStackTrace();
        }
    }

    /**
     * Reports the result of the batch. A non-null result array gives status true with code 0, and
     * null gives status false with code -1. Both outcomes are sent through error with false as the
     * third argument, so success also goes through the error channel.
     */
    private void callBack(UZModuleContext moduleContext, ContentProviderResult[] results) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            if(results != null){
                ret.put("status",true);
                err.put("code",0);
                moduleContext.error(ret,err,false);
            }else {
                ret.put("status",false);
                err.put("code",-1);
                moduleContext.error(ret,err,false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports a failure with status false and the given code: 1 when the contact has no rows, 2
     * when the group is missing, -1 when the batch failed.
     */
    private void callBack(UZModuleContext moduleContext, int code) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            ret.put("status",false);
            err.put("code",code);
            moduleContext.error(ret,err,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Selects every column of every entity row whose CONTACT_ID equals id, in no set order.
     * prepare and the prepare* scans read the MIMETYPE and DATA_ID columns of these rows.
     */
    private Cursor createCursor(ContentResolver contentResolver, String id) {
        return contentResolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, ContactsContract.RawContactsEntity.CONTACT_ID +" = ? ",
                new String[]{id}, null);

    }

    /**
     * The name is touched only when at least one of the five name keys is present.
     * createNameValues further requires firstName or lastName, so a call carrying only middleName,
     * prefix or suffix yields null and queues nothing.
     */
    private void addNameValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id) {
        if(!moduleContext.isNull("lastName") || !moduleContext.isNull("firstName")||
                !moduleContext.isNull("middleName") ||!moduleContext.isNull("prefix")
                ||!moduleContext.isNull("suffix"))
        {
            ContentValues nameContentValues = createNameValues(moduleContext);
            if (nameContentValues!=null) {
                // If the contact already has a StructuredName row, the first one in cursor order
                // is updated; otherwise a new name row is inserted on mRawContactId.
                String dataId = prepare(cursor, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                if(!TextUtils.isEmpty(dataId)){
                    addValuesFind(operations,nameContentValues,dataId);
                }else {
                    operations.add(createaOperation(nameContentValues,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,mRawContactId));
                }
            }
        }
    }

    /**
     * Builds the structured-name columns. Each part is written only when its key is present, but
     * DISPLAY_NAME is always written from all five parts. It returns null when neither firstName
     * nor lastName is present.
     */
    private ContentValues createNameValues(UZModuleContext moduleContext) {
        ContentValues nameContentValues = new ContentValues();
        if (!moduleContext.isNull("firstName") || !moduleContext.isNull("lastName")) {
            String firstname = moduleContext.optString("firstName");
            String lastname = moduleContext.optString("lastName");
            String middleName = moduleContext.optString("middleName");
            String prefix = moduleContext.optString("prefix");
            String suffix = moduleContext.optString("suffix");
            if (!moduleContext.isNull("firstName")) {
                nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstname);
            }
            if (!moduleContext.isNull("lastName")) {
                nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastname);
            }
            if (!moduleContext.isNull("middleName")) {
                nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
            }
            if (!moduleContext.isNull("prefix")) {
                nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix);
            }
            if (!moduleContext.isNull("suffix")) {
                nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix);
            }
            // Joins the parts with no separators, in the order prefix, last, middle, first,
            // suffix. For example, prefix "Dr", lastName "Li", middleName "", firstName "Wei" and
            // suffix "" give "DrLiWei".
            nameContentValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, prefix + lastname + middleName + firstname + suffix);
        } else {
            nameContentValues = null;
        }
        return nameContentValues;
    }

    /**
     * Queues a group-membership change. If the contact already has a GroupMembership row, the
     * first one in cursor order gets the new GROUP_ROW_ID, which moves the contact out of its old
     * group. Otherwise a new membership row is inserted. An empty groupId, or a group that fails
     * isHasGroup, queues nothing.
     */
    private void addGroupValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id, Context context) {
        String groupId = moduleContext.optString("groupId");
        if (!TextUtils.isEmpty(groupId)) {
            ContentValues groupContentValues = new ContentValues();
            if (isHasGroup(context, groupId)) {
                String dataId = prepare(cursor,ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                groupContentValues.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,groupId);
                if (TextUtils.isEmpty(dataId)){
                    operations.add(createaOperation(groupContentValues,ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,mRawContactId));
                }else {
                    addValuesFind(operations,groupContentValues,dataId);
                }
            }
        }
    }
    /**
     * Returns true only when a Groups row with this _ID exists and its DELETED flag is 0, so
     * soft-deleted groups count as missing. The cursor is closed on both branches.
     */
    private boolean isHasGroup(Context context, String groupId) {
        String[] selectionArgs = new String[]{String.valueOf(0),groupId};
        boolean isHas = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor groupCursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI,null,
                ContactsContract.Groups.DELETED + " = ? and " + ContactsContract.Groups._ID + " = ?",selectionArgs,null);
        if (groupCursor.getCount() > 0){
            isHas = true;
            groupCursor.close();
        }else {
            groupCursor.close();
        }
        return isHas;
    }

    /**
     * Appends the phone operations. A null list means "phones" was absent or empty, and the
     * existing numbers stay as they are.
     */
    private void addPhoneValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<ContentProviderOperation> phones = phones(moduleContext, cursor, paramId, contentResolver);
        if(phones!= null){
            for (ContentProviderOperation contentProviderOperation : phones) {
                operations.add(contentProviderOperation);
            }
        }
    }
    /**
     * Appends the date (Event) operations. A null list leaves the existing dates unchanged.
     */
    private void addEventValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<ContentProviderOperation> events = events(moduleContext, cursor, paramId, contentResolver);
        if(events!= null){
            for (ContentProviderOperation contentProviderOperation : events) {
                operations.add(contentProviderOperation);
            }
        }
    }
    /**
     * Appends the relation operations. A null list leaves the existing relations unchanged.
     */
    private void addRelationValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<ContentProviderOperation> relations = relations(moduleContext, cursor, paramId, contentResolver);
        if(relations!= null){
            for (ContentProviderOperation contentProviderOperation : relations) {
                operations.add(contentProviderOperation);
            }
        }
    }
    /**
     * Appends the instant-message operations. A null list leaves the existing IM rows unchanged.
     */
    private void addIMValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<ContentProviderOperation> ims = ims(moduleContext, cursor, paramId, contentResolver);
        if(ims!= null){
            for (ContentProviderOperation contentProviderOperation : ims) {
                operations.add(contentProviderOperation);
            }
        }
    }

    /**
     * Replaces every phone number of the contact when "phones" is a non-empty array. All existing
     * Phone rows are queued for deletion, then one insert per array entry is queued. An absent or
     * empty array returns null.
     */
    private List<ContentProviderOperation> phones(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<String> dataIds ;
        JSONArray phones = moduleContext.optJSONArray("phones");
        if(phones != null){
            ContentValues phoneContentValues = new ContentValues();
            int length = phones.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // preparePhones collects the DATA_ID of every Phone row across all raw contacts of
                // the contact, not only those of mRawContactId.
                dataIds = preparePhones(cursor);
                for(int i=0;i<dataIds.size();i++) {
                    // Each deletion is queued ahead of the inserts in the returned operations.
                    deletePhones(operations,dataIds.get(i));
                }
                for(int i=0;i<length;i++) {
                    // Each entry is an object whose first key is the label and whose value is the
                    // number. For example, {"Pager 2": "555 0100"} gives TYPE_CUSTOM, LABEL "Pager
                    // 2" and NUMBER "555 0100". Only the first key of each entry is read.
                    String key = phones.optJSONObject(i).keys().next();
                    // Both TYPE and LABEL are written. A recognised label maps to a built-in type;
                    // any other label gets TYPE_CUSTOM, so the LABEL text is what the contact
                    // shows.
                    phoneContentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE,getPhoneType(key));
                    phoneContentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL,key);
                    phoneContentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER,phones.optJSONObject(i).optString(key));
                    operations.add(createaOperation(phoneContentValues,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }
    /**
     * Replaces relations from "contactRelation" when it is a non-empty array. delecAlready first
     * queues deletes of the existing Relation rows, then one insert is queued per entry, with the
     * first key as the label and its value as NAME.
     */
    private List<ContentProviderOperation> relations(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        JSONArray relationArray = moduleContext.optJSONArray("contactRelation");
        if(relationArray != null){
            ContentValues relationContentValues = new ContentValues();
            int length = relationArray.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                delecAlready(cursor, operations,ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                for(int i=0;i<length;i++) {
                    String key = relationArray.optJSONObject(i).keys().next();
                    // An unrecognised label yields "0", which is the value of TYPE_CUSTOM, so the
                    // LABEL written next names the relation.
                    relationContentValues.put(ContactsContract.CommonDataKinds.Relation.TYPE,getRelationType(key));
                    relationContentValues.put(ContactsContract.CommonDataKinds.Relation.LABEL,key);
                    relationContentValues.put(ContactsContract.CommonDataKinds.Relation.NAME,relationArray.optJSONObject(i).optString(key));
                    operations.add(createaOperation(relationContentValues,ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }


    /**
     * Replaces instant-message handles from "instantMessageAddresses" by the same
     * delete-then-insert pattern. The handle text goes into DATA and the first key of each entry
     * becomes the label.
     */
    private List<ContentProviderOperation> ims(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        JSONArray imArray = moduleContext.optJSONArray("instantMessageAddresses");
        if(imArray != null){
            ContentValues imContentValues = new ContentValues();
            int length = imArray.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                delecAlready(cursor, operations,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                for(int i=0;i<length;i++) {
                    String key = imArray.optJSONObject(i).keys().next();
                    // The value from getImType is one of the Im.PROTOCOL_* numbers, or "-1" for
                    // unrecognised labels, and is stored in the PROTOCOL column.
                    imContentValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL,getImType(key));
                    imContentValues.put(ContactsContract.CommonDataKinds.Im.LABEL,key);
                    imContentValues.put(ContactsContract.CommonDataKinds.Im.DATA,imArray.optJSONObject(i).optString(key));
                    operations.add(createaOperation(imContentValues,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }

    /**
     * Maps the listed labels to Im.PROTOCOL_* constants, returned as strings. Any other label
     * keeps "-1", the value of Im.PROTOCOL_CUSTOM.
     */
    private String getImType(String type){
        String protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
        switch (type){
            case "Jabber":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
                break;
            case "ICQ":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
                break;
            case "雅虎":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
                break;
            case "Skype":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
                break;
            case "QQ":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
                break;
            case "环聊":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
                break;
            case "AIM":
                protocol = String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
                break;
        }
        return protocol;
    }
    /**
     * Maps the listed labels to Relation.TYPE_* constants, returned as strings. Any other label
     * keeps "0", the value of TYPE_CUSTOM.
     */
    private String getRelationType(String type){
        String relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM);
        switch (type){
            case "配偶":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE);
                break;
            case "朋友":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND);
                break;
            case "合作伙伴":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER);
                break;
            case "母亲":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER);
                break;
            case "父亲":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_FATHER);
                break;
            case "经理":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER);
                break;
            case "子女":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_CHILD);
                break;
            case "介绍人":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY);
                break;
            case "亲属":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE);
                break;
            case "同居伴侣":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER);
                break;
            case "兄弟":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER);
                break;
            case "助理":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT);
                break;
            case "父母":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_PARENT);
                break;
            case "姐妹":
                relationType = String.valueOf(ContactsContract.CommonDataKinds.Relation.TYPE_SISTER);
                break;
        }
        return relationType;
    }

    /**
     * Replaces dates from "dates" when it is a non-empty array. Existing Event rows are queued for
     * deletion, then one insert is queued per entry, with a type, the entry's first key as LABEL, and
     * START_DATE text from getEventDate.
     */
    private List<ContentProviderOperation> events(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        JSONArray event = moduleContext.optJSONArray("dates");
        if(event != null){
            ContentValues eventContentValues = new ContentValues();
            int length = event.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                delecAlready(cursor, operations,ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                for(int i=0;i<length;i++) {
                    // Each entry has the shape {label: {"year": n, "month": n, "day": n}}; the
                    // label key decides the type, and its nested object gives the date.
                    String key = event.optJSONObject(i).keys().next();
                    // This starting value is always replaced by one of the two branches below.
                    // Exactly one label maps to TYPE_BIRTHDAY, and every other label takes the
                    // custom type.
                    String type = String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
                    if(TextUtils.equals(key,"生日")){
                        type = String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
                    }else {
                        type = String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM);
                    }
                    String eventDate = getEventDate(event.optJSONObject(i));
                    eventContentValues.put(ContactsContract.CommonDataKinds.Event.TYPE,type);
                    eventContentValues.put(ContactsContract.CommonDataKinds.Event.LABEL,key);
                    eventContentValues.put(ContactsContract.CommonDataKinds.Event.START_DATE,eventDate);
                    operations.add(createaOperation(eventContentValues,ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }

    /**
     * Builds the date text from the nested object under the first key, in the provider's form:
     * {"x":{"year":1990,"month":5,"day":3}} gives "1990-05-03", and without the year it gives
     * "--05-03". A date given as text is kept as it is. An object with no keys gives an empty string.
     */
    private String getEventDate(JSONObject entry) {
        String eventDate = "";
        if(entry.keys().hasNext()){
            String label = entry.keys().next();
            JSONObject dateObj = entry.optJSONObject(label);
            if(dateObj == null){
                return entry.optString(label);
            }
            eventDate += dateObj.isNull("year") ? "-" : String.valueOf(dateObj.optInt("year"));
            if(!dateObj.isNull("month")){
                eventDate += String.format("-%02d", dateObj.optInt("month"));
            }
            if(!dateObj.isNull("day")){
                eventDate += String.format("-%02d", dateObj.optInt("day"));
            }
        }
        return eventDate;
    }

    /**
     * Deletes every existing data row of the given MIME type that belongs to the contact. Each row
     * is queued for deletion in operations. The relation, IM and date helpers call this before
     * queuing their inserts.
     */
    public void delecAlready(Cursor cursor, List<ContentProviderOperation> operations, String type) {
        List<String> dataIds = prepareDataIds(cursor,type);
        for(int i=0;i<dataIds.size();i++) {
            deleteDatas(operations,dataIds.get(i),type);
        }
    }

    /**
     * Handles websites from "url". Only entries whose first key equals the one website label are
     * used, and their value is written as the URL. prepare reads the unchanged cursor snapshot, so
     * with no existing Website row every matching entry queues an insert, and with one, every
     * matching entry updates that same row. Existing website rows are never deleted here.
     */
    private List<ContentProviderOperation> webpages(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        JSONArray urlArray = moduleContext.optJSONArray("url");
        if(urlArray != null){
            ContentValues urlContentValues = new ContentValues();
            int length = urlArray.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for(int i=0;i<length;i++) {
                    String key = urlArray.optJSONObject(i).keys().next();
                    if (TextUtils.equals(key,"网站")){
                        // DATA1 is the column that Website.URL names.
                        urlContentValues.put(ContactsContract.CommonDataKinds.Website.DATA1,urlArray.optJSONObject(i).optString(key));
                        String dataId = prepare(cursor, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        if(!TextUtils.isEmpty(dataId)){
                            addValuesFind(operations,urlContentValues,dataId);
                        }else {
                            operations.add(createaOperation(urlContentValues,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,mRawContactId));
                        }
                    }
                }
                return operations;
            }
        }
        return null;
    }

    /**
     * Maps the listed phone labels to Phone.TYPE_* constants; any other label stays TYPE_CUSTOM.
     */
    private int getPhoneType(String key) {
        int typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
        switch (key) {
            case "其他":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                break;
            case "传呼机":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
                break;
            case "单位":
                typeNum =ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                break;
            case "家庭传真":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                break;
            case "工作电话":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
                break;
            case "工作传真":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                break;
            case "手机":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                break;
            case "家庭":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                break;
            case "主要":
                typeNum = ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
                break;
        }
        return typeNum;
    }
    /**
     * Rewinds the cursor, walks every row, and collects the DATA_ID of rows whose MIMETYPE equals
     * itemType, returning an empty list when none match. It leaves the cursor past the last row,
     * which does not matter because every reader rewinds first.
     */
    private List<String> prepareDataIds(Cursor cur, String itemType) {
        int count = cur.getCount();
        List<String> dataIds = new ArrayList<>();
        cur.moveToFirst();
        for (int i = 0; i < count; i++) {
            String itemMimeType = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (itemMimeType.equals(itemType)) {
                long dataId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
                dataIds.add(String.valueOf(dataId));
            }
            cur.moveToNext();
        }
        return dataIds;
    }


    /**
     * Does the same scan as prepareDataIds with the MIME type fixed to Phone. The resulting ids
     * feed deletePhones.
     */
    private List<String> preparePhones(Cursor cur) {
        int count = cur.getCount();
        List<String> dataIds = new ArrayList<>();
        cur.moveToFirst();
        for (int i = 0; i < count; i++) {
            String itemMimeType = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (itemMimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                long dataId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
                dataIds.add(String.valueOf(dataId));
            }
            cur.moveToNext();
        }
        return dataIds;
    }

    /**
     * Does the same scan with the MIME type fixed to Email. The resulting ids feed deleteEmails.
     */
    private List<String> prepareEmails(Cursor cur) {
        int count = cur.getCount();
        List<String> dataIds = new ArrayList<>();
        cur.moveToFirst();
        for (int i = 0; i < count; i++) {
            String itemMimeType = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (itemMimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                long dataId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
                dataIds.add(String.valueOf(dataId));
            }
            cur.moveToNext();
        }
        return dataIds;
    }

    /**
     * Does the same scan with the MIME type fixed to StructuredPostal. The resulting ids are
     * deleted by address before new postal rows are queued.
     */
    private List<String> prepareAddress(Cursor cur) {
        int count = cur.getCount();
        List<String> dataIds = new ArrayList<>();
        cur.moveToFirst();
        for (int i = 0; i < count; i++) {
            String itemMimeType = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (itemMimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                long dataId = cur.getLong(cur.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
                dataIds.add(String.valueOf(dataId));
            }
            cur.moveToNext();
        }
        return dataIds;
    }

    /**
     * Appends the email operations. A null list leaves the existing addresses unchanged.
     */
    private void addEmailValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id, ContentResolver contentResolver) {
        List<ContentProviderOperation> emails = emails(moduleContext, cursor, id, contentResolver);
        if(emails!= null){
            for (ContentProviderOperation contentProviderOperation : emails) {
                operations.add(contentProviderOperation);
            }
        }
    }

    /**
     * Replaces email addresses when "emails" is a non-empty array. Existing Email rows are queued
     * for deletion, then one insert is queued per entry, with the first key as the label and its value
     * as the address in DATA.
     */
    private List<ContentProviderOperation> emails(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<String> dataIds ;

        JSONArray emailArray = moduleContext.optJSONArray("emails");
        if(emailArray != null){
            ContentValues emailContentValues = new ContentValues();
            int length = emailArray.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                dataIds = prepareEmails(cursor);
                for(int i=0;i<dataIds.size();i++) {
                    deleteEmails(operations,dataIds.get(i));
                }
                for(int i=0;i<length;i++) {
                    String key = emailArray.optJSONObject(i).keys().next();
                    emailContentValues.put(ContactsContract.CommonDataKinds.Email.TYPE,getEmailType(key));
                    emailContentValues.put(ContactsContract.CommonDataKinds.Email.LABEL,key);
                    emailContentValues.put(ContactsContract.CommonDataKinds.Email.DATA,emailArray.optJSONObject(i).optString(key));
                    operations.add(createaOperation(emailContentValues, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }

    /**
     * Maps the listed email labels to Email.TYPE_* constants and returns the number as a string;
     * any other label stays TYPE_CUSTOM.
     */
    private String getEmailType(String type) {
        int typeNum = ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
        switch (type) {
            case "其他":
                typeNum = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                break;
            case "个人":
                typeNum = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
                break;
            case "工作":
                typeNum = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                break;
            case "家庭":
                typeNum = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                break;
        }
        return String.valueOf(typeNum);
    }

    /**
     * Replaces postal addresses when "address" is a non-empty array. Existing StructuredPostal
     * rows are queued for deletion, then one insert is queued per entry, using the columns from
     * createAddressValues.
     */
    private List<ContentProviderOperation> address(UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<String> dataIds;
        JSONArray address = moduleContext.optJSONArray("address");
        if(address != null){
            ContentValues addContentValues;
            int length = address.length();
            if(length>0){
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                dataIds = prepareAddress(cursor);
                for(int i=0;i<dataIds.size();i++) {
                    deleteDatas(operations,dataIds.get(i),ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                }
                for(int i=0;i<length;i++) {
                    addContentValues = createAddressValues(address.optJSONObject(i));
                    operations.add(createaOperation(addContentValues, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,mRawContactId));
                }
                return operations;
            }
        }
        return null;
    }

    /**
     * Appends the postal-address operations. A null list leaves the existing addresses unchanged.
     */
    private void addAddressValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id, ContentResolver resover) {
        List<ContentProviderOperation> address = address(moduleContext, cursor, id, resover);
        if(address != null){
            for (ContentProviderOperation contentProviderOperation : address) {
                operations.add(contentProviderOperation);
            }
        }
    }

    /**
     * Each entry has the shape {label: {"Street", "City", "State", "ZIP", "Country"}}. The label
     * sets TYPE, and each component is written only when present: State goes to REGION and ZIP
     * goes to POSTCODE. A null object or one with no keys returns null.
     */
    private ContentValues createAddressValues(JSONObject addObj) {
        ContentValues addValues = new ContentValues();
        if (addObj != null && addObj.keys().hasNext()) {
            String label = addObj.keys().next();
            JSONObject dataObj = addObj.optJSONObject(label);
            addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, getAddressType(label));
            if (!dataObj.isNull("Street")) {
                addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, dataObj.optString("Street"));
            }
            if (!dataObj.isNull("City")) {
                addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, dataObj.optString("City"));
            }
            if (!dataObj.isNull("State")) {
                addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, dataObj.optString("State"));
            }
            if (!dataObj.isNull("ZIP")) {
                addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, dataObj.optString("ZIP"));
            }
            if (!dataObj.isNull("Country")) {
                addValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, dataObj.optString("Country"));
            }
        } else {
            addValues = null;
        }
        return addValues;
    }

    /**
     * Maps the listed postal labels to StructuredPostal.TYPE_* and returns the number as a string;
     * any other label stays TYPE_CUSTOM.
     */
    private String getAddressType(String type) {
        int typeNum = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
        switch (type) {
            case "家庭":
                typeNum = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                break;
            case "其他":
                typeNum = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                break;
            case "工作":
                typeNum = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                break;
        }
        return String.valueOf(typeNum);
    }

    /**
     * Appends the website operations. A null list means "url" was absent or empty.
     */
    private void addWebPageValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String paramId, ContentResolver contentResolver) {
        List<ContentProviderOperation> webpages = webpages(moduleContext, cursor, paramId, contentResolver);
        if(webpages!= null){
            for (ContentProviderOperation contentProviderOperation : webpages) {
                operations.add(contentProviderOperation);
            }
        }
    }

    /**
     * An organization operation is always queued, even when neither company nor title is given. It
     * updates the first existing Organization row, or inserts one when the contact has none.
     */
    private void addOrgValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id) {
        ContentValues orgContentValues = createOrgValues(moduleContext);
        String prepareOrg = prepare(cursor,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        if(TextUtils.isEmpty(prepareOrg)) {
            operations.add(createaOperation(orgContentValues, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,mRawContactId));
        }else {
            addValuesFind(operations,orgContentValues,prepareOrg);
        }
    }

    /**
     * TYPE is always TYPE_CUSTOM, while company and title are written only when their keys are
     * present. The result is never null.
     */
    private ContentValues createOrgValues(UZModuleContext moduleContext) {
        ContentValues orgContentValues = new ContentValues();
        String company = moduleContext.optString("company");
        String title = moduleContext.optString("title");
        orgContentValues.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM);
        if (!moduleContext.isNull("company")) {
            orgContentValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
        }
        if (!moduleContext.isNull("title")) {
            orgContentValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
        }
        return orgContentValues;
    }

    /**
     * The note is changed only when a "note" key is present. The first existing Note row is
     * updated, or a new one is inserted.
     */
    private void addNoteValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id) {
        if(!moduleContext.isNull("note")){
            ContentValues noteContentValues = createNoteValues(moduleContext);
            String dataId = prepare(cursor, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            if(!TextUtils.isEmpty(dataId)){
                addValuesFind(operations,noteContentValues,dataId);
            }else {
                operations.add(createaOperation(noteContentValues, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,mRawContactId));
            }
        }

    }
    /**
     * Sets the contact photo from "image". The path is resolved against the widget by
     * UZUtility.makeRealPath, loaded by MouleUtil.getBitmap, and re-encoded as PNG; PNG is
     * lossless, so the quality value 100 has no effect. The bytes go into Photo.PHOTO of the first
     * existing Photo row, or of a new row. A null bitmap queues nothing.
     */
    private void addPhotoValues(final ArrayList<ContentProviderOperation> operations, UZModuleContext moduleContext, Cursor cursor, String id, UZModule module) {
        if(!moduleContext.isNull("image")){
            String imagePath =  moduleContext.optString("image");           
            Bitmap bm = MouleUtil.getBitmap(UZUtility.makeRealPath(imagePath, module.getWidgetInfo()));
            LogUtil.logi("images="+bm);
            if(bm!=null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] photo = baos.toByteArray();
                LogUtil.logi("images="+photo);
                if(photo!=null){
                    ContentValues photoValues = new ContentValues();
                    photoValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                    String dataId = prepare(cursor, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    if(!TextUtils.isEmpty(dataId)){
                        addValuesFind(operations,photoValues,dataId);
                    }else {
                        operations.add(createaOperation(photoValues, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,mRawContactId));
                    }
                }
            }
        }

    }
    /**
     * Returns values holding only the NOTE column, filled from "note".
     */
    private ContentValues createNoteValues(UZModuleContext moduleContext) {
        ContentValues noteContentValues = new ContentValues();
        noteContentValues.put(ContactsContract.CommonDataKinds.Note.NOTE, moduleContext.optString("note"));
        return noteContentValues;
    }

    /**
     * Rewinds the cursor and returns, as a string, the DATA_ID of the first row whose MIMETYPE
     * equals itemType, or null when none matches. With several raw contacts this can be a row of
     * any of them. Callers test the result with TextUtils.isEmpty and insert when it is null.
     */
    private String prepare(Cursor cur, String itemType) {
        int count = cur.getCount();
        cur.moveToFirst();
        String dataId = null;
        for (int i = 0; i < count; i++) {
            String itemMimeType = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (itemMimeType.equals(itemType)) {
                dataId = String.valueOf(cur.getLong(cur.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID)));
                break;
            }
            cur.moveToNext();
        }
        return dataId;
    }
    /**
     * Queues an update on the Data table for the row whose _ID is id, a data row id taken from the
     * cursor. Allowing a yield lets the provider break a long batch into smaller transactions at
     * this point.
     */
    private void addValuesFind(final ArrayList<ContentProviderOperation> operations,
                               ContentValues values,String id) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{id});
        builder.withValues(values);
        builder.withYieldAllowed(true);
        operations.add(builder.build());
    }

    /**
     * Queues an insert into the Data table with the MIME type and RAW_CONTACT_ID set first, then
     * the given values. StructuredName.RAW_CONTACT_ID is the shared Data column, so it works for
     * every data kind.
     */
    private ContentProviderOperation createaOperation(ContentValues values, String itemType, String rawContactId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.MIMETYPE, itemType);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
        builder.withValues(values);
        builder.withYieldAllowed(true);
        return builder.build();
    }

    /**
     * Queues the delete of one Email row. The argument is a data row _ID taken from DATA_ID, and
     * the MIME type in the selection limits the delete to email rows.
     */
    private void deleteEmails(List<ContentProviderOperation> operations, String dataId) {
        operations.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data._ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?", new String[]{dataId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE})
                .build());
    }  
      
    /**
     * Queues the delete of one Phone row. The argument is a data row _ID, and the selection is
     * limited to the Phone MIME type.
     */
    private void deletePhones(List<ContentProviderOperation> operations, String dataId) {
        operations.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data._ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?", new String[]{dataId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                .build());
    }
    /**
     * Queues the delete of one data row of the given MIME type. Both the data _ID and the MIME type
     * must match.
     */
    private void deleteDatas(List<ContentProviderOperation> operations, String dataId, String mimeType) {
        operations.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data._ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?", new String[]{dataId, mimeType})
                .build());
    }

    /**
     * Returns the _ID of the first RawContacts row whose contact_id equals id, or "-1" when there
     * is none. When a contact has several raw contacts, only this first one receives the inserts
     * built from mRawContactId.
     */
    private String getId(ContentResolver contentResolver, String id) {
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, "contact_id =?", new String[]{id},null);
        String rawContactId;
        if(cursor.moveToNext()){
            rawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
            cursor.close();
        }else {
            rawContactId = "-1";
        }

        return rawContactId;
    }
    
}
