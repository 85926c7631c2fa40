/*
 * Edits three alert settings in the private "smartPm" preferences. These are the alert mode
 * (nAlertMode), the vibration pattern (nVibrateVal), both saved as the checked radio button's
 * position within its group, and a battery level from 0 to 100 (nBatteryLevel). Choosing a pattern
 * plays a preview on the Vibrator. Looping previews are remembered in loopPattern, so they stop
 * while the activity is paused and start again on resume. Every battery level change also writes
 * nIsAlarm as false. A banner ad is loaded in onCreate and paused, resumed and destroyed along
 * with the activity.
 */
package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.task.ThresholdTables;

public class VibrateActivity extends BaseActivity
{

    RadioGroup alertModeGroup;
    RadioGroup vibrateGroup;
    SeekBar batteryLevelBar;
    TextView batteryLevelText;
    RelativeLayout batteryLayout;
    private AdView adView;
    private Vibrator vibrator;
    // The looping preview now playing: onPause stops it and onResume plays it again.
    private long[] loopPattern;

    /**
     * Both back paths finish through here with RESULT_OK.
     */
    private void closeWithResult(){
        setResult(RESULT_OK);
        finish();
    }
    public void loadSettings(){

        int index;
        SharedPreferences store = getSharedPreferences("smartPm", MODE_PRIVATE);
        // The stored value is a child position, not a view id, so the order of the buttons in the
        // layout must match the order the listener saw when it saved. getChildAt returns null for
        // a position with no child.
        index = store.getInt("nAlertMode",0);
        ((RadioButton)alertModeGroup.getChildAt(index)).setChecked(true);
        // As in the listener, only index 1 (vibrate only) hides the battery row.
        if(index == 1)
            batteryLayout.setVisibility(View.GONE);

        // These setChecked calls run before any listener is attached, so loading plays no preview
        // and saves nothing.
        index =  store.getInt("nVibrateVal",0);
        ((RadioButton)vibrateGroup.getChildAt(index)).setChecked(true);

        // Defaults to 100 when nothing has been saved yet.
        int level = store.getInt("nBatteryLevel", 100);
        batteryLevelBar.setProgress(level);
        batteryLevelText.setText(level + "%");
    }
    public void saveAlertMode(int val){
        SharedPreferences store = getSharedPreferences("smartPm", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.putInt("nAlertMode", val);
        editor.commit();
    }
    /**
     * Clears loopPattern as well as cancelling, so a preview stopped here is not restarted by
     * onResume. Every pattern choice calls this first so previews never overlap.
     */
    public void stopVibration()
    {
        vibrator.cancel();
        loopPattern = null;
    }
    public void saveVibrateValue(int val){
        SharedPreferences store = getSharedPreferences("smartPm", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.putInt("nVibrateVal", val);
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    public void onBtnBackClicked(View v){
        closeWithResult();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrate_pattern);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        alertModeGroup = (RadioGroup)findViewById(R.id.radioGroup);
        vibrateGroup = (RadioGroup)findViewById(R.id.radioGroup2);
        batteryLayout = (RelativeLayout)findViewById(R.id.relativeLayout6);
        batteryLevelBar = (SeekBar)findViewById(R.id.batteryLvlSeekBar);
        batteryLevelText = (TextView)findViewById(R.id.textView58);
        // Sets the 0 to 100 range that the plus and minus clamps and the "%" label assume.
        batteryLevelBar.setMax(100);

        // Must come before the listeners below are attached; see loadSettings.
        loadSettings();

        batteryLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                batteryLevelText.setText(progress+"%");
                // Each move, whether from the user or from setProgress, saves the level and resets
                // nIsAlarm.
                saveInt("nBatteryLevel", seekBar.getProgress());
                saveBoolean("nIsAlarm", false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alertModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                // The position is saved before the switch, so a button whose id has no case is
                // still stored.
                int index = group.indexOfChild(checkedRadioButton);
                saveAlertMode(index);
                // Every mode stops the current preview. Only radioButton3 hides the battery row,
                // which matches the index-1 check in loadSettings.
                switch (checkedId)
                {
                    case R.id.radioBtn1:         //아무 소리 안남 buzzer
                        stopVibration();
                        batteryLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButton3:      // 진동만
                        stopVibration();
                        batteryLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButton4:      // 진동+ 소리
                        stopVibration();
                        batteryLayout.setVisibility(View.VISIBLE);
                        break;

                }


            }
        });

        vibrateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                int index = group.indexOfChild(checkedRadioButton);
                saveVibrateValue(index);
                switch (checkedId)
                {
                    case R.id.radioButton5:      //강한 진동
                        stopVibration();
                        // A repeat index of 0 loops the pattern from its start until cancel is
                        // called. Keeping it in loopPattern lets onResume replay it.
                        vibrator.vibrate(loopPattern = ThresholdTables.intermittentBuzz(), 0);
                        break;
                    case R.id.radioButton6:      //긴 진동
                        stopVibration();
                        // A single-argument vibrate plays once. stopVibration has already cleared
                        // loopPattern, so this preview is not replayed on resume.
                        vibrator.vibrate(ThresholdTables.persistentBuzz);
                        break;
                    case R.id.radioButton7:      //약한 진동
                        stopVibration();
                        vibrator.vibrate(loopPattern = ThresholdTables.continuousBuzz(), 0);
                        break;
                    case R.id.radioButton:       //3단계 진동
                        stopVibration();
                        vibrator.vibrate(loopPattern = ThresholdTables.normalBuzz, 0);
                        break;
                    case R.id.radioButton2:      //7단계 진동
                        stopVibration();
                        vibrator.vibrate(loopPattern = ThresholdTables.weakBuzz, 0);
                        break;
                }

            }
        });
        /////////////////////////////    AdMob      //////////////////////////////////////////////////////
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.banner_ad_unit_id));
        adView = (AdView)findViewById(R.id.adview_alarm);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Cancels any looping preview so it does not go on after the screen is gone.
        stopVibration();
        super.onDestroy();
    }

    public void onMinusBtnClicked(View v){
        // Steps by 1 and stops at 0. setProgress also triggers the seek bar listener, which saves
        // the same values again.
        int progress = batteryLevelBar.getProgress() - 1;
        progress = progress < 0? 0 : progress;
        batteryLevelBar.setProgress(progress);
        batteryLevelText.setText(progress + "%");
        saveInt("nBatteryLevel", progress);
        saveBoolean("nIsAlarm", false);
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Cancels the vibration but keeps loopPattern, unlike stopVibration, so onResume can
        // restart the same looping preview.
        vibrator.cancel();
        super.onPause();

    }

    public void onPlusBtnClicked(View v){
        // Steps by 1 and stops at the maximum of 100.
        int progress = batteryLevelBar.getProgress() + 1;
        progress = progress > 100? 100: progress;
        batteryLevelBar.setProgress(progress);
        batteryLevelText.setText(progress + "%");
        saveInt("nBatteryLevel", progress);
        saveBoolean("nIsAlarm", false);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first

        if (adView != null) {
            adView.resume();
        }
        // Restarts only looping previews. One-shot previews and stopped ones leave loopPattern
        // null.
        if (loopPattern != null)
            vibrator.vibrate(loopPattern, 0);
    }

}
