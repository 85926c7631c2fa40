/*
 * Service that waits a stored number of minutes and then broadcasts the
 * "galtetia.smartPowermanagement.countdown_br" action once. The timer is created and started in
 * onCreate, so further startService calls on a running instance do not restart it; onDestroy
 * cancels it.
 */
package galtetia.smartPowermanagement;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class CountdownBroadcastService extends Service{
    Intent countdownIntent = new Intent("galtetia.smartPowermanagement.countdown_br");
    CountDownTimer countdownTimer = null;

    @Override
    public IBinder onBind(Intent intent){
    	// The service is only started, never bound, so binding returns null.
    	return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	try{
    		Log.i("CBS", "Starting timer...");
    		
    		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
    		int nTrickleTimes = pref.getInt("nTrickleTimes", 10);
    		// Minutes are converted to milliseconds: the default 10 gives 10 * 60 * 1000 = 600,000
    		// ms. The one-second ticks do nothing.
    		int duration = nTrickleTimes * 60 * 1000;
    		
    	    countdownTimer = new CountDownTimer(duration, 1000){
	    	    @Override
	    	    public void onTick(long millisUntilFinished) {    	
	    	    }
	
				@Override
	    	    public void onFinish(){
	    	        sendBroadcast(countdownIntent);
	    	    }
	    	};
	    	
	    	countdownTimer.start();
    	}
    	catch(Exception e){
    		// end early
    		countdownTimer = null;
    		// If setting up the timer fails, the broadcast still goes out, only without the delay.
    		sendBroadcast(countdownIntent);
    	}
    }

    @Override
    public void onDestroy() {
    	countdownTimer.cancel();
    	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }
}
