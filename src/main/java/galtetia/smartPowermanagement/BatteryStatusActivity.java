/*
 * Shows a battery screen that fills a five-bar gauge and percentage from the launching intent's
 * "ratio" extra, then acts on its "action" extra. For "fulled" or "TRICKLE_FULL" it decides silent
 * mode from the saved quiet hours and starts a music or ringtone alarm, vibration or both,
 * according to the "smartPm" preferences. It then waits for the charger to be unplugged or, in
 * pickup mode, for the phone to be tilted. For "tts" it speaks a low-battery message and closes
 * itself after 15 seconds; any other action finishes at once. Every exit path releases the two
 * media players, puts the music volume back to the level saved before the alarm and cancels
 * vibration.
 */
package galtetia.smartPowermanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.common.NotificationHelper;
import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.TtsSpeaker;
import galtetia.smartPowermanagement.common.StringUtil;
import galtetia.smartPowermanagement.common.task.ThresholdTables;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryStatusActivity extends BaseActivity {

    // Nanoseconds to seconds
    private static final float NANOSECOND_TIME_CALCULATION = 1.0E-9f;

    /**
     * Static, so it is shared by every instance and keeps the last value set by checkSilentMode;
     * it is only recomputed on the full-charge path, so the tts path never sets it.
     */
    private static boolean silentMode;
    private RingtoneManager ringtoneManager;
    private ImageView motionImage;
    private Ringtone ringtone;
    private AdView adView;

    // Visual
    RelativeLayout mainLayout;
    RelativeLayout batteryLayout;
    ImageView batteryIcon;
    ImageView sideIcon;
    Button gaugeBar1;
    Button gaugeBar2;
    Button gaugeBar3;
    Button gaugeBar4;
    Button gaugeBar5;
    TextView ratioText;
    TextView musicText;
    TextView playStateText;
    Vibrator vibrator;

    SharedPreferences prefs;
    // Sensor
    private SensorManager sensorManager = null;
    private SensorEventListener sensorListener;

    String action;
    int ratio;
    String ringtonePath;
    /**
     * Plays a music file or the bundled track; the ringtone choice uses ringtonePlayer instead, so
     * at most one of the two is expected to be non-null while an alarm sounds.
     */
    protected MediaPlayer alarmPlayer = null;
    protected MediaPlayer ringtonePlayer = null;

    /**
     * Records whether powerReceiver was registered, because onDestroy must only unregister a
     * receiver that was registered.
     */
    boolean receiverRegistered = false;
    /**
     * Set only by raiseVolume, so restoreVolume does nothing unless the volume was first raised.
     */
    private AudioManager audioManager = null;
    /**
     * Music-stream level read just before raiseVolume overwrites it, so restoreVolume can put it
     * back.
     */
    private int savedVolume = 0;

    /* Alarm Dismiss by Charger cable disconnected*/
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        Intent lastIntent;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Kept in a field of the receiver, but each call overwrites it before it is read.
            this.lastIntent = intent;

            if (lastIntent == null)
                return;

            final String strAction = lastIntent.getAction();

            if (strAction == null)
                return;

            // Unplugging the charger ends the full-charge alarm, stopping sound, volume change,
            // vibration and animation at once, then closing the screen after 3 s so the user can
            // see the stopped state.
            if (lastIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

                if (alarmPlayer != null) {
                    alarmPlayer.release();
                    alarmPlayer = null;
                }
                if (ringtonePlayer != null) {
                    ringtonePlayer.release();
                    ringtonePlayer = null;
                }

                restoreVolume();
                stopVibration();
                stopMotionAnimation();
                finishAfterDelay(3000);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Players are released before the receiver and sensor are dropped, so a late callback
        // cannot restart playback on a player that is about to go.
        releaseAlarmPlayer();
        releaseRingtonePlayer();

        // The Handler binds to the main looper and runs a second release pass 2 s later; by then
        // both fields are normally null, so it only acts if a player was assigned again in the
        // meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseAlarmPlayer();
                releaseRingtonePlayer();
            }
        }, 2000);

        if (receiverRegistered) {
            unregisterReceiver(powerReceiver);
        }

        unregisterSensor();
        restoreVolume();
        stopVibration();

        // Kill the admob task
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    /* Gauge Animation */
    private void updateGauge(int proportion) {

        // Bar 1 is always lit (below), and each further bar needs another 20 percent: for example
        // 65 lights bars 1 to 4 and 19 lights only bar 1.
        if (proportion >= 80) {
            gaugeBar5.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar4.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        } else if (proportion >= 60) {
            gaugeBar5.setBackground(null);
            gaugeBar4.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        } else if (proportion >= 40) {
            gaugeBar5.setBackground(null);
            gaugeBar4.setBackground(null);
            gaugeBar3.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
            gaugeBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        } else if (proportion >= 20) {
            gaugeBar5.setBackground(null);
            gaugeBar4.setBackground(null);
            gaugeBar3.setBackground(null);
            gaugeBar2.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
        } else if (proportion < 20) {
            gaugeBar5.setBackground(null);
            gaugeBar4.setBackground(null);
            gaugeBar3.setBackground(null);
            gaugeBar2.setBackground(null);
        }

        gaugeBar1.setBackgroundResource(R.drawable.battery_line_sero_gauge_xml);
    }

    /**
     * Runs on a Timer thread rather than the UI thread; it clears the "nIsAlarm" flag before
     * finishing, which dismissAlarm does not do.
     */
    private void finishAfterDelay(final int millis) {
        // Delayed task
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                clearAlarmFlag();
                finish();
                // Cancelling the timer after the single run ends its background thread.
                timer.cancel();
            }
        };
        timer.schedule(task, millis);
    }

    private void registerSensor() {

        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Uses the gyroscope, and the listener integrates angular speed into a tilt angle; any
            // failure, such as a missing sensor service, is only printed, so the alarm still runs
            // without pickup dismissal.
            final Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            sensorListener = new GyroscopeListener();
            sensorManager.registerListener(sensorListener, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the full-charge alarm. The order is: the saved music file, then the "alarmSongPath"
     * file, then the bundled track; when "isRingTone" is set, the chosen notification ringtone
     * plays on the ring stream instead. A saved file that cannot be played gives the bundled track.
     * In silent mode it only fills in the music panel. Any other exception here is swallowed, so a
     * failed alarm leaves the screen open and silent.
     */
    private void startAlarm() {

        try {
            // Any exception from loading the saved path is treated as "no saved music".
            ringtonePath = FileUtil.loadMusicPath();
        } catch (Exception e) {
            ringtonePath = null;
        }

        try {

            // Drops a player left from a previous call, so only one music player exists.
            releaseAlarmPlayer();

            if (!silentMode) {

                // Ringtone 이면 시작하지 않는다.
                boolean isRingTone = prefs.getBoolean("isRingTone", false);
                if (!isRingTone) {
                    // A saved path only counts when it is non-empty and the file still exists;
                    // otherwise the "alarmSongPath" preference is tried, then the bundled track.
                    if (ringtonePath != null && !"".equals(ringtonePath) && FileUtil.fileExists(ringtonePath)) {
                        alarmPlayer = new MediaPlayer();
                        try {
                            alarmPlayer.setDataSource(ringtonePath);
                            alarmPlayer.prepare();
                        } catch (IOException e) {
                            // A saved file that cannot be played falls back to the bundled track.
                            alarmPlayer.release();
                            // The bundled track is created already prepared, so it needs no
                            // prepare call.
                            alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                        }
                    } else {
                        String path = prefs.getString("alarmSongPath", "");

                        if (!StringUtil.isEmpty(path) && FileUtil.fileExists(path)) {
                            alarmPlayer = new MediaPlayer();
                            try {
                                alarmPlayer.setDataSource(prefs.getString("alarmSongPath", ""));
                                alarmPlayer.prepare();
                            } catch (IOException e) {
                                alarmPlayer.release();
                                alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                            }
                        } else {
                            // 사용자가 음악을 지정하지 않았다면
                            alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                        }
                    }

                    // MediaPlayer.create can return null, so start is guarded.
                    if (alarmPlayer != null) {
                        alarmPlayer.start();
                    }

                    //MediaPlayer listener
                    alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            // Repeats the startup source checks, so the branch taken on completion
                            // matches the source that was chosen when the file paths were valid.
                            if (ringtonePath != null && !"".equals(ringtonePath) && FileUtil.fileExists(ringtonePath)) {

                                if (prefs.getBoolean("nIsRepeat", false)) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                } else {
                                    unregisterSensor();
                                    alarmPlayer.release();
                                    alarmPlayer = null;

                                    stopMotionAnimation();

                                    // A missing "nBatteryLevel" counts as 100, so without a stored
                                    // level the screen stays open after the track ends.
                                    int currentBatteryLevel = prefs.getInt("nBatteryLevel", 100);

                                    // At a full battery the alarm goes quiet but the screen
                                    // remains until the charger is unplugged or the user closes
                                    // it.
                                    if (currentBatteryLevel >= 100)
                                        return;

                                    dismissAlarm();
                                }
                            } else {
                                String path = prefs.getString("alarmSongPath", "");

                                if (!StringUtil.isEmpty(path) && FileUtil.fileExists(path)) {
                                    if (prefs.getBoolean("nIsRepeat", false)) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                    } else {
                                        unregisterSensor();
                                        alarmPlayer.release();
                                        alarmPlayer = null;

                                        stopMotionAnimation();

                                        int currentBatteryLevel = prefs.getInt("nBatteryLevel", 100);

                                        if (currentBatteryLevel >= 100)
                                            return;

                                        dismissAlarm();
                                    }
                                } else {
                                    // For the bundled track, completion means dismissal only once
                                    // the stored level has dropped below 100; at 100 it plays
                                    // again, so it loops regardless of "nIsRepeat".
                                    int currentBatteryLevel = prefs.getInt("nBatteryLevel", 100);

                                    if (currentBatteryLevel < 100) {
                                        dismissAlarm();
                                    } else {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                    }
                                }
                            }
                        }
                    });

                    alarmPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning false makes MediaPlayer also call the completion listener
                            // after an error, so the same end-of-track handling runs.
                            return false;
                        }
                    });

                    showMusicPanel();
                } else {
                    try {
                        releaseRingtonePlayer();

                        // NOTIFICATION 타입 배터리 알람으로 지정했을 때
                        String uriString = prefs.getString("ringToneUri", "");
                        // An empty "ringToneUri" preference gives an empty Uri; setDataSource or
                        // the title lookup then throws and the catch below prints the trace,
                        // leaving the alarm silent.
                        Uri notificationUri = Uri.parse(uriString);
                        ringtoneManager = new RingtoneManager(this);
                        ringtone = ringtoneManager.getRingtone(this, notificationUri);
                        ringtonePlayer = new MediaPlayer();
                        ringtonePlayer.setDataSource(this, notificationUri);

                        // A local AudioManager, separate from the field, so this branch does not
                        // change what restoreVolume will restore.
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        // With the ring stream muted the ringtone is not started, yet the title
                        // and animation are still shown and the completion listener never fires.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            // Looping is off so the completion listener can decide between
                            // repeating and dismissing.
                            ringtonePlayer.setLooping(false);
                            ringtonePlayer.prepare();
                            ringtonePlayer.start();
                        }

                        // title of the ringtone
                        String mediaTitle = ringtone.getTitle(this);

                        LinearLayout musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
                        musicLayout.setVisibility(View.VISIBLE);
                        musicText.setText(mediaTitle);

                        motionImage.setBackgroundResource(R.drawable.music_motion_list);
                        AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
                        frameAnimation.start();

                        ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (prefs.getBoolean("nIsRepeat", false)) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                } else {
                                    unregisterSensor();
                                    releaseRingtonePlayer();
                                    stopMotionAnimation();

                                    int currentBatteryLevel = prefs.getInt("nBatteryLevel", 100);

                                    // Like the music case, a full stored level keeps the screen
                                    // open after the ringtone ends.
                                    if (currentBatteryLevel < 100) {
                                        dismissAlarm();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Silent Mode
                if (!prefs.getBoolean("isRingTone", false)) {
                    showMusicPanel();
                    stopMotionAnimation();
                } else {

                    stopMotionAnimation();

                    LinearLayout musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
                    musicLayout.setVisibility(View.VISIBLE);

                    String uriString = prefs.getString("ringToneUri", "");
                    Uri notificationUri = Uri.parse(uriString);
                    ringtoneManager = new RingtoneManager(this);
                    ringtone = ringtoneManager.getRingtone(this, notificationUri);
                    String mediaTitle = ringtone.getTitle(this);
                    musicText.setText(mediaTitle);
                }
            }
        } catch (Exception e) {
        }
    }

    private void unregisterSensor() {

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Sets silentMode from the quiet-hours window and raises the music volume only when the alarm
     * will be audible, so restoreVolume later undoes only a change this screen made.
     */
    private void checkSilentMode() {

        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);

        // Check Silent Mode status
        boolean isSilent = prefs.getBoolean("nSilentMode", false);

        if (!isSilent) {
            silentMode = false;
            raiseVolume();
        } else {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Minutes since midnight, for example 02:30 gives 150.
            int now = (hour * 60) + minute;

            String startTime = prefs.getString("nStartTime", "23:00");
            String endTime = prefs.getString("nEndTime", "08:00");

            String[] startParts = startTime.split(":");
            String[] endParts = endTime.split(":");

            // Times are "HH:mm" strings; a value without a colon or with non-numeric parts throws
            // here and reaches the RuntimeException handler in onCreate.
            int start = (Integer.parseInt(startParts[0]) * 60) + (Integer.parseInt(startParts[1]));
            int end = (Integer.parseInt(endParts[0]) * 60) + (Integer.parseInt(endParts[1]));

            // A start later than the end means the window wraps past midnight: with the defaults
            // 23:00 to 08:00, start is 1380 and end 480, so 02:00 (120) is silent and 12:00 (720)
            // is not.
            if (start > end) {
                if ((start <= now && now <= 24 * 60) || now <= end) {
                    silentMode = true;
                } else {
                    silentMode = false;
                    raiseVolume();
                }
            } else if (start < end) {
                // A same-day window such as 13:00 to 14:00 (780 to 840) is inclusive at both ends.
                if (start <= now && now <= end) {
                    silentMode = true;
                } else {
                    silentMode = false;
                    raiseVolume();
                }
            } else {
                silentMode = false;
                raiseVolume();
            }
        }
    }

    /**
     * Resets "nIsAlarm" with commit, which writes synchronously so the flag is cleared before the
     * activity finishes.
     */
    private void clearAlarmFlag() {
        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("nIsAlarm", false);
        editor.commit();
    }

    /**
     * Used by the back key, the close button, end-of-track handling and the onCreate error path;
     * it stops sound, volume and vibration, then finishes immediately.
     */
    private void dismissAlarm() {

        try {

            restoreVolume();
            stopVibration();

            releaseAlarmPlayer();
            releaseRingtonePlayer();
            finish();

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAlarmPlayer() {
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    private void releaseRingtonePlayer() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Saves the current music-stream volume before setting it to "nVolume" (default 5); raising
     * twice would save the already raised level as the one to restore.
     */
    private void raiseVolume() {
        // Set music volume to the user's configured level
        try {
            audioManager = (AudioManager) BatteryStatusActivity.this.getSystemService(AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);
            int alarmVolume = prefs.getInt("nVolume", 5);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
        }
    }

    private void restoreVolume() {
        // Restore system volume
        try {
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
        }
    }

    private void showMusicPanel() {

        LinearLayout musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
        musicLayout.setVisibility(View.VISIBLE);
        String musicTitle = getMusicTitle();
        musicText.setText(musicTitle);

        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
        frameAnimation.start();
    }

    /**
     * Returns only the file name of the saved music path, for example "/sdcard/Music/song.mp3"
     * gives "song.mp3"; with no usable saved file it returns the content_txt_50 string, and it
     * does not look at "alarmSongPath".
     */
    private String getMusicTitle() {

        String musicPath = null;

        try {
            musicPath = FileUtil.loadMusicPath();
        } catch (Exception e) {
            // because no music designated
        }

        String title = getResources().getString(R.string.content_txt_50);

        if (musicPath != null) {
            try {
                if (!"".equals(musicPath) && FileUtil.fileExists(musicPath)) {
                    // The regex escapes the slash; for a path with no slash the whole string is
                    // returned.
                    String arr[] = musicPath.split("\\/");
                    if (arr.length > 0) {
                        musicPath = arr[arr.length - 1];
                    }
                    return musicPath;
                }
            } catch (Exception e) {
                return getResources().getString(R.string.content_txt_50);
            }
        }

        return title;
    }

    /**
     * Swaps the motion image to the stop frame list and starts it, so the panel shows a stopped
     * state instead of simply hiding the animation.
     */
    private void stopMotionAnimation() {

        try {
            motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
            AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
            frameAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopVibration() {

        try {
            // Any failure here is swallowed, so dismissal paths keep going when vibration cannot
            // be cancelled.
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initializes the ads SDK with the banner unit id string and loads the banner; failures are
     * swallowed, and if the lookup itself fails adView stays null, which the lifecycle methods
     * check before use.
     */
    public void loadAds() {

        try {

            MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

            // Lookup your AdView as resource
            this.adView = (AdView) findViewById(R.id.adView_status);

            // Initiate a generic request to load it with an Ad
            AdRequest adRequest = new AdRequest.Builder().build();

            // Load ads into AdView
            this.adView.loadAd(adRequest);

        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // The back key dismisses the alarm in the same way as the close button instead of only
        // closing the screen.
        dismissAlarm();
    }

    public void onCloseBtnClicked(View v) {
        dismissAlarm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_battery_status);

        // Touches outside the window do not close the screen, so the alarm ends only through the
        // paths in this class.
        setFinishOnTouchOutside(false);

        // Visual variable initialization
        mainLayout = (RelativeLayout) findViewById(R.id.relLayout1);
        batteryLayout = (RelativeLayout) findViewById(R.id.batteryRelayout);
        batteryIcon = (ImageView) findViewById(R.id.imageView2);
        sideIcon = (ImageView) findViewById(R.id.imageView9);
        gaugeBar1 = (Button) findViewById(R.id.bar1);
        gaugeBar2 = (Button) findViewById(R.id.bar2);
        gaugeBar3 = (Button) findViewById(R.id.bar3);
        gaugeBar4 = (Button) findViewById(R.id.bar4);
        gaugeBar5 = (Button) findViewById(R.id.bar5);
        ratioText = (TextView) findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        playStateText = (TextView) findViewById(R.id.tv_playState);
        motionImage = (ImageView) findViewById(R.id.imgViewMotion);
        musicText = (TextView) findViewById(R.id.musicTxt);

        // All preferences here come from the private "smartPm" file, which the helper methods also
        // open by name.
        prefs = getSharedPreferences("smartPm", MODE_PRIVATE);

        loadAds();

        try {

            Intent intent = getIntent();

            // Empty status alarm destroy
            if (intent == null) {
                finish();
                return;
            }

            action = intent.getStringExtra("action");
            ratio = intent.getIntExtra("ratio", 0);

            // A missing "ratio" extra shows "0%" and only the first gauge bar.
            ratioText.setText(String.valueOf(ratio) + "%");
            updateGauge(ratio);

            // Start alarm if charging complete
            if (action != null && (action.equals("fulled") || action.equals("TRICKLE_FULL"))) {

                checkSilentMode();

                // Notification Panel에 완충 메시지를 표시하고 싶은 경우(사용자 설정)
                if (prefs.getBoolean("nNotificationMode", false) && !isFinishing()) {
                    NotificationHelper.showCompleteNotification(getApplicationContext());
                }

                // Alert mode 0 is sound only, 1 is vibration only, and any other value gives both
                // sound and vibration.
                int userOption = prefs.getInt("nAlertMode", 0);
                boolean pickupMode = prefs.getBoolean("nPickupMode", false);

                if (userOption == 0) {
                    if (pickupMode) {
                        // The gyroscope is registered before startAlarm, so a tilt during playback
                        // can already dismiss it.
                        registerSensor();
                    }
                    startAlarm();
                } else if (userOption == 1) {
                    // Vibration is skipped entirely in silent mode, leaving the screen up with no
                    // signal.
                    if (!silentMode) {
                        switch (prefs.getInt("nVibrateVal", 0)) {
                            case 0:
                                // The second argument 0 repeats the pattern from its first element
                                // until cancel is called; case 3 uses the one-argument call with
                                // no repeat index.
                                vibrator.vibrate(ThresholdTables.normalBuzz, 0);
                                break;
                            case 1:
                                vibrator.vibrate(ThresholdTables.weakBuzz, 0);
                                break;
                            case 2:
                                vibrator.vibrate(ThresholdTables.intermittentBuzz(), 0);
                                break;
                            case 3:
                                vibrator.vibrate(ThresholdTables.persistentBuzz);
                                break;
                            case 4:
                                vibrator.vibrate(ThresholdTables.continuousBuzz(), 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    if (pickupMode) {
                        registerSensor();
                    }

                    startAlarm();

                    if (!silentMode) {
                        switch (prefs.getInt("nVibrateVal", 0)) {
                            case 0:
                                vibrator.vibrate(ThresholdTables.normalBuzz, 0);    // 정해진 패턴으로 반복
                                break;
                            case 1:
                                vibrator.vibrate(ThresholdTables.weakBuzz, 0);         // 정해진 패턴으로 반복
                                break;
                            case 2:
                                vibrator.vibrate(ThresholdTables.intermittentBuzz(), 0); // 정해진 패턴으로 반복
                                break;
                            case 3:
                                vibrator.vibrate(ThresholdTables.persistentBuzz);   // 지정한 시간 동안 진동
                                break;
                            case 4:
                                vibrator.vibrate(ThresholdTables.continuousBuzz(), 0); // 정해진 패턴으로 반복
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Alarm dismiss listener register
                registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
                receiverRegistered = true;
            } else if (action != null && action.equals("tts")) {

                TextView ttsTextView = (TextView) findViewById(R.id.ttsTextView);
                ttsTextView.setVisibility(View.VISIBLE);
                playStateText.setVisibility(View.INVISIBLE);

                TtsSpeaker tts = new TtsSpeaker(this);
                String sTtsType = intent.getStringExtra("sType");

                try {
                    // Any exception in this block, including a missing "sType" extra, leads to
                    // installTtsData in the catch instead of speech.
                    if (sTtsType.equals("VERY_VERY_LOW")) {
                        // Only the exact threshold levels are stored, each under its own key, for
                        // example ratio 5 of type VERY_VERY_LOW goes to "nTtsModeInt5"; other
                        // levels still speak but save nothing.
                        if (ratio == 2) {
                            saveInt("nTtsModeInt6", ratio);
                        } else if (ratio == 5) {
                            saveInt("nTtsModeInt5", ratio);
                        }

                        tts.speak(getResources().getString(R.string.content_txt_26));
                        ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                    } else if (sTtsType.equals("VERY_LOW")) {
                        if (ratio == 7) {
                            saveInt("nTtsModeInt1", ratio);
                        } else if (ratio == 10) {
                            saveInt("nTtsModeInt2", ratio);
                        }

                        tts.speak(getResources().getString(R.string.content_txt_26));
                        ttsTextView.setText(getResources().getString(R.string.content_txt_26));
                    } else if (sTtsType.equals("LOW")) {
                        if (ratio == 15) {
                            saveInt("nTtsModeInt3", ratio);
                        } else if (ratio == 20) {
                            saveInt("nTtsModeInt4", ratio);
                        }

                        tts.speak(getResources().getString(R.string.content_txt_25));
                        ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                    } else if (sTtsType.equals("FIRST_LOW")) {
                        if (ratio == 25) {
                            saveInt("nTtsModeInt7", ratio);
                        } else if (ratio == 30) {
                            saveInt("nTtsModeInt8", ratio);
                        }

                        tts.speak(getResources().getString(R.string.content_txt_25));
                        ttsTextView.setText(getResources().getString(R.string.content_txt_25));
                    }
                } catch (Exception e) {
                    TtsSpeaker.installTtsData(getApplicationContext());
                }

                // The spoken message stays on screen for 15 s, then the alarm flag is cleared and
                // the screen closes.
                finishAfterDelay(15000);
            } else {
                finish();
            }
        } catch (RuntimeException e) {
            dismissAlarm();
            Intent launcherIntent = new Intent(getApplicationContext(), MainActivity.class);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launcherIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Integrates gyroscope angular speed over time into angles and treats a pitch above 3 degrees
     * as the phone being picked up, which dismisses the alarm.
     */
    private class GyroscopeListener implements SensorEventListener {

        // Roll, Pitch, Yaw
        private double angleX, angleY, angleZ;
        /**
         * Radians to degrees, about 57.3 per radian.
         */
        private double radToDeg = 180.0f / Math.PI;
        private double lastTimestamp, deltaTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            double omegaX = event.values[0];    // X축
            double omegaY = event.values[1];    // Y축
            double omegaZ = event.values[2];    // Z축

            // Timestamp is given in nanoseconds
            deltaTime = (event.timestamp - lastTimestamp)
                    * NANOSECOND_TIME_CALCULATION;
            lastTimestamp = event.timestamp;

            // On the first event lastTimestamp was 0, so deltaTime equals the whole timestamp in
            // seconds and this test is zero; that event is skipped instead of adding a huge
            // interval.
            if (deltaTime - lastTimestamp * NANOSECOND_TIME_CALCULATION == 0)
                return;

            // Angular increase to degree
            angleX += omegaY * deltaTime;   // Roll
            angleY += omegaX * deltaTime;   // Pitch
            angleZ += omegaZ * deltaTime;   // Yaw (Not Used)

            double degX = 0;

            try {
                // Rounds to one decimal; Locale.US keeps a dot as the decimal mark so parseDouble
                // can read it back.
                degX = Double.parseDouble(String.format(Locale.US, "%.1f", angleY * radToDeg));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Y축 기울기가 3도 이상이면 VOLUME ALARMING!
            if (degX > 3) {
                // The listener is removed first so later events cannot trigger dismissal twice.
                unregisterSensor();

                // The activity is only finished when a music or ringtone alarm was playing; with
                // vibration alone the tilt stops the vibration and the sensor, but the screen stays
                // open.
                if (alarmPlayer != null || ringtonePlayer != null) {
                    releaseAlarmPlayer();
                    releaseRingtonePlayer();
                    restoreVolume();
                    stopMotionAnimation();
                    finishAfterDelay(2000);
                }

                // Vibration is stopped in every tilt case, including vibration-only alerts where
                // the screen stays open.
                stopVibration();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
