// Stand-in for the permission_utils library (com.github.kayvannj): asks for runtime permissions and
// calls onAllGranted or onAnyDenied when the activity hands the result on to
// PermissionRequestObject.onRequestPermissionsResult, or onAllGranted at once if all are granted.
package com.github.kayvannj.permission_utils;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtil {
    private final AppCompatActivity activity;

    private PermissionUtil(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static PermissionUtil with(AppCompatActivity activity) {
        return new PermissionUtil(activity);
    }

    public PermissionRequestObject request(String... permissions) {
        return new PermissionRequestObject(activity, permissions);
    }

    public static class PermissionRequestObject {
        private final AppCompatActivity activity;
        private final String[] permissions;
        private int requestCode;
        private Func grantedFunc;
        private Func deniedFunc;

        PermissionRequestObject(AppCompatActivity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionRequestObject onAllGranted(Func func) {
            grantedFunc = func;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Func func) {
            deniedFunc = func;
            return this;
        }

        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            grantedFunc.call();
            return this;
        }

        /**
         * Results for other request codes are ignored. An empty result (the request was
         * interrupted) counts as denied.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            (allGranted ? grantedFunc : deniedFunc).call();
        }
    }
}
