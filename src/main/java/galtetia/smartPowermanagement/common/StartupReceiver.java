/*
 * On every broadcast it receives, starts BatteryManageService, as a foreground service on Android
 * 8.0 and later and as a plain service before that. An exception from the start is printed and the
 * broadcast then ends.
 */
package galtetia.smartPowermanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import galtetia.smartPowermanagement.BatteryManageService;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BatteryManageService.class));
            }
            else {
                context.startService(new Intent(context, BatteryManageService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
