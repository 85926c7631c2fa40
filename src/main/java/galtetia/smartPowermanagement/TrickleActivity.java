/*
 * Edits one stored count, kept under "nTrickleTimes" in the private "smartPm" preferences, using a
 * seek bar, a label and plus and minus buttons. loadSettings shows the stored value, which
 * defaults to 10. After that, every slider move or button press writes the new value through the
 * inherited saveInt. Slider values snap to multiples of 10 with a floor of 10, and the buttons
 * step by 10 within 10 to 30. Both ways of leaving the screen finish with RESULT_OK and no data.
 */
package galtetia.smartPowermanagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;

public class TrickleActivity extends BaseActivity
{
    SeekBar seekBar;
    TextView levelText;

    /**
     * Shared by the system back key and the on-screen back button, so the caller gets the same
     * result either way.
     */
    private void closeWithResult(){
        setResult(RESULT_OK);
        finish();
    }
    public void loadSettings(){
        SharedPreferences store = getSharedPreferences("smartPm", MODE_PRIVATE);
        int times = store.getInt("nTrickleTimes", 10);
        // The stored value is shown as is, without the snapping that the listener applies.
        seekBar.setProgress(times);
        levelText.setText(times + " " + getResources().getString(R.string.cont_txt_16));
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
        setContentView(R.layout.activity_trickle_charge);
        seekBar = (SeekBar)findViewById(R.id.triLvlSeekBar);
        levelText = (TextView)findViewById(R.id.textlvl);
        // Runs before the listener is attached, so restoring the stored progress does not fire
        // onProgressChanged and save it again.
        loadSettings();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap to steps of 10, at least 10
                int val = Math.round(progress/10f)*10;
                // For example, progress 4 gives round(0.4)*10 = 0, which is raised to 10, and
                // progress 24 gives round(2.4)*10 = 20. Only the label and the saved value are
                // snapped; the bar keeps the raw position.
                val = 10 > val ? 10 : val;
                levelText.setText(val + " " + getResources().getString(R.string.cont_txt_16));
                TrickleActivity.this.saveInt("nTrickleTimes", val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onMinusBtnClicked(View v){
        // Snaps first, then steps down. Progress 25 gives round(2.5)=3, so 30 - 10 = 20. Anything
        // that ends up below 10 is held at 10.
        int progress = Math.round(seekBar.getProgress()/10f)*10 - 10;
        progress = progress < 10? 10 : progress;
        // setProgress also fires onProgressChanged when the value changes, and that re-snaps and
        // saves the same number.
        seekBar.setProgress(progress);
        levelText.setText(progress + " " + getResources().getString(R.string.cont_txt_16));
        saveInt("nTrickleTimes", progress);
    }
    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first

    }

    public void onPlusBtnClicked(View v){
        int progress = Math.round(seekBar.getProgress()/10f)*10 + 10;
        // Progress 25 snaps to 30, and 30 + 10 = 40 is capped back to 30.
        progress = progress > 30? 30 : progress;
        seekBar.setProgress(progress);
        levelText.setText(progress + " " + getResources().getString(R.string.cont_txt_16));
        saveInt("nTrickleTimes", progress);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first


    }

}
