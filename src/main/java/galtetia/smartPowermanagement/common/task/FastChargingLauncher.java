/*
 * Puts the device into, and takes it out of, a power-saving charging state on an AsyncTask that
 * the constructor starts at once. With mode "ON" the task sets the "IsFastChargingTaskStart" flag
 * and saves the current auto-sync, WiFi, mobile, Bluetooth, auto-brightness, brightness and
 * screen-timeout values under "fcm" keys in the "smartPm" preferences. It then turns those
 * features off or down. Any other mode clears the flag and restores the features from those keys.
 * The values must be saved before the features are turned off, or the stop path would restore the
 * reduced state.
 */
package galtetia.smartPowermanagement.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.DeviceSettings;

public class FastChargingLauncher extends BaseActivity{
    /**
     * Set by the task's constructor rather than by this class's own, and used by every preference
     * and system-service call in the task.
     */
    public Context context;
	
	
	public FastChargingLauncher(Context context, String mode) {

        new FastChargingTask(context, mode).execute();
	}


	
	class FastChargingTask extends AsyncTask<Void, Void, Integer>{
		private String mode;
		private DeviceSettings sensors;
		private FastChargingTask(Context context, String mode){
			FastChargingLauncher.this.context = context;
			this.mode = mode; 
		}
		
		/**
		 * Each value is committed on its own; an exception on one skips the rest, and those keys
		 * keep whatever was saved before.
		 */
		private void saveSensorStates() {
			
			try {
				saveBoolean("fcmMAS", sensors.isAutoSyncEnabled());
				// WiFi that is on but not connected is turned off too, so what is saved is whether it is on.
				saveBoolean("fcmWIFI", ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
				saveBoolean("fcmMobile", sensors.isMobileConnected());
				saveBoolean("fcmBluetooth", sensors.isBluetoothEnabled());
				saveBoolean("fcmSBM", sensors.isAutoBrightnessEnabled());
				saveFloat("fcmSBV", sensors.getScreenBrightness());
				saveInt("fcmSOT", sensors.getScreenTimeout());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		private void saveFloat(String key, float value) {
			SharedPreferences sp= context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
		
		private void saveInt(String key, int value) {
			SharedPreferences sp= context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		}
		
		private void saveBoolean(String key, boolean value) {
			SharedPreferences sp= context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
		
		private int startFastCharging() {

			try {
				SharedPreferences sp = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putBoolean("IsFastChargingTaskStart", true);
				editor.commit();

				saveSensorStates();
				
				sensors.disableWifi();
				
				
				sensors.disableBluetooth();
				sensors.disableAutoSync();
				sensors.disableAutoBrightness();
				sensors.setLowScreenBrightness();
				// 15000 ms gives a 15 second screen timeout.
				sensors.setScreenTimeout(15000);
				
			} catch (Exception ex) {
			
			}
			return 1;
		}

		private int stopFastCharging() {
			try {
				SharedPreferences sp = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putBoolean("IsFastChargingTaskStart", false);
				editor.commit();
				
				// A feature is turned back on only if its saved flag is true; a missing key counts
				// as false, so nothing is turned on again if the start path never saved.
				if (sp.getBoolean("fcmWIFI", false)) sensors.enableWifi();
				if (sp.getBoolean("fcmBluetooth", false)) sensors.enableBluetooth();
				if (sp.getBoolean("fcmMAS", false)) sensors.enableAutoSync();
				if (sp.getBoolean("fcmSBM", false)) sensors.enableAutoBrightness();

				// With no saved values, brightness falls back to 0.1 and the timeout to 15000 ms.
				float brightness = sp.getFloat("fcmSBV", 0.1f);	
				sensors.setScreenBrightness(brightness);
				int nTimeout = sp.getInt("fcmSOT", 15000);
				sensors.setScreenTimeout(nTimeout);
			} catch (Exception ex) {
			
			}
			return 2;
		}
		

		@Override
		protected Integer doInBackground(Void... params) {
			// Only the exact, case-sensitive string "ON" runs the start path, which returns 1;
			// anything else, such as "on" or "OFF", runs the stop path, which returns 2.
			return mode.equals("ON") ? startFastCharging() : stopFastCharging();
		}
		
		
    	
    	@Override
    	protected void onPostExecute(Integer result){
    		super.onPostExecute(result);

    	}
    	
    	/**
    	 * Runs on the UI thread before doInBackground, so sensors exists when the work starts. If
    	 * DeviceSettings cannot be built, sensors stays null, every sensor call throws into the
    	 * silent catches, and only the flag gets written.
    	 */
    	@Override
    	protected void onPreExecute(){
    		try{
    			sensors = new DeviceSettings(context);
    		}catch(Exception ex){
    			
    		}
			super.onPreExecute();
    		
    	}
	}


}
