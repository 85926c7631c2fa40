/*
 * Tests SettingActivity and the screens it opens: caution, trickle, voice guide, alert mode,
 * notification and language, plus the storage-permission gate in front of the music screen. The
 * checks cover each control writing its "smartPm" preference, echoing the value in labels, and
 * showing it again when the screen is rebuilt. Sub-screens are opened by clicking a row, keeping
 * the intent it started in started, and building that activity from it. back() then delivers the
 * sub-screen's result with the same intent so SettingActivity relabels its rows. Seek bars are
 * moved with synthetic touch events in drag(). The final group pins the index rules the screens
 * share: radio children map to saved integers, previews match ThresholdTables, and bounds hold at
 * both ends.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.common.task.ThresholdTables;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A ringtone URI that boundsOfTrickleLevelAndVolume registers with ShadowMediaPlayer, so the
     * ring preview can be prepared.
     */
    private static final String RING = "content://media/internal/audio/media/7";
    /**
     * open() sets this field and back() returns the result against it, so each back() must follow
     * its own open() before another open() replaces it.
     */
    private Intent started; // the intent SettingActivity last started

    private static Context app() { return RuntimeEnvironment.getApplication(); }
    /**
     * The same preference file and mode the screens use, so values committed here are seen by the
     * next activity built.
     */
    private static SharedPreferences prefs() { return app().getSharedPreferences("smartPm", Context.MODE_PRIVATE); }
    private static String str(int id) { return app().getString(id); }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static SettingActivity setting() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The view whose text is exactly {@code label} (buttons of these layouts carry no ids). */
    private static View byText(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings and ignores case, so only an exact match is
        // returned. This keeps "Back" from matching a longer label that contains it.
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) return v;
        throw new AssertionError("no view " + label);
    }

    /** Clicks a row of SettingActivity and builds the sub-screen from the intent it started. */
    private <T extends Activity> T open(SettingActivity s, String row, Class<T> cls) {
        // performClick runs the row's listener synchronously, so the started intent can be read on
        // the next line.
        byText(s, row).performClick();
        started = shadowOf(s).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Presses the sub-screen's Back button and hands its result to SettingActivity. */
    private void back(SettingActivity s, Activity sub) {
        byText(sub, "Back").performClick();
        // Back must finish the sub-screen. The result code it set is read from the shadow and
        // delivered as Android would deliver it.
        assertTrue(sub.isFinishing());
        shadowOf(s).receiveResult(started, shadowOf(sub).getResultCode(), null);
    }

    /** A finger put down on the bar and dragged to {@code progress}, as in a scrolling container. */
    private static void drag(SeekBar bar, int progress) {
        shadowOf(Looper.getMainLooper()).idle(); // lays out rows just shown
        // x is the pixel of the wanted progress inside the padded track. For example, with width
        // 1000, no padding, max 30 and progress 10, x = round(1000 * 10 / 30) = 333.
        int x = bar.getPaddingLeft() + Math.round((bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Inside a scrolling container a seek bar starts dragging only after a move beyond the
        // touch slop. So the finger goes down at x, moves 60 px away, comes back and lifts at x,
        // which leaves the progress at x.
        float[] xs = {x, x + 60, x, x};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All four events share down time t and are 10 ms apart.
        for (int i = 0; i < 4; i++)
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0));
        // Runs anything the bar's listeners posted, such as starting the preview.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Radio buttons are found by their position in the group, which is also the integer the
     * screens save.
     */
    private static RadioButton child(Activity a, int group, int index) {
        return (RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(index);
    }

    @Test
    public void volumeSeekBarSetsStreamSavesPreviewsAndRestores() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.frog_hongnanpa), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SettingActivity s = setting();
        SeekBar bar = s.findViewById(R.id.seekBar2);
        // The bar spans the music stream's range.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // With no saved nVolume the bar starts at 5.
        assertEquals(5, bar.getProgress()); // the default nVolume

        // One drag to 10 sets the stream, saves nVolume, shows "10", starts the preview and shows
        // the motion image.
        drag(bar, 10);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(10, prefs().getInt("nVolume", -1));
        assertEquals("10", text(s, R.id.textView5));
        assertTrue(s.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, s.findViewById(R.id.imgViewMotion).getVisibility());

        // a touch on the scroll view stops the preview
        long t = SystemClock.uptimeMillis();
        s.findViewById(R.id.scrollView3).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertNull(s.mediaPlayer);
        assertEquals(View.GONE, s.findViewById(R.id.imgViewMotion).getVisibility());

        drag(bar, 12); // a new preview, stopped by close
        assertNotNull(s.mediaPlayer);
        byText(s, "Close").performClick();
        assertNull(s.mediaPlayer);
        // Close puts the stream back to the 3 it had before the screen opened, while nVolume keeps
        // 12.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(12, prefs().getInt("nVolume", -1));
    }

    @Test
    public void quietHoursPickedInTimePickerAndUntickedOff() {
        SettingActivity s = setting();
        // The quiet-hour buttons stay hidden until the box is ticked.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.button10).getVisibility());
        s.findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.button11).getVisibility());
        assertTrue(prefs().getBoolean("nSilentMode", false));

        // Each entry is {button id, hour, minute}: button10 sets the start and button11 the end.
        for (int[] pick : new int[][]{{R.id.button10, 7, 5}, {R.id.button11, 21, 30}}) {
            s.findViewById(pick[0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(pick[1], pick[2]);
            // The positive button applies the time. Labels and preferences use two-digit "HH:mm",
            // so 7 and 5 become "07:05".
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("07:05", text(s, R.id.textView8));
        assertEquals("21:30", text(s, R.id.textView10));
        assertEquals("07:05", prefs().getString("nStartTime", ""));
        assertEquals("21:30", prefs().getString("nEndTime", ""));

        s.findViewById(R.id.checkBox).performClick();
        assertFalse(prefs().getBoolean("nSilentMode", true));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.button10).getVisibility());
        // Unticking greys the label with colorxml_color_42 but does not erase the times.
        assertEquals(s.getColor(R.color.colorxml_color_42), ((TextView) s.findViewById(R.id.textView8)).getCurrentTextColor());
        assertEquals("07:05", prefs().getString("nStartTime", "")); // kept for the next tick

        // A fresh screen reads the saved values back.
        SettingActivity again = setting(); // shows what was saved
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
        assertEquals("21:30", text(again, R.id.textView10));
    }

    @Test
    public void alertTicksAreSaved() {
        SettingActivity s = setting();
        // ccCheckBox starts checked, so the same click that turns the other three on turns
        // cableOff off.
        assertTrue(((CheckBox) s.findViewById(R.id.ccCheckBox)).isChecked()); // cable-off is on by default
        for (int id : new int[]{R.id.checkBox2, R.id.pickupchkBox, R.id.checkRepeat, R.id.ccCheckBox})
            s.findViewById(id).performClick();
        assertTrue(prefs().getBoolean("nNotificationMode", false));
        assertTrue(prefs().getBoolean("nPickupMode", false));
        assertTrue(prefs().getBoolean("nIsRepeat", false));
        assertFalse(prefs().getBoolean("cableOff", true));
        SettingActivity again = setting();
        assertTrue(((CheckBox) again.findViewById(R.id.checkRepeat)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.ccCheckBox)).isChecked());
    }

    @Test
    public void musicScreenOpensOnlyWithStoragePermissions() {
        SettingActivity s = setting();
        s.findViewById(R.id.textChgArm).performClick();
        // Without storage permissions the row asks for them with code 1004 instead of opening the
        // music screen. Robolectric records the request as an ACTION_REQUEST_PERMISSIONS activity
        // start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(s).getNextStartedActivity().getAction());
        assertEquals(1004, shadowOf(s).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The answer is delivered by hand with both permissions denied.
        s.onRequestPermissionsResult(1004, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(str(R.string.info_auth_text), ((TextView) guide.findViewById(R.id.txtContent)).getText().toString());
        // A denial shows the info_auth_text guide and starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
        guide.dismiss(); // else its 7 s timer dismisses it from another thread during a later test

        // Once both are granted, the same row opens MusicActivity with parentview "SETTING".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        s.findViewById(R.id.textChgArm).performClick();
        Intent music = shadowOf(s).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("SETTING", music.getStringExtra("parentview"));
    }

    @Test
    public void cautionOptionSavedAndLabelled() {
        SettingActivity s = setting();
        // The default index 0 labels the row content_txt_73.
        assertEquals(str(R.string.content_txt_73), text(s, R.id.textView34));
        CautionActivity c = open(s, "Caution alert", CautionActivity.class);
        assertTrue(child(c, R.id.radioGroup, 0).isChecked());
        byText(c, "Off").performClick();
        // "Off" is child 2, and the row then reads content_txt_33.
        assertEquals(2, prefs().getInt("nBatteryStatusCautionAlert", -1));
        back(s, c);
        assertEquals(str(R.string.content_txt_33), text(s, R.id.textView34));
    }

    @Test
    public void trickleMinutesInStepsOfTen() {
        SettingActivity s = setting();
        assertEquals("10 minutes", text(s, R.id.textMinute));
        TrickleActivity t = open(s, "Trickle alert", TrickleActivity.class);
        assertEquals("10 minutes", text(t, R.id.textlvl));
        ((SeekBar) t.findViewById(R.id.triLvlSeekBar)).setProgress(26);
        assertEquals(30, prefs().getInt("nTrickleTimes", -1)); // snaps to the nearest step
        View plus = byText(t, "+"), minus = byText(t, "-");
        // Three presses of "+" at 30 keep 30, the upper bound, and one "-" then gives 20.
        plus.performClick();
        plus.performClick();
        plus.performClick();
        assertEquals(30, prefs().getInt("nTrickleTimes", -1));
        minus.performClick();
        assertEquals("20 minutes", text(t, R.id.textlvl));
        back(s, t);
        assertEquals("20 minutes", text(s, R.id.textMinute));
    }

    @Test
    public void voiceAlertTicksSavedAndLabelled() {
        SettingActivity s = setting();
        assertEquals(str(R.string.content_txt_33), text(s, R.id.textOnOff2));
        TTSActivity v = open(s, "Voice guide", TTSActivity.class);
        // boxes and keys are parallel: ticking boxes[i] must save keys[i] as true.
        int[] boxes = {R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.checkBox4};
        String[] keys = {"nTTSModeLowBattery", "nTTSModeVeryLowBattery", "nTTSModeVeryVeryLowBattery", "nTTSModeFirstBattery"};
        for (int i = 0; i < 4; i++) {
            v.findViewById(boxes[i]).performClick();
            assertTrue(keys[i], prefs().getBoolean(keys[i], false));
        }
        // Once a box is ticked, textView15 reads content_txt_30.
        assertEquals(str(R.string.content_txt_30), text(v, R.id.textView15));
        back(s, v);
        // Any ticked voice alert labels the row content_txt_73. After all four are unticked again,
        // it reads content_txt_33.
        assertEquals(str(R.string.content_txt_73), text(s, R.id.textOnOff2));
        v = open(s, "Voice guide", TTSActivity.class);
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) v.findViewById(boxes[i])).isChecked());
            v.findViewById(boxes[i]).performClick();
        }
        back(s, v);
        assertEquals(str(R.string.content_txt_33), text(s, R.id.textOnOff2));
    }

    @Test
    public void alertModePatternAndLevelSaved() {
        // nIsAlarm starts true so the test can see that moving the level bar clears it.
        prefs().edit().putBoolean("nIsAlarm", true).commit();
        SettingActivity s = setting();
        VibrateActivity v = open(s, "Alert mode", VibrateActivity.class);
        v.findViewById(R.id.radioButton3).performClick(); // vibrate only
        assertEquals(1, prefs().getInt("nAlertMode", -1));
        // Mode 1, vibrate only, hides the level row.
        assertEquals(View.GONE, v.findViewById(R.id.relativeLayout6).getVisibility());
        v.findViewById(R.id.radioButton5).performClick();
        // radioButton5 saves pattern index 2 and previews it as intermittentBuzz.
        assertEquals(2, prefs().getInt("nVibrateVal", -1));
        ShadowVibrator vib = shadowOf((Vibrator) v.getSystemService(Context.VIBRATOR_SERVICE));
        assertArrayEquals(ThresholdTables.intermittentBuzz(), vib.getPattern());
        v.findViewById(R.id.radioButton4).performClick(); // sound and vibration
        assertEquals(View.VISIBLE, v.findViewById(R.id.relativeLayout6).getVisibility());

        SeekBar level = v.findViewById(R.id.batteryLvlSeekBar);
        drag(level, 50); // a narrow bar: a pixel is more than one step, -/+ fine-tune
        int p = level.getProgress();
        // A tolerance of 1 allows for pixel rounding on the narrow bar.
        assertEquals(50, p, 1);
        assertEquals(p, prefs().getInt("nBatteryLevel", -1));
        assertFalse(prefs().getBoolean("nIsAlarm", true));
        byText(v, "-").performClick();
        // "-" lowers the level by one, and the label shows it with a percent sign.
        assertEquals((p - 1) + "%", text(v, R.id.textView58));
        back(s, v);
        // Back relabels SettingActivity: textView30 shows cont_1 for mode 2, and txtBL shows
        // content_txt_94 with the lowered level.
        assertEquals(str(R.string.cont_1), text(s, R.id.textView30));
        assertEquals(str(R.string.content_txt_94) + " : " + (p - 1) + "%", text(s, R.id.txtBL));
        assertFalse(vib.isVibrating()); // the preview stops with the screen
    }

    @Test
    public void notificationIconStyleAndChannelSettings() {
        SettingActivity s = setting();
        assertEquals(str(R.string.btn_setting_text2), text(s, R.id.textOnOff));
        NotiActivity n = open(s, "Notification", NotiActivity.class);
        assertEquals(View.VISIBLE, n.findViewById(R.id.setting_layout).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.togleLayout).getVisibility());

        byText(n, "Icon style 2").performClick();
        assertEquals(1, prefs().getInt("sBatteryStatus", -1));
        // Changing the icon style stops BatteryManageService and starts it again, in that order.
        assertEquals(BatteryManageService.class.getName(), shadowOf(n).getNextStoppedService().getComponent().getClassName());
        assertEquals(BatteryManageService.class.getName(), shadowOf(n).getNextStartedService().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) n.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked, coming back from the channel settings for "smt_ch_bar" shows
        // the cont_45 dialog. Confirming it opens the app's notification settings, and enableNoti
        // stays false.
        shadowOf(nm).setNotificationsEnabled(false);
        n.findViewById(R.id.setting_btn).performClick();
        Intent channel = shadowOf(n).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("smt_ch_bar", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        shadowOf(n).receiveResult(channel, Activity.RESULT_OK, null);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.cont_45), ((TextView) blocked.findViewById(R.id.txtContent)).getText().toString());
        blocked.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(blocked.isShowing());
        Intent app = shadowOf(n).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.getAction());
        assertEquals(n.getPackageName(), app.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(prefs().getBoolean("enableNoti", false));

        // With notifications allowed, the same return saves enableNoti as true and starts the
        // service again.
        shadowOf(nm).setNotificationsEnabled(true);
        n.findViewById(R.id.setting_btn).performClick();
        shadowOf(n).receiveResult(shadowOf(n).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("enableNoti", false));
        assertNotNull(shadowOf(n).getNextStartedService());
        back(s, n);
        assertEquals(str(R.string.btn_setting_text2), text(s, R.id.textOnOff));
    }

    @Test
    public void languagePickedRestartsBothScreens() {
        SettingActivity s = setting();
        LanguageActivity l = open(s, "Language", LanguageActivity.class);
        // Korean is child 3. Picking it saves sLangRdo 3 and sLanguage "ko", switches the app
        // locale to KOREA, and makes the screen finish and restart itself.
        byText(l, "한국어").performClick();
        assertEquals(3, prefs().getInt("sLangRdo", -1));
        assertEquals("ko", prefs().getString("sLanguage", ""));
        assertEquals(Locale.KOREA, app().getResources().getConfiguration().getLocales().get(0));
        assertTrue(l.isFinishing());
        Intent restart = shadowOf(l).getNextStartedActivity();
        // The restarted screen shows the pick checked.
        LanguageActivity l2 = Robolectric.buildActivity(LanguageActivity.class, restart).setup().get();
        assertTrue(((RadioButton) byText(l2, "한국어")).isChecked());
        byText(l2, "Back").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(l2).getResultCode());
        // by hand: the restart's own start of LanguageActivity hides code 200 from receiveResult
        s.onActivityResult(200, shadowOf(l2).getResultCode(), null);
        // Request code 200 with RESULT_OK makes SettingActivity finish and start itself again, and
        // the new instance names the language in txtView2.
        assertTrue(s.isFinishing());
        Intent fresh = shadowOf(s).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), fresh.getComponent().getClassName());
        SettingActivity s2 = Robolectric.buildActivity(SettingActivity.class, fresh).setup().get();
        assertEquals("한국어", text(s2, R.id.txtView2));
        // Leaving the language screen without a change must not restart SettingActivity.
        back(s2, open(s2, "Language", LanguageActivity.class)); // a visit without a change
        assertFalse(s2.isFinishing());
    }

    /** Android hands the caller the result that is set when finish() runs; this keeps that code. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Stays null until the first finish(). Later calls do not overwrite it, so it keeps the
         * code delivered first.
         */
        Integer delivered;
        @Implementation
        protected void finish() {
            if (delivered == null) delivered = getResultCode();
            super.finish();
        }
    }

    @Test
    @Config(shadows = ResultAtFinish.class)
    public void subScreensHandResultOkToTheCallerOnBack() {
        prefs().edit().putBoolean("icl", true).commit(); // a language was picked
        Class<?>[] screens = {CautionActivity.class, TrickleActivity.class, TTSActivity.class,
                VibrateActivity.class, LanguageActivity.class};
        // Each screen is built without an intent, and its Back button must have set RESULT_OK by
        // the time finish() runs.
        for (Class<?> c : screens) {
            Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
            byText(a, "Back").performClick();
            // The cast works because the Config installs ResultAtFinish as the shadow of every
            // Activity in this test.
            assertEquals(c.getSimpleName(), (Integer) Activity.RESULT_OK, ((ResultAtFinish) shadowOf(a)).delivered);
        }
    }

    @Test
    public void brazilianPortugueseRestartKeepsTheCaller() {
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        byText(l, "Português (Brasil)").performClick();
        // Picking Brazilian Portuguese switches the app locale to pt-BR before the screen
        // restarts.
        assertEquals(new Locale("pt", "BR"), app().getResources().getConfiguration().getLocales().get(0));
        // the new screen takes over the caller, so leaving it tells SettingActivity of the change
        assertNotEquals(0, shadowOf(l).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }

    @Test
    public void loopingPreviewStopsWhileTheScreenIsAway() {
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<VibrateActivity> c = Robolectric.buildActivity(VibrateActivity.class).setup();
        ShadowVibrator vib = shadowOf((Vibrator) c.get().getSystemService(Context.VIBRATOR_SERVICE));
        // radioButton5 starts the looping intermittent preview.
        c.get().findViewById(R.id.radioButton5).performClick();
        assertTrue(vib.isVibrating());
        c.pause().stop(); // the user switches to another app
        assertFalse(vib.isVibrating());
        c.restart().resume(); // and comes back
        // After restart and resume the preview runs again with the same pattern.
        assertTrue(vib.isVibrating());
        assertArrayEquals(ThresholdTables.intermittentBuzz(), vib.getPattern());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void radioGroupsAreReadByChildIndex() {
        // The order 1, 2, 0 makes each click a change, and ends on index 0, the default.
        for (int i : new int[]{1, 2, 0}) {
            CautionActivity c = Robolectric.buildActivity(CautionActivity.class).setup().get();
            child(c, R.id.radioGroup, i).performClick();
            assertEquals(i, prefs().getInt("nBatteryStatusCautionAlert", -1));
            // A freshly built screen must check the same child, so saving and loading use the same
            // index.
            assertTrue(child(Robolectric.buildActivity(CautionActivity.class).setup().get(), R.id.radioGroup, i).isChecked());
        }
        for (int i = 1; i >= 0; i--) {
            // The two icon styles, 1 and then 0, are saved and restored the same way.
            child(Robolectric.buildActivity(NotiActivity.class).setup().get(), R.id.radioGroup, i).performClick();
            assertEquals(i, prefs().getInt("sBatteryStatus", -1));
            assertTrue(child(Robolectric.buildActivity(NotiActivity.class).setup().get(), R.id.radioGroup, i).isChecked());
        }
        // alert mode: the battery row is hidden for "vibrate only" (1), also when the screen reopens
        for (int i : new int[]{1, 0, 2, 1}) {
            // The order 1, 0, 2, 1 covers hiding, showing and hiding the row again.
            child(Robolectric.buildActivity(VibrateActivity.class).setup().get(), R.id.radioGroup, i).performClick();
            assertEquals(i, prefs().getInt("nAlertMode", -1));
            VibrateActivity v = Robolectric.buildActivity(VibrateActivity.class).setup().get();
            assertTrue(child(v, R.id.radioGroup, i).isChecked());
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, v.findViewById(R.id.relativeLayout6).getVisibility());
        }
        // each pattern previews what BatteryStatusActivity plays for the saved index
        long[][] played = {ThresholdTables.normalBuzz, ThresholdTables.weakBuzz,
                ThresholdTables.intermittentBuzz(), null, ThresholdTables.continuousBuzz()};
        // Index 3 has no pattern in played. That preview is a single duration, so it is compared
        // with persistentBuzz through getMilliseconds.
        VibrateActivity v = Robolectric.buildActivity(VibrateActivity.class).setup().get();
        ShadowVibrator vib = shadowOf((Vibrator) v.getSystemService(Context.VIBRATOR_SERVICE));
        // Going from 4 down to 0 makes each click a change and leaves index 0 saved.
        for (int i = 4; i >= 0; i--) {
            child(v, R.id.radioGroup2, i).performClick();
            assertEquals(i, prefs().getInt("nVibrateVal", -1));
            if (played[i] == null) assertEquals(ThresholdTables.persistentBuzz, vib.getMilliseconds());
            else assertArrayEquals(played[i], vib.getPattern());
        }
        // After index 0 was saved last, a new screen checks child 0.
        assertTrue(child(Robolectric.buildActivity(VibrateActivity.class).setup().get(), R.id.radioGroup2, 0).isChecked());
        // the language row names the button LanguageActivity checks for the saved index
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        SettingActivity s = setting();
        // For each index from 2 to 78, loadSettings must label txtView2 with the text of
        // LanguageActivity's child at that index. getChildAt gives null past the last child, so
        // the group needs at least 79 buttons.
        for (int i = 2; i < 79; i++) {
            prefs().edit().putInt("sLangRdo", i).commit();
            s.loadSettings();
            assertEquals(child(l, R.id.radioGroup1, i).getText().toString(), text(s, R.id.txtView2));
        }
    }

    @Test
    public void boundsOfTrickleLevelAndVolume() {
        TrickleActivity t = Robolectric.buildActivity(TrickleActivity.class).setup().get();
        byText(t, "-").performClick();
        // "-" at the default 10 leaves 10.
        assertEquals(10, prefs().getInt("nTrickleTimes", -1)); // at least 10
        drag((SeekBar) t.findViewById(R.id.triLvlSeekBar), 0);
        assertEquals("10 minutes", text(t, R.id.textlvl));
        // After dragging to 30, "+" leaves 30.
        drag((SeekBar) t.findViewById(R.id.triLvlSeekBar), 30);
        byText(t, "+").performClick();
        assertEquals(30, prefs().getInt("nTrickleTimes", -1)); // at most 30

        VibrateActivity v = Robolectric.buildActivity(VibrateActivity.class).setup().get();
        // "+" leaves the label at "100%".
        byText(v, "+").performClick();
        assertEquals("100%", text(v, R.id.textView58));
        // After dragging to 0, "-" leaves 0.
        drag((SeekBar) v.findViewById(R.id.batteryLvlSeekBar), 0);
        byText(v, "-").performClick();
        assertEquals(0, prefs().getInt("nBatteryLevel", -1));

        // a ringtone alert: the bar spans and sets the ring stream, which is put back on close
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // With isRingTone set, the volume bar spans STREAM_RING instead of the music stream.
        prefs().edit().putBoolean("isRingTone", true).putInt("nVolume", 2).putString("ringToneUri", RING).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SettingActivity s = setting();
        SeekBar bar = s.findViewById(R.id.seekBar2);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), bar.getMax());
        // Dragging to the end sets the ring stream to its maximum and plays the ringtone preview.
        // Close restores the earlier ring volume of 1.
        drag(bar, bar.getMax());
        assertEquals(bar.getMax(), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(s.mediaPlayer.isPlaying());
        byText(s, "Close").performClick();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void settingLabelsFollowStoredValues() throws Exception {
        // Writes a saved song path straight to the file, and the label shows only its file name,
        // "frog.mp3".
        File path = new File(FileUtil.appDirPath, "pmapp_music_path_smart.txt");
        path.getParentFile().mkdirs();
        Files.write(path.toPath(), "/sdcard/Music/frog.mp3".getBytes());
        prefs().edit().putBoolean("nTTSModeFirstBattery", true).putInt("nTrickleTimes", 30)
                .putInt("nBatteryLevel", 80).commit();
        SettingActivity s = setting();
        assertEquals(str(R.string.content_txt_49) + "\nfrog.mp3", text(s, R.id.textSong));
        assertEquals(str(R.string.content_txt_73), text(s, R.id.textOnOff2)); // one voice alert is enough
        assertEquals("30 minutes", text(s, R.id.textMinute));
        // With sLangRdo unset, index 0 labels the row cont_txt_6.
        assertEquals(str(R.string.cont_txt_6), text(s, R.id.txtView2)); // 0: automatic
        // modes and caution are indexed by the value saved for both keys: alert modes 0, 1 and 2
        // give content_txt_58, content_txt_59 and cont_1, and caution values 0 and 1 give
        // content_txt_73 while 2 gives content_txt_33.
        int[] modes = {R.string.content_txt_58, R.string.content_txt_59, R.string.cont_1};
        String[] caution = {str(R.string.content_txt_73), str(R.string.content_txt_73), str(R.string.content_txt_33)};
        for (int i = 0; i < 3; i++) {
            prefs().edit().putInt("nAlertMode", i).putInt("nBatteryStatusCautionAlert", i).commit();
            s.loadSettings();
            assertEquals(str(modes[i]), text(s, R.id.textView30));
            assertEquals(caution[i], text(s, R.id.textView34));
            // The level label stays at 80% whatever the alert mode is.
            assertEquals(str(R.string.content_txt_94) + " : 80%", text(s, R.id.txtBL));
        }
    }
}
