/*
 * Settings screen with four on/off options for separate battery levels, each stored as a boolean
 * under its own nTTSMode key through saveBoolean. loadSettings sets the checkboxes from smartPm
 * before any listener is attached, so restoring state writes nothing. Each later toggle calls the
 * matching setter, which stores the new state. When the option is turned on, the setter also
 * replaces its label with a fixed string resource.
 */
package galtetia.smartPowermanagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;

public class TTSActivity extends BaseActivity {

    CheckBox lowBatteryBox, veryLowBatteryBox, veryVeryLowBatteryBox, firstBatteryBox;
    TextView lowBatteryText, veryLowBatteryText, veryVeryLowBatteryText, firstBatteryText;

    /**
     * isCheck simply mirrors bEnabled. The label is changed only when enabling; turning the option
     * off keeps whatever text the label already had.
     */
    private void setLowBatteryMode(boolean bEnabled) {
        boolean isCheck = false;
        if(bEnabled) {
            lowBatteryText.setText(getResources().getString(R.string.content_txt_30));
            isCheck = true;
        }

        saveBoolean("nTTSModeLowBattery",isCheck);
    }

    /**
     * Pairs checkBox5 with textView19 and the nTTSModeVeryLowBattery key; the label changes only
     * when the option is enabled.
     */
    private void setVeryLowBatteryMode(boolean bEnabled) {
        boolean isCheck = false;
        if(bEnabled) {
            veryLowBatteryText.setText(getResources().getString(R.string.content_txt_32));
            isCheck = true;
        }

        saveBoolean("nTTSModeVeryLowBattery",isCheck);
    }

    /**
     * Pairs checkBox6 with textView20 and the nTTSModeVeryVeryLowBattery key.
     */
    private void setVeryVeryLowBatteryMode(boolean bEnabled) {
        boolean isCheck = false;
        if(bEnabled) {
            veryVeryLowBatteryText.setText(getResources().getString(R.string.cont_txt_8));
            isCheck = true;
        }

        saveBoolean("nTTSModeVeryVeryLowBattery",isCheck);
    }

    /**
     * Pairs checkBox4 with txtview30 and the nTTSModeFirstBattery key.
     */
    private void setFirstBatteryMode(boolean bEnabled) {
        boolean isCheck = false;
        if(bEnabled) {
            firstBatteryText.setText(getResources().getString(R.string.cont_txt_30_1));
            isCheck = true;
        }

        saveBoolean("nTTSModeFirstBattery",isCheck);
    }

    private void closeActivity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Every missing key defaults to false. Because no listener exists yet, labels keep their
     * layout text on opening even for options stored as true.
     */
    public void loadSettings() {

        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);

        boolean bLowBattery = prefs.getBoolean("nTTSModeLowBattery", false);
        lowBatteryBox.setChecked(bLowBattery);

        boolean bVeryLowBattery = prefs.getBoolean("nTTSModeVeryLowBattery", false);
        veryLowBatteryBox.setChecked(bVeryLowBattery);

        boolean bVeryVeryLowBattery = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
        veryVeryLowBatteryBox.setChecked(bVeryVeryLowBattery);

        boolean bFirstBattery = prefs.getBoolean("nTTSModeFirstBattery",false);
        firstBatteryBox.setChecked(bFirstBattery);
    }

    public void onBtnBackClicked(View view) {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_setting);

        // The view ids do not follow the level order: checkBox3 is low, checkBox5 very low,
        // checkBox6 very-very low, and checkBox4 is the first-battery option.
        lowBatteryBox = findViewById(R.id.checkBox3);
        veryLowBatteryBox = findViewById(R.id.checkBox5);
        veryVeryLowBatteryBox = findViewById(R.id.checkBox6);
        firstBatteryBox = findViewById(R.id.checkBox4);

        lowBatteryText = findViewById(R.id.textView15);
        veryLowBatteryText = findViewById(R.id.textView19);
        veryVeryLowBatteryText = findViewById(R.id.textView20);
        firstBatteryText = findViewById(R.id.txtview30);

        loadSettings();

        // Listeners are attached only after loadSettings, so each fires only on a user change.
        lowBatteryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLowBatteryMode(isChecked == true ? true : false);
            }
        });

        veryLowBatteryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVeryLowBatteryMode(isChecked == true ? true : false);
            }
        });

        veryVeryLowBatteryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVeryVeryLowBatteryMode(isChecked == true ? true : false);
            }
        });

        firstBatteryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFirstBatteryMode(isChecked == true ? true : false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
