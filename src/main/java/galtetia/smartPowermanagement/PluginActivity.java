/*
 * Full-screen battery alert that can appear over the lock screen and turn the screen on. It reads
 * a percentage and an action from its launching Intent and shows the percentage. For the "start"
 * action it animates the bar matching the level and vibrates for 100 ms. Half a second later it
 * plays the default notification sound unless nSndCnn is set, and seven seconds after that it
 * closes itself. A banner ad is requested only when the device is not locked. On destroy it calls
 * restoreVolume and cancels vibration.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PluginActivity extends BaseActivity {

    /**
     * bar1 to bar5 map to firstBar to fifthBar; updateBars clears the backgrounds of bars above
     * the current level.
     */
    Button firstBar, secondBar, thirdBar, fourthBar, fifthBar;
    TextView ratioText;
    Vibrator vibrator;
    SharedPreferences prefs;

    private AdView adView;
    /**
     * restoreVolume acts only while this is non-null.
     */
    private AudioManager audioManager = null;
    private int originalVolume = 0;

    RelativeLayout mainLayout, batteryLayout;
    ImageView topImage, bottomImage;


    /**
     * The TimerTask runs on the Timer's own background thread, not the UI thread, and calls
     * finish() after time milliseconds; for example, 7000 gives seven seconds.
     */
    private void scheduleFinish(int time) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        };
        timer.schedule(task, time);
    }

    /**
     * setAnimation only attaches bar_fade to the view; it plays when the bar is next drawn, unlike
     * startAnimation.
     */
    private void fadeBar(Button bar) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        bar.setAnimation(animation);
    }

    /**
     * Picks the highest bar the level reaches. For example, 65 clears fifthBar's background and
     * fades fourthBar, leaving bars one to three untouched; 15 clears bars two to five and fades
     * firstBar. A ratio of exactly 100 leaves every bar as laid out. The final < 20 branch also
     * catches negative values.
     */
    private void updateBars(int ratio) {

        try {
            // A failure of the fade_in animation on mainLayout is ignored, so the bars are still
            // updated.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mainLayout.setAnimation(animation);
        } catch (Exception e) {

        }

        if (ratio != 100) {
            if (ratio >= 80) {
                fadeBar(fifthBar);
            } else if (ratio >= 60) {
                fifthBar.setBackground(null);
                fadeBar(fourthBar);
            } else if (ratio >= 40) {
                fifthBar.setBackground(null);
                fourthBar.setBackground(null);
                fadeBar(thirdBar);
            } else if (ratio >= 20) {
                fifthBar.setBackground(null);
                fourthBar.setBackground(null);
                thirdBar.setBackground(null);
                fadeBar(secondBar);
            } else if (ratio < 20) {
                fifthBar.setBackground(null);
                fourthBar.setBackground(null);
                thirdBar.setBackground(null);
                secondBar.setBackground(null);
                fadeBar(firstBar);
            }
        }

    }

    /**
     * Any exception from finish() is only logged, so the back and close paths never propagate an
     * error.
     */
    private void finishSafely() {
        try {
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // For Android M
    private void silenceRinger() {

        // Below API 23 neither branch runs, and the method does nothing.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            // Without Do Not Disturb policy access, the user is sent to the policy-access settings
            // screen and the ringer is left as is. With access granted, the ringer is set to
            // silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted() != true) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted() == true) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores originalVolume on the music stream, or on the ring stream when isRingTone is true.
     * If setting the volume throws, it tries silenceRinger instead.
     */
    private void restoreVolume() {

        try {
            if (audioManager != null) {
                boolean isRingTone = getSharedPreferences("smartPm", MODE_PRIVATE).getBoolean("isRingTone", false);
                if (!isRingTone) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } catch (Exception e) {
            silenceRinger();
        }
    }

    private void playAlarmSound() {

        // nSndCnn set to true skips the sound entirely, but the seven-second close is still
        // scheduled below.
        if (!(prefs.getBoolean("nSndCnn", false))) {

            try {
                // A null default notification URI means no sound and no fallback. If that URI
                // yields no Ringtone, the default ringtone is tried. If that is also null, play()
                // throws and the catch vibrates for 110 ms instead.
                Uri alertSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (alertSound != null) {
                    Ringtone ringTone = RingtoneManager.getRingtone(getApplicationContext(), alertSound);
                    if (ringTone == null) {
                        ringTone = RingtoneManager.getRingtone(getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                    }
                    ringTone.play();
                }
            } catch (Exception e) {
                final Vibrator vt = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vt != null) {
                    vt.vibrate(110);
                }
            }

        }
        scheduleFinish(7000);

    }

    public void stopVibrator() {
        try {
            // If the vibrator service was unavailable, the field is null and the resulting
            // exception is swallowed.
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    public void loadBannerAd() {

        // Any failure in initialising or loading the ad is swallowed, so the alert is shown even
        // without it.
        try {
            MobileAds.initialize(this.getApplicationContext(), getString(R.string.banner_ad_unit_id));
            adView = (AdView) findViewById(R.id.adView_plugin);
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        finishSafely();
    }

    public void onCloseBtnClicked(View view) {
        finishSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an activity started with request code 2019 returns, silencing is attempted again.
        // It succeeds only if policy access was granted meanwhile.
        if (requestCode == 2019) {
            silenceRinger();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);

        KeyguardManager myKM = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);

        // From API 22 the ad is skipped only when both isDeviceLocked and isKeyguardLocked are
        // true. Below 22 only the keyguard state is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!(myKM.isDeviceLocked() && myKM.isKeyguardLocked())) {
                loadBannerAd();
            }
        } else if (!myKM.isKeyguardLocked()) {
            loadBannerAd();
        }

        // Show over the lock screen and turn the screen on
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mainLayout = findViewById(R.id.relLayout1);
        batteryLayout = findViewById(R.id.batteryRelayout);

        topImage = findViewById(R.id.imageView2);
        bottomImage = findViewById(R.id.imageView9);

        firstBar = findViewById(R.id.bar1);
        secondBar = findViewById(R.id.bar2);
        thirdBar = findViewById(R.id.bar3);
        fourthBar = findViewById(R.id.bar4);
        fifthBar = findViewById(R.id.bar5);

        ratioText = findViewById(R.id.ratioTxt);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = getSharedPreferences("smartPm", MODE_PRIVATE);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // A missing ratio extra defaults to 0, so the text reads "0%".
                int ratio = intent.getIntExtra("ratio", 0);
                ratioText.setText(String.valueOf(ratio) + "%");

                // Only "start" triggers bars, vibration, sound and the timed close. Any other
                // action shows just the percentage, and the screen stays until closed by the user.
                if (action != null && action.equals("start")) {
                    updateBars(ratio);


                    // This local shadows the vibrator field; both refer to the same system
                    // service.
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }

                    // The Handler posts to the main thread after 500 ms, so the sound follows the
                    // initial vibration rather than overlapping it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            playAlarmSound();
                        }
                    }, 500);

                }
            } else {
                finish();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {

        // Volume and vibration are handled before super.onDestroy() while the activity's context
        // is still fully usable.
        restoreVolume();
        stopVibrator();

        super.onDestroy();
    }
}
