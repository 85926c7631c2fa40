/*
 * Settings screen with a radio group for the battery status caution alert. The checked button's
 * position in the group is stored as "nBatteryStatusCautionAlert" in the "smartPm" preferences.
 * BatteryStatusAlertActivity reads that key, and a value of 0 there means notification only.
 * onCreate checks the saved option before adding the listener, so restoring the choice does not
 * write it back. The back key and the back button both return RESULT_OK.
 */
package galtetia.smartPowermanagement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;

public class CautionActivity extends BaseActivity {
	RadioGroup radioGroup;
	
	/**
	 * The result is set before finish(), which hands it to the caller.
	 */
	private void closeWithResult(){
		setResult(RESULT_OK);
		finish();
	}
	
	public void selectSavedOption(){
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		int nSavedOption = pref.getInt("nBatteryStatusCautionAlert", 0);
		// The stored value is used as a child index. It must be within the group's child count, or
		// getChildAt returns null and setChecked throws.
		RadioButton radioButtonSavedOption = (RadioButton) radioGroup.getChildAt(nSavedOption);
        radioButtonSavedOption.setChecked(true);
	}

	public void saveAlertOption(int nAlertIndex){
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("nBatteryStatusCautionAlert", nAlertIndex);
		// commit writes synchronously, so the value is stored before the screen can be left.
		editor.commit();
	}
	
	@Override
	public void onBackPressed(){
		closeWithResult();
	}
	
	public void onBtnBackClicked(View v){
		closeWithResult();
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_caution
    			);
    	
    	radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    	
    	selectSavedOption();
    	
    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId){
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkId);
                // position of the checked button within the group
                int nCheckedIndex = group.indexOfChild(checkedRadioButton);
                
                saveAlertOption(nCheckedIndex);
            }
        });
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
