/*
 * Reads and toggles device settings for one Context: Wi-Fi, Bluetooth, master auto-sync, screen
 * brightness, brightness mode and screen timeout. Most methods catch and ignore every exception,
 * so a failed change, such as a Settings.System write without permission, silently leaves the
 * setting as it was. Getters fall back to fixed defaults when a value cannot be read. The
 * Bluetooth adapter is fetched once when the class loads and is shared by all instances.
 */
package galtetia.smartPowermanagement.common;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceSettings {

	private Context context;
	/**
	 * This is null on devices without Bluetooth, which is why every Bluetooth method checks it
	 * first.
	 */
	private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	public final String logTag = "pmlog";

	public DeviceSettings(Context ctx) {
		this.context = ctx;
	}

	public void disableWifi() {
		try {
			if (context.getSystemService(Context.WIFI_SERVICE) != null) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wm.setWifiEnabled(false);
			}
		}catch(Exception e){

		}
	}

	/**
	 * The float is truncated to int, so 127.9 is stored as 127.
	 */
	public void setScreenBrightness(float brightness) {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
		}catch(Exception e){

		}
	}

	public void setScreenTimeout(int timeoutInMillis) {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeoutInMillis);
		}catch(Exception e){

		}
	}

	
	public void enableWifi() {
		try {
			if (context.getSystemService(Context.WIFI_SERVICE) != null) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wm.setWifiEnabled(true);
			}
		}catch(Exception e){

		}
	}
	
	/**
	 * Only the currently active network is checked. With no active network, both this and
	 * isMobileConnected return false.
	 */
	public boolean isWifiConnected() {
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}catch(Exception e){

		}
		return false;
	}

	public boolean isMobileConnected() {
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}catch(Exception e){

		}
		return false;
	}

	public boolean isBluetoothEnabled() {
		boolean isEnabled = false;
		try {
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				isEnabled = true;
			}
		}catch(Exception e){

		}
		return isEnabled;
	}

	/**
	 * There is no try block here, so exceptions from the adapter reach the caller.
	 */
	public void disableBluetooth() {
		if (bluetoothAdapter != null) {
			boolean isEnabled = bluetoothAdapter.isEnabled();
			bluetoothAdapter.disable();
		}
	}

	public void enableBluetooth() {
		// As in disableBluetooth, devices without Bluetooth have no adapter to turn on.
		if (bluetoothAdapter == null) return;
		boolean isEnabled = bluetoothAdapter.isEnabled();
		bluetoothAdapter.enable();
	}

	public void enableAutoSync() {
		try {
			ContentResolver.setMasterSyncAutomatically(true);
		}catch(Exception e){

		}
	}

	public void disableAutoSync() {
		try {
			ContentResolver.setMasterSyncAutomatically(false);
		}catch(Exception e){

		}
	}

	/**
	 * This reports the global master-sync switch, not per-account sync.
	 */
	public boolean isAutoSyncEnabled() {
		boolean isMasterSyncAutomatically = false;
		try {
			AccountManager am = AccountManager.get(context); 
			isMasterSyncAutomatically = ContentResolver.getMasterSyncAutomatically();
		}catch(Exception e){

		}
		return isMasterSyncAutomatically;
	}

	/**
	 * This returns 0 when the setting is missing, widened to float.
	 */
	public float getScreenBrightness() {
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}catch(Settings.SettingNotFoundException e){
			return brightness;
		}
		return brightness;
	}

	/**
	 * A missing setting counts as manual mode.
	 */
	public boolean isAutoBrightnessEnabled() {
		int brightnessMode = 0;
		try {
			brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		}catch(Settings.SettingNotFoundException e){
			return false;
		}
		if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return true;
		} 
		return false;
	}


	public void enableAutoBrightness() {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}catch(Exception e){

		}
	}
	
	public void disableAutoBrightness() {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}catch(Exception e){

		}
	}
	
	/**
	 * Writes a fixed level of 10 without changing the brightness mode.
	 */
	public void setLowScreenBrightness() {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
		}catch(Exception e){
		}
	}
	
	/**
	 * 15000 ms is returned both when the setting is missing and when reading it throws.
	 */
	public int getScreenTimeout() {
		try {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		}catch(Exception e){

		}
		return 15000;
	}
	
}
