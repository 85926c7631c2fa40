/*
 * Sends debug text to the Android log under the given tag, but only while the static debugEnabled
 * flag is true; the flag starts false, so debug prints nothing until it is set.
 */
package galtetia.smartPowermanagement.common;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;

public class AppLogger{
	public static boolean debugEnabled;
	static String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/" + DateUtil.formatNow("yyyyMMdd");
	static FileWriter logWriter = null;

	public static void debug(String tag, String text) {
		if (debugEnabled) {
			Log.d(tag, text);
		}
	}
}
