/*
 * Holds process-wide static settings and state: the signed-in user, the session and device
 * identifiers, the API base URL and support contacts. The URL decides the app mode and the
 * device-id key variant. The user's id scopes the storage keys and the cache file name, so those
 * methods return different values before and after user is set. Nothing here synchronizes access.
 */
package com.belbenex.xenhan.util;

import android.graphics.Bitmap;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AppConfig {

    private static String prefixUrl = "https://api.delivery.example/api/rest/";
    public static boolean showedSplash = false;
    public static long kLastupdateBuffer = 15 * 60 * 1000;
    public static long kInvalidLastUpdate = -1;
    public static String gcm_token = "";
    public static long device_id = -1;
    public static User user = null;
    public static String session_id = "";

    public static String getPrefixURL() {
        // A JVM system property named xenhan.api.url, when set, overrides the built-in URL, and it
        // is read again on every call.
        return System.getProperty("xenhan.api.url", prefixUrl);
    }

    public static boolean isShipper(){
        // Returns false while no user is stored, so callers need no null check.
        return user != null && user.getUserType() == FieldsConstant.ROLE_SHIPPER;
    }

    public static boolean isMerchant(){
        return user != null && user.getUserType() == FieldsConstant.ROLE_MERCHANT;
    }

    public static String KEY_DEVICE_ID() {
        String version = "2.4.1";
        String key = "com.belbenex.xenhan.key.deviceId_" + version;
        // Reads the field directly rather than getPrefixURL, so the property override never
        // changes this key; indexOf > 0 also ignores a match at position 0.
        String _prefixURL = prefixUrl;
        if (_prefixURL != null) {
            if (_prefixURL.indexOf("sandbox") > 0) {
                key = "sandbox_" + key;
            } else if (_prefixURL.indexOf("uat") > 0) {
                key = "uat_" + key;
            }
        }
        return key;
    }

    public static String KEY_DEFAULT_PHONE() {
        String key = "com.belbenex.xenhan.key.default.phone";
        if (AppConfig.user != null) {
            // Prefixing the user id, e.g. id 42 gives "42-com.belbenex.xenhan.key.default.phone",
            // keeps each user's value separate on a shared device.
            key = String.valueOf(user.getUserId()) + "-" + key;
        }
        return key;
    }

    public static String KEY_LAST_AZSTACK_USER_ID() {
        return "com.belbenex.xenhan.lastAzStackUserId";
    }

    public static String KEY_LAST_AZSTACK_USERNAME() {
        return "com.belbenex.xenhan.lastAzStackUsername";
    }

    public static String getAppMode() {
        String _prefixURL = AppConfig.getPrefixURL();
        if (_prefixURL != null) {
            // Checks run in order, so a URL containing both "sandbox" and "dev" reports sandbox; a
            // URL matching none of them reports production.
            if (_prefixURL.indexOf("sandbox") > 0) {
                return "sandbox";
            } else if (_prefixURL.indexOf("uat") > 0) {
                return "uat";
            } else if (_prefixURL.indexOf("dev") > 0) {
                return "dev";
            }
        }
        return "production";
    }

    public static String KEY_LAST_PICKUP_ADDRESS_V2() {
        String key = "com.belbenex.xenhan.key.last.pickup.address";
        if (AppConfig.user != null) {
            key = String.valueOf(user.getUserId()) + "-" + key;
        }
        return key;
    }

    public static String PICK_UP_ADDRESS_CACHED_NAME() {
        String fileName = "pickupAddressesV2_1_9.data";
        if (AppConfig.user != null) {
            // Uses the same user-id prefix as the keys above, giving each user a separate cache
            // file.
            fileName = String.valueOf(user.getUserId()) + "-" + fileName;
        }
        return fileName;
    }

    public static DataNoti needToShowNotificationForData = null;

    /**
     * Loading, empty-URI and failure states all show no_avatar; RGB_565 stores two bytes per pixel
     * with no alpha, half the memory of ARGB_8888.
     */
    public static  final DisplayImageOptions imageLoaderOptions =  new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_avatar)
            .showImageForEmptyUri(R.drawable.no_avatar)
            .showImageOnFail(R.drawable.no_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(false)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    public static String SUPPORT_PHONE_NUMBER = "0900000000";
    public static String SUPPORT_HOME_PAGE = "http://delivery.example";
    /**
     * Evaluated once at class load, so setting xenhan.help.url later has no effect.
     */
    public static String SUPPORT_HELP_IMAGE_PREFIX = System.getProperty("xenhan.help.url", "http://delivery.example/go/help/");
    public static String SUPPORT_FANPAGE = "http://www.facebook.com/deliveryapp";

}
