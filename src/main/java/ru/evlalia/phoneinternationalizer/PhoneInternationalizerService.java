/*
 * IntentService that, for each intent, reads the saved country, finds every convertible contact
 * number with PhoneInternationalizer.Analyse and writes all of them back with update, with no user
 * choice. A failed write goes to ACRA's error reporter instead of ending the service.
 */
package ru.evlalia.phoneinternationalizer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import org.acra.ACRA;

// Converts every number in the contacts for the saved country without asking
public class PhoneInternationalizerService extends IntentService {
    final String LOG_TAG = "PhoneInternationalizer";

    public PhoneInternationalizerService() {
        super("PhoneInternationalizerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The saved value has the form "RU - RUSSIAN FEDERATION", whose first two letters are the
        // region code; with nothing saved the default "US" is used.
        String country = getSharedPreferences("PhoneInternationalizer", Context.MODE_PRIVATE)
                .getString("selectedCountry", "US").substring(0, 2);
        Log.d(LOG_TAG, "Fixing numbers automatically for " + country);
        try {
            PhoneInternationalizer analyzer = new PhoneInternationalizer();
            analyzer.update(this, analyzer.Analyse(this, country));
        } catch (RemoteException e) {
            ACRA.getErrorReporter().handleException(e);
        } catch (OperationApplicationException e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }
}
