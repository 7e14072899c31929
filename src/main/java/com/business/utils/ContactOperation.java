/*
 * Moves contacts between the phone's Contacts provider and the card folder's CardFriendsItem form.
 * getPhoneNumberFromMobile reads every data row of the wanted kinds in one query and folds them
 * into one field map per contact. addContact calls it first to learn which names already exist,
 * then inserts each new card as its own batch of provider operations. addContact blocks, and at
 * the end it dismisses the loading dialog and, on success, sends message 1 to ActPopView.handler.
 */
package com.business.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.business.activity.ActPopView;
import com.business.model.CardFriendsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 手机通讯录操作：读出联系人、把名片夹联系人写入通讯录
 */
public class ContactOperation {

    /**
     * 读取手机通讯录中有姓名的联系人。
     * 手机号码存为telephone，其他号码存为phone，与名片夹一致
     */
    public static List<CardFriendsItem> getPhoneNumberFromMobile(Context context) {
        String[] projection = {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4};
        String selection = Data.MIMETYPE + " IN (?,?,?,?,?,?)";
        String[] args = {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                Organization.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE};
        // The query is ordered by contact id and LinkedHashMap keeps insertion order, so the
        // result list comes out in ascending contact id.
        Map<Long, Map<String, String>> contacts = new LinkedHashMap<Long, Map<String, String>>();
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, selection, args,
                Data.CONTACT_ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String mimeType = cursor.getString(1);
                    String data = cursor.getString(2);
                    // DATA1 holds each kind's main value (name, number, address, company, URL), so
                    // rows without it are skipped. An organization row with a title but no company
                    // is therefore dropped as well.
                    if (data == null || data.length() == 0) {
                        continue;
                    }
                    Map<String, String> map = contacts.get(id);
                    if (map == null) {
                        map = new HashMap<String, String>();
                        contacts.put(id, map);
                    }
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(map, "name", data);
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // DATA2 is the phone type: a mobile number goes to telephone and any other
                        // type goes to phone. putFirst keeps only the first of each, so a second
                        // mobile number is lost; for an organization row, DATA4 is the job title.
                        putFirst(map, cursor.getInt(3) == Phone.TYPE_MOBILE ? "telephone" : "phone", data);
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(map, "email", data);
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(map, "company", data);
                        putFirst(map, "occupation", cursor.getString(4));
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(map, "address", data);
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(map, "website", data);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        List<CardFriendsItem> list = new ArrayList<CardFriendsItem>();
        for (Map<String, String> map : contacts.values()) {
            // Contacts with no usable name row are left out of the result.
            if (map.get("name") != null) {
                list.add(new CardFriendsItem(map));
            }
        }
        return list;
    }

    private static void putFirst(Map<String, String> map, String key, String value) {
        // The first non-null value for each key wins, and later rows of the same kind for that
        // contact are ignored.
        if (value != null && !map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * 名片夹联系人写入手机通讯录（在子线程调用），通讯录里已有同名联系人的跳过；
     * 完成后关闭加载框，并通知同步界面
     */
    public static void addContact(Context context, List<CardFriendsItem> list) {
        Set<String> names = new HashSet<String>();
        ContentResolver resolver = context.getContentResolver();
        boolean success = true;
        try {
            // Reads the whole address book once, up front. The same set also catches duplicate
            // names inside list, because add returns false for a name already present.
            for (CardFriendsItem item : getPhoneNumberFromMobile(context)) {
                names.add(item.getName());
            }
            for (CardFriendsItem item : list) {
                if (item.getName() == null || !names.add(item.getName())) {
                    continue;
                }
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // With account type and name both null, the raw contact is not tied to any sync
                // account.
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());
                // Each later insert back-references index 0, which is this item's raw-contact
                // insert because ops is rebuilt for every item. Every data row therefore joins the
                // new contact.
                addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, item.getName(), null, 0);
                addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, item.getTelephone(), Phone.TYPE, Phone.TYPE_MOBILE);
                addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, item.getPhone(), Phone.TYPE, Phone.TYPE_WORK);
                addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, item.getEmail(), Email.TYPE, Email.TYPE_WORK);
                // Built inline rather than through addData because one row carries two values. It
                // is written when either the company or the title is present.
                if (item.getCompany() != null || item.getOccupation() != null) {
                    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                            .withValue(Organization.COMPANY, item.getCompany())
                            .withValue(Organization.TITLE, item.getOccupation())
                            .withValue(Organization.TYPE, Organization.TYPE_WORK)
                            .build());
                }
                addData(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS,
                        item.getAddress(), StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                addData(ops, Website.CONTENT_ITEM_TYPE, Website.URL, item.getWebsite(), Website.TYPE, Website.TYPE_WORK);
                // Each card gets its own applyBatch call. An exception from any call ends the
                // loop, so cards before it stay inserted and the rest are not written.
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Runs on success and failure alike, so the dialog always closes; only a failed run skips
        // the message.
        LoadDialog.dismiss(context);
        if (success && ActPopView.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            ActPopView.handler.sendMessage(msg);
        }
    }

    /**
     * 添加一条数据行，值为空时不添加
     */
    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column,
                                String value, String typeColumn, int type) {
        // Empty values are skipped as well as null, so no blank data rows are created. A null
        // typeColumn means the row gets no type, as for the name.
        if (value == null || value.length() == 0) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(column, value);
        if (typeColumn != null) {
            builder.withValue(typeColumn, type);
        }
        ops.add(builder.build());
    }
}
