/*
 * Robolectric tests of the card folder's two-way sync with the phone's contacts. Each run
 * registers PhoneContacts under the contacts authority and empties its rows. The tests log in and
 * become a member through CardFolderTest, then open the sync screen. Button 1 copies phone
 * contacts into the folder; button 2 copies the folder into the phone. The app reads the shared
 * static rows through query and writes them through insert, while the tests seed them with add and
 * read them back with names.
 */
package com.business.card;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.business.AppRun;
import com.business.activity.ActMain;
import com.business.model.CardFriendsItem;
import com.ralvenex.business.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** J25: a member syncs the phone's contacts into the folder and the folder into the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    @Before
    public void phoneContacts() {
        // The provider is registered again for every test.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Rows are static and outlive a test in the same JVM, so they are emptied here. lastId is
        // not reset, so ids keep rising across tests; nothing here depends on their values.
        PhoneContacts.rows.clear();
    }

    @Test
    public void memberSyncsBothWays() throws Exception {
        ActMain main = CardFolderTest.logIn(AppRun.launch(), "郑十");
        CardFolderTest.becomeMember();
        AppRun.click(main, R.id.act_card_img_renmai_tongbu);
        Activity sync = AppRun.next(main);
        // With no rows yet, this first sync attempt must end in the empty-contacts toast rather
        // than a success.
        AppRun.click(sync, R.id.act_pop_view_btn_1);
        AppRun.waitForToast("手机联系人为空！");

        PhoneContacts.add("吴一", "13900000001");
        // A contact with no mobile gets only a name row, which covers the branch of add that
        // writes one row.
        PhoneContacts.add("陈二", null);
        AppRun.click(sync, R.id.act_pop_view_btn_1);
        AppRun.waitForToast("同步成功！");
        // The folder holds the logged-in name first, then the phone contacts in the order they
        // were added.
        assertEquals(Arrays.asList("郑十", "吴一", "陈二"), names(CardFolderTest.folder()));
        // Index 1 is the first phone contact, whose mobile reached the app through the Phone row
        // of query.
        assertEquals("13900000001", CardFolderTest.folder().get(1).getTelephone());
        AppRun.waitFor("the server's copies", () -> CardFolderTest.savedOnServer().length() == 3);

        // Button 2 writes the folder back to the phone. Of the three folder names, only the
        // logged-in one is new to the phone, and insert appends its name row after the two seeded
        // ones.
        AppRun.click(sync, R.id.act_pop_view_btn_2);
        AppRun.waitFor("the phone's contacts", () -> PhoneContacts.names().size() == 3);
        assertEquals(Arrays.asList("吴一", "陈二", "郑十"), PhoneContacts.names());
    }

    /** Issue 11: with more phone contacts than saved ones, a phone contact of a saved name is still left out. */
    @Test
    public void phoneContactsOfSavedNamesAreLeftOut() throws Exception {
        ActMain main = CardFolderTest.logIn(AppRun.launch(), "王五");
        CardFolderTest.becomeMember();
        // The phone holds a contact with the logged-in name plus one other, so the phone has more
        // contacts than the folder's single entry.
        PhoneContacts.add("王五", "13700000000");
        PhoneContacts.add("冯三", null);
        AppRun.click(main, R.id.act_card_img_renmai_tongbu);
        Activity sync = AppRun.next(main);
        AppRun.click(sync, R.id.act_pop_view_btn_1);
        AppRun.waitForToast("同步成功！");
        // Expected two entries, not three: the phone contact with the saved name is skipped and
        // only the other one is added.
        assertEquals(Arrays.asList("王五", "冯三"), names(CardFolderTest.folder()));
    }

    /** Issue 20 (25, 40): the contacts permission denied at the prompt, or denied before, closes the sync's dialog. */
    @Test
    public void deniedContactsCloseTheSyncDialog() throws Exception {
        ActMain main = CardFolderTest.logIn(AppRun.launch(), "钱七");
        CardFolderTest.becomeMember();
        // With the permission denied, the sync button must ask for it instead of reading contacts.
        Shadows.shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AppRun.click(main, R.id.act_card_img_renmai_tongbu);
        Activity sync = AppRun.next(main);
        AppRun.click(sync, R.id.act_pop_view_btn_1);
        AppRun.waitFor("the prompt", () -> Shadows.shadowOf(sync).getLastRequestedPermission() != null);
        // Delivers a denial to the sync screen under request code 111, as if the user refused at
        // the prompt; the dialog must then close.
        sync.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.waitDialogClosed();
        // A rationale flag of true stands for a permission refused earlier; this path must close
        // the dialog too, without a prompt result.
        Shadows.shadowOf(sync.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        AppRun.click(sync, R.id.act_pop_view_btn_1);
        AppRun.waitDialogClosed();
    }

    static List<String> names(List<CardFriendsItem> items) {
        List<String> names = new ArrayList<String>();
        for (CardFriendsItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /** The phone's contacts provider (Robolectric has none): data rows, each with its raw contact as contact. */
    public static class PhoneContacts extends AppRun.DeviceProvider {
        /**
         * Rows are shared by the tests and the app's sync. A copy-on-write list lets names and
         * query iterate while inserts may arrive from another thread, without a
         * ConcurrentModificationException.
         */
        static final List<ContentValues> rows = new CopyOnWriteArrayList<ContentValues>();
        /**
         * One counter for raw contact ids, used both by add and by RawContacts inserts.
         */
        private static long lastId;

        static void add(String name, String mobile) {
            // The name row and the optional mobile row share this id, so query reports them as one
            // contact.
            long id = ++lastId;
            rows.add(row(id, StructuredName.CONTENT_ITEM_TYPE, name));
            if (mobile != null) {
                ContentValues phone = row(id, Phone.CONTENT_ITEM_TYPE, mobile);
                phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
                rows.add(phone);
            }
        }

        static ContentValues row(long id, String mimeType, String data1) {
            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, id);
            row.put(Data.MIMETYPE, mimeType);
            row.put(Data.DATA1, data1);
            return row;
        }

        static List<String> names() {
            List<String> names = new ArrayList<String>();
            for (ContentValues row : rows) {
                // Only name rows count, so a contact with a phone row still appears once.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
                    names.add(row.getAsString(Data.DATA1));
                }
            }
            return names;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // The selection text is ignored; a row is returned when its mimetype is one of the
                // selection args. The args must be non-null, since Arrays.asList rejects a null
                // array.
                if (Arrays.asList(args).contains(row.getAsString(Data.MIMETYPE))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Rows store only a raw contact id, so a CONTACT_ID column is answered
                        // with it and each raw contact acts as its own contact. Columns a row
                        // lacks come back null.
                        values[i] = row.get(Data.CONTACT_ID.equals(projection[i]) ? Data.RAW_CONTACT_ID : projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A RawContacts insert only hands out a fresh id and stores nothing; the data rows
            // that follow carry that id.
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                return ContentUris.withAppendedId(uri, ++lastId);
            }
            rows.add(values);
            // The returned id is the new list size. For example, the fourth stored row yields an
            // id of 4.
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }
}
