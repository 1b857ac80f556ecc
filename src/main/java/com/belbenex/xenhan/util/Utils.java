/*
 * Static helpers for the Android app: the Facebook login chain, dialogs, input checks, intents,
 * image handling and formatting. Login starts in facebookGraphRequest, which fetches the profile
 * JSON. sendLoginInfo turns it into a LoginInfo through getLoginInfo and posts it through
 * ServiceUtils. On success, checkUserIdLoginByFb stores the session in AppConfig, opens the
 * database and starts SelectRoleActivity; logout clears those same globals and closes the
 * database. Shared state lives in AppConfig's static fields, AppPreferences and the lazily built
 * moneyFmt formatter. The Facebook helpers call getFacebookId when no id is passed, then call
 * themselves again with the returned id.
 */
package com.belbenex.xenhan.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.SelectRoleActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.data.MyLog;
import com.belbenex.xenhan.listener.ButtonClickListener;
import com.belbenex.xenhan.listener.OnCompleteFacebookId;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.media.ImagePicker;
import com.belbenex.xenhan.model.DeviceInfo;
import com.belbenex.xenhan.model.LoginInfo;
import com.belbenex.xenhan.model.PreferencePlace;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.daomodels.NotificationObserver;
import com.belbenex.xenhan.model.request.GetProfileRequest;
import com.belbenex.xenhan.model.response.ResponseGetProfile;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utils {
    /**
     * Shared money formatter, built on first use by getMoneyDecimalFormat and reused by every
     * later call.
     */
    private static DecimalFormat moneyFmt = null;
    /**
     * Builds the device description from Build fields, the secure ANDROID_ID, AppConfig.gcm_token
     * and the app's GPS tracker.
     */
    public static DeviceInfo getDeviceInfo(Activity activity){
        String deviceName = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Latitude and longitude stay 0 unless the tracker reports a location, so "no location" is
        // sent as the point (0, 0).
        double userLat = 0;
        double userLong = 0;
        String osInfo = "android";
        String osVersion = Build.VERSION.RELEASE;
        String uuid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = AppConfig.gcm_token;
        String appVersion = "2.4.1";

        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if(gpsTracker.canGetLocation()){
            userLat = gpsTracker.getLatitude();
            userLong = gpsTracker.getLongitude();
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setModel(model);
        deviceInfo.setUserLat(userLat);
        deviceInfo.setUserLong(userLong);
        deviceInfo.setOsInfo(osInfo);
        deviceInfo.setOsVersion(osVersion);
        deviceInfo.setUuid(uuid);
        deviceInfo.setToken(token);
        deviceInfo.setAppVersion(appVersion);
        return deviceInfo;
    }

    /**
     * Maps Facebook Graph "me" JSON to a LoginInfo. Each missing or null field falls back to an
     * empty string rather than failing. If object itself is null, the first isNull call throws
     * inside the try, so the result is null.
     */
    public static LoginInfo getLoginInfo(JSONObject object){
        LoginInfo loginInfo = null;
        String userId, userName, gender,userCover,email;
        userId = userName = gender = userCover = email = "";
        try{
            loginInfo = new LoginInfo();
            if (object.isNull("id") == false)
                userId = object.getString("id");
            if (object.isNull("name") == false)
                userName = object.getString("name");
            if (object.isNull("gender") == false)
                gender = object.getString("gender");
            // The avatar URL sits two levels deep, at picture.data.url, as requested by the
            // picture field in facebookGraphRequest.
            if (object.isNull("picture") == false)
                userCover = object.getJSONObject("picture").getJSONObject("data").getString("url");

            if (object.isNull("email") == false)
                email = object.getString("email");

            double userLat = 0;
            double userLong = 0;
            GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
            if(gpsTracker.canGetLocation()){
                userLat = gpsTracker.getLatitude();
                userLong = gpsTracker.getLongitude();
            }

            loginInfo.setFacebookId(userId);
            loginInfo.setFacebookName(userName);
            loginInfo.setAvatar(userCover);
            loginInfo.setDeviceId(AppConfig.device_id);
            // Any gender string containing "female" maps to 0; everything else maps to 1,
            // including "male", an empty string and a missing field.
            if(gender.contains("female"))
                loginInfo.setGender(0);
            else
                loginInfo.setGender(1);
            loginInfo.setEmail(email);
            loginInfo.setUserLat(userLat);
            loginInfo.setUserLong(userLong);

        }catch (Exception e){
            MyLog.e(Utils.class.getSimpleName(), e.getMessage());
            // A profile that could not be read gives no LoginInfo, so the error alert shows.
            loginInfo = null;
        }
        return loginInfo;
    }

    /**
     * Posts the parsed login and hides a progress HUD around the request. On success it hands the
     * response to checkUserIdLoginByFb; on failure it shows the server's error message. A null
     * LoginInfo skips the network call and shows the generic error alert.
     */
    public static void sendLoginInfo(final Activity activity, JSONObject object){
        LoginInfo loginInfo = getLoginInfo(object);
        if(loginInfo != null)
        {
            final ProgressHUD progressHUD = new ProgressHUD(activity, R.style.ProgressHUD, null);
            progressHUD.show();
            ServiceUtils.sendLoginInfo(loginInfo, new RequestCallback<ResponseLogin>() {
                @Override
                public void onResponse(ResponseLogin response) {
                    try {
                        // The HUD is dismissed before moving on, because checkUserIdLoginByFb
                        // finishes this activity's task.
                        if (progressHUD != null && progressHUD.isShowing()) {
                            progressHUD.dismiss();
                        }
                        checkUserIdLoginByFb(activity, response);
                    }catch (Exception ex){}
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    progressHUD.dismiss();
                    showAlertDialogWithMessage(activity, activity.getString(R.string.error_title), errorMessage);
                }
            });
        }
        else {
            Utils.showErrorAlert(activity);
        }
    }

    /**
     * Strips spaces, brackets, dashes and dots, so "(091) 234-5678" becomes "0912345678". Other
     * characters, such as a leading "+", are kept.
     */
    public static String toVNPhone(String phoneNumber){
        return phoneNumber.replace(" ","").replace("(", "").replace(")", "").replace("-","").replace(".","");
    }

    /**
     * Finishes a successful login. It saves the user id in preferences and stores the session id
     * and user in AppConfig. Both are stored before the database is opened and SelectRoleActivity
     * starts.
     */
    private static void checkUserIdLoginByFb(final Activity activity, final ResponseLogin responseLogin)
    {
        AppPreferences pref = new AppPreferences(activity);
        pref.putLong("com.belbenex.xenhan.key.account.current.user.id", responseLogin.getUser().getUserId());

        AppConfig.session_id = responseLogin.getSessionId();
        AppConfig.user = responseLogin.getUser();

        ProjectApplication.getInstance().openDB();

        Intent intent = new Intent(activity, SelectRoleActivity.class);
        activity.startActivity(intent);
        // finishAffinity closes every activity of this task below the new screen, so pressing back
        // cannot return to the login flow.
        activity.finishAffinity();

        //call api to loadLastNotifications
        NotificationObserver.getInstance().loadLastNotifications(null);
    }

    /**
     * Requests the signed-in user's Graph profile asynchronously and passes the JSON to
     * sendLoginInfo. A progress HUD stays up until the callback runs.
     */
    public static void facebookGraphRequest(final Activity activity, AccessToken newAccessToken){
        final ProgressHUD progressHUD = new ProgressHUD(activity,R.style.ProgressHUD,null);
        progressHUD.show();
        GraphRequest request = GraphRequest.newMeRequest(
                newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try{
                            if (progressHUD != null && progressHUD.isShowing()) {
                                progressHUD.dismiss();
                            }
                            // On a Graph error object can be null; getLoginInfo then returns null,
                            // so the user sees the generic error alert.
                            sendLoginInfo(activity, object);
                        }catch (Exception ex){}
                    }
                });


        Bundle parameters = new Bundle();
        // Asks for a 400x400 avatar, whose URL getLoginInfo reads from picture.data.url.
        parameters.putString("fields", "id, name, gender, link, email, picture.width(400).height(400)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows a non-cancelable alert with one button. The optional listener runs after the dialog is
     * dismissed and receives the same activity.
     */
    public static void showAlertDialogWithOneButton(final Activity context, String title, String message, String buttonTitle, final OneButtonAlertClickedListener listener){


        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(listener != null)
                            listener.onButtonClicked(context);
                    }

                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Non-cancelable alert whose only action is a localized close button. Accepts any Context, so
     * callers without an activity can use it.
     */
    public static void showAlertDialogWithMessage(Context context, String title, String message){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Same as showAlertDialogWithMessage but with the info icon instead of the alert icon.
     */
    public static void showInfDialogWithMessage(Context context, String title, String message){
        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Two-button, non-cancelable alert. Each listener is optional and runs only after the dialog
     * is dismissed.
     */
    public static void showAlertDialogWithTwoButtons(final Activity context, String title, String message, String negativeTitle, String positiveTitle, final OneButtonAlertClickedListener negativeListener, final  OneButtonAlertClickedListener positiveListener){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeTitle, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(negativeListener!=null)
                                    negativeListener.onButtonClicked(context);

                            }
                        })
                .setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(positiveListener!=null)
                            positiveListener.onButtonClicked(context);

                    }

                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Chosen over the Context overload whenever the argument's static type is Activity. This
     * version is non-cancelable and closes with a positive button.
     */
    public static void showErrorAlert(Activity context){
        showAlertDialogWithOneButton(context, context.getString(R.string.error_title), context.getString(R.string.error_content), context.getString(R.string.close), null);
    }

    /**
     * Context overload: unlike the Activity version it can be cancelled with back or an outside
     * tap, and its close button is the negative one.
     */
    public static void showErrorAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.error_title))
                .setMessage(context.getString(R.string.error_content))
                .setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Offers take photo, pick photo or close for changing the avatar, and hands the first two
     * choices to ImagePicker with the activity.
     */
    public static void showAlertDialogImagePick(final Activity activity) {

        final CharSequence[] options = {activity.getResources().getString(R.string.edit_pr_take_photo),
                activity.getResources().getString(R.string.edit_pr_pick_photo),
                activity.getResources().getString(R.string.close)};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.edit_pr_change_avatar));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Choices are matched by their text, not by index, so if two labels were identical
                // the earlier branch would win.
                if (options[item].equals(options[0])) {
                    ImagePicker.openCamera(activity);
                } else if (options[item].equals(options[1])) {

                    ImagePicker.openGalleryPicker(activity);
                } else if (options[item].equals(options[2])) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Null or empty input returns false before the platform email pattern runs.
     */
    public static boolean isValidEmail(CharSequence mail) {
        return !TextUtils.isEmpty(mail) && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public static boolean isValidPhone(CharSequence phone) {
        // Accepts "09" or "08" followed by exactly 8 more characters, or "01" followed by exactly
        // 9. Those characters may be digits, spaces or "?". For example, "0912345678" and "0912
        // 34567" match, while "091234567" (only 7 after "09") does not.
        Pattern pattern = Pattern.compile("(^(09|08)[0-9 ?]{8}$)|(^(01)[0-9 ?]{9}$)");

        boolean bValid = false;
        if (!TextUtils.isEmpty(phone)) {
            Matcher matcher = pattern.matcher(phone);
            bValid = matcher.matches();
        }

        return bValid;
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE. Without that permission the method shows a
     * toast and returns; it does not request the permission.
     */
    public static void call(Context context, String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getResources().getString(R.string.support_cannot_call), Toast.LENGTH_LONG).show();
        } else {
            context.startActivity(callIntent);
        }
    }

    public static void openWeb(Activity activity, String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    /**
     * True on API 23 (Marshmallow) and later, where runtime permissions apply.
     */
    public static boolean checkVersionM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns a new bitmap rotated by degrees, with filtering on. A 90 or 270 degree turn swaps
     * width and height; the input bitmap is left as is.
     */
    public static Bitmap rotate(Bitmap bm, final float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                true);
    }

    /**
     * Returns the EXIF orientation code of the file, ORIENTATION_UNDEFINED if it has no
     * orientation tag, or -1 if the file cannot be read.
     */
    public static int rotateDetect(String pathFile) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(pathFile);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException err) {
            Log.e(Utils.class.getSimpleName(), err.getMessage());
        }
        return orientation;
    }

    /*
     * Get instance of Money Decimal Format
     */
    public static DecimalFormat getMoneyDecimalFormat() {
        // Built once: digits are grouped in threes with a space as separator. The other symbols
        // come from the default locale, so 1234567.0 formats as "1 234 567".
        if (moneyFmt == null) {
            moneyFmt = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');

            moneyFmt.setGroupingSize(3);
            moneyFmt.setGroupingUsed(true);
            moneyFmt.setDecimalFormatSymbols(symbols);
        }
        return moneyFmt;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, otherwise String.equals
     * decides.
     */
    public static boolean compareString(String str1, String str2){
        if(str1 == null){
            return str2 == null ? true : false;
        }else{
            return str1.equals(str2);
        }
    }

    /**
     * Formats through the shared formatter; for example, 2500000 becomes "2 500 000".
     */
    public static String beautyMoneyFormat(double value) {
        return getMoneyDecimalFormat().format(value);
    }

    /**
     * Computes an HMAC-SHA256 of message keyed with the UTF-8 bytes of secret. The result is
     * Base64 text.
     */
    public static String hmacSHA256WithSecret(String secret, byte[] message) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(secret_key);

        // The 32-byte digest encodes to 44 Base64 characters. DEFAULT flags append a newline,
        // which trim removes.
        return Base64.encodeToString(sha256_HMAC.doFinal(message), Base64.DEFAULT).trim();
    }

    /**
     * Hides the soft keyboard for the focused view. If nothing has focus, getCurrentFocus returns
     * null and the exception is swallowed, so the call does nothing.
     */
    public static void hideKeySoft(Activity context){
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e){
        }
    }

    /**
     * Opens a Messenger chat with fid. When fid is null or blank it first asks the server for the
     * user's Facebook id, then calls itself again. getFacebookId only reports non-blank ids, so
     * that second call always takes the direct branch.
     */
    public static void callToFBMessenger(final long userId, String fid, final Context context){
        if(fid != null && !fid.trim().isEmpty()){
            try {
                String uri = "fb-messenger://user/"+fid.trim();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // NEW_TASK is set because context may not be an activity. If no app handles the
                // URI, the start fails and the generic error alert shows.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Utils.showErrorAlert(context);
            }
        }else{
            getFacebookId(context, userId, new OnCompleteFacebookId() {
                @Override
                public void onComplete(String userFid) {
                    callToFBMessenger(userId, userFid, context);
                }
            });
        }
    }

    /**
     * Opens a Facebook profile, preferring the native app when its package is installed and
     * otherwise the web page. A missing fid is fetched through getFacebookId, as in
     * callToFBMessenger.
     */
    public static void openFacebookProfile(final long userId, String fid, final Context context) {
        if(fid != null && !fid.trim().isEmpty()){
            String facebookUrl = "https://www.facebook.com/"+fid.trim();
            try {
                context.getPackageManager()
                        .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://profile/" + fid.trim()))); //Trys to make intent with FB's URI
            } catch (android.content.pm.PackageManager.NameNotFoundException ex) {

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(facebookUrl))); //catches and opens a url to the desired page
            }
        }else{
            getFacebookId(context, userId, new OnCompleteFacebookId() {
                @Override
                public void onComplete(String userFid) {
                    openFacebookProfile(userId, userFid, context);
                }
            });
        }

    }

    /**
     * Looks up a user's Facebook id through the profile service using the current
     * AppConfig.session_id. The listener runs only when the server returns a user with a non-blank
     * id. Otherwise the HUD just closes and nothing else happens; a request failure shows the
     * server's message.
     */
    public static void getFacebookId(final Context context, long userId, final OnCompleteFacebookId listener){
        final ProgressHUD mProgressHUD = ProgressHUD.show(context, "");

        GetProfileRequest getProfileRequest = new GetProfileRequest();
        getProfileRequest.setSessionId(AppConfig.session_id);
        getProfileRequest.setUserId(userId);
        ServiceUtils.getFacebookId(getProfileRequest, new RequestCallback<ResponseGetProfile>() {
            @Override
            public void onResponse(ResponseGetProfile response) {
                mProgressHUD.dismiss();
                User user = response.getUser();
                if(user != null){
                    if(user.getFbid() != null && !user.getFbid().trim().isEmpty()){
                        if(listener != null){
                            listener.onComplete(user.getFbid());
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                mProgressHUD.dismiss();
                Utils.showAlertDialogWithMessage(context, context.getString(R.string.error_title), errorMessage);
            }
        });
    }

    /**
     * Opens an SMS composer addressed to phoneNumber with the body prefilled through the
     * "sms_body" extra; the message is not sent automatically.
     */
    public static void sendSms(Context context, String phoneNumber, String text){
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
        sendIntent.putExtra("sms_body", text);
        context.startActivity(sendIntent);
    }

    /**
     * Unlike hideKeySoft, uses the given view's window token, so it works when the activity has no
     * focused view; view must not be null.
     */
    public static  void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide keyboard
    }

    /**
     * Ends the session. It clears the two stored last-user keys and the AppConfig session and
     * user, then closes the database opened at login.
     */
    public static void logout(Context context){
        AppPreferences pref = new AppPreferences(context);

        pref.putString(AppConfig.KEY_LAST_AZSTACK_USER_ID(), null);
        pref.putString(AppConfig.KEY_LAST_AZSTACK_USERNAME(), null);
        AppConfig.session_id = null;
        AppConfig.user = null;
        ProjectApplication.getInstance().closeDB();

    }

    /**
     * Loads url into imageView with no loading, empty or error image, so the view keeps its
     * current content until the bitmap arrives. Images are cached in memory and on disk, EXIF
     * orientation is ignored, and RGB_565 uses 2 bytes per pixel and drops transparency.
     */
    public static void loadImageViewNoPlaceHolder(String url, ImageView imageView) {
        DisplayImageOptions imageLoaderOptions =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(null)
                        .showImageForEmptyUri(null)
                        .showImageOnFail(null)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

        ImageLoader.getInstance().displayImage(url, imageView, imageLoaderOptions);
    }

    /**
     * Context overload of the two-button alert taking ButtonClickListener. Listeners are optional
     * and receive the context after the dialog is dismissed.
     */
    public static void showAlertDialogWithTwoButtons(final Context context, String title, String message, String negativeTitle, String positiveTitle, final ButtonClickListener negativeListener, final  ButtonClickListener positiveListener){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeTitle, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(negativeListener!=null)
                                    negativeListener.onClick(context);

                            }
                        })
                .setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(positiveListener!=null)
                            positiveListener.onClick(context);

                    }

                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Resolves a color resource through ContextCompat on API 23 and later, and through the plain
     * Resources lookup on older versions.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Parses a saved place from JSON with Gson. Null or empty input, or JSON that fails to parse,
     * yields a new empty PreferencePlace instead.
     */
    public static PreferencePlace getLastPlace(String json){
        PreferencePlace preferencePlace = new PreferencePlace();
        try {
            Gson gson = new Gson();
            if(json != null && !json.isEmpty()){
                preferencePlace = gson.fromJson(json, PreferencePlace.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferencePlace;
    }
}
