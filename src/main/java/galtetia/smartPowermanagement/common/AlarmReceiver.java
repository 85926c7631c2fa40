/*
 * Starts AlwaysTopServiceTouch when its broadcast arrives, but only if the intent's "weekday"
 * flags enable today.
 */
package galtetia.smartPowermanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean[] weekdays = intent.getBooleanArrayExtra("weekday");
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as the
        // index, so the array needs at least 8 entries. On a Monday, weekdays[2] is read.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if(!weekdays[today])
            return;

        try {
            context.startService(new Intent(context, AlwaysTopServiceTouch.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
