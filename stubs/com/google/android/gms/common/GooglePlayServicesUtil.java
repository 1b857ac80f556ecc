// Stand-in for Google Play services' GooglePlayServicesUtil. Play services are a device service not
// rebuilt here; what the app uses of them has stand-ins, so they count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
