package com.zalvivex.keyuanbao.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.zalvivex.keyuanbao.dao.MapInfoEntity;

import java.util.ArrayList;

/** Writes record rows into the phone's contacts. */
public class ContactsUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** Adds each row as one contact (name, phone, address) in a single batch. */
        public boolean batchAddContact(Context context, ArrayList<MapInfoEntity> list) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (MapInfoEntity e : new ArrayList<>(list)) {
                int back = ops.size();
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, e.getStoreName()).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, e.getPhone())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, e.getPhone().startsWith("1")
                                ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                : ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, e.getAddress()).build());
            }
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }
}
