/*
 * Silent variant of the battery alert screen, with no lock-screen window flags. It shows the
 * percentage from the launching Intent. For the "start" action it animates the matching bar,
 * vibrates for 100 ms and closes itself 8.5 seconds later. On API 29 and later it also cancels all
 * notifications posted by the app after 7 seconds. The banner ad is requested on every launch,
 * whether or not the device is locked.
 */
package galtetia.smartPowermanagement;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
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

public class PluginNotiActivity extends BaseActivity {

    Button firstBar, secondBar, thirdBar, fourthBar, fifthBar;
    TextView ratioText;
    Vibrator vibrator;
    SharedPreferences prefs;

    private AdView adView;
    private AudioManager audioManager = null;
    private int volumeLevel = 0;

    RelativeLayout mainLayout, batteryLayout;
    ImageView topImage, bottomImage;
    KeyguardManager keyguardManager;

    /**
     * The TimerTask calls finish() on the Timer's own background thread after time milliseconds.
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

    private void fadeBar(Button bar) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
        bar.setAnimation(animation);
    }

    /**
     * Same level mapping as the sound alert. For example, 30 clears the backgrounds of bars three
     * to five and fades secondBar, and 85 only fades fifthBar. Exactly 100 leaves all bars as laid
     * out.
     */
    private void updateBars(int ratio) {

        try {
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
     * Exceptions from finish() are logged and not rethrown.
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

    /**
     * Together with the 500 ms post in onCreate, the screen closes about 8500 ms after it starts.
     */
    private void finishLater() {
        scheduleFinish(8000);
    }


    /**
     * A null vibrator field leads to an exception that is swallowed.
     */
    public void stopVibrator() {
        try {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    public void loadBannerAd() {

        // Failures are swallowed, so the alert continues without an ad.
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
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_plugin);

        keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);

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

        // Unlike PluginActivity, the ad is requested without checking the keyguard.
        loadBannerAd();

        prefs = getSharedPreferences("smartPm", MODE_PRIVATE);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // A missing ratio extra shows "0%".
                int ratio = intent.getIntExtra("ratio", 0);
                ratioText.setText(String.valueOf(ratio) + "%");

                // Any action other than "start" shows only the text, and the screen stays open
                // until closed.
                if (action != null && action.equals("start")) {
                    updateBars(ratio);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finishLater();
                        }
                    }, 500);

                    // Runs only above API 28. After 7000 ms on a Timer thread, it removes every
                    // notification this app has posted, about 1.5 seconds before the screen closes
                    // itself.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                timer.cancel();
                            }
                        },7000);
                    }
                }
            } else {
                finish();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Cancels any vibration still running before the activity is torn down.
        stopVibrator();
        super.onDestroy();
    }
}
