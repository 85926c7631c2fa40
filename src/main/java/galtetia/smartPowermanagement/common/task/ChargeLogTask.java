package galtetia.smartPowermanagement.common.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import galtetia.smartPowermanagement.common.ChargeHistoryDb;

/**
 * Writes a single charge log row into batteryChargeLog.db. The action picks the row type:
 * "NONPLUG" writes a charge-end row and "CAUTION" writes a charge row. Both need three params. Any
 * other action only makes sure the table exists. Every run first drops the rows that started
 * before yesterday (ChargeHistoryDb.deleteOldLogs).
 */
public class ChargeLogTask extends AsyncTask {

    private Context context;
    String action;
    SQLiteDatabase database;

    public ChargeLogTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    protected  String writeLog(String... params) {

        try {

            SQLiteDatabase adminDB = null;
            // The app's files-directory path is tried first. The bare file name is used only if
            // that open returns null.
            String FULL_PATH = context.getFilesDir().getPath() + "/batteryChargeLog.db";

            adminDB = context.openOrCreateDatabase(FULL_PATH, Context.MODE_PRIVATE, null);

            if (adminDB == null) {
                adminDB = context.openOrCreateDatabase("batteryChargeLog.db", Context.MODE_PRIVATE, null);
            }

            database = adminDB;

            // 테이블 존재 여부 확인 및 미 존재시 테이블 생성...
            ChargeHistoryDb.createTable(database);
            ChargeHistoryDb.deleteOldLogs(database);

            switch (action) {
                case "NONPLUG":
                    ChargeHistoryDb.insertChargeEndLog(adminDB, context, params[0], params[1], params[2]);
                    break;
                case "CAUTION":
                    ChargeHistoryDb.insertChargeLog(adminDB, context, params[0], params[1], params[2]);
                    break;
            }
            return "";

        } catch (Exception e) {
            return "Unknown";

        } finally {

            // The database is closed on every path, including failures. Later closes in
            // finishLogging and onCancelled act on the same handle.
            if (database != null)
                database.close();

        }
    }

    protected void finishLogging(String result) {
        super.onPostExecute(result);
        try {
            if (database != null)
                database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return writeLog(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (database != null)
            database.close();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLogging((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
