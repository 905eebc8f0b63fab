// Stand-in for Google Play services' availability check: the services count as available when their
// package is installed on the device; else they are missing, which the user can mend from the Play Store.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class GooglePlayServicesUtil {
    static final String PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only the package's presence counts; the real check also demands a recent enough,
            // enabled version.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int status) {
        // The real method also counts outdated or disabled services as recoverable.
        return status == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int status, final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing.")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
