/*
 * Builds and posts system notifications from a Bundle holding a message, an optional title and an
 * optional serialized DataNoti, then posts that DataNoti on the default EventBus. showNotification
 * decides whether to notify at all and uses a stronger vibration and ringtone for shipper-related
 * types. It writes the posted notification id back into the DataNoti, so subscribers can later
 * pass it to removeNotification. Tapping the notification opens NotificationHandleActivity with
 * the bundle's extras, and the large icon bitmap is decoded once and shared through a static
 * field.
 */
package com.belbenex.xenhan.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.DataNoti;

import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class NotificationDisplay {


    /**
     * Same key string as the receiver's constant; both the receiver's bundle and the handler
     * activity's intent use it.
     */
    public static String KEY_DATA_NOTI = "com.belbenex.xenhan.key.data.noti";

    private static Bitmap sharedLargeNofIcon = null;

    /**
     * Types in this list get the long vibration and the notification ringtone; null data, a null
     * type or any exception yields false.
     */
    public static boolean isShipperNotification( DataNoti dataNoti ) {
        try {

            if ( dataNoti != null && dataNoti.getType() != null ) {
                String notiType = dataNoti.getType();
                switch ( notiType ) {
                    case "NewOrder":
                    case "EditOrder":
                    case "ShipperUpdateLocation":
                    case "MerchantCancelOrder":
                    case "ChooseShipper":
                    case "MerchantRejectBid":
                    case "MerchantRejectBidOrder":
                        return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    public static void showNotification(Context context, Bundle bundle) {

        final int BIG_POOPY_VIBRATION_CONSTANT = 1000;

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager pkgManager = context.getPackageManager();
        String appName = pkgManager.getApplicationLabel(applicationInfo).toString();

        String title = bundle.getString("title", appName );
        String message = bundle.getString("message", " ");
        String ticker = String.format(Locale.getDefault(),"%s: %s", title, message);
        Log.i("NotificationDisplay", title);
        Log.i("NotificationDisplay", message);
        Log.i("NotificationDisplay", ticker);

        Intent notificationHandleActivityIntent = null;
        Random random = new Random();
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification that is still shown.
        int contentIntentRequestCode = random.nextInt();
        String packageName = context.getPackageName();

        DataNoti dataNoti = (DataNoti) bundle.getSerializable(KEY_DATA_NOTI);

        if ( dataNoti != null ) {
            // Types ending in "Background" leave the intent null, so no notification is shown, but
            // the DataNoti is still posted to the EventBus below.
            if ( dataNoti.getType() == null || ! dataNoti.getType().endsWith( "Background" ) ) {
                notificationHandleActivityIntent = new Intent(context, NotificationHandleActivity.class);

                if ( dataNoti.getOrders() != null && dataNoti.getOrders().size() > 0 ) {
                    notificationHandleActivityIntent.putExtra(KEY_DATA_NOTI, dataNoti.getOrders().get(0).getOrderId());
                }

                notificationHandleActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The bundle's DataNoti sits under the same key as the order id put above, so
                // putExtras replaces that id; the handler activity reads the DataNoti from this
                // key.
                notificationHandleActivityIntent.putExtras(bundle);
                dataNoti.setNotificationId(0);
            }
        } else {
            // Without a DataNoti the handler activity gets no extras and simply finishes.
            notificationHandleActivityIntent = new Intent(context, NotificationHandleActivity.class);
        }

        if ( notificationHandleActivityIntent != null ) {

            notificationHandleActivityIntent.setPackage(packageName);

            PendingIntent intent = PendingIntent.getActivity(context, contentIntentRequestCode, notificationHandleActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setSmallIcon( R.drawable.homeship_nof_smallicon)
                    .setLargeIcon( NotificationDisplay.largeNofIcon(context) )
                    .setContentIntent(intent)
                    .setDeleteIntent(null)
                    .setAutoCancel(true);

            if ( isShipperNotification(dataNoti) ) {
                // An initial delay of 0 is followed by 22 alternating on and off durations of 1000
                // ms, about 22 seconds in all with 11 seconds of vibration.
                long[] vibrate = {0, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT,
                        BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT,
                        BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT,
                        BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT,
                        BIG_POOPY_VIBRATION_CONSTANT, BIG_POOPY_VIBRATION_CONSTANT};

                builder.setVibrate(vibrate);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }

            // Messages longer than 38 characters get the expandable big-text style, so the full
            // text can be read.
            if ( message != null && message.length() > 38 ) {
                android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle().bigText( message );
                builder.setStyle(bigTextStyle);
            }
            Notification notification = builder.build();
            if ( notification != null ) {
                // The cast keeps the low 32 bits of the current time in milliseconds, so the id
                // can be negative and differs between calls made in different milliseconds.
                int notificationId = (int) System.currentTimeMillis();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify( notificationId, notification );
                if ( dataNoti != null ) {
                    // Overwrites the 0 set above, so EventBus subscribers receive the real id.
                    dataNoti.setNotificationId( notificationId );
                }
            }
        }
        if ( dataNoti != null ) {
            sendEventBus(dataNoti);
            Log.d("NotificationDisplay", String.valueOf(dataNoti.getType()));
        }
    }

    /**
     * Decodes the large icon on the first call only and returns the cached bitmap afterwards; the
     * context is used only for that first decode.
     */
    public static Bitmap largeNofIcon(Context context) {
        if ( sharedLargeNofIcon == null ) {
            sharedLargeNofIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.homeship_nof_largeicon);
        }
        return sharedLargeNofIcon;
    }


    /**
     * data must be non-null because its type is read before posting; subscribers receive this same
     * DataNoti instance.
     */
    public static void sendEventBus( final DataNoti data ) {
        Log.e("NotificationDisplay", String.valueOf(data.getType()) );
        EventBus.getDefault().post(data);


    }

    public static void removeNotification(Context context, final int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

    }
}
