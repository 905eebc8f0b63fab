/*
 * Test helpers that play the device under Robolectric: they register a ContactsProvider and insert
 * phone rows, read a number back by row id, mark the Google Play services package as installed and
 * flatten a view tree. All of it goes through the Robolectric application's ContentResolver and
 * PackageManager, so fillContacts must run before number.
 */
package ru.evlalia.phoneinternationalizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.contacts.ContactsProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Plays the device's part for the tests and the start
class Device {
    // Registers the contacts provider with a contact for each pair of name and number; returns their row ids
    static long[] fillContacts(Class<? extends ContactsProvider> provider, String... namesAndNumbers) {
        // Creates and registers a provider instance under the contacts authority, so the given
        // class decides how queries and batches behave.
        Robolectric.setupContentProvider(provider, ContactsContract.AUTHORITY);
        // Arguments are read in name/number pairs; integer division drops an unpaired last name,
        // e.g. 5 strings give 2 rows.
        long[] ids = new long[namesAndNumbers.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, namesAndNumbers[2 * i]);
            values.put(Phone.NUMBER, namesAndNumbers[2 * i + 1]);
            // parseId reads the row id that the provider appended to the returned URI.
            ids[i] = ContentUris.parseId(resolver().insert(Phone.CONTENT_URI, values));
        }
        return ids;
    }

    static String number(long id) {
        try (Cursor cursor = resolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone._ID + " = ?", new String[] { String.valueOf(id) }, null)) {
            // Expects the id to have a row; the single requested column is then index 0.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // The GooglePlayServicesUtil used in these tests counts the services as available once the
        // PackageManager knows this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // The view and all views below it
    static List<View> views(View view) {
        List<View> views = new ArrayList<View>(List.of(view));
        // Depth-first with the parent before its children, so a search over the list finds the
        // topmost match in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
