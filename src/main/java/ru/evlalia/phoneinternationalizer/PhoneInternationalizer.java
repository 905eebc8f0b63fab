/*
 * Turns national phone numbers in the device contacts into E.164 international form in two steps
 * that share no state: Analyse reads every phone row and returns the convertible ones, and update
 * writes a given list of them back. The caller passes Analyse's list, or part of it, to update.
 */
package ru.evlalia.phoneinternationalizer;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;

public class PhoneInternationalizer {
    final String LOG_TAG = "PhoneInternationalizer";

    // Finds the numbers in the contacts that are valid in the country but not yet international
    public ArrayList<PhoneAnalysisResult> Analyse(Context context, String country) {
        ArrayList<PhoneAnalysisResult> results = new ArrayList<PhoneAnalysisResult>();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(2);
                // A leading + is taken as already international, so the row is skipped without
                // being parsed or validated.
                if (number.startsWith("+")) {
                    continue;
                }
                try {
                    // The country is the default region for national forms, e.g. "(650) 253-0000"
                    // with "US" gives country code 1 and national number 6502530000; text that
                    // cannot be read as a number throws NumberParseException.
                    PhoneNumber parsed = util.parse(number, country);
                    // Numbers that parse but are not valid for this region are dropped without a
                    // log, e.g. "8 916 123-45-67" under "US".
                    if (util.isValidNumberForRegion(parsed, country)) {
                        results.add(new PhoneAnalysisResult(cursor.getLong(0), cursor.getString(1), number,
                                util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)));
                    }
                } catch (NumberParseException e) {
                    // Unparsable entries are only logged at debug level and left out of the
                    // results.
                    Log.d(LOG_TAG, "Cannot parse " + number + ": " + e.getMessage());
                }
            }
        } finally {
            // Closing in finally frees the cursor even if parsing or formatting throws something
            // other than NumberParseException.
            cursor.close();
        }
        return results;
    }

    // Writes the international forms back to the contacts in one batch
    public void update(Context context, ArrayList<PhoneAnalysisResult> results)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (PhoneAnalysisResult par : results) {
            // One update per result, matched on the data row _ID that Analyse read; only NUMBER
            // changes. getSelected is never consulted, so every result passed in is written.
            operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data._ID + " = ?", new String[] { String.valueOf(par.getId()) })
                    .withValue(Phone.NUMBER, par.getFormatted())
                    .build());
        }
        // All operations go in one applyBatch call; a provider failure surfaces as
        // OperationApplicationException or RemoteException to the caller.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }
}
