/*
 * Robolectric tests run the contacts module through the Engine harness, granting the two contacts
 * permissions first. Each call is sent as a text line and its single answer is read back. Results
 * are checked both through the module's own queries and by reading the provider's Data rows
 * directly, so field mapping, label types and row counts are verified beneath the JSON. The tests
 * cover adding with every field, querying by id, keyword and page, updating, deleting, groups, the
 * picker, and refusal without permissions.
 */
package com.dorrobex.dvcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.ixvera.central.example.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UZDVCModuleTest {
    /**
     * Both permissions are needed; the last test shows that read alone is refused.
     */
    private static final String GRANT = "grant android.permission.READ_CONTACTS android.permission.WRITE_CONTACTS";
    private Engine engine;

    @Before
    public void setUp() {
        // Each test gets its own harness, and the contact ids the tests expect count from 1 within
        // it.
        engine = new Engine(System.out);
    }

    /** The one answer of a line; update answers from its own thread, so it is waited for, bounded. */
    private Engine.Answer answer(String line) throws Exception {
        // Counts the answers before the call, then settles up to 20 times until one more appears.
        // Exactly one new answer is required, so a call that answers twice or never fails here.
        int before = engine.answers.size();
        engine.exec(line);
        for (int i = 0; i < 20 && engine.answers.size() == before; i++) {
            engine.settle();
        }
        assertEquals(line, before + 1, engine.answers.size());
        return engine.answers.get(before);
    }

    private JSONArray contacts(String line) throws Exception {
        return answer(line).ret.getJSONArray("contacts");
    }

    /** Grants the permissions and adds 李伟, 王芳 and 王强 (ids 1 to 3), mobile numbers 1 to 3. */
    private void grantAndAddThree() throws Exception {
        engine.exec(GRANT);
        // Each entry closes the lastName value and opens firstName, so one string fills both
        // fields in the JSON below.
        String[] names = {"李\",\"firstName\":\"伟", "王\",\"firstName\":\"芳", "王\",\"firstName\":\"强"};
        for (int i = 0; i < 3; i++) {
            // The mobile numbers end in 1, 2 and 3, matching the contact ids, so 13800000002
            // belongs to contact 2.
            String line = "UZDVCModule.add {\"lastName\":\"" + names[i] + "\",\"phones\":[{\"手机\":\"1380000000" + (i + 1) + "\"}]}";
            assertTrue(answer(line).ret.getBoolean("status"));
        }
    }

    private String data1(int contactId, String mimetype) {
        return data(contactId, mimetype, Data.DATA1);
    }

    /** A column of the contact's rows of a kind. */
    private String data(int contactId, String mimetype, String column) {
        // Appends the column of every Data row with that contact and mimetype, each followed by
        // ';'. The result therefore checks both the order and the count of the rows, and no rows
        // give an empty string.
        try (Cursor rows = engine.activity.getContentResolver().query(Data.CONTENT_URI, new String[] {column},
                "contact_id = ? AND mimetype = ?", new String[] {String.valueOf(contactId), mimetype}, null)) {
            StringBuilder all = new StringBuilder();
            while (rows.moveToNext()) {
                all.append(rows.getString(0)).append(';');
            }
            return all.toString();
        }
    }

    private void assertError(String line, int code, String msg) throws Exception {
        Engine.Answer answer = answer(line);
        assertFalse(line, answer.ret.getBoolean("status"));
        // -9 and null are the defaults for a missing code or msg, so an expected -9 means the err
        // object carries no code.
        assertEquals(line, code, answer.err.optInt("code", -9));
        assertEquals(line, msg, answer.err.optString("msg", null));
    }

    @Test
    public void addWithEveryFieldReadsBack() throws Exception {
        engine.exec(GRANT);
        // a contact without a raw contact: the one added is contact 2 on raw contact 1
        ContentValues bare = new ContentValues();
        bare.put(Contacts.LOOKUP_KEY, "bare");
        engine.activity.getContentResolver().insert(Contacts.CONTENT_URI, bare);
        // At 600 by 300, the photo should come back as 480 by 240 after ImageUtil's 0.8 scale.
        Bitmap face = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        File fs = new File(engine.activity.getFilesDir(), "fs");
        fs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(fs, "face.png"))) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Engine.Answer added = answer("UZDVCModule.add {\"image\":\"fs://face.png\",\"lastName\":\"李\",\"firstName\":\"伟\","
                + "\"company\":\"北辰\",\"title\":\"工程师\",\"phones\":[{\"手机\":\"13800000001\"},{\"Pager 2\":\"555\"}],"
                + "\"emails\":[{\"工作\":\"li@example.com\"}],\"address\":[{\"家庭\":{\"Country\":\"中国\",\"State\":\"河北\",\"City\":\"保定\",\"Street\":\"长安街\"}}],"
                + "\"url\":[{\"网站\":\"http://example.com\"}],\"dates\":[{\"生日\":{\"year\":1990,\"month\":5,\"day\":3}}],"
                + "\"contactRelation\":[{\"配偶\":\"王芳\"},{\"介绍人\":\"赵强\"}],\"instantMessageAddresses\":[{\"QQ\":\"10001\"}],\"note\":\"老同学\"}");
        assertTrue(added.ret.getBoolean("status"));
        assertNull(added.err);
        JSONObject contact = contacts("UZDVCModule.query {\"ids\":[2]}").getJSONObject(0);
        assertEquals("李伟", contact.getString("fullName"));
        // Phones keep their order and labels, including a custom label such as Pager 2.
        assertEquals("[{\"手机\":\"13800000001\"},{\"Pager 2\":\"555\"}]", contact.getJSONArray("phones").toString());
        assertEquals("[{\"工作\":\"li@example.com\"}]", contact.getJSONArray("emails").toString());
        JSONObject home = contact.getJSONArray("address").getJSONObject(0).getJSONObject("家庭");
        assertEquals("中国保定长安街", home.getString("Country") + home.getString("City") + home.getString("Street"));
        // State is stored in the postal REGION column. The JSON is checked only for country, city
        // and street.
        assertEquals("河北;", data(2, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.REGION));
        assertEquals("北辰", contact.getString("company"));
        assertEquals("工程师", contact.getString("title"));
        // the photo, scaled down to 480 on its long side
        Bitmap photo;
        try (FileInputStream in = new FileInputStream(contact.getString("image"))) {
            photo = BitmapFactory.decodeStream(in);
        }
        assertEquals(480, photo.getWidth());
        assertEquals(240, photo.getHeight());
        // These rows are read straight from Data. The event date is stored as yyyy-MM-dd with
        // month and day zero-padded, so 5 and 3 become 05 and 03.
        assertEquals("http://example.com;", data1(2, "vnd.android.cursor.item/website"));
        assertEquals("1990-05-03;", data1(2, "vnd.android.cursor.item/contact_event"));
        assertEquals("王芳;赵强;", data1(2, Relation.CONTENT_ITEM_TYPE));
        // Relation labels map to provider type constants in the order given: spouse, then
        // referred-by.
        assertEquals(Relation.TYPE_SPOUSE + ";" + Relation.TYPE_REFERRED_BY + ";", data(2, Relation.CONTENT_ITEM_TYPE, Relation.TYPE));
        assertEquals("10001;", data1(2, Im.CONTENT_ITEM_TYPE));
        // The QQ label becomes the QQ protocol constant.
        assertEquals(Im.PROTOCOL_QQ + ";", data(2, Im.CONTENT_ITEM_TYPE, Im.PROTOCOL));
        assertEquals("老同学;", data1(2, Note.CONTENT_ITEM_TYPE));
    }

    @Test
    public void queriesFindAndPage() throws Exception {
        grantAndAddThree();
        // allContacts reports the total, and a contact added without a photo has no image field.
        JSONObject all = answer("UZDVCModule.allContacts").ret;
        assertEquals(3, all.getInt("total"));
        assertEquals(3, all.getJSONArray("contacts").length());
        assertFalse(all.getJSONArray("contacts").getJSONObject(0).has("image"));
        // query keeps the order in which the ids were given, 3 before 1.
        JSONArray byIds = contacts("UZDVCModule.query {\"ids\":[3,1]}");
        assertEquals("王强", byIds.getJSONObject(0).getString("fullName"));
        assertEquals("李伟", byIds.getJSONObject(1).getString("fullName"));
        // The keyword matches the two contacts that share a surname, and the first one returned is
        // the lower id, 2.
        JSONObject byKey = answer("UZDVCModule.queryByKeyword {\"keyword\":\"王\"}").ret;
        assertEquals(2, byKey.getInt("total"));
        assertEquals("王芳", byKey.getJSONArray("contacts").getJSONObject(0).getString("fullName"));
        // pageIndex counts from 0. With count 2, page 0 holds ids 1 and 2, page 1 holds only id 3,
        // pages is 3/2 rounded up to 2, and page 2 is empty.
        JSONObject page = answer("UZDVCModule.queryByPage {\"count\":2,\"pageIndex\":1}").ret;
        assertEquals(2, page.getInt("pages"));
        assertEquals(3, page.getInt("total"));
        assertEquals("3", page.getJSONArray("contacts").getJSONObject(0).getString("id"));
        assertEquals(1, page.getJSONArray("contacts").length());
        assertEquals(0, contacts("UZDVCModule.queryByPage {\"count\":2,\"pageIndex\":2}").length());
        // no count: every contact on one page
        assertEquals(3, contacts("UZDVCModule.queryByPage {}").length());
        // Both an empty keyword and a query without ids fail with only a msg and no code.
        assertError("UZDVCModule.queryByKeyword {\"keyword\":\"\"}", -9, "has no data");
        assertError("UZDVCModule.query {}", -9, "has no data");
    }

    @Test
    public void updateChangesFieldsAndMissesUnknownId() throws Exception {
        grantAndAddThree();
        Engine.Answer updated = answer("UZDVCModule.update {\"id\":1,\"lastName\":\"王\",\"firstName\":\"小芳\","
                + "\"phones\":[{\"单位\":\"9\"}],\"emails\":[{\"家庭\":\"f@example.com\"}],"
                + "\"address\":[{\"工作\":{\"Country\":\"中国\",\"City\":\"上海\",\"Street\":\"南京路\"}},{\"家庭\":{\"Street\":\"长安街\"}}],"
                + "\"dates\":[{\"生日\":{\"year\":1990,\"month\":5,\"day\":3}},{\"纪念日\":\"2020-01-01\"}],"
                + "\"contactRelation\":[{\"介绍人\":\"赵强\"}],\"instantMessageAddresses\":[{\"Skype\":\"li.wei\"}],\"note\":\"新\"}");
        assertTrue(updated.ret.getBoolean("status"));
        // A successful update still carries err, with code 0.
        assertEquals(0, updated.err.getInt("code"));
        JSONObject contact = contacts("UZDVCModule.query {\"ids\":[1]}").getJSONObject(0);
        assertEquals("王小芳", contact.getString("fullName"));
        assertEquals("[{\"单位\":\"9\"}]", contact.getJSONArray("phones").toString());
        assertEquals("[{\"家庭\":\"f@example.com\"}]", contact.getJSONArray("emails").toString());
        assertEquals("上海", contact.getJSONArray("address").getJSONObject(0).getJSONObject("工作").getString("City"));
        // the second address has only its own street
        assertEquals("{\"Street\":\"长安街\"}", contact.getJSONArray("address").getJSONObject(1).getJSONObject("家庭").toString());
        // Dates are accepted both as a {year,month,day} object and as a ready-made string.
        assertEquals("1990-05-03;2020-01-01;", data1(1, "vnd.android.cursor.item/contact_event"));
        assertEquals(Relation.TYPE_REFERRED_BY + ";", data(1, Relation.CONTENT_ITEM_TYPE, Relation.TYPE));
        assertEquals(Im.PROTOCOL_SKYPE + ";", data(1, Im.CONTENT_ITEM_TYPE, Im.PROTOCOL));
        assertEquals("新;", data1(1, Note.CONTENT_ITEM_TYPE));
        // a second update changes the note row in place
        answer("UZDVCModule.update {\"id\":1,\"note\":\"旧\"}");
        // There is still one note row, now holding the new text.
        assertEquals("旧;", data1(1, Note.CONTENT_ITEM_TYPE));
        // an update that fails half-way (an address given as text) deletes no phone
        engine.exec("UZDVCModule.update {\"id\":1,\"phones\":[{\"手机\":\"1\"}],\"address\":[{\"家庭\":\"长安街\"}]}");
        // This reply is not read, so a single settle is enough. The check is that the earlier
        // phone 9 survives.
        engine.settle();
        assertEquals("9;", data1(1, Phone.CONTENT_ITEM_TYPE));
        // An unknown id answers with status false and code 1.
        Engine.Answer missing = answer("UZDVCModule.update {\"id\":99,\"note\":\"x\"}");
        assertFalse(missing.ret.getBoolean("status"));
        assertEquals(1, missing.err.getInt("code"));
    }

    @Test
    public void deleteRemovesOnlyThoseIds() throws Exception {
        grantAndAddThree();
        assertTrue(answer("UZDVCModule.delete {\"ids\":[1,3]}").ret.getBoolean("status"));
        JSONArray left = contacts("UZDVCModule.allContacts");
        assertEquals(1, left.length());
        assertEquals("王芳", left.getJSONObject(0).getString("fullName"));
        // Contact 1's phone rows are gone as well. phone_v2 is the same mimetype as
        // Phone.CONTENT_ITEM_TYPE.
        assertEquals("", data1(1, "vnd.android.cursor.item/phone_v2"));
    }

    @Test
    public void groupsHoldContacts() throws Exception {
        grantAndAddThree();
        // createGroup answers with the new id, and queryGroups reports that id as a string.
        long groupId = answer("UZDVCModule.createGroup {\"groupName\":\"同事\"}").ret.getLong("groupId");
        JSONArray groups = answer("UZDVCModule.queryGroups").ret.getJSONArray("groups");
        assertEquals("[{\"id\":\"" + groupId + "\",\"name\":\"同事\"}]", groups.toString());
        String group = "\"groupId\":" + groupId;
        assertTrue(answer("UZDVCModule.move {\"id\":1," + group + "}").ret.getBoolean("status"));
        JSONArray members = contacts("UZDVCModule.queryByGroupId {" + group + "}");
        assertEquals(1, members.length());
        assertEquals("李伟", members.getJSONObject(0).getString("fullName"));
        // Leaving the group keeps the contact's own data, such as its phone row.
        assertTrue(answer("UZDVCModule.deleteFromGroup {\"id\":1," + group + "}").ret.getBoolean("status"));
        assertEquals(0, contacts("UZDVCModule.queryByGroupId {" + group + "}").length());
        assertEquals("13800000001;", data1(1, "vnd.android.cursor.item/phone_v2"));
        assertTrue(answer("UZDVCModule.deleteGroup {" + group + "}").ret.getBoolean("status"));
        assertEquals(0, answer("UZDVCModule.queryGroups").ret.getJSONArray("groups").length());
        // Once the group is deleted, every group call answers code 1. deleteGroup's message begins
        // with a space.
        assertError("UZDVCModule.queryByGroupId {" + group + "}", 1, "group id error");
        assertError("UZDVCModule.move {\"id\":2," + group + "}", 1, "group id error");
        assertError("UZDVCModule.deleteFromGroup {\"id\":2," + group + "}", 1, "group id error");
        assertError("UZDVCModule.deleteGroup {" + group + "}", 1, " no this groupid");
    }

    @Test
    public void pickerAnswersThePickedContact() throws Exception {
        grantAndAddThree();
        // openContactsUI answers nothing itself. The reply comes when the harness picks contact 2,
        // and it carries that contact's id as a string, its name and its phones.
        assertTrue(engine.exec("UZDVCModule.openContactsUI").isEmpty());
        JSONObject picked = answer("pick 2").ret;
        assertTrue(picked.getBoolean("status"));
        assertEquals("2", picked.getString("id"));
        assertEquals("王芳", picked.getString("fullName"));
        assertEquals("[{\"手机\":\"13800000002\"}]", picked.getJSONArray("phones").toString());
    }

    @Test
    public void withoutBothPermissionsEveryMethodIsRefused() throws Exception {
        String[] methods = {"openContactsUI", "allContacts", "add", "delete", "update", "query", "queryByKeyword",
                "createGroup", "deleteGroup", "queryGroups", "queryByGroupId", "move", "deleteFromGroup", "queryByPage"};
        for (String method : methods) {
            // One argument line carries ids, id and groupId, so every method gets what it reads,
            // and the permission refusal with code 0 must still come back.
            assertError("UZDVCModule." + method + " {\"ids\":[1],\"id\":1,\"groupId\":1}", 0, "no permission");
        }
        engine.exec("grant android.permission.READ_CONTACTS");
        // READ_CONTACTS alone is still refused, because both permissions are required.
        assertError("UZDVCModule.allContacts", 0, "no permission");
    }
}
