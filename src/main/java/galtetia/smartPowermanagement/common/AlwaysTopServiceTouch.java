/*
 * Shows a floating overlay window for as long as the service lives. onCreate inflates it and adds
 * it through WindowManager, and onDestroy removes it. Dragging moves it by updating the shared
 * layoutParams. The overlay has two click targets. One only stops this service. The other writes
 * nGameMode as false, stops the service, cancels the AlarmReceiver alarm with request code 1018,
 * and starts BatteryManageService if that service is not in the running-services list.
 * onStartCommand does no work and returns START_STICKY.
 */
package galtetia.smartPowermanagement.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.BatteryManageService;

public class AlwaysTopServiceTouch extends Service
{

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    /**
     * The overlay's x and y offsets when the finger went down, and the base for each drag step.
     */
    private int startX, startY;
    /**
     * The finger's screen position at touch-down. Every move is measured from this point, not from
     * the previous move.
     */
    private float downRawX, downRawY;
    private boolean moved = false;

    /**
     * Matches by the fully qualified class name as a literal string, so the string must follow any
     * rename of that class. Any exception counts as not running, which leads the caller to start
     * the service.
     */
    public boolean isServiceRunning()
    {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The overlay is built once in onCreate, so repeated startService calls on a live instance
        // do not add a second view.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any failure while building or adding the overlay is swallowed, leaving the service running
     * with no view; floatView is then cleared so that onDestroy does not remove a view that was
     * never added.
     */
    @Override
    public void onCreate() {
        super.onCreate();
       try{
           LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
           floatView = inflater.inflate(R.layout.activity_game_mode_reset_dialog, null);
           floatView.setOnTouchListener(touchListener);

           LinearLayout layout = (LinearLayout) floatView.findViewById(R.id.linearLayout3);
           layout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Stopping the service runs onDestroy, which removes this overlay.
                   stopService(new Intent(getApplicationContext(), AlwaysTopServiceTouch.class));
               }
           });

           layout = (LinearLayout) floatView.findViewById(R.id.linearLayout4);
           layout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   SharedPreferences store = getSharedPreferences("smartPm", MODE_PRIVATE);
                   SharedPreferences.Editor editor = store.edit();
                   editor.putBoolean("nGameMode", false);
                   editor.commit();
                   stopService(new Intent(getApplicationContext(), AlwaysTopServiceTouch.class));

                   AlarmManager mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                   Intent alarmNotiflyIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                   // Cancelling needs a PendingIntent that matches the one the alarm was set with,
                   // meaning the same AlarmReceiver component and request code 1018. Extras are
                   // not part of the match.
                   PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1018, alarmNotiflyIntent, 0);
                   mAlarmManager.cancel(pendingIntent);

                   // Starts BatteryManageService only when the running-services scan does not find
                   // it.
                   if(!isServiceRunning())
                   {
                       Intent serviceIntent = new Intent(getApplicationContext(), BatteryManageService.class);
                       startService(serviceIntent);
                   }
               }
           });

           // A TYPE_PHONE window is drawn over other apps. FLAG_NOT_FOCUSABLE leaves key input to
           // the windows behind it.
           layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                   WindowManager.LayoutParams.WRAP_CONTENT,
                   WindowManager.LayoutParams.TYPE_PHONE,
                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                   PixelFormat.TRANSLUCENT);
           // With top-left gravity, layoutParams.x and y are offsets from the screen's top-left
           // corner, which is what the drag arithmetic adds to.
           layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
           windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
           windowManager.addView(floatView, layoutParams);
       }catch (Exception e){
           floatView = null;
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null)
        {
            // Skipped when setup failed, because the catch in onCreate clears floatView.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    // drags the floating view; moves within 5px are ignored
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();

                    // Captures the starting position so each move can be applied as one offset
                    // from it.
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moved = true;
                    int dx = (int) (motionEvent.getRawX() - downRawX);
                    int dy = (int) (motionEvent.getRawY() - downRawY);
                    // For example, a finger that goes down at (100, 200) and is now at (103, 260)
                    // gives dx 3 and dy 60. dy is outside the band, so the view moves to
                    // (startX+3, startY+60). A move to (103, 202) changes nothing.
                    if ((-5 < dx && dx < 5) && (-5 < dy && dy < 5)) {
                        moved = false;
                        break;
                    }
                    layoutParams.x = startX + dx;
                    layoutParams.y = startY + dy;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Consumes every event on the root view so that the later move events in the gesture
            // keep arriving here.
            return true;
        }
    };

}
