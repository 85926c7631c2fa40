/*
 * Each test starts BatteryManageService afresh in setUp and drives it with battery and power
 * broadcasts. It finds the alert the service posted by the "action" extra on the notification's
 * full-screen intent. open follows that intent as Android would, through MainActivity's hand-on,
 * and returns the screen reached, whose players, texts and vibration are then checked. Behaviour
 * is chosen through the shared "smartPm" preferences, set before the broadcast they affect. Some
 * alerts are posted and screens closed on timer threads, so waits poll with real sleeps.
 */
package galtetia.smartPowermanagement;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.common.task.ThresholdTables;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The battery service's jobs, each driven from a battery broadcast to the real service, through the
 * full-screen notification it posts, fired into MainActivity, to the screen MainActivity hands it on to;
 * then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryAlertsTest {

    /**
     * JUnit makes a new instance for each test, so these fields belong to that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    /**
     * Started in setUp; tests read its foreground notification or call onStartCommand on it again.
     */
    private BatteryManageService service;

    @Before
    public void setUp() {
        // AsyncTasks then run inline on the thread that executes them, so their work is done
        // without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers both bundled tracks under their resource URIs so players built from them can
        // be prepared and played.
        for (int id : new int[] {R.raw.frog_hongnanpa, R.raw.koreanpolicesiren}) {
            addMedia(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id));
        }
        // create then startCommand, as a real start does, so the service is listening before the
        // first broadcast.
        service = Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1).get();
    }

    private static void addMedia(DataSource source) {
        // A 60,000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void battery(int level, int status, int plugged, int health) {
        // Scale 100 makes the level a percentage. Every call fixes the temperature and voltage
        // too, so only level, status, plug and health vary.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_PRESENT, true).putExtra(EXTRA_LEVEL, level)
                .putExtra(EXTRA_SCALE, 100).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, plugged)
                .putExtra(EXTRA_HEALTH, health).putExtra(EXTRA_TEMPERATURE, 300).putExtra(EXTRA_VOLTAGE, 4000));
    }

    private void charging(int level) {
        battery(level, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD);
    }

    private void discharging(int level) {
        battery(level, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
    }

    /** Polls (the code posts some alerts and closes its screens on java.util.Timer threads). */
    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // Up to seconds × 20 rounds of 50 ms; for example, await(..., 6) tries up to 120 times
        // over about six seconds. It idles the looper between tries so posts from timer threads
        // get run. The final assert fails the test if the condition never held.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The alerts posted so far whose full-screen intent carries this "action" extra. */
    private List<Notification> alerts(String action) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only notifications with a full-screen intent count, so a plain notification on the
            // same channel is skipped.
            if (n.fullScreenIntent != null && action.equals(extra(n, "action"))) found.add(n);
        }
        return found;
    }

    private static String extra(Notification n, String key) {
        // The saved intent is the one MainActivity will receive.
        return shadowOf(n.fullScreenIntent).getSavedIntent().getStringExtra(key);
    }

    private Notification posted(String action) throws InterruptedException {
        await(() -> !alerts(action).isEmpty(), 6);
        // Waits up to six seconds, then returns the earliest match.
        return alerts(action).get(0);
    }

    /** Fires the full-screen intent into MainActivity and starts the screen it hands on to. */
    @SuppressWarnings("unchecked")
    private Activity open(Notification notification) throws Exception {
        // Sending records a started activity rather than running it, so the recorded intent is
        // taken and built into MainActivity by hand.
        notification.fullScreenIntent.send();
        idle();
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // setup runs onCreate to onResume with no saved state, so handOn reads the "action" extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Actions MainActivity handles itself, such as "fastMode", start nothing, so MainActivity
        // itself is returned.
        if (next == null) return main;
        // The class comes from the recorded component name; this unchecked cast is why the warning
        // is suppressed.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The alarm screen as MainActivity hands on a full-charge alert. */
    private static BatteryStatusActivity alarm() {
        // Used to test the alarm screen's choices without going through the service.
        return Robolectric.buildActivity(BatteryStatusActivity.class, new Intent().putExtra("action", "fulled").putExtra("ratio", 100)).setup().get();
    }

    /** Quiet hours as a window past midnight (start after end) holding the current minute after its midnight, or leaving it out. */
    private void quietHours(boolean holdingNow) {
        // Example at 10:00: m = 600, start "10:10", end "10:05". The window runs past midnight and
        // holds 10:00. With holdingNow false, the end is hm(2030) = "9:50", and 10:00 falls in the
        // gap between 9:50 and 10:10.
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        prefs.edit().putBoolean("nSilentMode", true).putString("nStartTime", hm(m + 10))
                .putString("nEndTime", hm(m + (holdingNow ? 5 : 1430))).commit();
    }

    private static String hm(int minutes) {
        // Hours wrap with % 24 and minutes are zero-padded, so 2030 gives "9:50".
        return (minutes / 60 % 24) + ":" + String.format(Locale.US, "%02d", minutes % 60);
    }

    // ---- the jobs ----

    @Test
    public void fullChargeAlarmRingsUntilUnplugged() throws Exception {
        // Music volume starts at 3 so that both raising to nVolume 9 and restoring afterwards can
        // be seen.
        prefs.edit().putInt("nAlertMode", 2).putInt("nVibrateVal", 1).putInt("nVolume", 9).putBoolean("nNotificationMode", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        charging(100);
        // nIsAlarm is already true when the broadcast is handled, before any screen opens.
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        BatteryStatusActivity screen = (BatteryStatusActivity) open(posted("fulled"));
        assertEquals("100%", text(screen, R.id.ratioTxt));
        assertTrue(screen.alarmPlayer.isPlaying());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArrayEquals(ThresholdTables.weakBuzz, shadowOf(vibrator).getPattern());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.musicLayout).getVisibility());
        assertEquals(app.getString(R.string.content_txt_50), text(screen, R.id.musicTxt));
        // Besides the full-screen alert, a plain notification is posted on "smt-ch-complete".
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.fullScreenIntent == null && "smt-ch-complete".equals(n.getChannelId())));

        // Unplugging ends the alarm: the player is released, the stream goes back to 3, vibration
        // stops and nIsAlarm is cleared. The screen then closes itself within five seconds.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(screen.alarmPlayer);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(prefs.getBoolean("nIsAlarm", true));
        await(screen::isFinishing, 5);
    }

    @Test
    public void plugInShowsChargingScreen() throws Exception {
        // cableOff false allows the plug-in alert. An alarm level of 80, away from the current 45,
        // keeps the full alarm from taking its place, as a rule test below shows.
        prefs.edit().putBoolean("cableOff", false).putInt("nBatteryLevel", 80).commit();
        // The level has to be known first, since the plug-in broadcast carries no battery level.
        discharging(45);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Activity screen = open(posted("start"));
        // The alert's intent carries NOTIFICATION_ID, so MainActivity picks PluginNotiActivity.
        assertTrue(screen instanceof PluginNotiActivity);
        assertEquals("45%", text(screen, R.id.ratioTxt));
        // At 45% the third bar animates and the fourth has no background.
        assertNull(screen.findViewById(R.id.bar4).getBackground());
        assertNotNull(screen.findViewById(R.id.bar3).getAnimation());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertFalse(prefs.getBoolean("nIsAlarm", false));
        await(screen::isFinishing, 10);
    }

    @Test
    public void lowBatterySpeaksOncePerLevel() throws Exception {
        // The option must be on, and the shadow must report the default locale available, for
        // speech to be set up.
        prefs.edit().putBoolean("nTTSModeFirstBattery", true).commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        discharging(30);
        // nTtsModeInt8 marks the 30% alert as given, which is what stops the repeat at the end.
        assertEquals(1, prefs.getInt("nTtsModeInt8", 0));
        BatteryStatusActivity screen = (BatteryStatusActivity) open(posted("tts"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ttsTextView).getVisibility());
        assertEquals(app.getString(R.string.content_txt_25), text(screen, R.id.ttsTextView));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls onInit itself with SUCCESS; after that the screen speaks its text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(app.getString(R.string.content_txt_25), shadowOf(tts).getLastSpokenText());
        discharging(30);
        // The second 30% broadcast adds no alert while the mark is still set.
        assertEquals(1, alerts("tts").size());
    }

    @Test
    public void overheatRaisesSirenScreen() throws Exception {
        // Caution option 1 lets health problems raise the siren screen.
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).commit();
        battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVERHEAT);
        BatteryStatusAlertActivity screen = (BatteryStatusAlertActivity) open(posted("dangerAlert"));
        assertEquals(app.getString(R.string.content_txt_64), text(screen, R.id.contextTxt));
        assertTrue(screen.alertPlayer.isPlaying());
        // The screen closes itself within 12 seconds and releases its siren player.
        await(screen::isFinishing, 12);
        assertNull(screen.alertPlayer);
    }

    @Test
    public void secondStartOfTheServiceGivesNoSecondAlertOrHistoryRow() throws Exception {
        // Start id 2 repeats a start on the same instance. Anything it set up twice would show as
        // a second alert or history row below.
        service.onStartCommand(new Intent(app, BatteryManageService.class), 0, 2);   // the app opened again
        prefs.edit().putBoolean("cableOff", false).putInt("nBatteryLevel", 80).putInt("nBatteryStatusCautionAlert", 1).commit();
        discharging(45);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        posted("start");
        battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVERHEAT);
        posted("dangerAlert");
        // 3.5 seconds of real time lets any duplicates from timer threads arrive before counting.
        Thread.sleep(3500);
        idle();
        assertEquals(1, alerts("start").size());
        assertEquals(1, alerts("dangerAlert").size());
        // The path under the files dir is the database file the app writes its charge history to.
        SQLiteDatabase db = app.openOrCreateDatabase(app.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM TB_CHARGE_HISTORY WHERE _type = 'OH'", null));
        db.close();
    }

    @Test
    public void fastModeTricklesThenRestoresOnUnplug() throws Exception {
        // Connected Wi-Fi, Bluetooth, master sync, automatic brightness at 200 and a 60 s timeout:
        // each is checked for being turned down in fast mode and put back afterwards.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // A one-minute trickle after full.
        prefs.edit().putInt("nTrickleTimes", 1).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) main.findViewById(R.id.switchFastCharging)).performClick();
        idle();
        assertTrue(prefs.getBoolean("bFastChargingMode", false));
        assertFalse(wifi.isWifiEnabled() || bluetooth.isEnabled() || ContentResolver.getMasterSyncAutomatically());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Brightness becomes manual at 10 and the timeout 15,000 ms.
        assertEquals(10, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

        charging(100);
        // At 100% in fast mode, fullStartDt is stamped and the usual "fulled" alert is held back.
        assertFalse(prefs.getString("fullStartDt", "").isEmpty());
        assertTrue(alerts("fulled").isEmpty());
        // After one simulated minute, the countdown clears fullStartDt and posts TRICKLE_FULL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("", prefs.getString("fullStartDt", "x"));
        BatteryStatusActivity screen = (BatteryStatusActivity) open(posted("TRICKLE_FULL"));
        assertTrue(screen.alarmPlayer.isPlaying());

        // Unplugging clears the mode and posts "fastMode". MainActivity handles that itself, so
        // open returns it. Its switch loads unchecked from the saved false, so handOn launches
        // "OFF" directly.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(prefs.getBoolean("bFastChargingMode", true));
        assertTrue(open(posted("fastMode")) instanceof MainActivity);
        idle();
        assertTrue(wifi.isWifiEnabled() && bluetooth.isEnabled() && ContentResolver.getMasterSyncAutomatically());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void fastModeTurnsBackOnWifiThatWasOnButNotConnected() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // No active network: Wi-Fi that was on but not connected must still be turned back on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Switch fast = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.switchFastCharging);
        fast.performClick();
        idle();
        assertFalse(wifi.isWifiEnabled());
        fast.performClick();
        idle();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void statusBarNotificationFollowsBattery() {
        // sBatteryStatus 1 selects the n_ icon set.
        prefs.edit().putInt("sBatteryStatus", 1).commit();
        discharging(57);
        Notification bar = shadowOf(service).getLastForegroundNotification();
        assertEquals("smt_ch_bar", bar.getChannelId());
        assertEquals(R.drawable.n_57, bar.getSmallIcon().getResId());
        // apply with a null parent inflates the view without layout params.
        TextView level = bar.contentView.apply(app, null).findViewById(R.id.batterylevel);
        assertEquals("57%", level.getText().toString());
        assertEquals(app.getColor(R.color.battery_gauge_color_yellow), level.getCurrentTextColor());
    }

    // ---- the rules they rest on ----

    @Test
    public void fullAlarmAtSetLevelFiresOnceAndRearms() {
        // With the alarm level at 80: 79 gives nothing, 80 fires once even when repeated, and 81
        // clears nIsAlarm, so the alarm can fire again.
        prefs.edit().putInt("nBatteryLevel", 80).commit();
        charging(79);
        assertTrue(alerts("fulled").isEmpty());
        charging(80);
        charging(80);
        assertEquals(1, alerts("fulled").size());
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        charging(81);
        assertFalse(prefs.getBoolean("nIsAlarm", true));
    }

    @Test
    public void alarmSoundSourceFallbackTiltAndVibrateOnly() throws Exception {
        // the chosen song (FileUtil) before alarmSongPath; the ringtone instead of both
        File song = File.createTempFile("song", ".mp3"), other = File.createTempFile("other", ".mp3");
        song.deleteOnExit();
        other.deleteOnExit();
        addMedia(DataSource.toDataSource(song.getPath()));
        addMedia(DataSource.toDataSource(other.getPath()));
        prefs.edit().putString("alarmSongPath", other.getPath()).commit();
        FileUtil.saveMusicPath(song.getPath());
        BatteryStatusActivity screen = alarm();
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(screen.alarmPlayer).getDataSource());
        // musicTxt shows the file's name, not its path.
        assertEquals(song.getName(), text(screen, R.id.musicTxt));
        FileUtil.saveMusicPath("");
        assertEquals(DataSource.toDataSource(other.getPath()), shadowOf(alarm().alarmPlayer).getDataSource());
        // a saved song that cannot be decoded gives the bundled track
        File broken = File.createTempFile("broken", ".mp3");
        broken.deleteOnExit();
        // Setting this source now throws IOException, as for a file that can't be decoded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("cannot decode"));
        DataSource bundled = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.frog_hongnanpa);
        prefs.edit().putString("alarmSongPath", broken.getPath()).commit();
        // Whether the broken file comes from alarmSongPath or from FileUtil, the player falls back
        // to the bundled track.
        assertEquals(bundled, shadowOf(alarm().alarmPlayer).getDataSource());
        FileUtil.saveMusicPath(broken.getPath());
        assertEquals(bundled, shadowOf(alarm().alarmPlayer).getDataSource());
        FileUtil.saveMusicPath("");

        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        addMedia(DataSource.toDataSource(app, ringtone));
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // isRingTone with ringToneUri plays the ringtone instead of a song. Pickup mode needs a
        // gyroscope, so one is added before the screen opens.
        prefs.edit().putBoolean("isRingTone", true).putString("ringToneUri", ringtone.toString()).putBoolean("nPickupMode", true).commit();
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(gyroscope);
        screen = alarm();
        assertNull(screen.alarmPlayer);
        assertTrue(screen.ringtonePlayer.isPlaying());
        // in pickup mode, turning the phone by a radian within a second silences it
        for (long second = 1; second <= 2; second++) {
            // Two readings of 1 rad/s about x, one second apart by timestamp: 1 × 1 s = 1 radian.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[] {1, 0, 0}).setTimestamp(second * 1_000_000_000L).build());
        }
        assertNull(screen.ringtonePlayer);

        // nAlertMode 1 is vibration only: no ringtone player, and nVibrateVal 3 gives the
        // persistentBuzz length.
        prefs.edit().putInt("nAlertMode", 1).putInt("nVibrateVal", 3).commit();
        screen = alarm();
        assertNull(screen.ringtonePlayer);
        assertEquals(ThresholdTables.persistentBuzz, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void quietHoursKeepAlarmSilent() {
        prefs.edit().putInt("nAlertMode", 2).putInt("nVolume", 9).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // With quiet hours holding now there is no sound and no vibration, and the volume stays at
        // 3, but the screen still shows the music layout.
        quietHours(true);
        BatteryStatusActivity screen = alarm();
        assertNull(screen.alarmPlayer);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.musicLayout).getVisibility());
        screen.finish();
        quietHours(false);
        screen = alarm();
        // Outside quiet hours the same settings play, vibrate and raise the volume to 9.
        assertTrue(screen.alarmPlayer.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void plugInAlertNeedsCableOffUntickedAndOtherLevel() throws Exception {
        discharging(45);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // 1.5 seconds of real time pass with no "start" while cableOff is not set false.
        Thread.sleep(1500);
        idle();
        assertTrue(alerts("start").isEmpty());
        // Plugging in at the alarm level itself raises the full alarm: nIsAlarm is set and one
        // "fulled" alert is posted.
        prefs.edit().putBoolean("cableOff", false).putInt("nBatteryLevel", 45).commit();
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        assertEquals(1, alerts("fulled").size());
    }

    @Test
    public void directPlugInScreenSoundsUnlessMuted() throws Exception {
        Uri sound = Uri.parse("content://media/internal/audio/media/3");
        // The default notification sound is what the plug-in screen plays; registering its media
        // lets the player start.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, sound);
        addMedia(DataSource.toDataSource(app, sound));
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<MediaPlayer> players = new ArrayList<>();
        // Counts every MediaPlayer created from here on, so the muted screen can be seen to build
        // none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "start").putExtra("ratio", 15)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // No NOTIFICATION_ID extra, so "start" goes to PluginActivity rather than
        // PluginNotiActivity.
        assertEquals(PluginActivity.class.getName(), next.getComponent().getClassName());
        PluginActivity screen = Robolectric.buildActivity(PluginActivity.class, next).setup().get();
        assertEquals("15%", text(screen, R.id.ratioTxt));
        // At 15% the first bar animates and the second has no background.
        assertNull(screen.findViewById(R.id.bar2).getBackground());
        assertNotNull(screen.findViewById(R.id.bar1).getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sound has started within a second of the screen opening.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        prefs.edit().putBoolean("nSndCnn", true).commit();
        PluginActivity muted = Robolectric.buildActivity(PluginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // nSndCnn true mutes the second screen: the count stays at 1.
        assertEquals(1, players.size());
        await(() -> screen.isFinishing() && muted.isFinishing(), 10);
    }

    @Test
    public void lowBatteryAlertsByOptionStatusAndLevel() throws Exception {
        // Without the options no alert is given, and while charging none either.
        discharging(30);
        assertTrue(alerts("tts").isEmpty());
        prefs.edit().putBoolean("nTTSModeFirstBattery", true).putBoolean("nTTSModeVeryLowBattery", true).commit();
        charging(30);
        assertTrue(alerts("tts").isEmpty());
        // 30 alerts; 31 resets nTtsModeInt8 to 0; 30 again alerts a second time.
        discharging(30);
        discharging(31);
        assertEquals(0, prefs.getInt("nTtsModeInt8", -1));
        discharging(30);
        assertEquals(2, alerts("tts").size());
        // At 10% the very-low option marks nTtsModeInt2, and its alert carries sType "VERY_LOW".
        discharging(10);
        assertEquals(1, prefs.getInt("nTtsModeInt2", 0));
        Notification veryLow = alerts("tts").stream().filter(n -> "VERY_LOW".equals(extra(n, "sType"))).findFirst().get();
        assertEquals(app.getString(R.string.content_txt_26), text(open(veryLow), R.id.ttsTextView));
    }

    @Test
    public void healthAlertByCautionOptionModeAndQuietHours() throws Exception {
        // Caution option 2 gives no danger alert within 3.5 seconds.
        prefs.edit().putInt("nBatteryStatusCautionAlert", 2).commit();
        battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_COLD);
        Thread.sleep(3500);
        idle();
        assertTrue(alerts("dangerAlert").isEmpty());
        // Option 1 with vibration-only mode: the cold message, the intermittentBuzz pattern and no
        // player.
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).putInt("nAlertMode", 1).commit();
        battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_COLD);
        BatteryStatusAlertActivity screen = (BatteryStatusAlertActivity) open(posted("dangerAlert"));
        assertEquals(app.getString(R.string.content_txt_66), text(screen, R.id.contextTxt));
        assertNull(screen.alertPlayer);
        assertArrayEquals(ThresholdTables.intermittentBuzz(), shadowOf(vibrator).getPattern());

        // caution option 0, or quiet hours: the screen closes at once and NotificationHelper posts the alert
        Intent overVoltage = new Intent().putExtra("sHealth", BATTERY_HEALTH_OVER_VOLTAGE);
        prefs.edit().putInt("nBatteryStatusCautionAlert", 0).commit();
        assertTrue(Robolectric.buildActivity(BatteryStatusAlertActivity.class, overVoltage).setup().get().isFinishing());
        prefs.edit().putInt("nBatteryStatusCautionAlert", 1).commit();
        quietHours(true);
        assertTrue(Robolectric.buildActivity(BatteryStatusAlertActivity.class, overVoltage).setup().get().isFinishing());
        // This notification comes from a timer thread, so the test polls for id 1006. Its text
        // ends with content_txt_65, the message for the over-voltage health sent here.
        await(() -> shadowOf(nm).getNotification(1006) != null, 6);
        assertTrue(shadowOf(shadowOf(nm).getNotification(1006)).getContentText().toString().endsWith(app.getString(R.string.content_txt_65)));
        // The cold-health screen opened earlier still closes itself within eight seconds.
        await(screen::isFinishing, 8);
    }

    @Test
    public void statusBarIconSetAndColourBands() {
        // By default the icon comes from the b_ set; for this service, 75 is green and 20 already
        // red.
        discharging(75);
        Notification bar = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.b_75, bar.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.battery_gauge_color_green), ((TextView) bar.contentView.apply(app, null).findViewById(R.id.batterylevel)).getCurrentTextColor());
        discharging(20);
        bar = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.b_20, bar.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.battery_gauge_color_red), ((TextView) bar.contentView.apply(app, null).findViewById(R.id.batterylevel)).getCurrentTextColor());
    }

    @Test
    public void fastModeStuckLevelAndOpenMainScreen() throws Exception {
        // With fast mode on and the alarm level at 80, TRICKLE_FULL is posted as soon as 80 is
        // reached.
        prefs.edit().putBoolean("bFastChargingMode", true).putInt("nBatteryLevel", 80).commit();
        charging(80);
        assertEquals(1, alerts("TRICKLE_FULL").size());
        assertTrue(prefs.getBoolean("nIsAlarm", false));
        // MainActivity already open with its switch on gets "fastMode" as a new intent
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Switch fastSwitch = main.get().findViewById(R.id.switchFastCharging);
        // Checked because MainActivity loads the saved bFastChargingMode.
        assertTrue(fastSwitch.isChecked());
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        posted("fastMode").fullScreenIntent.send();
        idle();
        // newIntent delivers the recorded intent to the running activity, so onNewIntent's hand-on
        // unchecks the switch and its listener saves false.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertFalse(fastSwitch.isChecked());
        assertFalse(prefs.getBoolean("bFastChargingMode", true));
    }
}
