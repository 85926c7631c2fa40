/*
 * Shows a full-screen battery health alert, started with an "sHealth" extra, and either turns it
 * into a notification or plays a siren or vibration for a fixed time before closing itself.
 * onCreate picks the path. checkSilentMode first sets the shared silentModeActive flag and,
 * outside quiet hours, saves the current music volume and applies the stored one. Then the stored
 * caution option and alert mode choose notification, sound or vibration. stopAlertAndFinish,
 * reached from the timer or the back key, and onDestroy both undo the same three effects: stream
 * volume, vibration and the media player.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.NotificationHelper;
import galtetia.smartPowermanagement.common.task.ThresholdTables;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryStatusAlertActivity extends BaseActivity {
	TextView contentText;
	
	ImageView blueImageView;
	ImageView redImageView;
	
	Button dismissButton;
	
	Vibrator vibrator;
	
	/**
	 * Static, so its value is shared by every instance and carries over between alerts;
	 * checkSilentMode sets it on each onCreate before it is read.
	 */
	static private boolean silentModeActive = false;
	
	protected MediaPlayer alertPlayer = null;
	
	private AudioManager audioManager = null;
	/**
	 * Music stream volume seen just before the stored alert volume was applied; restoreVolume
	 * writes it back. It is set only together with audioManager.
	 */
	private int originalVolume = 0;

	/**
	 * The TimerTask runs on a timer thread, not the UI thread, so stopAlertAndFinish is called off
	 * the main thread; the timer then ends its thread.
	 */
	private void scheduleFinish(int mSec){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				stopAlertAndFinish();
				timer.cancel();
			}
		}, mSec);		
	}
	
	private void startFadeAnimation(ImageView imageView){
		imageView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bar_fade));
	}
	
	/**
	 * Releasing the player and nulling the field keeps onDestroy, which runs after finish(), from
	 * releasing it a second time.
	 */
	private void stopAlertAndFinish(){
		restoreVolume();
		
		cancelVibration();
		
		if(alertPlayer != null){
			alertPlayer.release();
			alertPlayer = null;
		}
		
		finish();
	}

	/**
	 * Called with 500 from onCreate, so the red image starts fading half a second after the blue
	 * one.
	 */
	private void scheduleRedImageFade(int mSec){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The view is animated on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startFadeAnimation(redImageView);
					}
				});
				timer.cancel();
			}
		}, mSec);	
	}
	
	// 알람 사운드를 설정창의 값으로 조정
	private void saveAndSetVolume(){
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		// Defaults to 5 when no volume is stored; the value is passed to the music stream as an
		// absolute volume index.
		int nSavedVolume = pref.getInt("nVolume", 5);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nSavedVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	// 볼륨을 원래 값으로 되돌림
	private void restoreVolume(){
		// Does nothing if saveAndSetVolume never ran, as in quiet hours, so the volume is written
		// back only when it was changed here.
		if(audioManager != null)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * Times are compared as minutes since midnight. With the defaults 23:00 and 08:00, start is
	 * 1380 and end is 480, so the range wraps past midnight. At 01:30 (90), 90 <= 480 and the
	 * alert is silenced; at 12:00 (720) neither test holds. Equal start and end match neither
	 * branch, so quiet hours never apply.
	 */
	private void checkSilentMode(){
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		boolean sSilentModeSet = pref.getBoolean("nSilentMode", false);
		
		if(sSilentModeSet){
	        Calendar calendar = Calendar.getInstance(); 
	        int nowH = calendar.get(Calendar.HOUR_OF_DAY);
	        int nowM = calendar.get(Calendar.MINUTE);
	        int nowTime = nowH * 60 + nowM;
	        
	        // 설정된 알람 방지 시간 가져오기
	        String startTimeStr = pref.getString("nStartTime", "23:00");
	        String endTimeStr = pref.getString("nEndTime", "08:00");
	        
	        // Each stored time must be "H:M" with numeric parts; a value without a colon or with
	        // non-digits throws here, and this method does not catch it.
	        String times[] = startTimeStr.split(":");
	        int startH = Integer.parseInt(times[0]);
	        int startM = Integer.parseInt(times[1]);
	        int startTime = startH * 60 + startM;
	        
	        times = endTimeStr.split(":");
	        int endH = Integer.parseInt(times[0]);
	        int endM = Integer.parseInt(times[1]);
	        int endTime = endH * 60 + endM;
			
	        if(startTime > endTime){	// st < nowT < 24h(1440min) or 0h < nowT < et
	        	if((startTime <= nowTime && nowTime <= 24*60) || nowTime <= endTime){
	        		silentModeActive = true;
	        		return;
	        	}
	        }else if(startTime < endTime){	// st < nowT < et
	        	if(startTime <= nowTime && nowTime <= endTime){
	        		silentModeActive = true;
	        		return;
	        	}
	        }
		}
		
		// 여기 실행되었다는 말은 조용한 시간이 아니라는 말
		silentModeActive = false;
		
		// 알람 사운드를 설정창의 값으로 조정
		saveAndSetVolume();
	}
	
	// stop vibration
	public void cancelVibration(){
		vibrator.cancel();
	}
	
	@Override
	public void onBackPressed(){
		stopAlertAndFinish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_status_alert);
    
		dismissButton = (Button) findViewById(R.id.bar1);
		contentText = (TextView) findViewById(R.id.contextTxt);
		
		blueImageView = (ImageView) findViewById(R.id.blueImage);
		redImageView = (ImageView) findViewById(R.id.redImage);
		startFadeAnimation(blueImageView);
		scheduleRedImageFade(500);
  
		// To cancel vibration
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		Intent intent = getIntent();
		
		// Must run before the silentModeActive check below, which reads the flag it sets.
		checkSilentMode();
    
		// A missing extra gives 0; any value other than the three health constants leaves the text
		// from the layout.
		int sHealth = intent.getIntExtra("sHealth", 0);

		if(sHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) 				// 과열
			contentText.setText(getResources().getString(R.string.content_txt_64));			
		else if(sHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)		// 과전압
			contentText.setText(getResources().getString(R.string.content_txt_65));
		else if(sHealth == BatteryManager.BATTERY_HEALTH_COLD)				// 저온
			contentText.setText(getResources().getString(R.string.content_txt_66));
		
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		int nAlert = pref.getInt("nBatteryStatusCautionAlert", 0) ;
		// Option 0 (or below) from the caution screen, or quiet hours, gives a notification only.
		// finish then leads to onDestroy, which puts back any volume changed in checkSilentMode.
		if( (silentModeActive) || (nAlert <= 0) )
		{
			NotificationHelper.showDangerAlert(getApplicationContext(), sHealth);
			
			finish();
		}
		else
		{
			int nDelayMSec;
			// 알람 오디오 설정 값 읽기
			int nAudioMode = pref.getInt("nAlertMode", 0);
			
			// 알람 오디오 설정에 따라 음성으로 알람을 출력
			if(nAudioMode == 0){
				try {
					// Any exception while creating or starting the player is swallowed; the screen
					// still closes after 9 seconds.
					alertPlayer = MediaPlayer.create(BatteryStatusAlertActivity.this, R.raw.koreanpolicesiren);
					alertPlayer.setLooping(false); 
					alertPlayer.start();
				}
				catch (Exception e) {
				}
				
				nDelayMSec = 9000;
			}
			else{
				// Repeat index 0 makes the pattern loop from its start until cancelVibration, so
				// the timer below ends it after 7 seconds.
				vibrator.vibrate(ThresholdTables.intermittentBuzz(), 0);
				nDelayMSec = 7000;
			}
		
			scheduleFinish(nDelayMSec);
		}
	}

	@Override
	public void onDestroy()
	{
		// 볼륨을 원래 값으로 되돌림
		restoreVolume();
		
		cancelVibration();

		// The siren stops with the screen, also when it is destroyed without stopAlertAndFinish.
		if(alertPlayer != null){
			alertPlayer.release();
			alertPlayer = null;
		}
		
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
