/*
 * Stores one setting in the "smartPm" SharedPreferences on a background thread. The key is chosen
 * at construction and the value is the first execute argument. doInBackground copies the arguments
 * into a String array and hands them to saveSetting, which writes under the same key name it was
 * given. It returns "" on success and "Unknown" when anything throws. Flag keys turn the text "1"
 * into true or 1 and any other text into false or 0, while the three date and rate keys store the
 * text as given.
 */
package galtetia.smartPowermanagement.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class PrefSaveTask extends AsyncTask {

    private Context context;
    String key;

    public PrefSaveTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    protected  String saveSetting(String... params) {

        // Starts false, so a flag key saves false or 0 unless the first argument is exactly "1";
        // for example "true" or "01" still saves false.
        boolean bParamVal = false;

        try {
            SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // Each case name matches the preference name it writes, so adding a key means adding a
            // case with a matching put call.
            switch (key) {
                case "sBSAIR":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putBoolean("sBSAIR", bParamVal);
                    break;

                case "fullStartDt":
                    // Stored unchanged, which includes null if the first argument is null.
                    editor.putString("fullStartDt", params[0]);
                    break;
                case "logStartRate":
                    editor.putString("logStartRate", params[0]);
                    break;
                case "logStartDt":
                    editor.putString("logStartDt", params[0]);
                    break;
                case "bFastChargingMode":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putBoolean("bFastChargingMode", bParamVal);
                    break;
                case "nIsAlarm":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putBoolean("nIsAlarm", bParamVal);
                    break;
                case "nHeadSetPlug":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putBoolean("nHeadSetPlug", bParamVal);
                    break;

                case "nTtsModeInt8":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    // The nTtsModeInt keys keep the same 0 or 1 choice as an int rather than a
                    // boolean, so readers must use getInt for them.
                    editor.putInt("nTtsModeInt8", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt7":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt7", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt4":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt4", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt3":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt3", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt2":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt2", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt1":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt1", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt5":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt5", bParamVal ? 1 : 0);
                    break;
                case "nTtsModeInt6":
                    if( params != null) if(params[0].equals("1")) bParamVal = true;
                    editor.putInt("nTtsModeInt6", bParamVal ? 1 : 0);
                    break;
                default:
                    // Unrecognised keys return before apply, so nothing is written for them.
                    return "";
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the task can finish before the file is written.
            editor.apply();
            return "";

        } catch (Exception e) {
            // An empty argument array makes params[0] throw and lands here, so nothing is saved
            // and the result is "Unknown".
            return "Unknown";
        }
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String, and that happens outside saveSetting's try.
        return saveSetting(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) { deliverResult((String)result); }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
