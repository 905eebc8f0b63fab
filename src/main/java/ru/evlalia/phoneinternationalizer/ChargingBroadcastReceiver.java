/*
 * Logs a debug message and starts PhoneInternationalizerService on every broadcast it receives;
 * MainActivity turns automatic fixing on or off by enabling or disabling this receiver component.
 */
package ru.evlalia.phoneinternationalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ChargingBroadcastReceiver extends BroadcastReceiver {
    final String LOG_TAG = "PhoneInternationalizer";

    public ChargingBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "Broadcast receiver initiated");
        context.startService(new Intent(context, PhoneInternationalizerService.class));
    }
}
