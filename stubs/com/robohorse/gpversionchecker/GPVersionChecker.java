// Stand-in for GPVersionChecker, which asks the Play Store for the app's newest version: an app-store
// stand-in, it knows no newer version and reports the running one as the newest, on the main thread.
package com.robohorse.gpversionchecker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.robohorse.gpversionchecker.base.VersionInfoListener;
import com.robohorse.gpversionchecker.domain.Version;

public class GPVersionChecker {

    public static class Builder {
        private final Activity activity;
        private VersionInfoListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setVersionInfoListener(VersionInfoListener listener) {
            this.listener = listener;
            return this;
        }

        public void create() {
            final String running;
            try {
                running = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        listener.onResulted(new Version(running));
                    }
                }
            });
        }
    }
}
