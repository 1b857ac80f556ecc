package com.belbenex.xenhan;

import android.content.Intent;

import com.belbenex.xenhan.activity.SplashScreen;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends HostTestCase {

    @Test
    public void launcherRegistersTheDeviceThenOpensLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.device_id > 0;
            }
        });
        waitAndFollow(LoginActivity.class);
        assertTrue(AppConfig.device_id > 0);
    }
}
