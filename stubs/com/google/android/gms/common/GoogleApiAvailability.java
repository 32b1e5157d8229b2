// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: the host
// has no Play services to check, so they are always reported present (ConnectionResult.SUCCESS).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error can be resolved here: there is no Play services app to update or enable.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Shows nothing, for the same reason, and says so by returning false.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
