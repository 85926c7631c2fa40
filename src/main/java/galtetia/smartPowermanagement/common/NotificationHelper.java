package galtetia.smartPowermanagement.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    /**
     * From Lollipop on, the push_icon drawable is used; older versions get the launcher mipmap.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_icon : R.mipmap.my_192;
    }

    /**
     * On Oreo and above, a channel must exist before notify. Recreating it on each call is allowed
     * by the platform, and the existing settings are kept.
     */
    public static void showCompleteNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The ID is the current millis modulo 10000, so repeated alerts usually stack rather
            // than replace one another. IDs can still collide, and then the later one replaces the
            // earlier.
            int notiNum = (int) (System.currentTimeMillis() % 10000);
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            CharSequence notiName = context.getResources().getString(R.string.cont_44);
            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-complete", notiName, NotificationManager.IMPORTANCE_HIGH);
            Notification notification = new NotificationCompat.Builder(context, "smt-ch-complete")
                    .b((CharSequence) context.getResources().getString(R.string.info_contents_txt_5))
                    .b(true)
                    .d(Notification.PRIORITY_DEFAULT)
                    .a(R.drawable.push_icon)
                    .a(pendingIntent)
                    .b();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(notiNum, notification);
        }else {//oreo 미만에서 실행.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context,MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder pb = new NotificationCompat.Builder(context);
            pb.a(getNotificationIcon());
            pb.c(context.getResources().getString(R.string.info_contents_txt_5));
            pb.a(System.currentTimeMillis());
            pb.b(0);
            pb.a((CharSequence) context.getResources().getString(R.string.info_contents_txt_5));
            pb.b((CharSequence) context.getResources().getString(R.string.info_contents_txt_4));
            pb.c(1);
            pb.a(pendingIntent);
            pb.b(true);
            // The fixed ID 1004 means each new notice on older versions replaces the last one.
            notificationManager.notify(1004, pb.b());
        }
    }

    /**
     * batteryLevel picks the message only for 3, 5 or 7. Any other value shows just the heading
     * text.
     */
    public static void showDangerAlert(Context context, int batteryLevel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int notificationID = (int) (System.currentTimeMillis() % 10000);
            Intent intent = new Intent(context,MainActivity.class);
            // The extra passes the random ID, but the alert is posted under the fixed ID 1006, so
            // the two differ.
            intent.putExtra("NOTIFICATION_ID", notificationID);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            CharSequence name = context.getResources().getString(R.string.cont_44);
            NotificationChannel notificationChannel = new NotificationChannel("smt-ch-danger-alert", name, NotificationManager.IMPORTANCE_HIGH);
            // VISIBILITY_PRIVATE hides the content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            String msg = "";
            if(batteryLevel == 3) {
                msg = context.getResources().getString(R.string.content_txt_64);
            }else if(batteryLevel == 5) {
                msg = context.getResources().getString(R.string.content_txt_65);
            }else if(batteryLevel == 7) {
                msg = context.getResources().getString(R.string.content_txt_66);
            }
            final Notification notification = new NotificationCompat.Builder(context, "smt-ch-danger-alert")
                    .b((CharSequence) (context.getResources().getString(R.string.content_txt_67)+"\n"+msg))
                    .b(true)
                    .d(Notification.PRIORITY_HIGH)
                    .a("reminder")
                    .a(R.drawable.push_icon)
                    .setFullScreenIntent(pendingIntent,true)
                    .b();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Posts after 5000 ms on a new Timer thread that is never cancelled. The Timer's
            // thread is not a daemon, so it stays alive after the task runs.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    notificationManager.notify(1006, notification);
                };
            };
            timer.schedule(timerTask, 5000); //1000은 1초를 의미 //딜레이 타임 조절 가능
        }else {//oreo 미만에서 실행.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context,MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder pb = new NotificationCompat.Builder(context);
            pb.a(getNotificationIcon());
            String msg = "";
            if(batteryLevel == 3) {
                pb.c(context.getResources().getString(R.string.content_txt_64));
                msg = context.getResources().getString(R.string.content_txt_64);
                pb.b((CharSequence) msg);
            }else if(batteryLevel == 5) {
                pb.c(context.getResources().getString(R.string.content_txt_65));
                msg = context.getResources().getString(R.string.content_txt_65);
                pb.b((CharSequence) msg);
            }else if(batteryLevel == 7) {
                pb.c(context.getResources().getString(R.string.content_txt_66));
                msg = context.getResources().getString(R.string.content_txt_66);
                pb.b((CharSequence) msg);
            }
            pb.a(System.currentTimeMillis());
            pb.b(0);
            pb.a((CharSequence) context.getResources().getString(R.string.content_txt_67));
            pb.c(1);
            pb.a(pendingIntent);
            pb.b(true);
            // Uses the same 1006 ID as the Oreo path, so danger alerts replace one another.
            notificationManager.notify(1006, pb.b());
        }
    }
}
