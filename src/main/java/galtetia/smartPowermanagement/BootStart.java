/*
 * After boot, starts the battery management service and sets a one-shot alarm that fires
 * ServiceAlarmReceiver 30 minutes later. Any exception from either step is printed and otherwise
 * ignored.
 */
package galtetia.smartPowermanagement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import galtetia.smartPowermanagement.common.ServiceAlarmReceiver;

public class BootStart extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        // Only the boot-completed action is acted on; any other action does nothing.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            try {
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, BatteryManageService.class));
				} else {
					context.startService(new Intent(context, BatteryManageService.class));
				}

				// Skipped if starting the service throws, since both steps share one try block.
				scheduleAlarm(context);
			} catch (IllegalStateException ex) {
	            ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void scheduleAlarm(Context context)
	{
		Log.d("ddolcat", "############## BootStartReceiver alarmManager Start");
			
		// Construct an intent that will execute the AlarmReceiver
		// Create a PendingIntent to be triggered when the alarm goes off		
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2014, new Intent(context, ServiceAlarmReceiver.class), 0);
		// 30 * 60 * 1000 = 1,800,000 ms added to the current wall-clock time, which is the time
		// base RTC_WAKEUP expects.
		long lTriggerTime = System.currentTimeMillis() + 30 * 60 * 1000;	// 30분
		// From Marshmallow the alarm may also fire while the device is idle; older releases fall
		// back to setExact, then to set, which the system may delay.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){		
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, lTriggerTime, alarmIntent);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, lTriggerTime, alarmIntent);
		}else{
			alarmMgr.set(AlarmManager.RTC_WAKEUP, lTriggerTime, alarmIntent);
		}
	}
}
