/*
 * Exercises MusicActivity under Robolectric: listing songs from a fake MediaStore provider,
 * playing and moving between them, searching, picking a song or ringtone as the full-charge alarm
 * sound, resetting it, and what the screen says when loading fails or finds nothing. setUp
 * registers Media under the "media" authority, grants storage permissions, runs AsyncTask work
 * inline and registers a duration with ShadowMediaPlayer for every file it creates, so each test
 * starts with three 30 s songs. Time moves only through idle(), which advances the main looper's
 * clock. Several tests also build SettingActivity or BatteryStatusActivity to check that a pick
 * reaches them through the "smartPm" preferences and FileUtil.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The 1000dp-tall window lets the list lay out all three rows, which row() and tapRow need because
 * getChildAt only reaches rows that have views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MusicTest {

    /** MediaStore as the device serves it: the test's songs, or SecurityException without the storage permission. */
    public static class Media extends ContentProvider {
        /**
         * Rows are {title, artist, path}; query puts index 0 in "title", 1 in "artist" and 2 in
         * "_data". It is static and never cleared, so setUp assigns it before each test and
         * songs() can swap it before a screen is built.
         */
        static String[][] songs;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            // The check runs on every query, so after denyPermissions the next load fails with
            // SecurityException instead of returning rows.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) throw new SecurityException("storage");
            if (uri.getPath().startsWith("/internal")) {                  // a ringtone: its title
                MatrixCursor r = new MatrixCursor(proj);
                Object[] row = new Object[proj.length];
                // Whatever columns are projected, "title" reads "Bell" and every other column
                // reads "9", the same number that ends BELL.
                for (int i = 0; i < proj.length; i++) row[i] = "title".equals(proj[i]) ? "Bell" : "9";
                r.addRow(row);
                return r;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist", "title", "album", "_data", "album_id"});
            for (int i = 0; i < songs.length; i++)
                c.addRow(new Object[]{i + 1, songs[i][1], songs[i][0], "Album", songs[i][2], 7});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final File music = new File(FileUtil.storagePath, "Music");

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, so the song list is loaded
        // by the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowMediaPlayer needs media info registered for a data source before a player can be
        // prepared with it. BELL gets 3000 ms, and each file from song() gets 30000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BELL), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Removes any song path saved by an earlier test, so each test starts without a picked
        // song.
        new File(FileUtil.appDirPath, "pmapp_music_path_smart.txt").delete();
        // The first title and artist are longer than the player labels allow, which is what the
        // truncation checks in the playback test rely on.
        songs(new String[]{"A Very Long Song Title", "An Artist With Long Name", song("a.mp3")},
                new String[]{"Blue", "Bee", song("b.mp3")},
                new String[]{"Cold", "Cee", song("c.mp3")});
    }

    /**
     * Creates an empty file in the Music folder, registers a 30 s duration for its path and
     * returns that path for the "_data" column.
     */
    private String song(String name) {
        music.mkdirs();
        File f = new File(music, name);
        try { f.createNewFile(); } catch (Exception e) { throw new RuntimeException(e); }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return f.getPath();
    }

    private static void songs(String[]... rows) { Media.songs = rows; }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, such as seek bar
     * updates or a song's completion. idle(0) runs only tasks that are already due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private MusicActivity open() {
        return Robolectric.buildActivity(MusicActivity.class, new Intent().putExtra("parentview", "SETTING")).setup().get();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, and the
     * first match is taken. found.get(0) throws IndexOutOfBoundsException when nothing matches.
     */
    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Reads the content text of the latest dialog, which is where the screens show their guide
     * messages.
     */
    private static String guide() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.txtContent)).getText().toString();
    }

    /**
     * Passes pos as both position and id, and clicks the row's laid-out child, so the row must be
     * on screen.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private String str(int id) { return app.getString(id); }

    /**
     * Reads a view inside a laid-out row; rows without views give a NullPointerException.
     */
    private static String row(ListView list, int pos, int id) {
        return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
    }

    /** Each guide closes itself (a Timer, 2-3 s) unless its screen is closing; waiting here also keeps it out of the next test. */
    @After
    public void guidesCloseThemselves() throws InterruptedException {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            // Dialogs without a txtTitle view are not guides. Guides whose screen is finishing do
            // not close on their own, so both kinds are skipped.
            if (d.findViewById(R.id.txtTitle) == null || ((Activity) c).isFinishing()) continue;
            // Polls up to 50 times at 100 ms, about 5 s of real time, idling the main looper each
            // round so a dismissal posted from the Timer thread can run. Real sleeping is needed
            // because a Timer runs on its own thread, not on the looper clock.
            for (int i = 0; i < 50 && d.isShowing(); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void playsTheTappedSongWithSeekPauseNextPreviousRepeatVolumeAndStop() {
        MusicActivity a = open();
        ListView list = a.getListView();
        assertEquals(3, list.getCount());
        assertEquals("Blue", row(list, 1, R.id.row_title));
        assertEquals("Bee", row(list, 1, R.id.row_artist));
        tapRow(list, 0);
        // Labels are cut to 15 characters followed by "...": "A Very Long Song Title" becomes "A
        // Very Long Son..." and "An Artist With Long Name" becomes "An Artist With ...".
        assertEquals("A Very Long Son...", text(a, R.id.playGok));
        assertEquals("An Artist With ...", text(a, R.id.playSinger));
        assertTrue(a.mediaPlayer.isPlaying());
        // 900 ms of looper time lets the playing shadow advance, so the seek bar's progress is
        // above zero.
        idle(900);
        SeekBar seek = a.findViewById(R.id.seekBar);
        int at = seek.getProgress();
        assertTrue(at > 0);
        // The label is mm:ss of the position over the 30 000 ms length. For example, a progress of
        // 900 gives 900/60000 = 0 minutes and 900/1000 % 60 = 0 seconds, so the label reads "00:00
        // / 00:30".
        assertEquals(String.format("%02d:%02d / 00:30", at / 60000, at / 1000 % 60), text(a, R.id.totTime));
        a.findViewById(R.id.button3).performClick();                  // pause
        assertFalse(a.mediaPlayer.isPlaying());
        // While paused, 2 s of idling must leave the seek bar where it was.
        idle(2000);
        assertEquals(at, seek.getProgress());
        a.findViewById(R.id.button3).performClick();                  // resume
        assertTrue(a.mediaPlayer.isPlaying());
        // From the first song, Next gives Blue and then Cold. A third Next on the last song leaves
        // Cold playing.
        String[] nexts = {"Blue", "Cold", "Cold"};                    // next repeats the last
        for (String t : nexts) { button(a, "Next").performClick(); assertEquals(t, text(a, R.id.playGok)); }
        // From Cold, Previous goes back to Blue and then the first song, and does not go past
        // index 0.
        String[] prevs = {"Blue", "A Very Long Son...", "A Very Long Son..."}; // previous stops at the first
        for (String t : prevs) { a.findViewById(R.id.prevSong).performClick(); assertEquals(t, text(a, R.id.playGok)); }
        a.findViewById(R.id.toggleButton).performClick();             // repeat on: the song plays again
        // 31 s passes the 30 s length, so the completion handler runs. With repeat on, the first
        // song starts again.
        idle(31000);
        assertEquals("A Very Long Son...", text(a, R.id.playGok));
        assertTrue(a.mediaPlayer.isPlaying());
        a.findViewById(R.id.toggleButton).performClick();             // repeat off: the next one plays
        // With repeat off, completion moves on to Blue, the next row.
        idle(31000);
        assertEquals("Blue", text(a, R.id.playGok));
        ((SeekBar) a.findViewById(R.id.seekVolumn)).setProgress(3);
        // The volume bar's progress is used directly as the STREAM_MUSIC level, so 3 becomes 3.
        assertEquals(3, ((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        button(a, "Stop").performClick();
        // Stop releases the player and clears the field. Pressing play/pause afterwards must not
        // create a new player.
        assertNull(a.mediaPlayer);
        a.findViewById(R.id.button3).performClick();
        assertNull(a.mediaPlayer);
    }

    @Test
    public void searchFiltersByTitleOrArtistAndSaysWhenNothingMatches() {
        MusicActivity a = open();
        ListView list = a.getListView();
        search(a, "bee");
        assertEquals(1, list.getCount());
        // "bee" matched only the artist "Bee", and "COLD" matches the title "Cold", so matching
        // ignores case and each query starts from the full list, not the previous result.
        search(a, "COLD");                                            // each search looks through every song
        assertEquals(1, list.getCount());
        assertEquals("Cold", row(list, 0, R.id.row_title));
        assertEquals("Cee", row(list, 0, R.id.row_artist));
        tapRow(list, 0);
        assertEquals("Cold", text(a, R.id.playGok));
        search(a, "zzz");
        // When no song matches, the content_txt_99 guide is shown and the list keeps its previous
        // single "Cold" row.
        assertEquals(str(R.string.content_txt_99), guide());
        assertEquals(1, list.getCount());
    }

    /**
     * Opens the search dialog, types the query and presses the dialog's close button, which
     * applies the filter. idle(0) then runs the list update it posts.
     */
    private void search(MusicActivity a, String q) {
        button(a, "Search").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.searchText)).setText(q);
        d.findViewById(R.id.btnClose).performClick();
        idle(0);
    }

    @Test
    public void pickedSongIsSavedPlayedByTheFullChargeAlarmAndShownInSettings() {
        // isRingTone starts true so the test can see that picking a song turns it off.
        prefs().edit().putBoolean("isRingTone", true).commit();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.textChgArm).performClick();
        // SettingActivity starts the music screen for a result. The same intent is used to build
        // the screen and later to hand the result back.
        Intent toMusic = shadowOf(setting).getNextStartedActivityForResult().intent;
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, toMusic).setup().get();
        // Row 1's option button opens a dialog for "Blue", and its btnLayout confirms the pick.
        a.getListView().getChildAt(1).findViewById(R.id.musicOptionBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Blue", ((TextView) d.findViewById(R.id.subjectTextView)).getText().toString());
        assertEquals("Bee", ((TextView) d.findViewById(R.id.singerTextView)).getText().toString());
        d.findViewById(R.id.btnLayout).performClick();
        assertEquals(str(R.string.info_song_complete_text), guide());
        String b = new File(music, "b.mp3").getPath();
        // The pick is stored in two places, FileUtil's saved path and the "alarmSongPath"
        // preference, and isRingTone is cleared.
        assertEquals(b, FileUtil.loadMusicPath());
        assertEquals(b, prefs().getString("alarmSongPath", ""));
        assertFalse(prefs().getBoolean("isRingTone", true));
        button(a, "Close").performClick();
        // After the result comes back, SettingActivity's textSong shows content_txt_49 and only
        // the file name.
        shadowOf(setting).receiveResult(toMusic, Activity.RESULT_OK, null);
        assertEquals(str(R.string.content_txt_49) + "\nb.mp3", text(setting, R.id.textSong));

        // The full-charge alarm then plays the picked file.
        BatteryStatusActivity alarm = fullChargeAlarm();
        assertEquals(DataSource.toDataSource(b), shadowOf(alarm.alarmPlayer).getDataSource());
        assertTrue(alarm.alarmPlayer.isPlaying());
        assertEquals("b.mp3", text(alarm, R.id.musicTxt));
    }

    private SharedPreferences prefs() { return app.getSharedPreferences("smartPm", 0); }

    @Test
    public void pickedRingtoneIsSaved() {
        MusicActivity a = open();
        button(a, "Ringtone").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The ringtone picker is started with request code 777, and receiveResult matches the
        // returned URI to that request.
        assertEquals(777, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(BELL)));
        // The picked URI is saved as its string form, isRingTone is set, and a guide confirms the
        // pick.
        assertEquals(BELL, prefs().getString("ringToneUri", ""));
        assertTrue(prefs().getBoolean("isRingTone", false));
        assertEquals(str(R.string.info_song_complete_text), guide());
    }

    /**
     * A content URI under media/internal, so Media.query answers it with the "Bell" title row.
     */
    private static final String BELL = "content://media/internal/audio/media/9";

    @Test
    public void resetAsksThenClearsTheSongOrRingtoneAndTheAlarmPlaysTheBundledSound() {
        // The bundled raw sound, addressed by an android.resource URI. It is registered so a
        // player falling back to it can be prepared.
        String frog = "android.resource://" + app.getPackageName() + "/" + R.raw.frog_hongnanpa;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(frog), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicActivity a = open();
        // Picks c.mp3 (row 2) first, so there is something to reset.
        a.getListView().getChildAt(2).findViewById(R.id.musicOptionBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLayout).performClick();
        button(a, "Help").performClick();
        // Help shows content_txt_49 with the current sound's file name on a second line.
        assertEquals(str(R.string.content_txt_49) + "\nc.mp3", guide());
        button(a, "Reset sound").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.content_txt_47), guide());
        // Cancel leaves the saved song path as it was.
        ask.findViewById(R.id.buttonCancel).performClick();
        assertEquals(new File(music, "c.mp3").getPath(), FileUtil.loadMusicPath());
        reset(a);
        assertEquals(str(R.string.content_txt_48), guide());
        assertEquals("", FileUtil.loadMusicPath());
        // With no song saved and no ringtone, the alarm plays the bundled frog sound.
        assertEquals(DataSource.toDataSource(frog), shadowOf(fullChargeAlarm().alarmPlayer).getDataSource());
        button(a, "Help").performClick();
        // After a reset, Help names content_txt_50 instead of a file.
        assertEquals(str(R.string.content_txt_49) + "\n" + str(R.string.content_txt_50), guide());
        button(a, "Ringtone").performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(BELL)));
        button(a, "Help").performClick();
        // For a ringtone, Help shows its title as Media.query reports it ("Bell").
        assertEquals(str(R.string.content_txt_49) + "\nBell", guide());
        reset(a);
        // The reset also drops the ringtone, so the alarm falls back to the frog sound again.
        assertEquals(DataSource.toDataSource(frog), shadowOf(fullChargeAlarm().alarmPlayer).getDataSource());
    }

    /**
     * Presses "Reset sound" and confirms the dialog that asks.
     */
    private static void reset(MusicActivity a) {
        button(a, "Reset sound").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
    }

    /** The full-charge alarm as the service's "fulled" notification opens it, through MainActivity. */
    private static BatteryStatusActivity fullChargeAlarm() {
        // A "fulled" action with ratio 100 makes MainActivity start the status screen. That
        // started intent is used to build BatteryStatusActivity as the notification path would.
        Intent full = new Intent().putExtra("action", "fulled").putExtra("ratio", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, full).setup().get();
        return Robolectric.buildActivity(BatteryStatusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loadingShowsTheSpinnerThenSaysWhyTheListIsEmpty() {
        MusicActivity a = open();
        // The first dialog the screen shows is the loading spinner. Because loading runs inline,
        // it is already hidden when setup() returns.
        Dialog spinner = ShadowDialog.getShownDialogs().get(0);
        assertTrue(spinner instanceof android.app.ProgressDialog);
        assertFalse(spinner.isShowing());
        // With no rows, a fresh screen explains the empty list with info_scan_result_text.
        songs();
        open();
        assertEquals(str(R.string.info_scan_result_text), guide());
        // Without read permission Media.query throws SecurityException, and the guide shows
        // info_auth_text in brackets followed by info_2.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        assertEquals("[" + str(R.string.info_auth_text) + "]" + str(R.string.info_2), guide());
    }

    @Test
    public void afterStopTheReplayedSongStillRepeatsOrMovesOn() {
        MusicActivity a = open();
        // Stop clears the player. The next tap must build a new player whose completion still
        // honours repeat: Blue plays again, then Cold follows once repeat is off.
        tapRow(a.getListView(), 0);
        button(a, "Stop").performClick();
        tapRow(a.getListView(), 1);
        a.findViewById(R.id.toggleButton).performClick();
        idle(31000);
        assertEquals("Blue", text(a, R.id.playGok));
        assertTrue(a.mediaPlayer.isPlaying());
        a.findViewById(R.id.toggleButton).performClick();
        idle(31000);
        assertEquals("Cold", text(a, R.id.playGok));
    }

    @Test
    public void songPickedFromSearchResultsReplacesTheRingtone() {
        // A ringtone is set first. "cee" leaves only Cold, so row 0 must mean the filtered row
        // (c.mp3), not the first song of the full list.
        prefs().edit().putBoolean("isRingTone", true).putString("ringToneUri", BELL).commit();
        MusicActivity a = open();
        search(a, "cee");
        a.getListView().getChildAt(0).findViewById(R.id.musicOptionBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLayout).performClick();
        String c = new File(music, "c.mp3").getPath();
        assertEquals(c, FileUtil.loadMusicPath());
        assertEquals(c, prefs().getString("alarmSongPath", ""));
        assertFalse(prefs().getBoolean("isRingTone", true));
        button(a, "Help").performClick();
        assertEquals(str(R.string.content_txt_49) + "\nc.mp3", guide());
    }

    @Test
    public void helpFallsBackToTheDefaultWhenTheSoundIsGone() {
        // The saved path names a file that was never created, so Help must fall back to
        // content_txt_50.
        FileUtil.saveMusicPath(new File(music, "gone.mp3").getPath());
        MusicActivity a = open();
        button(a, "Help").performClick();
        String byDefault = str(R.string.content_txt_49) + "\n" + str(R.string.content_txt_50);
        assertEquals(byDefault, guide());
        // A ringtone URI outside the "media" authority that the test provider serves must also
        // give the default text.
        prefs().edit().putBoolean("isRingTone", true).putString("ringToneUri", "content://settings/none").commit();
        button(a, "Help").performClick();
        assertEquals(byDefault, guide());
    }

    /** Android hands the caller (SettingActivity, request 999) the result set when finish() runs. */
    public static class ResultAtFinish extends MusicActivity {
        /**
         * -9 means finish() has not run. After finish() it holds the result code set at that
         * moment.
         */
        int code = -9;
        @Override public void finish() { code = shadowOf(this).getResultCode(); super.finish(); }
    }

    @Test
    public void backAndCloseReturnOk() {
        // Both the back key and the Close button must set RESULT_OK before finishing.
        ResultAtFinish a = Robolectric.buildActivity(ResultAtFinish.class).setup().get();
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, a.code);
        a = Robolectric.buildActivity(ResultAtFinish.class).setup().get();
        button(a, "Close").performClick();
        assertEquals(Activity.RESULT_OK, a.code);
    }

    /** Album art too large to decode (a 50000 x 50000 PNG: an OutOfMemoryError on a device, an exception here) leaves its rows in the list. */
    @Test
    public void rowsWhoseAlbumArtFailsToDecodeStillShow() throws Exception {
        // Builds an image stream in memory: a fixed signature, a header chunk, and an empty data
        // chunk.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", new byte[]{0, 0, (byte) 0xC3, 0x50, 0, 0, (byte) 0xC3, 0x50, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", new byte[0]);
        // Served at the albumart URI for album_id 7, which every Media row carries, so every row's
        // art load meets this image.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/7"),
                () -> new ByteArrayInputStream(b.toByteArray()));
        ListView list = open().getListView();
        // getChildCount counts the laid-out rows, and all three must survive the failed decode.
        assertEquals(3, list.getChildCount());
        assertEquals("Blue", row(list, 1, R.id.row_title));
    }

    /**
     * Writes one chunk as a big-endian length, the type, the data, and a CRC32 over type and data.
     * writeBytes keeps the low byte of each char, which is enough for ASCII type names.
     */
    private static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
