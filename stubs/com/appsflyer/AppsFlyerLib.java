// Stand-in for the AppsFlyer SDK, an ad attribution service not rebuilt here: does nothing.
package com.appsflyer;

import android.app.Activity;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void sendDeepLinkData(Activity activity) {
    }
}
