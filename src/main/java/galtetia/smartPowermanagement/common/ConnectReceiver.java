/*
 * On every broadcast it receives, starts BatteryManageService, using startForegroundService on
 * Android 8.0 and later and startService before that. Any exception from the start is dropped
 * without logging.
 */
package galtetia.smartPowermanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import galtetia.smartPowermanagement.BatteryManageService;

public class ConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BatteryManageService.class));
            }
            else {
                context.startService(new Intent(context, BatteryManageService.class));
            }
        }catch (Exception e){

        }
    }
}
