package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.xingxing.smartPowermanagement.R;

import java.util.Locale;

import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.StringUtil;
import galtetia.smartPowermanagement.common.task.FastChargingLauncher;

/**
 * The launcher: starts the battery service, shows the agreement dialog and hands on the intents
 * that the service sends here (extra "action") to the screen that shows them.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language chosen in LanguageActivity is stored under "sLanguage"; "" keeps the device's.
		// A region is saved as "pt-br" or "zh-rTW".
		String lang = getPreference("sLanguage");
		if (!StringUtil.isEmpty(lang)) {
			Configuration config = getResources().getConfiguration();
			config.setLocale(Locale.forLanguageTag(lang.replace("-r", "-")));
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		setContentView(R.layout.activity_main);

		Intent service = new Intent(this, BatteryManageService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(service);
		} else {
			startService(service);
		}
		qyma.app.Dialog.ShowDialog(this, this);

		Switch fastSwitch = (Switch) findViewById(R.id.switchFastCharging);
		fastSwitch.setChecked(getSharedPreferences("smartPm", MODE_PRIVATE).getBoolean("bFastChargingMode", false));
		fastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveBoolean("bFastChargingMode", isChecked);
				new FastChargingLauncher(MainActivity.this, isChecked ? "ON" : "OFF");
			}
		});

		if (savedInstanceState == null) {
			handOn(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handOn(intent);
	}

	private void handOn(Intent intent) {
		String action = intent.getStringExtra("action");
		if (action == null) {
			return;
		}
		Intent next = null;
		if (action.equals("fulled") || action.equals("TRICKLE_FULL") || action.equals("tts")) {
			next = new Intent(this, BatteryStatusActivity.class);
		} else if (action.equals("start")) {
			// An intent that came through a notification carries its id.
			next = new Intent(this, intent.hasExtra("NOTIFICATION_ID") ? PluginNotiActivity.class : PluginActivity.class);
		} else if (action.equals("dangerAlert")) {
			next = new Intent(this, BatteryStatusAlertActivity.class);
			next.putExtra("sHealth", intent.getIntExtra("batteryhs", 0));
		} else if (action.equals("fastMode")) {
			// The service has turned the mode off: a switch still on is turned off (its listener runs "OFF").
			Switch fastSwitch = (Switch) findViewById(R.id.switchFastCharging);
			if (fastSwitch.isChecked()) {
				fastSwitch.setChecked(false);
			} else {
				new FastChargingLauncher(this, "OFF");
			}
		}
		if (next != null) {
			next.putExtras(intent);
			startActivity(next);
		}
	}

	public void onSettingClicked(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	public void onChargeLogClicked(View v) {
		startActivity(new Intent(this, NewChargeLogActivity.class));
	}
}
