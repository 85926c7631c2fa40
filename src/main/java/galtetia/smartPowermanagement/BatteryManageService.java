/*
 * Runs as a long-lived Android service. It listens for battery, power-plug, headset and screen-on
 * broadcasts, plus a countdown broadcast the service sends itself. It reacts with full-screen
 * alerts, a status notification, home-screen widget redraws and preference writes. Each broadcast
 * goes to one receiver. Battery intents pass through readBatteryExtras, which fills the battery
 * fields, re-arms voice-alert flags and checks battery health. They then go on to
 * handleBatteryChanged or handlePowerConnected, which choose between charge-start, full-charge and
 * trickle-countdown paths. The "smartPm" preferences act as shared state: flags such as nIsAlarm
 * and nTtsModeInt1 to nTtsModeInt8 are saved through PrefSaveTask so that an alert is not repeated
 * until a later event clears its flag. onCreate must run first, because it registers the receiver
 * and, on Oreo and later, puts the service in the foreground; onDestroy unregisters it.
 */
package galtetia.smartPowermanagement;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.DateUtil;
import galtetia.smartPowermanagement.common.task.ChargeLogTask;
import galtetia.smartPowermanagement.common.task.PrefSaveTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Other components reach this service only through start requests and broadcasts, because onBind
 * throws. It shares state with the rest of the app mainly through the "smartPm" preferences and
 * the extras it puts on MainActivity intents.
 */
public class BatteryManageService extends Service {

	/**
	 * Assigned from the given context in showBatteryNotification and again in onDestroy, where it
	 * cancels the pre-Oreo status notification.
	 */
	public NotificationManager notificationManager;
	/**
	 * Fixed id of the status notification posted with notify before Oreo, so each refresh replaces
	 * the previous one and onDestroy can cancel it.
	 */
	private static int serviceNotificationId = 3080;
	/**
	 * Last context handed to the receiver. The delayed charge-log Runnable and onDestroy read this
	 * field rather than a local, so they see the context of the most recent broadcast.
	 */
	Context context;

	/**
	 * Filled by readBatteryExtras from each battery broadcast. batteryRatio is the percentage
	 * computed from level and scale, and plugType and batteryStatus hold BatteryManager constants.
	 * batteryTemperature arrives in tenths of a degree until updateBatteryNotificationViews
	 * divides it.
	 */
	int batteryHealth, batteryScale, batteryLevel, batteryTemperature, batteryStatus, batteryRatio, plugType;
	/**
	 * Millivolts as read, converted to volts in readBatteryExtras only when positive; -1 marks a
	 * missing reading.
	 */
	double batteryVoltage;
	/**
	 * Code logged with the charge record on disconnect: "FU" when the ratio is above 99, otherwise
	 * "NO".
	 */
	String chargeType = "";
	/**
	 * Custom layout for the status notification, rebuilt from scratch on every refresh so no
	 * earlier text or colour carries over.
	 */
	RemoteViews notificationViews;
	/**
	 * Foreground notification id. Before the first startForeground call, onCreate replaces the
	 * default with the current time modulo 10000, a value from 0 to 9999. Later calls reuse that
	 * id, so they update the same notification.
	 */
	int foregroundNotificationId = 3020;
	/**
	 * Running trickle countdown. It is null before the first start or after a failed start;
	 * cancelTrickleTimer stops the timer but leaves the reference in place.
	 */
	CountDownTimer trickleTimer = null;

	/**
	 * Registers one receiver for every event the service reacts to. This includes the service's
	 * own countdown action, which startTrickleTimer broadcasts when the trickle period ends.
	 */
	private void registerBatteryReceiver(){

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction("galtetia.smartPowermanagement.countdown_br");
		filter.addAction("android.intent.action.SCREEN_ON");

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state to the receiver right away, and the battery fields are filled soon after
		// onCreate.
		registerReceiver(batteryReceiver, filter);
	}

	/**
	 * Redraws every placed BatteryWidget from the current batteryRatio. A fresh RemoteViews gets
	 * the percent text and the ten gauge bars, and updateAppWidget with the provider's
	 * ComponentName replaces the views of all its widgets at once.
	 */
	private void updateWidget(Context context) {

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
		rv.setTextViewText(R.id.widget_ratioTxt, String.valueOf(batteryRatio) + "%");
		setGaugeBars(rv, batteryRatio);

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		ComponentName componentName = new ComponentName(context, BatteryWidget.class);
		manager.updateAppWidget(componentName, rv);
	}

	// 배터리가 기준 레벨 위로 올라가면 해당 TTS 알림 플래그를 초기화
	private void checkTtsLevel(Context context, int battery_level){

		// Re-arms at most one low-battery voice alert per call: the else-if chain clears only the
		// highest threshold below the level whose flag is still set. Example: at level 28 with
		// nTtsModeInt7 set, the 30 test fails and 28 > 25 picks nTtsModeInt7. At level 31 with
		// both nTtsModeInt8 and nTtsModeInt7 set, only nTtsModeInt8 is cleared now, and
		// nTtsModeInt7 is cleared on a later call once nTtsModeInt8 reads 0.
		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		// Above 31 nothing is cleared. Each key is tested against the level at which
		// notifyLowBattery sets it, so a flag is cleared only after the level has risen above its
		// own threshold.
		if(battery_level <= 31 ){
			int nTtsModeInt4 = pref.getInt("nTtsModeInt4", 0);
			int nTtsModeInt3 = pref.getInt("nTtsModeInt3", 0);
			int nTtsModeInt2 = pref.getInt("nTtsModeInt2", 0);
			int nTtsModeInt1 = pref.getInt("nTtsModeInt1", 0);
			int nTtsModeInt5 = pref.getInt("nTtsModeInt5", 0);
			int nTtsModeInt6 = pref.getInt("nTtsModeInt6", 0);
			int nTtsModeInt7 = pref.getInt("nTtsModeInt7", 0);
			int nTtsModeInt8 = pref.getInt("nTtsModeInt8", 0);

			String key = "";
			
			if(battery_level > 30 && nTtsModeInt8 > 0){
				
				key = "nTtsModeInt8";
				
			} else if(battery_level > 25 && nTtsModeInt7 > 0){
				
				key = "nTtsModeInt7";
				
			} else if (battery_level > 20 && nTtsModeInt4 > 0){
				
				key = "nTtsModeInt4";
				
			} else if (battery_level > 15 && nTtsModeInt3 > 0){
				
				key = "nTtsModeInt3";
				
			} else if (battery_level > 10 && nTtsModeInt2 > 0){
				
				key = "nTtsModeInt2";
				
			} else if (battery_level > 7 && nTtsModeInt1 > 0){
				
				key = "nTtsModeInt1";
				
			} else if (battery_level > 5 && nTtsModeInt5> 0){
				
				key = "nTtsModeInt5";
				
			} else if (battery_level > 2 && nTtsModeInt6 > 0){
				
				key = "nTtsModeInt6";
				
			}

			// An empty key means no flag needed clearing at this level, so nothing is written.
			if(key.length() > 0){
				setTtsFlag(context, pref, key);
			}

		}
	}

	/**
	 * Records that the charge alert has been raised by saving "1" under nIsAlarm through
	 * PrefSaveTask. handleBatteryChanged and handlePowerConnected read nIsAlarm first and skip
	 * their alert checks while it is set. The disconnect and charge-change paths save "0" to
	 * re-arm it.
	 */
	private void setAlarmFlag(Context context, SharedPreferences pref){

		PrefSaveTask prefSaveTask = new PrefSaveTask(context, "nIsAlarm");
		prefSaveTask.execute("1");
	}

	/**
	 * Saves "0" under the given low-battery key, so notifyLowBattery may alert again the next time
	 * the level lands exactly on that key's threshold.
	 */
	private void setTtsFlag(Context context, SharedPreferences pref, String key){

		PrefSaveTask prefSaveTask = new PrefSaveTask(context, key);
		prefSaveTask.execute("0");
	}

	/**
	 * Raises each low-battery voice alert at most once until checkTtsLevel re-arms it. A case
	 * matches only with the right status from checkLowBatteryLevel, the exact level, the user's
	 * switch for that group and a per-level flag of zero. Example: status "LOW" at level 15, with
	 * nTTSModeLowBattery true and nTtsModeInt3 at 0, gives sType "LOW" and key nTtsModeInt3; level
	 * 16 matches no case.
	 */
	private void notifyLowBattery(Context context, String status, int battery_level){

		String key = "";
		String sType = "";

		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

		boolean first_battery = pref.getBoolean("nTTSModeFirstBattery", false);
		boolean low_battery = pref.getBoolean("nTTSModeLowBattery", false);
		boolean very_low_battery = pref.getBoolean("nTTSModeVeryLowBattery", false);
		boolean very_very_low_battery = pref.getBoolean("nTTSModeVeryVeryLowBattery", false);

		// Threshold-to-key pairs: 30 nTtsModeInt8, 25 nTtsModeInt7, 20 nTtsModeInt4, 15
		// nTtsModeInt3, 10 nTtsModeInt2, 7 nTtsModeInt1, 5 nTtsModeInt5 and 2 nTtsModeInt6.
		// checkTtsLevel tests the same pairs; if the two ever differ, a flag would not be cleared
		// after the level rises.
		if("FIRST_LOW".equals(status) && battery_level == 30 && first_battery && pref.getInt("nTtsModeInt8", 0) == 0){
			sType = "FIRST_LOW";
			key = "nTtsModeInt8";
		} else if("FIRST_LOW".equals(status) && battery_level == 25 && first_battery && pref.getInt("nTtsModeInt7", 0) == 0){
			sType = "FIRST_LOW";
			key = "nTtsModeInt7";
		} else if("LOW".equals(status) && battery_level == 20 && low_battery && pref.getInt("nTtsModeInt4", 0) == 0){
			sType = "LOW";
			key = "nTtsModeInt4";
		} else if("LOW".equals(status) && battery_level == 15 && low_battery && pref.getInt("nTtsModeInt3", 0) == 0){
			sType = "LOW";
			key = "nTtsModeInt3";
		} else if("VERY_LOW".equals(status) && battery_level == 10 && very_low_battery && pref.getInt("nTtsModeInt2", 0) == 0){
			sType = "VERY_LOW";
			key = "nTtsModeInt2";
		} else if("VERY_LOW".equals(status) && battery_level == 7 && very_low_battery && pref.getInt("nTtsModeInt1", 0) == 0){
			sType = "VERY_LOW";
			key = "nTtsModeInt1";
		} else if("VERY_VERY_LOW".equals(status) && battery_level == 5 && very_very_low_battery && pref.getInt("nTtsModeInt5", 0) == 0){
			sType = "VERY_VERY_LOW";
			key = "nTtsModeInt5";
		}else if("VERY_VERY_LOW".equals(status) && battery_level == 2 && very_very_low_battery && pref.getInt("nTtsModeInt6", 0) == 0){
			sType = "VERY_VERY_LOW";
			key = "nTtsModeInt6";
		} else {
			// No matching case: no flag is written and nothing is shown.
			return;
		} 

		// The flag is saved before the alert and whether or not Do Not Disturb is on. Further
		// battery broadcasts at the same level therefore do not alert again, and an alert
		// suppressed by Do Not Disturb is not retried.
		PrefSaveTask ps = new PrefSaveTask(context, key);
		ps.execute("1");

		// API 29 and later post a full-screen notification; older releases open MainActivity
		// directly with the same extras.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){

			if(!isDoNotDisturb()){

				// The current time modulo 10000 serves as both notification id and PendingIntent
				// request code, so alerts posted at different moments usually get separate
				// notifications and intents. The value repeats every ten seconds; for example, a
				// clock reading ending in 1234567 gives 4567.
				int nID = (int)(System.currentTimeMillis() % 10000);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("ratio", battery_level);
				intent.putExtra("action", "tts");
				intent.putExtra("sType", sType);
				// CLEAR_TOP with SINGLE_TOP hands the extras to an existing MainActivity instead
				// of stacking a new one. NEW_TASK is needed to start an activity from a service
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("NOTIFICATION_ID", nID);

				// FLAG_UPDATE_CURRENT replaces the extras of any pending intent that already holds
				// the same request code.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

				String CHANNEL_ID = "smt-ch-low";
				// Creating a channel that already exists does not change its importance, so
				// calling this on every alert adds no channel and cannot raise an existing
				// channel's importance.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

				// The full-screen intent at high priority lets the system show MainActivity or a
				// heads-up alert; auto-cancel removes the notification once it is tapped.
				Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.content_txt_25)).setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
						.setFullScreenIntent(pendingIntent, true).build();

				NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

				manager.createNotificationChannel(channel);
				manager.notify(nID, notification);
			}
		} else {

			// No NOTIFICATION_ID extra is set here because no notification is posted.
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("ratio", battery_level);
			intent.putExtra("action", "tts");
			intent.putExtra("sType", sType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}

	// TRICKLE 모드 타이머
	private void startTrickleTimer(SharedPreferences pref){

		// Starts a countdown whose only job is the onFinish broadcast, which the receiver turns
		// into the trickle-complete alert. The period is nTrickleTimes minutes, or 10 when absent:
		// 10 * 60 * 1000 = 600000 ms. onTick does nothing, so the one-second interval only paces
		// callbacks.
		try{
			int nSet = pref.getInt("nTrickleTimes", 10) * 60 * 1000;
			// CountDownTimer delivers its callbacks on the thread that created it, here the
			// receiver's main thread, so onFinish runs there.
			trickleTimer = new CountDownTimer(nSet, 1000) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					Intent intent = new Intent("galtetia.smartPowermanagement.countdown_br");
					BatteryManageService.this.sendBroadcast(intent);
				}
			}.start();
		} catch(Exception e){
			// If the timer cannot be built or started, the countdown broadcast is sent at once so
			// the trickle-complete path still runs.
			trickleTimer = null;
			Intent intent = new Intent("galtetia.smartPowermanagement.countdown_br");
			sendBroadcast(intent);
		}

	}

	/**
	 * Single entry point for all registered broadcasts, run on the main thread. The countdown
	 * action is handled first in its own if, then one of battery-changed, power-connected or
	 * power-disconnected, then headset plug. checkLowBatteryLevel runs last for every action; for
	 * an intent with no battery extras it reads status UNKNOWN and returns.
	 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Stored before anything else so the delayed charge-log Runnable and onDestroy can
			// reach a context.
			BatteryManageService.this.context = context;

			String action = intent.getAction();

			// 패스트 충전 타이머
			if( action != null && action.equals("galtetia.smartPowermanagement.countdown_br") ){

				SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

				try {

					// Clearing fullStartDt to an empty string lets the next full reading in fast
					// mode start a new countdown, because handleBatteryChanged starts one only
					// when that value is empty.
					PrefSaveTask ps = new PrefSaveTask(context, "fullStartDt");
					ps.execute("");

					setAlarmFlag(context, pref);
					notifyTrickleFull(context);

				} catch (Exception e) {

					// The catch repeats the same two calls, so the trickle-complete alert still
					// goes out if saving fullStartDt throws.
					setAlarmFlag(context, pref);
					notifyTrickleFull(context);
				}
			}

			if ( action != null && action.equals(Intent.ACTION_BATTERY_CHANGED) ) {

				handleBatteryChanged(context, intent);

			} else if( action != null && action.equals(Intent.ACTION_POWER_CONNECTED) ) {

				// handlePowerConnected reads battery extras from this intent. readBatteryExtras
				// returns at once unless the intent carries EXTRA_PRESENT true, and the fields
				// then keep the values of the last battery broadcast.
				handlePowerConnected(context, intent);

				// The charge-log start time and rate are saved after handlePowerConnected, so
				// logStartRate takes batteryRatio as that call left it.
				PrefSaveTask p = new PrefSaveTask(context, "logStartDt");
				p.execute(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));

				p = new PrefSaveTask(context, "logStartRate");
				p.execute(String.valueOf(batteryRatio));

			} else if( action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED) ){

				// Unplugging re-arms the charge alert for the next charging session.
				PrefSaveTask prefSaveTask = new PrefSaveTask(context, "nIsAlarm");
				prefSaveTask.execute("0");

				// Example: ratio 100 gives "FU", ratio 87 gives "NO".
				chargeType = batteryRatio > 99 ? "FU" : "NO";

				(new Handler()).postDelayed(new Runnable(){
					public void run() {
						new ChargeLogTask(BatteryManageService.this.context, "NONPLUG").execute(String.valueOf(batteryRatio), "CHARGE", chargeType);
					}
				}, 1000);

				SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
				boolean isFast = pref.getBoolean("bFastChargingMode", false);

				// When the charger is removed in fast mode, the countdown start time is cleared,
				// the mode is saved as off, the user is told, and the trickle countdown is
				// cancelled.
				if(isFast) {

					PrefSaveTask p = new PrefSaveTask(context, "fullStartDt");
					p.execute("");

					p = new PrefSaveTask(context, "bFastChargingMode");
					p.execute("0");

					// This alert is posted without a Do Not Disturb check, unlike the other alerts
					// in this service.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
						int nID = (int)(System.currentTimeMillis() % 10000);
						Intent activityIntent = new Intent(context, MainActivity.class);
						activityIntent.putExtra("action", "fastMode");
						activityIntent.putExtra("NOTIFICATION_ID", nID);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						String CHANNEL_ID = "smt-ch-complete";
						NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

						Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.content_txt_38)).setAutoCancel(false)
								.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
								.setFullScreenIntent(pendingIntent, true).build();

						// FLAG_NO_CLEAR with setAutoCancel(false) keeps the notification through
						// Clear all and after it is tapped.
						notification.flags |= Notification.FLAG_NO_CLEAR;

						NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

						manager.createNotificationChannel(channel);
						manager.notify(nID, notification);

					} else {
						Intent activityIntent = new Intent(context, MainActivity.class);
						activityIntent.putExtra("action", "fastMode");
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(activityIntent);
					}

					// 패스트 타이머 cancel
					cancelTrickleTimer();
				}
			}


			if(action != null && action.equals(Intent.ACTION_HEADSET_PLUG)){

				// The headset state extra is 0 for unplugged and 1 for plugged. Any other value,
				// including the -1 default for a missing extra, leaves nHeadSetPlug unchanged.
				switch(intent.getIntExtra("state", -1)){
				case 0:
					PrefSaveTask p = new PrefSaveTask(context, "nHeadSetPlug");
					p.execute("0");
					break;
				case 1:
					p = new PrefSaveTask(context, "nHeadSetPlug");
					p.execute("1");
					break;
				default:
					break;
				}
			}
			// Runs for every action, so a single battery broadcast can both update the charge
			// state above and raise a low-battery alert here.
			checkLowBatteryLevel(context, intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported; the service runs only through start requests.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// On Oreo and later a service started as a foreground service must call startForeground
		// soon after starting. A placeholder with ratio 0 is therefore shown before any battery
		// data arrives, and the first battery broadcast replaces it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			foregroundNotificationId = (int) (System.currentTimeMillis() % 10000);
			showBatteryNotification(getApplicationContext(), 0, 0, 0);
		}
		// One registration per service instance; onDestroy undoes it.
		registerBatteryReceiver();
	}


	@Override
	public void onDestroy() {

		try{
			// Unregistering first stops broadcasts from reaching a service being torn down. An
			// exception from either step lands in the empty catch, so super.onDestroy still runs.
			unregisterReceiver(batteryReceiver);

			// Only the pre-Oreo status notification uses serviceNotificationId; the Oreo
			// foreground notification uses foregroundNotificationId and is not cancelled here.
			this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null){
				notificationManager.cancel(serviceNotificationId);
			}

		} catch(Exception e){

		}
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	@Override
	public void onTaskRemoved(Intent rootIntent) {

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * The intent, which is null when the system restarts a sticky service, is not read; all work
	 * is driven by the receiver registered in onCreate.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Rebuilds the status notification layout to show batteryLevel with a percent sign, in a
	 * colour chosen by level.
	 */
	private void updateBatteryNotificationViews(SharedPreferences pref, Context context){

		notificationViews = new RemoteViews(context.getPackageName(), R.layout.activty_notification_for_battery);

		// Integer division in place turns tenths into whole degrees on the field itself; for
		// example, 315 becomes 31. readBatteryExtras overwrites the field with tenths again on the
		// next battery broadcast.
		batteryTemperature = batteryTemperature / 10;

		try {
			// Bands: 70 and above green, 21 to 69 yellow, 20 and below red; for example, 20 is red
			// and 21 yellow. A failing colour lookup leaves the layout's default colour.
			if(batteryLevel >= 70){
				notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_green));
			}

			if(20 < batteryLevel && batteryLevel < 70){
				notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_yellow));
			}

			if(batteryLevel <= 20){
				notificationViews.setTextColor(R.id.batterylevel, getResources().getColor(R.color.battery_gauge_color_red));
			}
		} catch (Exception ignored) {
		}

		// batteryLevel is the raw EXTRA_LEVEL, equal to batteryRatio only when the scale is 100.
		String lv = batteryLevel + "%";
		notificationViews.setTextViewText(R.id.batterylevel, lv);

	}

	/**
	 * Fills the four lowest bars red; callers then blank the bars above the level.
	 */
	private void setRedBars(RemoteViews rv){
		rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_red_xml);
		rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_red_xml);
		rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_red_xml);
		rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_red_xml);
	}

	/**
	 * Shows one bar per full ten percent. Each band first colours a block of low bars, then sets
	 * the bars above the level to the empty image, so every branch sets all ten bars. Example: 47
	 * colours bars 1 to 7 yellow, then empties 5 to 10, leaving four yellow bars. Levels below 40
	 * use red, 40 to 69 yellow, and 70 and up green.
	 */
	private void setGaugeBars(RemoteViews rv, int battery_level){

		try {

			// Below 10, including negative values, every bar is empty and the first uses the red
			// empty outline.
			if (battery_level < 10) {

				setRedBars(rv);

				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_empty_red_xml);

			} else if (battery_level < 20) {

				setRedBars(rv);

				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 30) {

				setRedBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 40) {

				setRedBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_empty_xml);
				
			} else if (battery_level < 50) {

				setYellowBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 60) {

				setYellowBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 70){

				setYellowBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 80){

				setGreenBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 90){

				setGreenBars(rv);
				rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_empty_xml);
				rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_empty_xml);

			} else if (battery_level < 95 || battery_level >= 95){

				setGreenBars(rv);

			}

		}catch (Exception e) {

			// Only the stack trace is printed; bars set before the failure stay as they are in the
			// views.
			e.printStackTrace();
		}
	}

	// 충전기 플러그 연결 알림
	private void notifyPluginConnected(Context context) {

		// Tells the user that charging has started. API 29 and later post a full-screen
		// notification on the plugin channel unless Do Not Disturb is on; older releases open
		// MainActivity with no extras.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			if(!isDoNotDisturb()){

				// nID and notification are effectively final, which lets the TimerTask below
				// capture them.
				int nID = (int)(System.currentTimeMillis() % 10000);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("NOTIFICATION_ID", nID);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

				String CHANNEL_ID = "smt-ch-plugin";
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

				Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.info_contents_txt_3)).setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
						.setFullScreenIntent(pendingIntent, true).build();

				final NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

				manager.createNotificationChannel(channel);

				// The notification is posted about one second later on a new Timer thread, which
				// the task then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						manager.notify(nID, notification);
						timer.cancel();
					}
				}, 1000);
			}
		} else {

			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}

	/**
	 * Fills bars 1 to 7 yellow; callers blank the higher bars.
	 */
	private void setYellowBars(RemoteViews rv){
		rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_yellow_xml);
		rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_yellow_xml);
	}

	/**
	 * Reads the global zen_mode setting: 0 means Do Not Disturb is off and any other value means
	 * it is on. Below API 29, or when the setting cannot be read, it returns false so the alert
	 * goes ahead.
	 */
	private boolean isDoNotDisturb(){

		boolean isMode = false;
		try {

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				int zen = Settings.Global.getInt(getContentResolver(),"zen_mode");

				// 0: 방해 금지 모드 꺼짐
				if(zen == 0){
					isMode = false;

				} else {
					isMode = true;
				}
			}

		} catch (Exception e) {

			isMode = false;
		}

		return isMode;
	}

	/**
	 * Stops the countdown before onFinish so no countdown broadcast is sent; the field keeps
	 * pointing at the cancelled timer.
	 */
	private void cancelTrickleTimer(){
		if(trickleTimer != null){
			trickleTimer.cancel();
		}
	}

	/**
	 * Fills all ten bars green; callers blank the bars above the level.
	 */
	private void setGreenBars(RemoteViews rv){
		rv.setImageViewResource(R.id.widet_bar10, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar9, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar8, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar7, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar6, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar5, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar4, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar3, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar2, R.drawable.battery_line_garo_gauge_green_xml);
		rv.setImageViewResource(R.id.widet_bar1, R.drawable.battery_line_garo_gauge_green_xml);
	}

	// trickle 충전 완료 알림
	private void notifyTrickleFull(Context context){

		// Reports that the trickle period has ended, carrying batteryRatio and action
		// TRICKLE_FULL. It shares the "smt-ch-complete" channel with the full-charge and fast-mode
		// alerts, so one channel setting governs all three.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			if(!isDoNotDisturb()){

				int nID = (int)(System.currentTimeMillis() % 10000);

				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("ratio", batteryRatio);
				intent.putExtra("action", "TRICKLE_FULL");
				intent.putExtra("NOTIFICATION_ID", nID);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

				String CHANNEL_ID = "smt-ch-complete";
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

				Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.info_contents_txt_5)).setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
						.setFullScreenIntent(pendingIntent, true).build();

				NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

				manager.createNotificationChannel(channel);
				manager.notify(nID, notification);
			}
		} else{

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("ratio", batteryRatio);
			intent.putExtra("action", "TRICKLE_FULL");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}

		// 패스트 타이머 cancel
		cancelTrickleTimer();
	}

	/**
	 * Same alert as notifyTrickleFull but wrapped in a catch that swallows any exception, and it
	 * leaves the trickle countdown untouched. Fast mode calls it when the ratio stalls below 100
	 * while charging, so no countdown is involved.
	 */
	private void notifyTrickleFullFromIntent(Context context, Intent batteryIntent){

		try{

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				if(!isDoNotDisturb()){

					int nID = (int)(System.currentTimeMillis() % 10000);

					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("ratio", batteryRatio);
					intent.putExtra("action", "TRICKLE_FULL");
					intent.putExtra("NOTIFICATION_ID", nID);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

					String CHANNEL_ID = "smt-ch-complete";
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

					Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.info_contents_txt_5)).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
							.setFullScreenIntent(pendingIntent, true).build();

					NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

					manager.createNotificationChannel(channel);
					manager.notify(nID, notification);
				}
			} else{

				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("ratio", batteryRatio);
				intent.putExtra("action", "TRICKLE_FULL");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}

		} catch (Exception e){

		}

	}

	// 완전충전 완료 알림
	private void notifyFulled(Context context, Intent batteryIntent){

		// Full-charge alert with action "fulled" and the current batteryRatio. Exceptions are
		// swallowed, and each caller saves the nIsAlarm flag before this call, so a failure here
		// leaves the flag set.
		try{

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				if(!isDoNotDisturb()){

					int nID = (int)(System.currentTimeMillis() % 10000);

					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("ratio", batteryRatio);
					intent.putExtra("action", "fulled");
					intent.putExtra("NOTIFICATION_ID", nID);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

					String CHANNEL_ID = "smt-ch-complete";
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

					Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.info_contents_txt_5)).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
							.setFullScreenIntent(pendingIntent, true).build();

					NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

					manager.createNotificationChannel(channel);
					manager.notify(nID, notification);
				}
			} else{

				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("ratio", batteryRatio);
				intent.putExtra("action", "fulled");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}
		} catch (Exception e){

		}
	}

	/**
	 * Copies one battery broadcast into the fields, then re-arms voice-alert flags and checks
	 * battery health. An intent without EXTRA_PRESENT true leaves every field as it was.
	 */
	private void readBatteryExtras(Context context, Intent intent) {


		if (!intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
			return;
		}

		plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);                                                   // 온도를 알아낸다.

		batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

		batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

		// Integer percentage: level 45 on scale 50 gives 4500 / 50 = 90. A missing scale counts as
		// 100.
		batteryRatio = batteryLevel * 100 / batteryScale;

		// 전압 V 변환
		if(batteryVoltage > 0) batteryVoltage = (batteryVoltage / 1000);

		// TTS 알림 플래그 초기화
		checkTtsLevel(context, batteryLevel);

		// 배터리 상태
		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

		// Values below 2, including the 0 default, allow health alerts. Nothing here records that
		// an alert was shown, so each broadcast that still reports the same bad health calls
		// notifyDanger again.
		int displayCautionLevel = pref.getInt("nBatteryStatusCautionAlert", 0);

		if(displayCautionLevel < 2){

			if(BatteryManager.BATTERY_HEALTH_OVERHEAT == batteryHealth){

				// notifyDanger compares against these same health constants. Any other value
				// leaves error and code empty.
				notifyDanger(context, BatteryManager.BATTERY_HEALTH_OVERHEAT);

			} else if(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE == batteryHealth){

				notifyDanger(context, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);

			} else if(BatteryManager.BATTERY_HEALTH_COLD == batteryHealth){

				notifyDanger(context, BatteryManager.BATTERY_HEALTH_COLD);
			}
		}

	}

	/**
	 * Chooses what to tell the user when the charger is plugged in, unless nIsAlarm shows the
	 * charge alert was already raised. With autoExecMode on, the cableOff switch makes no
	 * difference: a ratio of 99 or less that differs from nBatteryLevel gives the plugin
	 * notification, otherwise the full-charge alert. With both switches off, the same test picks a
	 * "start" alert carrying the ratio. With cableOff on and autoExecMode off, nothing happens.
	 * Exceptions are swallowed.
	 */
	private void handlePowerConnected(Context context, Intent intent) {

		try{

			readBatteryExtras(context, intent);

			SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

			boolean isAlarm = pref.getBoolean("nIsAlarm", false);

			boolean isChargePlugOff = pref.getBoolean("cableOff", true);

			boolean autoExecMode = pref.getBoolean("autoExecMode", false);

			// Stored previous level, 100 when absent. Example: ratio 64 with 100 stored starts the
			// charge alert; ratio 100, or 64 with 64 stored, counts as full and raises the
			// full-charge alert.
			int prevRatio = pref.getInt("nBatteryLevel", 100);

			// 완충 알람이 아직 울리지 않은 경우
			if(!isAlarm){

				if(isChargePlugOff){

					if(autoExecMode){
						if( (batteryRatio <= 99 && batteryRatio != prevRatio) ){

							notifyPluginConnected(context);

						} else {
							setAlarmFlag(context, pref);
							notifyFulled(context, intent);
						}
					}
				} else { // 충전선 OFF 기능 OFF
					
					if(autoExecMode){
						if( (batteryRatio <= 99 && batteryRatio != prevRatio) ){

							notifyPluginConnected(context);

						} else {
							setAlarmFlag(context, pref);
							notifyFulled(context, intent);
						}	
						
					} else { // 배터리 상태 알림
						
						if( (batteryRatio <= 99 && batteryRatio != prevRatio) ){ // 재충전 시작 알림

							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

								if (!isDoNotDisturb()) {
									int nID = (int) (System.currentTimeMillis() % 10000);

									Intent activityIntent = new Intent(context, MainActivity.class);
									activityIntent.putExtra("action", "start");
									activityIntent.putExtra("ratio", batteryRatio);
									activityIntent.putExtra("NOTIFICATION_ID", nID);
									activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									PendingIntent pendingIntent = PendingIntent.getActivity(context, nID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									String CHANNEL_ID = "smt-ch-plugin";
									NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

									Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.info_contents_txt_3))
											.setAutoCancel(true)
											.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder")
											.setSmallIcon(R.drawable.push_icon)
											.setFullScreenIntent(pendingIntent, true).build();

									final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

									manager.createNotificationChannel(channel);

									// Posted one second later on a Timer thread that the task then
									// ends, as in notifyPluginConnected.
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {

											manager.notify(nID, notification);
											timer.cancel();

										}
									}, 1000);
								}

							} else {

								Intent activityIntent = new Intent(context, MainActivity.class);
								activityIntent.putExtra("action", "start");
								activityIntent.putExtra("ratio", batteryRatio);
								activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(activityIntent);
							}

						} else {
							setAlarmFlag(context, pref);
							notifyFulled(context, intent);
						}							
					}
				}
			}
		} catch(Exception e){
		}
	}

	/**
	 * Picks the status-bar icon set from the stored sBatteryStatus. A positive value selects the
	 * charging icons; zero or absent selects the plain battery icons, and a NullPointerException
	 * also falls back to the plain set.
	 */
	public int getStatusIcon(int ratio){

		int returnInt = 0;
		
		try{
			SharedPreferences pref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);

			int battery_status = pref.getInt("sBatteryStatus", 0);

			if(battery_status > 0){
				returnInt = getChargingLevelIcon(ratio);
			} else {
				returnInt = getBatteryLevelIcon(ratio);
			}
		} catch(NullPointerException ne){
			returnInt = getBatteryLevelIcon(ratio);
		}

		return returnInt;

	}

	/**
	 * Builds or refreshes the status notification, with ratio choosing the small icon; a value
	 * outside 0 to 100 gets the 0 icon. On Oreo and later it goes through startForeground with
	 * foregroundNotificationId, so repeated calls update one foreground notification. Before Oreo
	 * it is posted with serviceNotificationId. Exceptions are swallowed.
	 */
	public void showBatteryNotification(Context context, int ratio, double temp, double vol) {

		try {
			SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

			this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			updateBatteryNotificationViews(pref, context);

			final Intent notificationIntent = new Intent(context, MainActivity.class);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across refreshes.
			// It carries no extras, so MainActivity opens in its plain state.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

				String CHANNEL_ID = "smt_ch_bar";
				// IMPORTANCE_LOW keeps the ongoing notification silent.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,context.getResources().getString(R.string.content_txt_43), NotificationManager.IMPORTANCE_LOW);

				NotificationManager manager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);

				manager.createNotificationChannel(channel);

				Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
						.setContentTitle("")
						.setAutoCancel(false)
						.setShowWhen(false)
						.setSmallIcon(getStatusIcon(ratio))
						.setContentIntent(pendingIntent)
						.setContent(notificationViews)
						.build();

				// FLAG_NO_CLEAR keeps the ongoing notification in place through Clear all.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(foregroundNotificationId, notification);
			} else {

				Notification notification = new Notification.Builder(context)
						.setAutoCancel(false)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(getStatusIcon(ratio))
						.setContentIntent(pendingIntent)
						.setContent(notificationViews)
						.build();

				notification.flags |= Notification.FLAG_NO_CLEAR;
				// This uses notificationManager set at the top of this method. onDestroy cancels
				// this notification.
				notificationManager.notify(serviceNotificationId, notification);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Maps the level to a low-battery status only at the eight exact thresholds 30, 25, 20, 15,
	 * 10, 7, 5 and 2, then lets notifyLowBattery decide whether to alert. Example: level 7 while
	 * discharging gives VERY_LOW; level 8 returns without a call.
	 */
	void checkLowBatteryLevel(Context context, Intent intent){

		// EXTRA_LEVEL is used unscaled, so the thresholds are percentages only when the scale is
		// 100.
		int ratio = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int battery_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

		// 방전 중이거나 충전하지 않는 상태에서만 확인
		if(battery_status == BatteryManager.BATTERY_STATUS_CHARGING
				|| (battery_status != BatteryManager.BATTERY_STATUS_NOT_CHARGING && battery_status != BatteryManager.BATTERY_STATUS_DISCHARGING)){
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

		String status = "";

		if(ratio == 5 || ratio == 2){status = "VERY_VERY_LOW";}
		else if(ratio == 10 || ratio == 7){status = "VERY_LOW";}
		else if(ratio == 20 || ratio == 15){status = "LOW";}
		else if(ratio == 30 || ratio == 25){status = "FIRST_LOW";}
		else{return;}

		notifyLowBattery(context, status, ratio);
	}

	/**
	 * Main handler for each battery broadcast. It refreshes the fields, redraws the widget when
	 * enabled, runs the charge-alert logic and finally refreshes the status notification. The
	 * charge logic branches on whether power is attached and on nIsAlarm. While nIsAlarm is clear,
	 * slow mode raises the full-charge alert and fast mode starts the trickle countdown.
	 */
	private void handleBatteryChanged(Context context, Intent intent){

		readBatteryExtras(context, intent);

		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);

		// The widget is redrawn only while ibw is set.
		if( pref.getBoolean("ibw", false) ){
			updateWidget(context);
		}

		int prevRatio = pref.getInt("nBatteryLevel", 100);

		boolean isAlarm = pref.getBoolean("nIsAlarm", false);

		// 충전기가 연결되었거나 충전 중인 경우
		if(plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING){

			if(!isAlarm){ //울리지 않은 경우

				// 패스트 충전 모드가 활성화된 경우
				boolean isFast = pref.getBoolean("bFastChargingMode", false);
				// Slow mode raises the full-charge alert when the ratio is above 99, or when
				// plugged in, charging and unchanged from a stored nBatteryLevel below 100.
				// Example: ratio 80 with 80 stored, charging on AC, is treated as full; ratio 81
				// with 80 stored saves nIsAlarm "0" instead.
				if(!isFast){ // 완속충전 처리

					if(batteryRatio > 99 || (batteryStatus == BatteryManager.BATTERY_STATUS_FULL && batteryRatio > 99)
							|| ( (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
									&& (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryRatio == prevRatio) && prevRatio < 100) ){

						setAlarmFlag(context, pref);
						notifyFulled(context, intent);
					} else {
						if(batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryRatio > prevRatio || batteryRatio < prevRatio) && (batteryRatio < 100)){

							PrefSaveTask prefSaveTask = new PrefSaveTask(context, "nIsAlarm");
							prefSaveTask.execute("0");
						}
					}

				} else { //패스트 충전 계산 활성화 UseCase

					// Fast mode waits for a full reading while the stored previous level is
					// exactly 100; the countdown then runs before the trickle-complete alert.
					if((batteryStatus == BatteryManager.BATTERY_STATUS_FULL || batteryRatio > 99) && prevRatio == 100){

						try {

							// fast 타이머 시작
							if("".equals(pref.getString("fullStartDt", ""))){

								// An empty fullStartDt means no countdown is under way, so the
								// start time is stamped and the countdown started. When a stamp is
								// present, later full readings do nothing unless ist is set.
								PrefSaveTask ps = new PrefSaveTask(context, "fullStartDt");
								ps.execute(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));

								startTrickleTimer(pref);

							} else {

								// ist 플래그가 설정된 경우 트리클 타이머를 다시 시작
								boolean isTrickleTimerThreadException = pref.getBoolean("ist", false);
								// ist is cleared with apply before the restart, so the next full
								// reading does not restart the countdown again.
								if(isTrickleTimerThreadException){

									SharedPreferences.Editor editor = pref.edit();
									editor.putBoolean("ist", false);
									editor.apply();

									PrefSaveTask ps = new PrefSaveTask(context, "fullStartDt");
									ps.execute(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));

									startTrickleTimer(pref);

								}
							}

						} catch (Exception e) {

							// 예외 발생 시 완충 알림 후 타이머 취소
							setAlarmFlag(context, pref);
							notifyFulled(context, intent);
							cancelTrickleTimer();
						}
					} else if( (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
							&& batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryRatio == prevRatio && prevRatio < 100 ){

						// In fast mode, a charging ratio stuck at the stored value below 100 (for
						// example, 96 with 96 stored) counts as the end of charging. The alert is
						// raised at once, without a countdown.
						setAlarmFlag(context, pref);
						notifyTrickleFullFromIntent(context, intent);
					}
				}

			} else { // 알람 표시를 리셋한다.

				// With the alarm already raised, a ratio that moves while charging below 100
				// re-arms it; for example, 97 with 98 stored.
				if(batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && ( (batteryRatio > prevRatio || batteryRatio < prevRatio) && batteryRatio < 100) ){

					PrefSaveTask prefSaveTask = new PrefSaveTask(context, "nIsAlarm");
					prefSaveTask.execute("0");
				}
			}

		} else {

			// 방전 중이거나 충전하지 않는 상태면 알람 표시 리셋
			if( (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) && isAlarm ){

				// Unplugged and discharging or not charging with the alarm set: re-arm it so the
				// next charge can alert.
				PrefSaveTask prefSaveTask = new PrefSaveTask(context, "nIsAlarm");
				prefSaveTask.execute("0");
			}
		}

		//상태바 안내보기 설정값
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// On Oreo and later the notification is refreshed whenever the ratio is not negative,
			// since it is the foreground notification; older releases also need the enableNoti
			// switch.
			if( batteryRatio < 0 ){
				return;
			}
		} else {
			if( (batteryRatio < 0) || !pref.getBoolean("enableNoti", false) ){
				return;
			}
		}

		showBatteryNotification(context, batteryRatio, batteryTemperature, batteryVoltage);

	}

	/**
	 * Maps a percentage from 0 to 100 to the matching plain battery icon; any other value keeps
	 * the b_0 default.
	 */
	public int getBatteryLevelIcon(int ratio){

		int returnInt = R.drawable.b_0;

		switch (ratio) {

			case 0: returnInt = R.drawable.b_0; break;
			case 1: returnInt = R.drawable.b_1; break;
			case 2: returnInt = R.drawable.b_2; break;
			case 3: returnInt = R.drawable.b_3; break;
			case 4: returnInt = R.drawable.b_4; break;
			case 5: returnInt = R.drawable.b_5; break;
			case 6: returnInt = R.drawable.b_6; break;
			case 7: returnInt = R.drawable.b_7; break;
			case 8: returnInt = R.drawable.b_8; break;
			case 9: returnInt = R.drawable.b_9; break;
			case 10: returnInt = R.drawable.b_10; break;
			case 11: returnInt = R.drawable.b_11; break;
			case 12: returnInt = R.drawable.b_12; break;
			case 13: returnInt = R.drawable.b_13; break;
			case 14: returnInt = R.drawable.b_14; break;
			case 15: returnInt = R.drawable.b_15; break;
			case 16: returnInt = R.drawable.b_16; break;
			case 17: returnInt = R.drawable.b_17; break;
			case 18: returnInt = R.drawable.b_18; break;
			case 19: returnInt = R.drawable.b_19; break;
			case 20: returnInt = R.drawable.b_20; break;
			case 21: returnInt = R.drawable.b_21; break;
			case 22: returnInt = R.drawable.b_22; break;
			case 23: returnInt = R.drawable.b_23; break;
			case 24: returnInt = R.drawable.b_24; break;
			case 25: returnInt = R.drawable.b_25; break;
			case 26: returnInt = R.drawable.b_26; break;
			case 27: returnInt = R.drawable.b_27; break;
			case 28: returnInt = R.drawable.b_28; break;
			case 29: returnInt = R.drawable.b_29; break;
			case 30: returnInt = R.drawable.b_30; break;
			case 31: returnInt = R.drawable.b_31; break;
			case 32: returnInt = R.drawable.b_32; break;
			case 33: returnInt = R.drawable.b_33; break;
			case 34: returnInt = R.drawable.b_34; break;
			case 35: returnInt = R.drawable.b_35; break;
			case 36: returnInt = R.drawable.b_36; break;
			case 37: returnInt = R.drawable.b_37; break;
			case 38: returnInt = R.drawable.b_38; break;
			case 39: returnInt = R.drawable.b_39; break;
			case 40: returnInt = R.drawable.b_40; break;
			case 41: returnInt = R.drawable.b_41; break;
			case 42: returnInt = R.drawable.b_42; break;
			case 43: returnInt = R.drawable.b_43; break;
			case 44: returnInt = R.drawable.b_44; break;
			case 45: returnInt = R.drawable.b_45; break;
			case 46: returnInt = R.drawable.b_46; break;
			case 47: returnInt = R.drawable.b_47; break;
			case 48: returnInt = R.drawable.b_48; break;
			case 49: returnInt = R.drawable.b_49; break;
			case 50: returnInt = R.drawable.b_50; break;
			case 51: returnInt = R.drawable.b_51; break;
			case 52: returnInt = R.drawable.b_52; break;
			case 53: returnInt = R.drawable.b_53; break;
			case 54: returnInt = R.drawable.b_54; break;
			case 55: returnInt = R.drawable.b_55; break;
			case 56: returnInt = R.drawable.b_56; break;
			case 57: returnInt = R.drawable.b_57; break;
			case 58: returnInt = R.drawable.b_58; break;
			case 59: returnInt = R.drawable.b_59; break;
			case 60: returnInt = R.drawable.b_60; break;
			case 61: returnInt = R.drawable.b_61; break;
			case 62: returnInt = R.drawable.b_62; break;
			case 63: returnInt = R.drawable.b_63; break;
			case 64: returnInt = R.drawable.b_64; break;
			case 65: returnInt = R.drawable.b_65; break;
			case 66: returnInt = R.drawable.b_66; break;
			case 67: returnInt = R.drawable.b_67; break;
			case 68: returnInt = R.drawable.b_68; break;
			case 69: returnInt = R.drawable.b_69; break;
			case 70: returnInt = R.drawable.b_70; break;
			case 71: returnInt = R.drawable.b_71; break;
			case 72: returnInt = R.drawable.b_72; break;
			case 73: returnInt = R.drawable.b_73; break;
			case 74: returnInt = R.drawable.b_74; break;
			case 75: returnInt = R.drawable.b_75; break;
			case 76: returnInt = R.drawable.b_76; break;
			case 77: returnInt = R.drawable.b_77; break;
			case 78: returnInt = R.drawable.b_78; break;
			case 79: returnInt = R.drawable.b_79; break;
			case 80: returnInt = R.drawable.b_80; break;
			case 81: returnInt = R.drawable.b_81; break;
			case 82: returnInt = R.drawable.b_82; break;
			case 83: returnInt = R.drawable.b_83; break;
			case 84: returnInt = R.drawable.b_84; break;
			case 85: returnInt = R.drawable.b_85; break;
			case 86: returnInt = R.drawable.b_86; break;
			case 87: returnInt = R.drawable.b_87; break;
			case 88: returnInt = R.drawable.b_88; break;
			case 89: returnInt = R.drawable.b_89; break;
			case 90: returnInt = R.drawable.b_90; break;
			case 91: returnInt = R.drawable.b_91; break;
			case 92: returnInt = R.drawable.b_92; break;
			case 93: returnInt = R.drawable.b_93; break;
			case 94: returnInt = R.drawable.b_94; break;
			case 95: returnInt = R.drawable.b_95; break;
			case 96: returnInt = R.drawable.b_96; break;
			case 97: returnInt = R.drawable.b_97; break;
			case 98: returnInt = R.drawable.b_98; break;
			case 99: returnInt = R.drawable.b_99; break;
			case 100: returnInt = R.drawable.b_100; break;
		}

		return returnInt;
	}

	/**
	 * Charging counterpart of getBatteryLevelIcon: 0 to 100 map to the n_ icons, and anything else
	 * to n_0.
	 */
	public int getChargingLevelIcon(int ratio){

		int returnInt = R.drawable.n_0;

		switch (ratio) {

			case 0: returnInt = R.drawable.n_0; break;
			case 1: returnInt = R.drawable.n_1; break;
			case 2: returnInt = R.drawable.n_2; break;
			case 3: returnInt = R.drawable.n_3; break;
			case 4: returnInt = R.drawable.n_4; break;
			case 5: returnInt = R.drawable.n_5; break;
			case 6: returnInt = R.drawable.n_6; break;
			case 7: returnInt = R.drawable.n_7; break;
			case 8: returnInt = R.drawable.n_8; break;
			case 9: returnInt = R.drawable.n_9; break;
			case 10: returnInt = R.drawable.n_10; break;
			case 11: returnInt = R.drawable.n_11; break;
			case 12: returnInt = R.drawable.n_12; break;
			case 13: returnInt = R.drawable.n_13; break;
			case 14: returnInt = R.drawable.n_14; break;
			case 15: returnInt = R.drawable.n_15; break;
			case 16: returnInt = R.drawable.n_16; break;
			case 17: returnInt = R.drawable.n_17; break;
			case 18: returnInt = R.drawable.n_18; break;
			case 19: returnInt = R.drawable.n_19; break;
			case 20: returnInt = R.drawable.n_20; break;
			case 21: returnInt = R.drawable.n_21; break;
			case 22: returnInt = R.drawable.n_22; break;
			case 23: returnInt = R.drawable.n_23; break;
			case 24: returnInt = R.drawable.n_24; break;
			case 25: returnInt = R.drawable.n_25; break;
			case 26: returnInt = R.drawable.n_26; break;
			case 27: returnInt = R.drawable.n_27; break;
			case 28: returnInt = R.drawable.n_28; break;
			case 29: returnInt = R.drawable.n_29; break;
			case 30: returnInt = R.drawable.n_30; break;
			case 31: returnInt = R.drawable.n_31; break;
			case 32: returnInt = R.drawable.n_32; break;
			case 33: returnInt = R.drawable.n_33; break;
			case 34: returnInt = R.drawable.n_34; break;
			case 35: returnInt = R.drawable.n_35; break;
			case 36: returnInt = R.drawable.n_36; break;
			case 37: returnInt = R.drawable.n_37; break;
			case 38: returnInt = R.drawable.n_38; break;
			case 39: returnInt = R.drawable.n_39; break;
			case 40: returnInt = R.drawable.n_40; break;
			case 41: returnInt = R.drawable.n_41; break;
			case 42: returnInt = R.drawable.n_42; break;
			case 43: returnInt = R.drawable.n_43; break;
			case 44: returnInt = R.drawable.n_44; break;
			case 45: returnInt = R.drawable.n_45; break;
			case 46: returnInt = R.drawable.n_46; break;
			case 47: returnInt = R.drawable.n_47; break;
			case 48: returnInt = R.drawable.n_48; break;
			case 49: returnInt = R.drawable.n_49; break;
			case 50: returnInt = R.drawable.n_50; break;
			case 51: returnInt = R.drawable.n_51; break;
			case 52: returnInt = R.drawable.n_52; break;
			case 53: returnInt = R.drawable.n_53; break;
			case 54: returnInt = R.drawable.n_54; break;
			case 55: returnInt = R.drawable.n_55; break;
			case 56: returnInt = R.drawable.n_56; break;
			case 57: returnInt = R.drawable.n_57; break;
			case 58: returnInt = R.drawable.n_58; break;
			case 59: returnInt = R.drawable.n_59; break;
			case 60: returnInt = R.drawable.n_60; break;
			case 61: returnInt = R.drawable.n_61; break;
			case 62: returnInt = R.drawable.n_62; break;
			case 63: returnInt = R.drawable.n_63; break;
			case 64: returnInt = R.drawable.n_64; break;
			case 65: returnInt = R.drawable.n_65; break;
			case 66: returnInt = R.drawable.n_66; break;
			case 67: returnInt = R.drawable.n_67; break;
			case 68: returnInt = R.drawable.n_68; break;
			case 69: returnInt = R.drawable.n_69; break;
			case 70: returnInt = R.drawable.n_70; break;
			case 71: returnInt = R.drawable.n_71; break;
			case 72: returnInt = R.drawable.n_72; break;
			case 73: returnInt = R.drawable.n_73; break;
			case 74: returnInt = R.drawable.n_74; break;
			case 75: returnInt = R.drawable.n_75; break;
			case 76: returnInt = R.drawable.n_76; break;
			case 77: returnInt = R.drawable.n_77; break;
			case 78: returnInt = R.drawable.n_78; break;
			case 79: returnInt = R.drawable.n_79; break;
			case 80: returnInt = R.drawable.n_80; break;
			case 81: returnInt = R.drawable.n_81; break;
			case 82: returnInt = R.drawable.n_82; break;
			case 83: returnInt = R.drawable.n_83; break;
			case 84: returnInt = R.drawable.n_84; break;
			case 85: returnInt = R.drawable.n_85; break;
			case 86: returnInt = R.drawable.n_86; break;
			case 87: returnInt = R.drawable.n_87; break;
			case 88: returnInt = R.drawable.n_88; break;
			case 89: returnInt = R.drawable.n_89; break;
			case 90: returnInt = R.drawable.n_90; break;
			case 91: returnInt = R.drawable.n_91; break;
			case 92: returnInt = R.drawable.n_92; break;
			case 93: returnInt = R.drawable.n_93; break;
			case 94: returnInt = R.drawable.n_94; break;
			case 95: returnInt = R.drawable.n_95; break;
			case 96: returnInt = R.drawable.n_96; break;
			case 97: returnInt = R.drawable.n_97; break;
			case 98: returnInt = R.drawable.n_98; break;
			case 99: returnInt = R.drawable.n_99; break;
			case 100: returnInt = R.drawable.n_100; break;

		}

		return returnInt;
	}




	/**
	 * Logs a health caution through ChargeLogTask, then alerts the user with the localized
	 * message. The log entry is written before the Do Not Disturb check, so it is kept even when
	 * the alert is suppressed. Exceptions are swallowed.
	 */
	private void notifyDanger(Context context, int batteryhs){

		try {

			String error = "";
			String code = "";

			if(batteryhs == BatteryManager.BATTERY_HEALTH_OVERHEAT){
				error = context.getResources().getString(R.string.content_txt_64);
				code = "OH";
			} else if(batteryhs == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
				error = context.getResources().getString(R.string.content_txt_65);
				code = "OV";
			} else if(batteryhs == BatteryManager.BATTERY_HEALTH_COLD) {
				error = context.getResources().getString(R.string.content_txt_66);
				code = "CO";
			}

			// Passes the message, the type "CAUTION" and the two-letter code in that order.
			new ChargeLogTask(context, "CAUTION").execute(error, "CAUTION", code);

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){

				if(!isDoNotDisturb()){

					int nID = (int)(System.currentTimeMillis() % 10000);
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("action", "dangerAlert");
					intent.putExtra("batteryhs", batteryhs);
					intent.putExtra("NOTIFICATION_ID", nID);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(context,nID,intent, PendingIntent.FLAG_UPDATE_CURRENT);

					String CHANNEL_ID = "smt-ch-danger-alert";
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.cont_44), NotificationManager.IMPORTANCE_HIGH);

					// The notification text joins a fixed string and the health message with " |
					// ".
					Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID).setContentText(context.getResources().getString(R.string.content_txt_67) + " | " + error).setAutoCancel(true)
							.setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("reminder").setSmallIcon(R.drawable.push_icon)
							.setFullScreenIntent(pendingIntent, true).build();

					final NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

					manager.createNotificationChannel(channel);

					// Waits 3000 ms, longer than the one-second delay of the plugin alerts; the
					// timer ends itself after posting.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {

							manager.notify(nID, notification);
							timer.cancel();

						}
					}, 3000);
				}
			} else {

				// Sets only NEW_TASK, without the CLEAR_TOP and SINGLE_TOP flags the other alerts
				// use.
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("action", "dangerAlert");
				intent.putExtra("batteryhs", batteryhs);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
			}

		} catch (Exception e){

		}
	}

}
