/*
 * Shows and edits the app's alert settings, kept in the "smartPm" shared preferences. onCreate
 * binds the views and records the current music and ring stream volumes, then loadSettings copies
 * the stored values into the checkboxes, labels and volume seek bar. Each later change is written
 * straight back with commit. Buttons open sub-screens with distinct request codes, and
 * onActivityResult refreshes only the label tied to that code. Dragging the volume bar sets the
 * stream volume live and plays a preview through the shared mediaPlayer field, which is released
 * on scroll touches, close and destroy before restoreVolume puts the recorded volume back. The
 * "isRingTone" flag picks the ring stream with a stored ringtone URI over the music stream with a
 * file path.
 */
package galtetia.smartPowermanagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.common.BaseActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/*
'SettingActivity' : 설정 Activity
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Handle on the "smartPm" preferences, assigned in onCreate just before updateSongText and
	 * loadSettings; the update helpers read it, so none of them may run before that assignment.
	 */
	SharedPreferences prefs;
	private AdView adView;
	private RingtoneManager ringtoneManager;
	private Ringtone ringtone;

	SeekBar volumeSeekBar;
	TextView volumeValueText;
	TextView songText;

	ScrollView scrollView;
	TextView batteryLevelText;
	TextView startTimeText;
	TextView endTimeText;
	TextView startLabel;
	TextView endLabel;
	TextView extraText;
	TextView alertModeText;
	TextView cautionText;
	TextView notiText;
	TextView ttsText;
	TextView trickleText;
	TextView musicLinkText;
	CheckBox silentCheckBox;
	CheckBox notificationCheckBox;
	CheckBox pickupCheckBox;
	CheckBox repeatCheckBox;
	CheckBox cableCheckBox;

	Button startButton;
	Button endButton;
	ImageView motionImage;
	/**
	 * Single preview player shared by the seek bar listener, the completion listener and every
	 * release path; null means nothing is loaded, and a drag creates a new player only while this
	 * is null, so a second drag during playback does not restart it.
	 */
	protected MediaPlayer mediaPlayer = null;
	AnimationDrawable motionAnimation;
	AudioManager audioManager = null;

	/**
	 * Stream volumes recorded in onCreate before the user can move the seek bar; restoreVolume
	 * writes one of the original values back, and the max values become the seek bar's range. All
	 * four stay 0 when no audio service is returned.
	 */
	int originalVolume = 0;
	int maxVolume = 0;
	int originalRingVolume = 0;
	int maxRingVolume = 0;

	/*
	'updateTimeText' : 시작 & 종료 시간을 화면에 출력
	 */
	private void updateTimeText(int nHour, int nMin, String tCheck)
	{
		// Pads each part to two digits, so hour 7 and minute 5 become "07:05", the same "HH:mm"
		// form as the "23:00" and "08:00" defaults that loadSettings shows.
		String tHour = Integer.toString(nHour);
		String tMin = Integer.toString(nMin);
		if(nHour < 10)
			tHour = "0"+tHour;
		if(nMin < 10)
			tMin = "0"+tMin;
		// Any tag other than "S" updates the end time; the only callers pass "S" or "E".
		if(tCheck.equals("S"))
			startTimeText.setText(tHour+":"+tMin);
		else
			endTimeText.setText(tHour+":"+tMin);
		// Saves both labels' current text, not only the one that changed, and also sets
		// nSilentMode to true; this path is reached only while the silent checkbox is ticked,
		// because showTimePicker returns early otherwise.
		saveSilentTimes(); // update sharedpreference
	}

	private void showTimePicker(final String tCheck)
	{
		// The start and end click handlers both come through here, so an unticked silent mode
		// makes them do nothing even if the hidden buttons receive a click.
		if(silentCheckBox.isChecked() == false)
			return;

		// The picker starts at the current clock time rather than at the stored time; the final
		// true selects 24-hour mode, so selectedHour arrives as 0 to 23.
		Calendar mcurrentTime = Calendar.getInstance();
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);

		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
				updateTimeText(selectedHour, selectedMinute,tCheck);
			}
		}, hour, minute, true);//Yes 24 hour time
		mTimePicker.show();
	}

	private void saveCableOff(boolean bChecked)
	{
		// loadSettings reads "cableOff" with a default of true, unlike the other flags on this
		// screen, which default to false.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();
		myEdit.putBoolean("cableOff",bChecked); // 케이블 분리 옵션
		myEdit.commit();
	}

	private void saveNotificationMode(boolean bChecked)
	{
		try
		{
			SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			SharedPreferences.Editor myEdit = sharedPref.edit();
			// Same write pattern as the other save helpers: a fresh editor, one key, and a
			// synchronous commit so the value is on disk before the handler returns.
			myEdit.putBoolean("nNotificationMode",bChecked); // 음소거 모드 중에도 노티 실행
			myEdit.commit();
		}
		catch(StringIndexOutOfBoundsException excp)
		{
			Toast.makeText(getApplicationContext(),"You didn\'t enter a valid input!",Toast.LENGTH_SHORT).show(); //유효성 검사
		}
	}

	private void savePickupMode(boolean bChecked)
	{
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();
		myEdit.putBoolean("nPickupMode",bChecked);
		myEdit.commit();
	}

	private void saveRepeat(boolean bChecked)
	{
		// Read back by loadSettings into repeatCheckBox; the key name must match there and in any
		// reader outside this screen.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();
		myEdit.putBoolean("nIsRepeat",bChecked); // 음소거 모드 중에도 알림 연출 반복 재생
		myEdit.commit();
	}

	/*
	'exitSettings' : 설정창 닫기
	 */
	private void exitSettings()
	{
		// Stops any preview and puts the stream volume back before leaving, so the preview level
		// does not stay on the device; onDestroy repeats both steps, and releaseMediaPlayer does
		// nothing on a null player.
		releaseMediaPlayer();
		restoreVolume();
		setResult(Activity.RESULT_OK);
		finish();
		// This slide runs opposite to the one openMusicScreen uses when it opens the music screen.
		overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_from_right); //뒤로가기 애니메이션 (우 -> 좌)
	}

	/*
	'applySilentMode' : 음소거모드 클릭시 실행되는 함수
	 */
	private void applySilentMode(boolean bFlag)
	{
		// Ticking shows the time controls and stores the flag with the current times in one
		// commit. Unticking greys the labels, hides the buttons and writes only nSilentMode false,
		// so the stored start and end times survive until silent mode is ticked again.
		if(bFlag)
		{
			showSilentControls();
			saveSilentTimes();
		}
		else
		{
			SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			// An sTheme above 0 selects the light palette; 0 or a missing key selects the default
			// palette, the same test showSilentControls uses.
			int nTheme = sharedPref.getInt("sTheme",0);
			int nColor;
			if(nTheme > 0)
				nColor = R.color.colorxml_color_24;
			else
				nColor = R.color.colorxml_color_42;
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),nColor));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),nColor));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),nColor));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),nColor));
			startButton.setVisibility(View.INVISIBLE);
			endButton.setVisibility(View.INVISIBLE);

			SharedPreferences.Editor myEdit = sharedPref.edit();
			myEdit.putBoolean("nSilentMode",false);
			myEdit.commit();
		}
	}

	/*
	'updateNotiText' : 알림 설정 텍스트 출력
	 */
	private void updateNotiText()
	{
		// Below Oreo the label is On or Off from "enableNoti"; from Oreo on it always shows the
		// fixed "Set" text, whatever the flag holds.
		boolean isNoti = prefs.getBoolean("enableNoti",false);
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) // Android 버전 < Oreo
		{
			if(isNoti == false)
				notiText.setText(getResources().getString(R.string.content_txt_33)); // Off
			else
				notiText.setText(getResources().getString(R.string.content_txt_73)); // On
		}
		else // Android 버전 >= Oreo
		{
			notiText.setText(getResources().getString(R.string.btn_setting_text2)); // Set
		}
	}

	/*
	'saveSilentTimes' : checkbox 클릭시 설정된 시간 저장
	 */
	private void saveSilentTimes()
	{
		// Label text is stored as shown, so whatever updateTimeText or loadSettings last put on
		// screen becomes the saved value.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();
		myEdit.putBoolean("nSilentMode",true); // 음소거 모드
		myEdit.putString("nStartTime",startTimeText.getText().toString()); // 음소거 부여 시작 시간
		myEdit.putString("nEndTime",endTimeText.getText().toString()); // 음소거 부여 종료 시간
		myEdit.commit();
	}
	/*
	'showSilentControls' : 음소거 모드 체크박스 클릭
	 */
	private void showSilentControls()
	{
		// Changes only colours and visibility and writes no preferences, so loadSettings can call
		// it without rewriting stored values.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		int nTheme = sharedPref.getInt("sTheme",0);
		if(nTheme > 0) //빛 테마
		{
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_29));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_29));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_white_thema_2));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_white_thema_2));
		}
		else //기본 테마
		{
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_40));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_40));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_11));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_11));
		}

		startButton.setVisibility(View.VISIBLE);
		endButton.setVisibility(View.VISIBLE);
	}
	/*
	'restoreVolume' : 볼륨 복원
	 */
	private void restoreVolume()
	{
		try
		{
			// When the audio service is missing nothing is restored; otherwise "isRingTone"
			// chooses the stream, matching the stream the seek bar was changing.
			if(audioManager != null)
			{
				if(!prefs.getBoolean("isRingTone",false)) // default
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
				else
					audioManager.setStreamVolume(AudioManager.STREAM_RING, originalRingVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		}
		catch(Exception excp)
		{
			// Any exception while setting the volume sends the user to openNotificationPolicy
			// instead of crashing the screen.
			openNotificationPolicy(); // 알림 액세스 권한 설정
		}
	}
	/*
	'openNotificationPolicy' : 알림권한 설정
	 */
	private void openNotificationPolicy()
	{
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			// The access check exists only from API 23, so older devices skip it; when access is
			// already granted nothing is opened, and a failure here is only logged.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && notificationManager != null
					&& !notificationManager.isNotificationPolicyAccessGranted())
			{
				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				startActivity(intent);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/*
	'releaseMediaPlayer' : 미디어 플레이어 해제
	 */
	private void releaseMediaPlayer()
	{
		// The null check lets this run any number of times, and resetting the field to null is
		// what allows the next drag to build a fresh player.
		if (mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	/*
	'updateTrickleText' : 알림 지속적 연출 텍스트 출력
	 */
	private void updateTrickleText()
	{
		// Falls back to 10 when the key is unset, giving a label like "10 " followed by the unit
		// string.
		int nTrickleMinute = prefs.getInt("nTrickleTimes",10); // 'nTrickleTimes' : 알림 지속적 연출 설정
		trickleText.setText(String.valueOf(nTrickleMinute)+" "+getResources().getString(R.string.cont_txt_16));
	}
	/*
	'updateCautionText' : 경계 알람 설정 텍스트 출력
	 */
	private void updateCautionText()
	{
		// A stored 0 or 1 shows On, and 2 or above shows Off; an unset key reads as 0, so the
		// default display is On.
		if(prefs.getInt("nBatteryStatusCautionAlert",0) < 2)
			cautionText.setText(getResources().getString(R.string.content_txt_73)); // On
		else
			cautionText.setText(getResources().getString(R.string.content_txt_33)); // Off
	}
	/*
	'updateAlertModeText' : 알림 표현 모드 텍스트 출력
	 */
	private void updateAlertModeText()
	{
		// A stored value other than 0, 1 or 2 leaves the label's previous text in place.
		int nAlertMode = prefs.getInt("nAlertMode", 0); // 알림표현 모드 'default'
		if(nAlertMode == 0)
		{
			alertModeText.setText(getResources().getString(R.string.content_txt_58));
		}
		else if(nAlertMode == 1)
		{
			alertModeText.setText(getResources().getString(R.string.content_txt_59));
		}
		else if(nAlertMode == 2)
		{
			alertModeText.setText(getResources().getString(R.string.cont_1));
		}

		// Also refreshes the battery level line: a stored 20 gives the label text followed by " :
		// 20%", and an unset key shows 100%.
		String tBatteryLevel = getResources().getString(R.string.content_txt_94); // 배터리 잔량
		int nBatteryLevel = prefs.getInt("nBatteryLevel", 100);
		tBatteryLevel+=" : "+String.valueOf(nBatteryLevel)+"%";
		batteryLevelText.setText(tBatteryLevel);
	}
	/*
	'updateSongText' : 알림에 사용되는 효과음 텍스트 출력
	 */
	private void updateSongText()
	{
		try
		{
			SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			// With the default music source the title comes from the saved file path; in ring mode
			// it comes from the ringtone at the stored URI.
			if(sharedPref.getBoolean("isRingTone",false) == false) // default
				songText.setText(getSongTitle());
			else
			{
				// If the stored URI cannot be turned into a ringtone title and an exception
				// results, the catch below falls back to the file-based title.
				Uri tUri = Uri.parse(sharedPref.getString("ringToneUri", ""));
				RingtoneManager ringManager = new RingtoneManager(this);
				Ringtone ringTone = ringManager.getRingtone(SettingActivity.this, tUri);
				String tTitle = getResources().getString(R.string.content_txt_49); // 알림 효과음
				tTitle+="\n";
				tTitle+=ringTone.getTitle(this);
				songText.setText(tTitle);
			}
		}
		catch(Exception excp) // 기기에 없는 ringtone 사용시 job-kill 방지
		{
			songText.setText(getSongTitle());
		}
	}

	/*
	'updateTtsText' : 음성 안내 텍스트 출력
	 */
	private void updateTtsText()
	{
		boolean bLowBattery = prefs.getBoolean("nTTSModeLowBattery",false);
		boolean bVeryLowBattery = prefs.getBoolean("nTTSModeVeryLowBattery",false);
		boolean bVeryVeryLowBattery = prefs.getBoolean("nTTSModeVeryVeryLowBattery",false);
		boolean bFirstBattery = prefs.getBoolean("nTTSModeFirstBattery",false);

		if(bLowBattery == false && bVeryLowBattery == false && bVeryVeryLowBattery == false && bFirstBattery == false)
			ttsText.setText(getResources().getString(R.string.content_txt_33)); // Off
		else
			ttsText.setText(getResources().getString(R.string.content_txt_73)); // On
	}
	/*
	'getSongTitle' : 알림에 사용되는 효과음 텍스트 가져오기
	 */
	private String getSongTitle()
	{
		// The default shows the heading with a fixed name string; a non-empty path replaces the
		// name with its last segment.
		String tSongPath = FileUtil.loadMusicPath(); // 선택 효과음 경로
		String tTitle = getResources().getString(R.string.content_txt_49)+"\n"+
				getResources().getString(R.string.content_txt_50); // default title
		if(tSongPath.length() > 0)
		{
			// "/sdcard/Music/a.mp3" gives "a.mp3", while a path of only slashes such as "/" splits
			// into an empty array, so the raw path is shown instead.
			String[] parts = tSongPath.split("\\/");
			if(parts.length > 0)
				tTitle = getResources().getString(R.string.content_txt_49)+"\n"+
						parts[parts.length-1]; // 파일 이름
			else
				tTitle = getResources().getString(R.string.content_txt_49)+"\n"+
						tSongPath;
		}
		return tTitle;
	}
	private void openMusicScreen()
	{
		// The preview is stopped and the volume restored before the music screen opens on top;
		// request code 999 makes onActivityResult call updateSongText on return.
		releaseMediaPlayer();
		restoreVolume();
		final Intent intent = new Intent(getApplicationContext(),MusicActivity.class);
		intent.putExtra("parentview","SETTING"); // 부모창 'Setting'
		startActivityForResult(intent, 999); // 효과음 부여 화면
		overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left); //애니메이션 (좌 -> 우)
	}
	private void checkPermissionsAndOpen()
	{
		try
		{
			// Both storage permissions must already be granted to open directly; otherwise they
			// are requested with code 1004, and onRequestPermissionsResult opens the screen or
			// shows a guide dialog.
			if (ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED)
			{
				openMusicScreen();
			}
			else
			{
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1004); // 'Read Storage'
			}
		}
		catch(ActivityNotFoundException excp)
		{
			openMusicScreen();
		}
	}

	/*
	'stopMotionAnimation' : imageview Animation 중지 및 View 비가시화
	 */
	public void stopMotionAnimation()
	{
		// motionAnimation stays null until the first drag, but the image is hidden in every case,
		// so scroll touches can call this before any preview has run.
		if(motionAnimation != null)
			motionAnimation.stop();
		motionImage.setVisibility(View.GONE);
	}
	/*
	'saveVolume' : 볼륨값 저장
	 */
	public void saveVolume(int nVolume)
	{
		// The stored value is seek bar progress in stream volume steps, not a percentage; its
		// range is the max of whichever stream onCreate chose.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();
		myEdit.putInt("nVolume",nVolume); // 알림 볼륨값
		myEdit.commit();
	}
	/*
	'showGuideDialog' : 가이드 다이얼로그
	*/
	public void showGuideDialog(String tTitleMsg, String tMsg, final int nDuration)
	{
		try
		{
			// Skips the dialog when the activity is finishing, and the outer catch discards any
			// failure while building or showing it.
			if (!isFinishing()) //error 발생시 앱종료 방지를 위한 캐치
			{
				final Dialog dialog = new Dialog(SettingActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_guide);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
				TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);

				txtTitle.setText(tTitleMsg); // 메시지 타이틀
				txtContent.setText(tMsg); // 메시지 내용

				dialog.show();

				// The dialog closes itself after nDuration milliseconds (7000 for a permission
				// denial); the checks inside skip dismissal if the user already closed it or the
				// screen is finishing.
				Timer mTimer = new Timer();
				mTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						if(!isFinishing() && dialog != null && dialog.isShowing())
							dialog.dismiss(); //다이얼로그 닫기
						mTimer.cancel();
					}
				}, nDuration);
			}
		}
		catch(Exception excp){}
	}
	/*
	'loadSettings' : 기존 설정값 읽어들이기
	 */
	public void loadSettings()
	{
		// Runs in onCreate before the checkbox listeners are attached, so the setChecked calls
		// below trigger no saves.
		SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		int nVolume = sharedPref.getInt("nVolume",5); // 기본 알림 볼륨값
		// The seek bar listener is already attached, so when this changes the progress,
		// onProgressChanged sets the stream volume to the stored level and saves it again. The
		// value is capped at the max set in onCreate.
		volumeSeekBar.setProgress(nVolume);
		boolean bChecked = sharedPref.getBoolean("nSilentMode",false);
		silentCheckBox.setChecked(bChecked);
		// Colours and buttons are applied first; the time texts set just below come from storage,
		// with defaults "23:00" and "08:00".
		if(bChecked)
			showSilentControls();
		startTimeText.setText(sharedPref.getString("nStartTime","23:00")); // 음소거 부여 시작 시간 'default' : 23:00
		endTimeText.setText(sharedPref.getString("nEndTime","08:00"));     // 음소거 부여 종료 시간 'default' : 08:00

		notificationCheckBox.setChecked(sharedPref.getBoolean("nNotificationMode",false));//음소거 모드 중에도 노티 실행
		pickupCheckBox.setChecked(sharedPref.getBoolean("nPickupMode",false));

		boolean isNoti = sharedPref.getBoolean("enableNoti",false);
		// On Oreo and above, updateNotiText below replaces this On or Off text with the fixed
		// "Set" label.
		if(isNoti) notiText.setText(getResources().getString(R.string.content_txt_73)); // On
		else notiText.setText(getResources().getString(R.string.content_txt_33)); // Off

		updateAlertModeText();
		updateNotiText();
		updateCautionText();
		updateTtsText();
		updateTrickleText(); // TrickleText 업데이트
		repeatCheckBox.setChecked(sharedPref.getBoolean("nIsRepeat",false)); //음소거 모드 중에도 알림 연출 반복 재생
		cableCheckBox.setChecked(sharedPref.getBoolean("cableOff",true));

		// Maps the stored index to a language name shown in that language; 0 shows the localized
		// Auto string, and 1 or any index not listed leaves the layout's text unchanged.
		int nLangRdo = sharedPref.getInt("sLangRdo",0);
		TextView langName = (TextView) findViewById(R.id.txtView2);

		if(nLangRdo == 0) // Auto
			langName.setText(getResources().getString(R.string.cont_txt_6));

		else if(nLangRdo == 2)
			langName.setText("English(US)");
		else if(nLangRdo == 3)
			langName.setText("한국어");
		else if(nLangRdo == 4)
			langName.setText("日本語");
		else if(nLangRdo == 5)
			langName.setText("Italiano");
		else if(nLangRdo == 6)
			langName.setText("Deutsch");
		else if(nLangRdo == 7)
			langName.setText("Français");
		else if(nLangRdo == 8)
			langName.setText("中文 (简体)");
		else if(nLangRdo == 9)
			langName.setText("中文 (繁體)");
		else if(nLangRdo == 10)
			langName.setText("Tiếng Việt");
		else if(nLangRdo == 11)
			langName.setText("ภาษาไทย");
		else if(nLangRdo == 12)
			langName.setText("Bahasa Indonesia");
		else if(nLangRdo == 13)
			langName.setText("Español");
		else if(nLangRdo == 14)
			langName.setText("Português (Brasil)");
		else if(nLangRdo == 15)
			langName.setText("Português (Portugal)");
		else if(nLangRdo == 16)
			langName.setText("ພາສາລາວ");
		else if(nLangRdo == 17)
			langName.setText("ភាសាខ្មែរ");
		else if(nLangRdo == 18)
			langName.setText("Af-Soomaali");
		else if(nLangRdo == 19)
			langName.setText("Afrikaans");
		else if(nLangRdo == 20)
			langName.setText("Azərbaycan dili");
		else if(nLangRdo == 21)
			langName.setText("Bahasa Melayu");
		else if(nLangRdo == 22)
			langName.setText("Basa Jawa");
		else if(nLangRdo == 23)
			langName.setText("Bosanski");
		else if(nLangRdo == 24)
			langName.setText("Català");
		else if(nLangRdo == 25)
			langName.setText("Čeština");
		else if(nLangRdo == 26)
			langName.setText("Dansk");
		else if(nLangRdo == 27)
			langName.setText("Eesti");
		else if(nLangRdo == 28)
			langName.setText("Euskara");
		else if(nLangRdo == 29)
			langName.setText("Frysk");
		else if(nLangRdo == 30)
			langName.setText("Gaeilge");
		else if(nLangRdo == 31)
			langName.setText("Galego");
		else if(nLangRdo == 32)
			langName.setText("Hausa");
		else if(nLangRdo == 33)
			langName.setText("Hrvatski");
		else if(nLangRdo == 34)
			langName.setText("Íslenska");
		else if(nLangRdo == 35)
			langName.setText("Kiswahili");
		else if(nLangRdo == 36)
			langName.setText("Kreyòl Ayisyen");
		else if(nLangRdo == 37)
			langName.setText("Latviešu");
		else if(nLangRdo == 38)
			langName.setText("Lietuvių");
		else if(nLangRdo == 39)
			langName.setText("Magyar");
		else if(nLangRdo == 40)
			langName.setText("Malagasy");
		else if(nLangRdo == 41)
			langName.setText("Malti");
		else if(nLangRdo == 42)
			langName.setText("Nederlands");
		else if(nLangRdo == 43)
			langName.setText("Norsk (bokmål)");
		else if(nLangRdo == 44)
			langName.setText("O'zbek");
		else if(nLangRdo == 45)
			langName.setText("Polski");
		else if(nLangRdo == 46)
			langName.setText("Română");
		else if(nLangRdo == 47)
			langName.setText("Shqip");
		else if(nLangRdo == 48)
			langName.setText("Slovenčina");
		else if(nLangRdo == 49)
			langName.setText("Slovenščina");
		else if(nLangRdo == 50)
			langName.setText("Suomi");
		else if(nLangRdo == 51)
			langName.setText("Svenska");
		else if(nLangRdo == 52)
			langName.setText("Türkçe");
		else if(nLangRdo == 53)
			langName.setText("Ελληνικά");
		else if(nLangRdo == 54)
			langName.setText("Беларуская");
		else if(nLangRdo == 55)
			langName.setText("Български");
		else if(nLangRdo == 56)
			langName.setText("кыргызча");
		else if(nLangRdo == 57)
			langName.setText("Қазақша");
		else if(nLangRdo == 58)
			langName.setText("Македонски");
		else if(nLangRdo == 59)
			langName.setText("Монгол");
		else if(nLangRdo == 60)
			langName.setText("Русский");
		else if(nLangRdo == 61)
			langName.setText("Српски");
		else if(nLangRdo == 62)
			langName.setText("Українська");
		else if(nLangRdo == 63)
			langName.setText("ქართული");
		else if(nLangRdo == 64)
			langName.setText("Հայերեն");
		else if(nLangRdo == 65)
			langName.setText("\u200f\u05e2\u05d1\u05e8\u05d9\u05ea\u200f");
		else if(nLangRdo == 66)
			langName.setText("\u200f\u0627\u0631\u062f\u0648\u200f");
		else if(nLangRdo == 67)
			langName.setText("\u200f\u0627\u0644\u0639\u0631\u0628\u064a\u0629\u200f");
		else if(nLangRdo == 68)
			langName.setText("\u200f\u067e\u069a\u062a\u0648\u200f");
		else if(nLangRdo == 69)
			langName.setText("\u200f\u0641\u0627\u0631\u0633\u06cc\u200f");
		else if(nLangRdo == 70)
			langName.setText("አማርኛ");
		else if(nLangRdo == 71)
			langName.setText("नेपाली");
		else if(nLangRdo == 72)
			langName.setText("मराठी");
		else if(nLangRdo == 73)
			langName.setText("हिन्दी");
		else if(nLangRdo == 74)
			langName.setText("বাংলা");
		else if(nLangRdo == 75)
			langName.setText("ગુજરાતી");
		else if(nLangRdo == 76)
			langName.setText("தமிழ்");
		else if(nLangRdo == 77)
			langName.setText("తెలుగు");
		else if(nLangRdo == 78)
			langName.setText("മലയാളം");
	}
	/*
	'btnUpdateClicked' : 음악 변경 버튼 클릭 event 핸들러
	 */
	public void btnUpdateClicked(View v)
	{
		// Below API 23 storage permissions are granted at install time, so the music screen opens
		// without a runtime check.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) //Android 버전 < 마시멜로
			openMusicScreen();
		else //Android 버전 >= 마시멜로
			checkPermissionsAndOpen(); //리드 퍼미션
	}
	/*
	'loadAd' : Ad 초기화
	 */
	public void loadAd()
	{
		// Initializes mobile ads and loads a banner into adViewsetting; after this adView is
		// non-null, so the pause, resume and destroy hooks act on it.
		MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
		adView=(AdView) findViewById(R.id.adViewsetting);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		// The result code and returned intent are ignored, so the matching label is refreshed even
		// when the sub-screen was cancelled.
		if(nRequestCode == 200) // 언어변경
		{
			SharedPreferences sharedPref = getSharedPreferences("smartPm", Context.MODE_PRIVATE);
			boolean bIsLangChged =  sharedPref.getBoolean("icl",false); //'icl'(IsChangeLanguage) Yes or No
			// When "icl" is true this screen finishes and starts a new copy, so every label is
			// rebuilt from resources; the flag is cleared so that a later visit without a change
			// does not restart it again.
			if(bIsLangChged)
			{
				sharedPref.edit().putBoolean("icl",false).commit();
				finish(); //setting
				Intent intent = new Intent(getApplicationContext(),SettingActivity.class);
				startActivity(intent);
			}
		}
		else if(nRequestCode == 555) // 음성 안내
			updateTtsText();
		else if(nRequestCode == 333) // 경계 알람
			updateCautionText();
		else if(nRequestCode == 222) // 알림 설정
			updateNotiText();
		else if(nRequestCode == 888) // 알림 표현 모드
			updateAlertModeText();
		else if(nRequestCode == 999)// 효과음 부여 화면
			updateSongText();
		else if(nRequestCode == 111)//알림 지속적 연출
			updateTrickleText();
	}

	@Override
	public void onBackPressed() // back 버튼 이벤트 핸들러
	{
		// super is not called; exitSettings does the finish, the result and the closing animation
		// instead.
		exitSettings();
	}

	public void onBtnCautionNotificationSetClicked(View v) // 경계 알람 클릭 이벤트 핸들러
	{
		final Intent intent = new Intent(getApplicationContext(),CautionActivity.class);
		startActivityForResult(intent, 333); // 경계 알람 설정 화면
	}

	public void onBtnClose(View v)
	{
		exitSettings();
	}

	public void onBtnLangSetClicked(View v) // 언어설정 버튼 클릭 이벤트 핸들러
	{
		final Intent intent = new Intent(getApplicationContext(),LanguageActivity.class);
		startActivityForResult(intent, 200); // 언어설정 화면
	}

	public void onBtnNotiSetClicked(View v)
	{
		final Intent intent = new Intent(getApplicationContext(),NotiActivity.class);
		startActivityForResult(intent, 222); // 알림 설정 화면
	}

	public void onBtnNotificationSetClicked(View v)  // 알림 표현 모드 설정 버튼 클릭 event 핸들러함수
	{
		final Intent intent = new Intent(getApplicationContext(),VibrateActivity.class);
		startActivityForResult(intent, 888); // 알림 표현 모드 설정 화면
	}

	public void onBtnTrickleClicked(View v) { // 알림 지속적 연출 버튼 클릭 event 핸들러함수
		final Intent intent = new Intent(getApplicationContext(),TrickleActivity.class);
		startActivityForResult(intent, 111); // 알림 지속적 연출 설정 화면

	}

	public void onBtnVoiceSetClicked(View v) { // 음성 안내 버튼 클릭 event 핸들러함수
		final Intent intent = new Intent(getApplicationContext(),TTSActivity.class);
		startActivityForResult(intent, 555); // 음성 안내 설정 화면
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All views must be bound before the listeners and loadSettings below, which use them
		// without null checks.
		setContentView(R.layout.activity_setting);
		startTimeText = (TextView) findViewById(R.id.textView8);
		endTimeText = (TextView) findViewById(R.id.textView10);
		silentCheckBox = (CheckBox) findViewById(R.id.checkBox);
		notificationCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		pickupCheckBox = (CheckBox) findViewById(R.id.pickupchkBox);
		repeatCheckBox = (CheckBox) findViewById(R.id.checkRepeat);
		startButton = (Button) findViewById(R.id.button10);
		endButton = (Button) findViewById(R.id.button11);

		startLabel = (TextView) findViewById(R.id.textView7);
		endLabel = (TextView) findViewById(R.id.textView9);
		alertModeText = (TextView) findViewById(R.id.textView30);
		cautionText = (TextView) findViewById(R.id.textView34);
		ttsText = (TextView) findViewById(R.id.textOnOff2);
		notiText = (TextView) findViewById(R.id.textOnOff);
		trickleText = (TextView) findViewById(R.id.textMinute);
		musicLinkText = (TextView) findViewById(R.id.textChgArm);

		scrollView = (ScrollView) findViewById(R.id.scrollView3);
		volumeValueText = (TextView) findViewById(R.id.textView5);
		songText = (TextView) findViewById(R.id.textSong);
		batteryLevelText = (TextView) findViewById(R.id.txtBL);
		volumeSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		cableCheckBox = (CheckBox) findViewById(R.id.ccCheckBox);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volumes are recorded before the seek bar range is set, since the max values feed setMax
		// below.
		if(audioManager != null)
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //최대 볼륨
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 오리지널 볼륨
			maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			originalRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		}
		extraText = (TextView) findViewById(R.id.textView17);
		motionImage = (ImageView) findViewById(R.id.imgViewMotion);
		prefs = getSharedPreferences("smartPm", Context.MODE_PRIVATE);

		// Needs prefs, which is assigned just above.
		updateSongText();
		// The range follows the chosen stream, so a music max of 15 lets progress 0 to 15 map
		// one-to-one onto volume steps.
		if(!prefs.getBoolean("isRingTone",false)) // BELL or SOUND
			volumeSeekBar.setMax(maxVolume); //music
		else
			volumeSeekBar.setMax(maxRingVolume); //ring
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				try
				{
					// Every change, including those made from code by loadSettings, sets the
					// stream volume with flags 0 (no volume panel or sound) and saves the
					// progress.
					volumeValueText.setText(String.valueOf(seekBar.getProgress()));
					if(!prefs.getBoolean("isRingTone",false)) // BELL or SOUND
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								progress, 0);
					else
						audioManager.setStreamVolume(
								AudioManager.STREAM_RING,
								progress, 0);
					saveVolume(seekBar.getProgress());
				}
				catch(Exception excp)
				{
					// A failed volume change goes to the notification policy screen instead of
					// crashing.
					openNotificationPolicy(); // 알림 액세스 권한 설정
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Starting a drag plays a preview at the volume being chosen so the user can hear
				// the level.
				String tSongPath = "";
				SharedPreferences sharedPref = getSharedPreferences("smartPm",Context.MODE_PRIVATE);
				if(!sharedPref.getBoolean("isRingTone",false)) // BELL or SOUND
				{
					tSongPath =  FileUtil.loadMusicPath(); // 선택 효과음 경로
					try
					{
						// An unset path or a file that no longer exists falls back to the bundled
						// raw sound, so there is always something to play.
						if(tSongPath == null || "".equals(tSongPath)|| !FileUtil.fileExists(tSongPath)) //error handler
						{
							if(mediaPlayer == null) // 미디어 플레이어 생성
							{
								mediaPlayer = MediaPlayer.create(SettingActivity.this,R.raw.frog_hongnanpa);
								mediaPlayer.start();
							}
						}
						else
						{
							if(mediaPlayer == null) // 미디어 플레이어 생성
							{
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(tSongPath);
								mediaPlayer.prepare();
								mediaPlayer.start();
							}
						}
					}
					catch(Exception excp)
					{
						excp.printStackTrace();
					}
				}
				else
				{
					try{
						// In ring mode the stored ringtone URI plays on the ring stream, but the
						// player is prepared and started only when the ring volume is not 0.
						Uri tUri = Uri.parse(sharedPref.getString("ringToneUri", ""));
						ringtoneManager = new RingtoneManager(SettingActivity.this);
						ringtone = RingtoneManager.getRingtone(SettingActivity.this, tUri);
						if(mediaPlayer == null) // 미디어 플레이어 생성
						{
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(SettingActivity.this, tUri);
							AudioManager audio;
							audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

							if(audio != null && audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
								mediaPlayer.prepare();
								mediaPlayer.start();
							}
						}
					}
					catch(Exception excp)
					{
						excp.printStackTrace();
					}
				}
				// The motion image and toast appear on every drag start, whether or not playback
				// actually began.
				motionImage.setVisibility(View.VISIBLE);
				motionImage.setBackgroundResource(R.drawable.music_motion_list);
				motionAnimation = (AnimationDrawable) motionImage.getBackground();
				motionAnimation.start();//모션 시작
				Toast.makeText(SettingActivity.this,getResources().getString(R.string.content_txt_24),Toast.LENGTH_SHORT).show();
				if(mediaPlayer != null)
				{
					// When playback ends, the player is released and the animation hidden, leaving
					// the field null for the next drag.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 재생이 완료되시 발생
						@Override
						public void onCompletion(MediaPlayer mp) {
							releaseMediaPlayer();
							stopMotionAnimation();
						}
					});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 재생중에 문제 발생시 이벤트
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
							// Returning false marks the error as not handled, so the player
							// reports completion and the cleanup above still runs.
							return false;
						}
					});
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
		loadSettings();

		// Listeners are attached only after loadSettings, so restoring stored checkbox states does
		// not write them back.
		silentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
			{
				applySilentMode(bChecked);
			}
		});

		notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
			{
				saveNotificationMode(bChecked);
			}
		});

		pickupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
			{
				savePickupMode(bChecked);
			}
		});

		repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
			{
				saveRepeat(bChecked);
			}
		});

		cableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
			{
				saveCableOff(bChecked);
			}
		});


		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch down or up anywhere on the scroll view stops the preview and its
				// animation.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						releaseMediaPlayer();
						stopMotionAnimation();
						break;
				}
				// Returning false lets the scroll view still receive the event and scroll
				// normally.
				return false; //  false : 아직 이벤트를 처리하는 중이고 이동방향(Move)을 읽는다.
			}
		});

		SpannableString spannableString = new SpannableString(getResources().getString(R.string.music_top_title_text)+" >");
		// The underline covers the whole link text, including the trailing " >".
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
		musicLinkText.setText(spannableString);
		loadAd(); // Google AdMob

		// Applies the light-theme colours again when silent mode is on and sTheme is above 0,
		// using the same values as showSilentControls.
		if(silentCheckBox.isChecked() && getSharedPreferences("smartPm", Context.MODE_PRIVATE).getInt("sTheme",0) > 0)
		{
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_29));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorxml_color_29));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_white_thema_2));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_white_thema_2));
		}
	}

	@Override
	protected void onDestroy()
	{
		// The banner is destroyed first; the player release and volume restore run again here for
		// exits that skip exitSettings.
		if (adView!=null) { //배너 광고

			adView.destroy();
		}
		releaseMediaPlayer();
		restoreVolume();
		super.onDestroy();
	}

	public void onEndClicked(View v) // endbutton을 눌렀을때, timepicker 활성화
	{
		showTimePicker("E"); // "E" : end (종료)
	}

	@Override
	public void onPause() {
		// Passes the pause to the banner only if loadAd has created it.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Request code -1 returns without passing the result to super.
			case -1:
				return;
			// Index 0 is read and index 1 is write, the order checkPermissionsAndOpen requested
			// them in; both must be granted to open the music screen.
			case 1004: //read and write
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED)
				{
					openMusicScreen();
				}
				else // permission denied
					showGuideDialog(getResources().getString(R.string.info_info_text),getResources().getString(R.string.info_auth_text),7000);
				return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the banner after super.onResume, the reverse of the order used in onPause.
		if (adView != null) {
			adView.resume();
		}
	}

	public void onStartClicked(View v) // start 버튼을 눌렀을때, timePicker 활성화
	{
		// "S" sends the picked time to the start label; onEndClicked passes "E" for the end label.
		showTimePicker("S"); // "S" : start
	}
}
