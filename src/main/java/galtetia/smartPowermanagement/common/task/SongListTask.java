/*
 * Filters a list of AppInfo entries in the background and shows the matches in a ListView. A
 * spinner dialog appears in onPreExecute and is dismissed in showResults. doInBackground passes
 * the execute arguments to filterSongs, which keeps entries whose label or packageName contains
 * the first argument, ignoring case. showResults then shows a short notice for an empty result or
 * installs a SongRowAdapter. Each row shows album art read from the entry's Uri and has an option
 * button that opens showSongDialog, where the entry can be saved as the alarm song. The context is
 * cast to Activity throughout, so the task needs an Activity context.
 */
package galtetia.smartPowermanagement.common.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.model.AppInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongListTask extends AsyncTask {

    /**
     * Created in onPreExecute and cleared in showResults; it stays null when the activity was
     * already finishing.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    private Context context;
    /**
     * Replaced by the filtered list in filterSongs, so after a run it holds only the matches.
     */
    private List<AppInfo> songs;

    public SongListTask(Context context, ListView listView, List<AppInfo> songs) {
        this.context = context;
        this.listView = listView;
        this.songs = songs;
    }

    /**
     * Builds and shows the detail dialog for one entry. Picking the button stores the entry's
     * category through FileUtil and "alarmSongPath", clears "isRingTone", confirms with a notice
     * that closes after three seconds, and dismisses this dialog.
     */
    private void showSongDialog(final AppInfo song) {

        final Dialog songDialog = new Dialog(context);
        songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songDialog.setContentView(R.layout.dialog_song_view);

        // Any sTheme above 0 switches the dialog to the alternative colours; 0, the default when
        // unset, keeps the layout's own colours.
        int themeValue = 0;
        ImageView albumImageView = (ImageView) songDialog.findViewById(R.id.albumImageView);
        TextView subjectTextView = (TextView) songDialog.findViewById(R.id.subjectTextView);
        TextView singerTextView = (TextView) songDialog.findViewById(R.id.singerTextView);
        RelativeLayout musicMainLayout = (RelativeLayout) songDialog.findViewById(R.id.musicMainLayout);

        SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
        themeValue = pref.getInt("sTheme", 0);

        if (themeValue > 0) {
            musicMainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorxml_color_41));
            LinearLayout contentLayout = (LinearLayout) songDialog.findViewById(R.id.conTentLayout);
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white_thema_1));
            subjectTextView.setTextColor(context.getResources().getColor(R.color.colorxml_color_31));
            singerTextView.setTextColor(context.getResources().getColor(R.color.color_white_thema_2));
        }

        // With a null entry the dialog keeps the layout's default image and text.
        if (song != null) {
            Bitmap albumImage = loadAlbumArt(song.getUri());

            if (albumImage != null) {
                albumImageView.setImageBitmap(albumImage);
            } else {
                // Hiding the image and shrinking the layout go together, so no empty gap is left
                // where the art would be.
                albumImageView.setVisibility(View.GONE);

                // DP >>> pixel 변환
                int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, context.getResources().getDisplayMetrics());

                // 앨범 이미지가 없으면 레이아웃 높이를 130dp로 수정
                ViewGroup.LayoutParams param = musicMainLayout.getLayoutParams();
                param.height = heightInPixels;
            }

            // Titles longer than 26 characters are cut to their first 26 and given "...", so a
            // 30-character name shows as 29 characters.
            String mainTitle = song.getPackageName();
            if (mainTitle.length() > 26)
                mainTitle = mainTitle.substring(0, 26) + "...";
            subjectTextView.setText(mainTitle);

            String subTitle = song.getLabel();
            if (subTitle.length() > 26)
                subTitle = subTitle.substring(0, 26) + "...";
            singerTextView.setText(subTitle);
        }

        LinearLayout btnLayout = (LinearLayout) songDialog.findViewById(R.id.btnLayout);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration acknowledges the tap.
                vibrator.vibrate(50);

                // The same category string goes both to FileUtil and to "alarmSongPath", and
                // isRingTone is set to false. commit writes synchronously on the UI thread, unlike
                // apply.
                FileUtil.saveMusicPath(song.getCategory());
                context.getSharedPreferences("smartPm", Context.MODE_PRIVATE).edit().putString("alarmSongPath", song.getCategory()).putBoolean("isRingTone", false).commit();

                // The confirmation notice and the analytics property are skipped when the activity
                // is finishing, but the choice above is saved either way.
                if (context != null && !((Activity) context).isFinishing()) {

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    mFirebaseAnalytics.setUserProperty("알림노래설정", song.getPackageName());

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_guide);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                    final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);

                    txtTitle.setText(R.string.info_info_text);
                    txtContent.setText(R.string.info_song_complete_text);
                    dialog.show();

                    // The timer fires once after 3000 ms and cancels itself so its thread ends;
                    // the dismiss is skipped if the activity is finishing by then.
                    final Timer closeTimer = new Timer();
                    closeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            closeTimer.cancel();
                            if (!((Activity) context).isFinishing()) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }
                        }
                    }, 3000);
                }

                // The detail dialog closes right after the choice, independent of the confirmation
                // notice.
                if (songDialog != null && songDialog.isShowing() && !((Activity) context).isFinishing())
                    songDialog.dismiss();
            }
        });

        songDialog.show();
    }

    /**
     * Returns null when the Uri cannot be opened or the decode throws, and
     * BitmapFactory.decodeStream also returns null for data it cannot decode. Once opened, the
     * stream is closed in every case.
     */
    public Bitmap loadAlbumArt(Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                return null;
            } finally {
                if (inputStream != null) try { inputStream.close(); } catch (Exception e) { }
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Only the first argument is used, and a null array or an empty first argument returns the
     * list unfiltered. For example, the filter "Ab" becomes "ab" and keeps an entry labelled
     * "Cabin". A null first argument becomes the empty filter, which matches every entry with a
     * non-null label or packageName.
     */
    protected List<AppInfo> filterSongs(String... params) {
        if (params != null && !"".equals(params[0])) {
            String filterString = (params[0] != null && params[0].length() >= 1) ? params[0].toLowerCase() : "";

            List<AppInfo> matchingSongs = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                AppInfo song = songs.get(i);
                if (song != null) {
                    if ((song.getLabel() != null && song.getLabel().toLowerCase().contains(filterString)) ||
                            (song.getPackageName() != null && song.getPackageName().toLowerCase().contains(filterString))) {
                        // A null label or packageName on a kept entry is set to "". This changes
                        // the shared AppInfo object and lets the dialog and rows read these fields
                        // without null checks.
                        if (song.getLabel() == null) {
                            song.setLabel("");
                        }
                        if (song.getPackageName() == null) {
                            song.setPackageName("");
                        }
                        matchingSongs.add(song);
                    }
                }
            }
            songs = matchingSongs;
        }
        return songs;
    }

    /**
     * Runs on the UI thread. An empty result shows a notice that closes after three seconds;
     * otherwise the list gets a new adapter. The progress dialog is dismissed in both cases, and
     * the reference is cleared in finally even if something throws.
     */
    protected void showResults(List<AppInfo> result) {
        super.onPostExecute(result);
        try {
            if (result.size() < 1) {// 노래 리스트가 비어있을 경우.

                if (context != null && !((Activity) context).isFinishing()) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_guide);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                    final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);

                    txtTitle.setText(R.string.info_info_text);
                    txtContent.setText(R.string.content_txt_99);
                    dialog.show();

                    final Timer closeTimer = new Timer();
                    closeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            closeTimer.cancel();
                            if (!((Activity) context).isFinishing()) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }
                        }
                    }, 3000);
                }
            } else {
                // Stopping the running animation and detaching the old adapter before attaching
                // the new one drops the previous rows.
                listView.clearAnimation();
                listView.setAdapter(null);
                // The layout id given to the base adapter is not used for rows, since getView
                // inflates its own layout.
                SongRowAdapter songRowAdapter = new SongRowAdapter(context, R.layout.music_row, result);
                listView.setAdapter(songRowAdapter);
            }

            if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog = null;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if an argument is not a
        // String.
        return filterSongs(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((List<AppInfo>) result);
    }

    @Override
    protected void onPreExecute() {
        // The spinner cannot be dismissed by touching outside it; only showResults closes it.
        if (context != null && !((Activity) context).isFinishing()) {
            // THEME_HOLO_DARK is passed as the dialog's theme resource argument.
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.info_scan_text));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        super.onPreExecute();
    }

    /**
     * Binds each AppInfo to a row and reads the album art again every time a row is bound, with no
     * cache.
     */
    private class SongRowAdapter extends ArrayAdapter<AppInfo> {
        private List<AppInfo> songs;
        private ContentResolver contentResolver;
        private Bitmap albumArt;
        LayoutInflater layoutInflater;

        public SongRowAdapter(Context context, int resourceId, List<AppInfo> songs) {
            super(context, resourceId, songs);

            this.songs = songs;

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Blocking descendant focus keeps the row's inner views from taking focus away from
            // the list.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            View rowView = convertView;
            InputStream inputStream = null;
            try {
                // A recycled row view is reused, and a new one is inflated only when none is
                // given.
                if (rowView == null)
                    rowView = layoutInflater.inflate(R.layout.music_row_for_list, parent, false);

                final AppInfo song = songs.get(position);
                if (song != null) {
                    ImageView albumArtView = (ImageView) rowView.findViewById(R.id.row_album_art);
                    TextView artistView = (TextView) rowView.findViewById(R.id.row_artist);
                    TextView titleView = (TextView) rowView.findViewById(R.id.row_title);
                    ImageView musicOptionBtn = (ImageView) rowView.findViewById(R.id.musicOptionBtn);

                    if (artistView != null)
                        artistView.setText(song.getLabel());

                    if (titleView != null)
                        titleView.setText(song.getPackageName());

                    this.contentResolver = context.getContentResolver();

                    // A failed open leaves inputStream null, so the row shows no art.
                    try {
                        inputStream = contentResolver.openInputStream(song.getUri());
                    } catch (Exception e) {
                    }
                    albumArt = null;

                    if (inputStream != null)
                        albumArt = BitmapFactory.decodeStream(inputStream);

                    // The stream is closed right after decoding. If the decode throws, the finally
                    // below closes it.
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }

                    // Setting null when the decode failed clears any image a recycled row still
                    // shows from an earlier entry.
                    albumArtView.setImageBitmap(null != albumArt ? albumArt : null);

                    musicOptionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSongDialog(song);
                        }
                    });

                    // The zoom_in animation replays each time a row is bound, including while
                    // scrolling.
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                    rowView.startAnimation(animation);
                }

            } catch (Exception e) {
            } finally {
                // Closes the stream when decoding or binding threw before the close above ran.
                if (inputStream != null) try { inputStream.close(); } catch (Exception e) { }
            }
            return rowView;
        }
    }
}
