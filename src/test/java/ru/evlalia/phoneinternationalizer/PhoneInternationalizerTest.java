/*
 * Tests PhoneInternationalizer directly against ContactsProvider, then the automatic path: a
 * power-connected broadcast, the service that ChargingBroadcastReceiver starts and the country
 * saved in preferences. Robolectric records started services without running them, so fixOnCharge
 * runs the recorded one by hand.
 */
package ru.evlalia.phoneinternationalizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.providers.contacts.ContactsProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneInternationalizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void analyseKeepsOnlyTheValidNationalNumbersOfTheCountry() {
        // Under US only Ann counts: Bob has +, Cid's "12" and Eve's text give no valid US number,
        // and Ivan's is not valid there; under RU only Ivan does, his leading 8 dropped to give
        // +79161234567.
        long[] ids = Device.fillContacts(ContactsProvider.class, "Ann", "(650) 253-0000", "Bob", "+1 212 736 5000",
                "Cid", "12", "Eve", "not a number", "Ivan", "8 916 123-45-67");

        ArrayList<PhoneAnalysisResult> us = new PhoneInternationalizer().Analyse(app, "US");
        assertEquals(1, us.size());
        assertEquals(ids[0], us.get(0).getId());
        ArrayList<PhoneAnalysisResult> ru = new PhoneInternationalizer().Analyse(app, "RU");
        assertEquals(1, ru.size());
        assertEquals(ids[4], ru.get(0).getId());
        assertEquals("Ivan", ru.get(0).getDisplayName());
        assertEquals("+79161234567", ru.get(0).getFormatted());
    }

    @Test
    public void powerConnectedFixesTheNumbersForTheSavedCountry() {
        long[] ids = Device.fillContacts(ContactsProvider.class, "Ann", "(650) 253-0000", "Ivan", "8 916 123-45-67");
        SharedPreferences preferences = app.getSharedPreferences("PhoneInternationalizer", Context.MODE_PRIVATE);
        preferences.edit().putString("selectedCountry", "RU - RUSSIAN FEDERATION").commit();
        // The receiver must be enabled for the broadcast to start the service.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ChargingBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        fixOnCharge();
        // With RU saved, Ann's US number is not valid for that region and stays as stored.
        assertEquals("(650) 253-0000", Device.number(ids[0]));
        assertEquals("+79161234567", Device.number(ids[1]));
        // Clearing the preferences makes the service fall back to "US", so Ann is converted on the
        // next charge.
        preferences.edit().clear().commit();
        fixOnCharge();
        assertEquals("+16502530000", Device.number(ids[0]));
    }

    // Connects the power and runs the service that the receiver starts
    private void fixOnCharge() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // create() only builds the service, so the intent the receiver sent is handed to
        // onHandleIntent directly on this thread.
        Robolectric.buildService(PhoneInternationalizerService.class, started).create().get().onHandleIntent(started);
    }
}
