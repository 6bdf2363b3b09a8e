/*
 * Copies contacts into the device address book and later removes only the ones it added.
 * CopyAllToPhone records each new raw contact id in a comma-separated preference string.
 * DeleteAllFromPhone deletes those ids and empties the string. That stored list is the only state
 * the two share, and it lasts across app restarts.
 */
package com.pelnodor.jufenbao.utils.phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.pelnodor.jufenbao.utils.PreferenceUtils;

import java.util.List;

/**
 * 写入和清除通讯录；记下写入的联系人，清除时只删这些
 */
public class ContactService {

	private static final String KEY = "written_contacts";
	private final Context context;
	private final ContentResolver resolver;

	public ContactService(Context context, ContentResolver resolver) {
		this.context = context;
		this.resolver = resolver;
	}

	public boolean CopyAllToPhone(List<ContactInfo> list) {
		// Starts from the ids already stored, so separate copies add up: stored "5," plus new ids
		// 6 and 7 gives "5,6,7,".
		StringBuilder ids = new StringBuilder(PreferenceUtils.getPrefString(context, KEY, ""));
		try {
			for (ContactInfo info : list) {
				// Empty values create a bare raw contact, and a null Uri ends the copy at once
				// with false.
				Uri raw = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
				if (raw == null) {
					return false;
				}
				long id = ContentUris.parseId(raw);
				// The id is recorded before the name and phone rows are written, so a failure
				// after this point still leaves the contact deletable.
				ids.append(id).append(',');
				ContentValues name = new ContentValues();
				name.put(Data.RAW_CONTACT_ID, id);
				name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				name.put(StructuredName.DISPLAY_NAME, info.getName());
				resolver.insert(Data.CONTENT_URI, name);
				ContentValues phone = new ContentValues();
				phone.put(Data.RAW_CONTACT_ID, id);
				phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				phone.put(Phone.NUMBER, info.getMobile());
				phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
				resolver.insert(Data.CONTENT_URI, phone);
			}
			return true;
		} catch (SecurityException e) {
			return false;
		} finally {
			// Runs on every exit, including the false returns and a SecurityException, so ids
			// already created are still saved.
			PreferenceUtils.setPrefString(context, KEY, ids.toString());
		}
	}

	public void DeleteAllFromPhone() {
		for (String id : PreferenceUtils.getPrefString(context, KEY, "").split(",")) {
			// An empty stored value splits into one empty string, which is skipped here; split
			// already drops the empty piece after the last comma.
			if (id.length() > 0) {
				// With the sync-adapter flag the provider removes the raw contact outright instead
				// of only marking it deleted.
				resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(id))
						.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
						null, null);
			}
		}
		PreferenceUtils.setPrefString(context, KEY, "");
	}
}
