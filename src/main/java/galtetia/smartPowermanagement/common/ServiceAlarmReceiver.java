/*
 * On each broadcast, starts BatteryManageService unless a scan of running services already finds
 * it. Android 8.0 and later use startForegroundService and older versions use startService, and
 * any failure is only printed.
 */
package galtetia.smartPowermanagement.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import galtetia.smartPowermanagement.BatteryManageService;

public class ServiceAlarmReceiver extends BroadcastReceiver
{
    /**
     * Compares against the service's fully qualified class name as a literal string. Any exception
     * from the lookup gives false, so the receiver then attempts a start.
     */
    public boolean isServiceRunning(Context context)
    {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if ("galtetia.smartPowermanagement.BatteryManageService".equals(service.service.getClassName()))
                {
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Logs a debug line on every broadcast, even when no start follows.
        Log.d("ddolcat", "############## AlarmReceiver 호출");
        try
        {
            // The check keeps a service that is already running from being sent another start
            // call.
            if(!isServiceRunning(context))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, BatteryManageService.class));
                }
                else {
                    context.startService(new Intent(context, BatteryManageService.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
