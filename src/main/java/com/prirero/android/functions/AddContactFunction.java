/*
 * Opens the system's new-contact screen prefilled from the parameters "name", "email", "phone",
 * "company" and "title", and leaves the user to confirm the save. The intent goes through
 * SystemFunction.startActivity, which adds FLAG_ACTIVITY_NEW_TASK and logs rather than throws when
 * no app handles it.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://nativeaddressbook: adds a contact to the device address book.
 */
public class AddContactFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        // Insert.ACTION with the raw-contact content type is the contacts provider's insert form.
        // The "title" parameter fills the job title, not a name prefix.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, CouchTyper.toString(params.get("name")))
                .putExtra(ContactsContract.Intents.Insert.EMAIL, CouchTyper.toString(params.get("email")))
                .putExtra(ContactsContract.Intents.Insert.PHONE, CouchTyper.toString(params.get("phone")))
                .putExtra(ContactsContract.Intents.Insert.COMPANY, CouchTyper.toString(params.get("company")))
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, CouchTyper.toString(params.get("title")));
        SystemFunction.startActivity(intent);
    }
}
