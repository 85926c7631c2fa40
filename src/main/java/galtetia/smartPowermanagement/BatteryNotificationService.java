/*
 * Keeps a persistent status-bar notification that mirrors the device battery level and charging
 * state. onCreate registers an inner receiver for battery-change broadcasts; each broadcast passes
 * the level and a charging flag to showNotification. showNotification rebuilds a custom
 * RemoteViews layout with a status text, a colour-coded percentage and a level-specific small
 * icon. On Android O and later it posts that notification through startForeground; on older
 * releases it uses NotificationManager.notify. The icon comes from one of two 0–100 drawable sets,
 * chosen by an integer stored in the "smartPm" preferences. onDestroy cancels the notification and
 * unregisters the receiver.
 */
package galtetia.smartPowermanagement;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.xingxing.smartPowermanagement.R;

public class BatteryNotificationService extends Service {
    /**
     * Shared id for the battery notification: startForeground (O and later), notify (pre-O) and
     * the cancel in onDestroy all use it, so they must agree for the update and the cancel to hit
     * the same notification.
     */
    private static int notificationId = 1005;
    /**
     * Static, but replaced with a fresh battery-changed filter each time onCreate runs.
     */
    private static IntentFilter batteryFilter;
    /**
     * Assigned on every showNotification call, so it stays null until the first broadcast has been
     * handled; onDestroy relies on that null check.
     */
    public NotificationManager notificationManager;
    /**
     * Rebuilt from scratch on every update rather than patched, so no view state carries over
     * between broadcasts.
     */
    RemoteViews remoteViews;
    /**
     * Runs on every battery-changed broadcast while registered. Battery-changed is a sticky
     * broadcast, so the current state normally arrives right after registration.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Recomputed from each broadcast; it only carries the latest status into showNotification.
        private boolean charging;
        @Override
        public void onReceive(Context context, Intent intent) {
            
            try {
                // Raw "level" extra used as a percentage with no scaling; a missing extra gives 0,
                // which still passes the check below.
                int level = intent.getIntExtra("level", 0);

                // A missing status falls back to UNKNOWN, which counts as not charging.
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                // FULL counts as charging, so a full battery still on the charger shows the
                // charging text, e.g. status FULL gives charging == true.
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                // Only negative levels are skipped; 0 and values above 100 still reach
                // showNotification.
                if (level >= 0) {
                    showNotification(context, level, charging);
                }
            } catch(Exception e) {
                // Any failure is dropped silently, leaving whatever notification was last posted
                // on screen.
                return;
            }
        }
    };
    
    /**
     * Picks the icon set from the stored "sBatteryStatus" integer, not from the charging flag: any
     * value above 0 selects the n_ set, while 0 or an absent key selects the b_ set. For example,
     * a stored 1 with level 37 returns n_37.
     */
    public int getIconForLevel(int level) {
        try {
            SharedPreferences sP = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
            if (sP.getInt("sBatteryStatus", 0) > 0) {
                return getChargingIcon(level);
            } else {
                return getBatteryIcon(level);
            }
        } catch (NullPointerException npe) {
            return getBatteryIcon(level);
        }
    }

    /**
     * Builds and posts the whole notification for one battery reading. Must run on a live service,
     * since it calls getResources, getSystemService and startForeground on this instance as well
     * as on the passed context.
     */
    public void showNotification(Context context, int level, boolean charging) {
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //RemoteViews 생성
            remoteViews = new RemoteViews(context.getPackageName() , R.layout.activty_notification_for_battery);
            // Charging selects one status text and discharging another; the level-100 check below
            // can override it.
            remoteViews.setTextViewText(R.id.notiTextView5, charging? context.getString(R.string.info_contents_txt_3) : context.getString(R.string.info_contents_txt_4));
            // At exactly 100 this text wins over both charging texts, whatever the charging flag
            // is.
            if (level == 100) remoteViews.setTextViewText(R.id.notiTextView5, context.getString(R.string.info_contents_txt_5));
            // Percentage colour bands: 70 and above green, 20 to 69 yellow, below 20 red. The
            // three conditions do not overlap, so one colour is set per call; for example, 45
            // falls only in the yellow band.
            if (level >= 70) {
                remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
            }
            if (20 <= level && level < 70) {
                remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
            }
            if (level < 20) {
                remoteViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
            }

            // Shows the raw level with a percent sign, e.g. 45 becomes "45%".
            remoteViews.setTextViewText(R.id.batterylevel, level +"%");
            
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity instance forward instead
            // of stacking a new one when the notification is tapped.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
            // refreshes its extras each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels and startForeground-based posting apply only from Android O; older releases
            // take the plain notify path.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "channel03";

                String channel_name = "Battery charge sound alert";
                // LOW importance shows the notification without a sound.
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channel_name, importance);
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists does not fail, so calling this on
                // every broadcast is harmless.
                manager.createNotificationChannel(mChannel);

                // The custom RemoteViews replaces the standard content; only the small icon, tap
                // intent and timestamp come from the builder.
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getIconForLevel(level))
                    .setContentIntent(pendingIntent)
                    .setContent(remoteViews)
                    .build();
                // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
                // action.
                notification.flags |= Notification.FLAG_NO_CLEAR; // 계속 유지

                // Each call swaps the foreground notification for the new one under the same id,
                // which updates the visible battery display in place.
                this.startForeground(notificationId, notification);
            } else {
                //Pre-Oreo
                Notification notification = new Notification.Builder(context)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getIconForLevel(level))
                    .setContentIntent(pendingIntent)
                    .setContent(remoteViews)
                    .build();
                notification.flags |= Notification.FLAG_NO_CLEAR; // 계속 유지
                // Before O the service never calls startForeground here; the notification is just
                // posted or replaced under the shared id.
                notificationManager.notify(notificationId, notification);
            }
        } catch(Exception e) {
            // Reports the failure with a toast; the previous notification, if any, is left
            // unchanged.
            Toast.makeText(getApplicationContext(), R.string.content_txt_100, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Maps levels 0–100 one-to-one onto b_0 to b_100; any value outside that range gets the
     * default.
     */
    public int getBatteryIcon(int level) {
        // 배터리 레벨에 따라 다른 아이콘을 반환합니다
        switch (level) {
            case 0:
                return R.drawable.b_0;
            case 1:
                return R.drawable.b_1;
            case 2:
                return R.drawable.b_2;
            case 3:
                return R.drawable.b_3;
            case 4:
                return R.drawable.b_4;
            case 5:
                return R.drawable.b_5;
            case 6:
                return R.drawable.b_6;
            case 7:
                return R.drawable.b_7;
            case 8:
                return R.drawable.b_8;
            case 9:
                return R.drawable.b_9;
            case 10:
                return R.drawable.b_10;
            case 11:
                return R.drawable.b_11;
            case 12:
                return R.drawable.b_12;
            case 13:
                return R.drawable.b_13;
            case 14:
                return R.drawable.b_14;
            case 15:
                return R.drawable.b_15;
            case 16:
                return R.drawable.b_16;
            case 17:
                return R.drawable.b_17;
            case 18:
                return R.drawable.b_18;
            case 19:
                return R.drawable.b_19;
            case 20:
                return R.drawable.b_20;
            case 21:
                return R.drawable.b_21;
            case 22:
                return R.drawable.b_22;
            case 23:
                return R.drawable.b_23;
            case 24:
                return R.drawable.b_24;
            case 25:
                return R.drawable.b_25;
            case 26:
                return R.drawable.b_26;
            case 27:
                return R.drawable.b_27;
            case 28:
                return R.drawable.b_28;
            case 29:
                return R.drawable.b_29;
            case 30:
                return R.drawable.b_30;
            case 31:
                return R.drawable.b_31;
            case 32:
                return R.drawable.b_32;
            case 33:
                return R.drawable.b_33;
            case 34:
                return R.drawable.b_34;
            case 35:
                return R.drawable.b_35;
            case 36:
                return R.drawable.b_36;
            case 37:
                return R.drawable.b_37;
            case 38:
                return R.drawable.b_38;
            case 39:
                return R.drawable.b_39;
            case 40:
                return R.drawable.b_40;
            case 41:
                return R.drawable.b_41;
            case 42:
                return R.drawable.b_42;
            case 43:
                return R.drawable.b_43;
            case 44:
                return R.drawable.b_44;
            case 45:
                return R.drawable.b_45;
            case 46:
                return R.drawable.b_46;
            case 47:
                return R.drawable.b_47;
            case 48:
                return R.drawable.b_48;
            case 49:
                return R.drawable.b_49;
            case 50:
                return R.drawable.b_50;
            case 51:
                return R.drawable.b_51;
            case 52:
                return R.drawable.b_52;
            case 53:
                return R.drawable.b_53;
            case 54:
                return R.drawable.b_54;
            case 55:
                return R.drawable.b_55;
            case 56:
                return R.drawable.b_56;
            case 57:
                return R.drawable.b_57;
            case 58:
                return R.drawable.b_58;
            case 59:
                return R.drawable.b_59;
            case 60:
                return R.drawable.b_60;
            case 61:
                return R.drawable.b_61;
            case 62:
                return R.drawable.b_62;
            case 63:
                return R.drawable.b_63;
            case 64:
                return R.drawable.b_64;
            case 65:
                return R.drawable.b_65;
            case 66:
                return R.drawable.b_66;
            case 67:
                return R.drawable.b_67;
            case 68:
                return R.drawable.b_68;
            case 69:
                return R.drawable.b_69;
            case 70:
                return R.drawable.b_70;
            case 71:
                return R.drawable.b_71;
            case 72:
                return R.drawable.b_72;
            case 73:
                return R.drawable.b_73;
            case 74:
                return R.drawable.b_74;
            case 75:
                return R.drawable.b_75;
            case 76:
                return R.drawable.b_76;
            case 77:
                return R.drawable.b_77;
            case 78:
                return R.drawable.b_78;
            case 79:
                return R.drawable.b_79;
            case 80:
                return R.drawable.b_80;
            case 81:
                return R.drawable.b_81;
            case 82:
                return R.drawable.b_82;
            case 83:
                return R.drawable.b_83;
            case 84:
                return R.drawable.b_84;
            case 85:
                return R.drawable.b_85;
            case 86:
                return R.drawable.b_86;
            case 87:
                return R.drawable.b_87;
            case 88:
                return R.drawable.b_88;
            case 89:
                return R.drawable.b_89;
            case 90:
                return R.drawable.b_90;
            case 91:
                return R.drawable.b_91;
            case 92:
                return R.drawable.b_92;
            case 93:
                return R.drawable.b_93;
            case 94:
                return R.drawable.b_94;
            case 95:
                return R.drawable.b_95;
            case 96:
                return R.drawable.b_96;
            case 97:
                return R.drawable.b_97;
            case 98:
                return R.drawable.b_98;
            case 99:
                return R.drawable.b_99;
            case 100:
                return R.drawable.b_100;
            default:
                // Levels above 100, and any negative value passed in directly, show the empty b_0
                // icon; for example, 150 returns b_0.
                return R.drawable.b_0;
        }
    }

    /**
     * Same 0–100 mapping as getBatteryIcon but onto the n_ drawables. getIconForLevel chooses
     * between the two sets by the stored preference, not by the charging flag.
     */
    public int getChargingIcon(int level) {
        // 설정에서 다른 아이콘 스타일을 선택한 경우 레벨별 n_ 아이콘을 반환합니다
        switch (level) {
            case 0:
                return R.drawable.n_0;
            case 1:
                return R.drawable.n_1;
            case 2:
                return R.drawable.n_2;
            case 3:
                return R.drawable.n_3;
            case 4:
                return R.drawable.n_4;
            case 5:
                return R.drawable.n_5;
            case 6:
                return R.drawable.n_6;
            case 7:
                return R.drawable.n_7;
            case 8:
                return R.drawable.n_8;
            case 9:
                return R.drawable.n_9;
            case 10:
                return R.drawable.n_10;
            case 11:
                return R.drawable.n_11;
            case 12:
                return R.drawable.n_12;
            case 13:
                return R.drawable.n_13;
            case 14:
                return R.drawable.n_14;
            case 15:
                return R.drawable.n_15;
            case 16:
                return R.drawable.n_16;
            case 17:
                return R.drawable.n_17;
            case 18:
                return R.drawable.n_18;
            case 19:
                return R.drawable.n_19;
            case 20:
                return R.drawable.n_20;
            case 21:
                return R.drawable.n_21;
            case 22:
                return R.drawable.n_22;
            case 23:
                return R.drawable.n_23;
            case 24:
                return R.drawable.n_24;
            case 25:
                return R.drawable.n_25;
            case 26:
                return R.drawable.n_26;
            case 27:
                return R.drawable.n_27;
            case 28:
                return R.drawable.n_28;
            case 29:
                return R.drawable.n_29;
            case 30:
                return R.drawable.n_30;
            case 31:
                return R.drawable.n_31;
            case 32:
                return R.drawable.n_32;
            case 33:
                return R.drawable.n_33;
            case 34:
                return R.drawable.n_34;
            case 35:
                return R.drawable.n_35;
            case 36:
                return R.drawable.n_36;
            case 37:
                return R.drawable.n_37;
            case 38:
                return R.drawable.n_38;
            case 39:
                return R.drawable.n_39;
            case 40:
                return R.drawable.n_40;
            case 41:
                return R.drawable.n_41;
            case 42:
                return R.drawable.n_42;
            case 43:
                return R.drawable.n_43;
            case 44:
                return R.drawable.n_44;
            case 45:
                return R.drawable.n_45;
            case 46:
                return R.drawable.n_46;
            case 47:
                return R.drawable.n_47;
            case 48:
                return R.drawable.n_48;
            case 49:
                return R.drawable.n_49;
            case 50:
                return R.drawable.n_50;
            case 51:
                return R.drawable.n_51;
            case 52:
                return R.drawable.n_52;
            case 53:
                return R.drawable.n_53;
            case 54:
                return R.drawable.n_54;
            case 55:
                return R.drawable.n_55;
            case 56:
                return R.drawable.n_56;
            case 57:
                return R.drawable.n_57;
            case 58:
                return R.drawable.n_58;
            case 59:
                return R.drawable.n_59;
            case 60:
                return R.drawable.n_60;
            case 61:
                return R.drawable.n_61;
            case 62:
                return R.drawable.n_62;
            case 63:
                return R.drawable.n_63;
            case 64:
                return R.drawable.n_64;
            case 65:
                return R.drawable.n_65;
            case 66:
                return R.drawable.n_66;
            case 67:
                return R.drawable.n_67;
            case 68:
                return R.drawable.n_68;
            case 69:
                return R.drawable.n_69;
            case 70:
                return R.drawable.n_70;
            case 71:
                return R.drawable.n_71;
            case 72:
                return R.drawable.n_72;
            case 73:
                return R.drawable.n_73;
            case 74:
                return R.drawable.n_74;
            case 75:
                return R.drawable.n_75;
            case 76:
                return R.drawable.n_76;
            case 77:
                return R.drawable.n_77;
            case 78:
                return R.drawable.n_78;
            case 79:
                return R.drawable.n_79;
            case 80:
                return R.drawable.n_80;
            case 81:
                return R.drawable.n_81;
            case 82:
                return R.drawable.n_82;
            case 83:
                return R.drawable.n_83;
            case 84:
                return R.drawable.n_84;
            case 85:
                return R.drawable.n_85;
            case 86:
                return R.drawable.n_86;
            case 87:
                return R.drawable.n_87;
            case 88:
                return R.drawable.n_88;
            case 89:
                return R.drawable.n_89;
            case 90:
                return R.drawable.n_90;
            case 91:
                return R.drawable.n_91;
            case 92:
                return R.drawable.n_92;
            case 93:
                return R.drawable.n_93;
            case 94:
                return R.drawable.n_94;
            case 95:
                return R.drawable.n_95;
            case 96:
                return R.drawable.n_96;
            case 97:
                return R.drawable.n_97;
            case 98:
                return R.drawable.n_98;
            case 99:
                return R.drawable.n_99;
            case 100:
                return R.drawable.n_100;
            default:
                // Out-of-range levels fall back to n_0, mirroring the b_ set's default.
                return R.drawable.n_0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start and stop the service.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, a service started with startForegroundService must call
            // startForeground quickly. This placeholder on the status channel covers the gap until
            // the first battery broadcast arrives; from 8.1 a notification without a channel is
            // refused.
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("channel03", "Battery charge sound alert", NotificationManager.IMPORTANCE_LOW));
            // Uses id 4, separate from notificationId, and a level-0 icon from whichever set the
            // preference selects; the first handled broadcast then calls startForeground again
            // with id 1005.
            startForeground(4, new NotificationCompat.Builder(this, "channel03").setSmallIcon(getIconForLevel(0)).build());
        }
        // One registration per service instance; onDestroy undoes it.
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registration ties delivery to this service instance's lifetime, and the sticky broadcast
        // triggers the first real notification.
        registerReceiver(batteryReceiver, batteryFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // notificationManager is only set after the first showNotification call, so there is
            // nothing to cancel if no broadcast ever arrived.
            if (notificationManager != null) notificationManager.cancel(notificationId);
            // Unregistering a receiver that is not registered throws, and the catch below absorbs
            // it, so super.onDestroy still runs.
            unregisterReceiver(batteryReceiver);
        } catch(Exception e) {
            // Failures here are only logged; teardown continues regardless.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns whatever the base Service returns; no start intent extras are read, since all
        // updates come through the broadcast receiver.
        return super.onStartCommand(intent, flags, startId);
    }
}
