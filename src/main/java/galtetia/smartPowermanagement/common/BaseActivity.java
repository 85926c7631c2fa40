package galtetia.smartPowermanagement.common;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * All helpers use the "smartPm" preferences file, the same one ChargeHistoryDb reads.
 */
public class BaseActivity extends Activity {

    public void saveInt(String key, int val) {
        SharedPreferences pref = this.getSharedPreferences("smartPm",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit(); // 설정을 편집하기 위한 editor 생성.
        editor.putInt(key, val); // 바꾸고 싶은 설정 값 넣기
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit(); // 값 최종 반영.
    }
    //상태저장
    public void saveString(String key, String val) {
        SharedPreferences pref = this.getSharedPreferences("smartPm",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit(); // 설정을 편집하기 위한 editor 생성.
        editor.putString(key, val); // 바꾸고 싶은 설정 값 넣기
        editor.commit(); // 값 최종 반영.
    }
    //상태저장
    public void saveBoolean(String key, boolean val) {
        SharedPreferences pref = this.getSharedPreferences("smartPm", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit(); // 설정을 편집하기 위한 editor 생성.
        editor.putBoolean(key, val); // 바꾸고 싶은 설정 값 넣기(BOOLEAN형태 값)
        editor.commit(); // 값 최종 반영.
    }

    public void setLanguage(String lan){
        saveString("sLanguage",lan);
    }
    public void setBaseLanguage(String bLang) {
        saveString("sBaseLng",bLang);
    }
    public String getBaseLanguage(){
        return getPreference("sBaseLng");
    }
    public String getPreference(String key) {
        SharedPreferences prefs = getSharedPreferences("smartPm",  Activity.MODE_PRIVATE);
        // A missing key returns "", never null.
        return prefs.getString(key, "");
    }



}
