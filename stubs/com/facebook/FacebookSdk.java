// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, where the
// AccessToken stand-in saves the current token.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
