/*
 * Drives the battery service with simulated power broadcasts under Robolectric, then checks the
 * rows it writes to the charge history table and how the history screens show them. setUp starts
 * the service before each test. send broadcasts one battery intent and advances the main looper a
 * second, and session and chargeCycle chain those sends into plug, change and unplug sequences.
 * rows reads the table straight from the database file, while openHistory, next, shown and counts
 * walk from the main screen to the portrait and landscape history activities and read their lists
 * and six counter labels. Tests share the application context, its "smartPm" preferences and the
 * database file.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.ChargeHistoryDb;
import galtetia.smartPowermanagement.common.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Charge history: rows written by BatteryManageService, shown by NewChargeLogActivity and ChargeLogActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryTest {
    /**
     * Pattern for backdating the session start in preferences; its "date time" shape is what the
     * row patterns match with "\S+ \S+".
     */
    private static final String FMT = "yyyy-MM-dd HH:mm:ss";
    private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
    private Context ctx;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so work the app hands to AsyncTask is
        // done before the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ctx = RuntimeEnvironment.getApplication();
        // create followed by startCommand runs the service's start path, so it is alive to receive
        // the broadcasts sent through the application context.
        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
    }

    /** A battery broadcast to the running service, then one second of main-looper time (the unplug delay). */
    private void send(String action, int level, int health) {
        ctx.sendBroadcast(new Intent(action).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, health));
        // The second of idle time lets the delayed unplug handling run;
        // plugCycleAndHealthAlertWriteRows shows the end row appears only once the full 1000 ms
        // has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String pref(String key) {
        return ctx.getSharedPreferences("smartPm", 0).getString(key, null);
    }

    /** Plug in at {@code from}, start the session {@code ago} ms back (null: now), reach {@code to}, unplug. */
    private void session(int from, Long ago, int to) {
        send(Intent.ACTION_POWER_CONNECTED, from, GOOD);
        // Rewriting logStartDt after the plug-in makes the service measure charge time from that
        // earlier moment; with ago at 90 minutes the end row's minutes column reads 90. commit
        // writes synchronously, so the value is in place before the next broadcast.
        if (ago != null) ctx.getSharedPreferences("smartPm", 0).edit()
                .putString("logStartDt", DateUtil.formatMillis(FMT, System.currentTimeMillis() - ago)).commit();
        send(Intent.ACTION_BATTERY_CHANGED, to, GOOD);
        send(Intent.ACTION_POWER_DISCONNECTED, to, GOOD);
    }

    /** 35% -> overheat alert at 60% -> 80% -> unplug: an "OH" row and a "NO" row, today. */
    private void chargeCycle() {
        send(Intent.ACTION_POWER_CONNECTED, 35, GOOD);
        send(Intent.ACTION_BATTERY_CHANGED, 60, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        send(Intent.ACTION_BATTERY_CHANGED, 80, GOOD);
        send(Intent.ACTION_POWER_DISCONNECTED, 80, GOOD);
    }

    private SQLiteDatabase db() {
        return ctx.openOrCreateDatabase(ctx.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
    }

    /** Rows as "start|end|minutes|type|_etc|note1|note2", oldest first. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery("SELECT _start_date, _end_date, _charge_time, _type, _etc, _note_column1,"
                + " _note_column2 FROM TB_CHARGE_HISTORY ORDER BY _id", null)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                // getString returns null for a null column and StringBuilder appends it as the
                // text "null", which the alert-row patterns rely on.
                for (int i = 0; i < 7; i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
                out.add(sb.toString());
            }
        }
        db.close();
        return out;
    }

    private static String texts(View v) {
        // A TextView gives its text; any other view is cast to ViewGroup and its children's texts
        // are joined with "|" depth first, so a row holding views a and b reads "a|b".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(i > 0 ? "|" : "").append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The list's rows (headers left out) as their shown texts. */
    private static List<String> shown(Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        // Starting at the header count skips header positions in the adapter; a null adapter
        // yields an empty list rather than an exception.
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount(); i++) out.add(texts(ad.getView(i, null, lv)));
        return out;
    }

    /** Robolectric's TabHost keeps the tabs in its shadow, so a tab is chosen by index, as a tap on it does. */
    private static void clickTab(Activity a, int index) {
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the given string; with no match get(0) throws,
        // failing the test.
        found.get(0).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the last click started a different activity, then builds the expected one
        // from that same intent so its extras carry over.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** MainActivity's "Charge history" button. */
    private NewChargeLogActivity openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnChargeLog).performClick();
        return next(main, NewChargeLogActivity.class);
    }

    /** Full, normal, overcharge, overheat, over-voltage, cold. */
    private static String counts(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.textView43, R.id.textView44, R.id.textView45, R.id.textView46, R.id.textView47, R.id.textView49})
            sb.append(((TextView) a.findViewById(id)).getText());
        return sb.toString();
    }

    @Test
    public void plugCycleAndHealthAlertWriteRows() {
        send(Intent.ACTION_POWER_CONNECTED, 35, GOOD);
        String start = pref("logStartDt");
        // Only the date part is compared, since the time may already have moved on.
        assertEquals(DateUtil.formatNow("yyyy-MM-dd"), start.substring(0, 10));
        assertEquals("35", pref("logStartRate"));
        send(Intent.ACTION_BATTERY_CHANGED, 60, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        send(Intent.ACTION_BATTERY_CHANGED, 80, GOOD);
        // This unplug intent carries no extras, so the end row's 80% comes from the last battery
        // change, not from the unplug broadcast.
        ctx.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // After 999 ms only the overheat row exists; the next 1 ms crosses the one-second delay
        // and the end row is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, rows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        List<String> rows = rows();
        assertEquals(2, rows.size());
        // The backreference requires start and end to be the same timestamp, so an alert row is a
        // single instant with 0 minutes, type OH, the overheat string in _etc and no notes.
        assertTrue(rows.get(0), rows.get(0).matches("(\\S+ \\S+)\\|\\1\\|0\\|OH\\|"
                + ctx.getString(R.string.content_txt_64) + "\\|null\\|null"));
        // Start matches the stored logStartDt, and the notes hold "from  →  to" and the signed
        // change, 80 - 35 = +45.
        assertTrue(rows.get(1), rows.get(1).matches(start + "\\|\\S+ \\S+\\|0\\|NO\\|80%\\|35%  →  80%\\|\\+45%"));
        // Ending a session sets the stored start to an empty string rather than removing the key.
        assertEquals("", pref("logStartDt"));
    }

    @Test
    public void historyScreenListsTodayAndYesterday() {
        chargeCycle();
        NewChargeLogActivity history = openHistory();
        List<String> end = rows();
        // ORDER BY _id DESC: the end row first; the alert row has no rate or change.
        assertEquals(List.of("0|" + end.get(1).split("\\|")[1] + "|35%  →  80%|+45%",
                "0|" + end.get(0).split("\\|")[1] + "||"), shown(history, R.id.cLoglist));
        // Tab 1 holds yesterday's list, empty here because every row was written today.
        clickTab(history, 1);
        assertEquals(List.of(), shown(history, R.id.cLoglist2));
    }

    @Test
    public void landscapeHistoryShowsRowsAndCounts() {
        chargeCycle();
        NewChargeLogActivity history = openHistory();
        click(history, "Landscape view");
        ChargeLogActivity landscape = next(history, ChargeLogActivity.class);
        List<String> rows = rows();
        // Landscape rows read number|start|end|minutes|_etc; the end row comes first numbered 2
        // and the alert row second numbered 1, so the numbers count down from the row count.
        assertEquals(List.of("2|" + rows.get(1).split("\\|")[0] + "|" + rows.get(1).split("\\|")[1] + "|0|80%",
                "1|" + rows.get(0).split("\\|")[0] + "|" + rows.get(0).split("\\|")[1] + "|0|"
                        + ctx.getString(R.string.content_txt_64)), shown(landscape, R.id.cLoglist));
        // One normal and one overheat row give 1s in the second and fourth counters.
        assertEquals("010100", counts(landscape));
        clickTab(landscape, 1);
        assertEquals("000000", counts(landscape));
        assertEquals(List.of(), shown(landscape, R.id.cLoglist2));
    }

    @Test
    public void writingHistoryDropsRowsOlderThanYesterday() {
        SQLiteDatabase db = db();
        ChargeHistoryDb.createTable(db);
        // Milliseconds in a day, 86,400,000.
        long day = 24 * 3600_000L;
        // Rows at 23:00 two days back and one day back; the write made when the next session ends
        // keeps yesterday's row and deletes the older one.
        for (long back : new long[]{2 * day, day})
            db.execSQL("INSERT INTO TB_CHARGE_HISTORY(_start_date, _type) VALUES(?, 'NO')",
                    new Object[]{DateUtil.formatMillis("yyyy-MM-dd 23:00:00", System.currentTimeMillis() - back)});
        db.close();
        // A null ago keeps the start time the service recorded itself at plug-in.
        session(50, null, 60);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith(DateUtil.formatMillis("yyyy-MM-dd 23:00:00", System.currentTimeMillis() - day)));
        assertTrue(rows.get(1).endsWith("|NO|60%|50%  →  60%|+10%"));
    }

    @Test
    public void endRowTypeMinutesAndChange() {
        session(100, 90 * 60_000L, 100);              // full: ratio above 99
        session(80, 599 * 60_000L, 75);               // 9 h 59 min: still normal; a loss keeps its sign
        session(40, 600 * 60_000L, 95);               // ten hours: overcharge
        send(Intent.ACTION_POWER_DISCONNECTED, 95, GOOD); // no new plug-in: no row
        List<String> rows = rows();
        // The first session is typed FU at 100% even though only 90 minutes passed, while the
        // third reaches 95% after 600 minutes and is typed OC.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("|90|FU|100%|100%  →  100%|0%"));
        assertTrue(rows.get(1), rows.get(1).endsWith("|599|NO|75%|80%  →  75%|-5%"));
        assertTrue(rows.get(2), rows.get(2).endsWith("|600|OC|95%|40%  →  95%|+55%"));
    }

    @Test
    public void healthAlertRowsNeedAChargeAndKeepTheirCode() {
        send(Intent.ACTION_BATTERY_CHANGED, 50, BatteryManager.BATTERY_HEALTH_OVERHEAT); // not charging yet
        assertEquals(0, rows().size());
        send(Intent.ACTION_POWER_CONNECTED, 50, GOOD);
        send(Intent.ACTION_BATTERY_CHANGED, 55, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);
        send(Intent.ACTION_BATTERY_CHANGED, 60, BatteryManager.BATTERY_HEALTH_COLD);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        // Over-voltage maps to OV and cold to CO, each with its own string in _etc; no end row
        // exists since the charger was never unplugged.
        assertTrue(rows.get(0), rows.get(0).endsWith("|OV|" + ctx.getString(R.string.content_txt_65) + "|null|null"));
        assertTrue(rows.get(1), rows.get(1).endsWith("|CO|" + ctx.getString(R.string.content_txt_66) + "|null|null"));
    }

    /**
     * The first ago is now minus yesterday's noon, at least twelve hours because now is past
     * today's midnight, so that session is typed OC. Its row ends today yet shows under yesterday,
     * so a row's day follows its start date.
     */
    @Test
    public void eachDayShowsItsOwnRowsAndCounts() {
        // Yesterday: one session started at noon, so ten hours or more (overcharge). Today: one normal session.
        session(50, System.currentTimeMillis() - java.sql.Timestamp.valueOf(
                DateUtil.formatMillis("yyyy-MM-dd 12:00:00", System.currentTimeMillis() - 24 * 3600_000L)).getTime(), 90);
        session(20, null, 30);
        NewChargeLogActivity history = openHistory();
        assertEquals(1, shown(history, R.id.cLoglist).size());
        assertTrue(shown(history, R.id.cLoglist).get(0).endsWith("|20%  →  30%|+10%"));
        clickTab(history, 1);
        assertEquals(1, shown(history, R.id.cLoglist2).size());
        assertTrue(shown(history, R.id.cLoglist2).get(0).endsWith("|50%  →  90%|+40%"));

        click(history, "Landscape view");
        ChargeLogActivity landscape = next(history, ChargeLogActivity.class);
        // Counts follow the selected tab: today's single normal row here, yesterday's overcharge
        // after tab 1, and today's again once tab 0 is chosen.
        assertEquals("010000", counts(landscape));
        clickTab(landscape, 1);
        assertEquals("001000", counts(landscape));
        // Yesterday's landscape row ends with its _etc, the final level of 90%.
        assertTrue(shown(landscape, R.id.cLoglist2).get(0).endsWith("|90%"));
        clickTab(landscape, 0);
        assertEquals("010000", counts(landscape));
    }
}
