// Stand-in for Google Mobile Ads' interstitial: there is no ad network, so a load is at once
// reported to the listener as done, and showing only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the real InterstitialAd needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        Log.d("Ads", "Interstitial shown");
    }
}
