/*
 * Posts two kinds of notifications that open MainActivity: charge-complete and battery-danger. On
 * Android O and later, each method creates its channel before notifying, because posting to a
 * channel that does not exist shows nothing. Before O, it uses the channel-less builder with
 * ticker, title and default sound. Completion notices on O+ get an id from the clock, while danger
 * alerts always use id 1006, so a newer alert replaces an older one.
 */
package galtetia.smartPowermanagement.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    /**
     * This is used only in the pre-O branches. Lollipop through Nougat get push_icon, and older
     * versions get the mipmap icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_icon : R.mipmap.my_192;
    }

    public static void showCompleteNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id falls in 0–9999, so a clock value ending in 12345 gives 2345. Separate
            // completions usually stack instead of replacing each other.
            int notiNum = (int) (System.currentTimeMillis() % 10000);
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with the same target activity means every PendingIntent in this class
            // refers to the same one. FLAG_UPDATE_CURRENT makes the latest extras replace earlier
            // ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            CharSequence notiName = context.getResources().getString(R.string.cont_44);
            // Re-creating an existing channel id does not reset its importance, so repeating this
            // on each call is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", notiName, NotificationManager.IMPORTANCE_HIGH);
            Notification notification = new NotificationCompat.Builder(context, "smt-ch-complete")
                    .setContentText(context.getResources().getString(R.string.info_contents_txt_5))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(notiNum, notification);
        }else {//oreo 미만에서 실행.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context,MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // There is no channel id here, which is acceptable only below O.
            NotificationCompat.Builder pb = new NotificationCompat.Builder(context);
            pb.setSmallIcon(getNotificationIcon());
            pb.setTicker(context.getResources().getString(R.string.info_contents_txt_5));
            pb.setWhen(System.currentTimeMillis());
            pb.setNumber(0);
            pb.setContentTitle(context.getResources().getString(R.string.info_contents_txt_5));
            pb.setContentText(context.getResources().getString(R.string.info_contents_txt_4));
            pb.setDefaults(Notification.DEFAULT_SOUND);
            pb.setContentIntent(pendingIntent);
            pb.setAutoCancel(true);
            // The fixed id 1004 means a new completion notice replaces the previous one.
            notificationManager.notify(1004, pb.build());
        }
    }

    /**
     * batteryHealth picks the message only for 3, 5 or 7. Any other value shows just the heading
     * text.
     */
    public static void showDangerAlert(Context context, int batteryHealth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This value only travels as an intent extra. The notification itself is posted with
            // id 1006.
            int notificationID = (int) (System.currentTimeMillis() % 10000);
            Intent intent = new Intent(context,MainActivity.class);
            intent.putExtra("NOTIFICATION_ID", notificationID);
            // If MainActivity is already on top it is reused and cleared above, instead of
            // stacking a new copy. NEW_TASK allows launching from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            CharSequence name = context.getResources().getString(R.string.cont_44);
            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", name, NotificationManager.IMPORTANCE_HIGH);
            // On a secure lock screen, private visibility hides the alert's content.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // For a health code other than the three handled, msg stays empty, so the text is the
            // heading followed by a newline.
            String msg = "";
            if(batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                msg = context.getResources().getString(R.string.content_txt_64);
            }else if(batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                msg = context.getResources().getString(R.string.content_txt_65);
            }else if(batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                msg = context.getResources().getString(R.string.content_txt_66);
            }
            final Notification notification = new NotificationCompat.Builder(context, "smt-ch-danger-alert")
                    .setContentText(context.getResources().getString(R.string.content_txt_67)+"\n"+msg)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory("reminder")
                    .setSmallIcon(R.drawable.push_icon)
                    .setFullScreenIntent(pendingIntent,true)
                    .build();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Posts after 5000 ms on a new Timer thread, which the task then ends.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The notification and manager are captured as final values. Two calls within
                    // 5 s start two timers, and both post id 1006, so the later one replaces the
                    // earlier.
                    notificationManager.notify(1006, notification);
                    timer.cancel();
                };
            };
            timer.schedule(timerTask, 5000); //1000은 1초를 의미 //딜레이 타임 조절 가능
        }else {//oreo 미만에서 실행.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context,MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder pb = new NotificationCompat.Builder(context);
            pb.setSmallIcon(getNotificationIcon());
            // For an unhandled health code, the ticker and content text stay unset and only the
            // title appears.
            String msg = "";
            if(batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                pb.setTicker(context.getResources().getString(R.string.content_txt_64));
                msg = context.getResources().getString(R.string.content_txt_64);
                pb.setContentText(msg);
            }else if(batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                pb.setTicker(context.getResources().getString(R.string.content_txt_65));
                msg = context.getResources().getString(R.string.content_txt_65);
                pb.setContentText(msg);
            }else if(batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                pb.setTicker(context.getResources().getString(R.string.content_txt_66));
                msg = context.getResources().getString(R.string.content_txt_66);
                pb.setContentText(msg);
            }
            pb.setWhen(System.currentTimeMillis());
            pb.setNumber(0);
            pb.setContentTitle(context.getResources().getString(R.string.content_txt_67));
            pb.setDefaults(Notification.DEFAULT_SOUND);
            pb.setContentIntent(pendingIntent);
            pb.setAutoCancel(true);
            // Below O, the alert posts immediately with no delay.
            notificationManager.notify(1006, pb.build());
        }
    }
}
