/*
 * Finds the songs in the device's external media store on a background thread and lists them in a
 * ListView, so that one can be picked as the alarm song. onPreExecute shows a spinner, and
 * doInBackground runs querySongs to fill the song list. onPostExecute passes the list to
 * showScanResult, which shows either a notice dialog when there are no songs or a SongListAdapter,
 * then dismisses the spinner. Each row's option button opens showSongDialog, whose button saves
 * the song's file path and shows a confirmation that closes itself after 3 seconds. Every dialog
 * and the adapter use the static appContext, which must be an Activity because it is cast to one.
 */
package galtetia.smartPowermanagement.common.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.FileUtil;
import galtetia.smartPowermanagement.model.AppInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SongLoader extends AsyncTask<Void, Void, List<AppInfo>>{


	/**
	 * Static, so each new SongLoader replaces it for every instance and every existing adapter;
	 * dialogs are skipped when it is null or its Activity is finishing.
	 */
	private static Context appContext;
    /**
     * Set only when the media store query call itself throws SecurityException. Security errors
     * while reading rows are caught inside querySongs and leave it false, so the plain no-songs
     * text is shown.
     */
    private boolean permissionDenied;

    private static final String storageRoot = Environment.getExternalStorageDirectory()+ "/";

	/**
	 * Rows are appended to the caller's list, but a query failure replaces this field with a new
	 * empty list, and the caller's list then no longer matches what is shown.
	 */
	private List<AppInfo> songs;
    private ProgressDialog progressDialog;
    private Cursor cursor;
    private ListView listView;

	public SongLoader(Context mContext, ListView listView, List<AppInfo> songs ){
        appContext = mContext;
        this.listView = listView;
        this.songs = songs;
	}

    /**
     * Does nothing unless appContext is set and its Activity is not finishing; an "sTheme"
     * preference above 0 switches the background, content and text colours.
     */
    private void showSongDialog(final AppInfo appInfo) {

        if(appContext != null){

            if(!((Activity) appContext).isFinishing()) {

                final Dialog dialog = new Dialog(appContext);
                TextView subjectText;
                TextView singerText;
                ImageView albumImage;
                RelativeLayout mainLayout;
                LinearLayout linearLayout;


                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_song_view);

                albumImage = (ImageView) dialog.findViewById(R.id.albumImageView);
                subjectText = (TextView) dialog.findViewById(R.id.subjectTextView);
                singerText = (TextView) dialog.findViewById(R.id.singerTextView);
                mainLayout = (RelativeLayout) dialog.findViewById(R.id.musicMainLayout);

                SharedPreferences sp = appContext.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
                int theme = sp.getInt("sTheme", 0);

                if (theme > 0) {
                    mainLayout.setBackgroundColor(appContext.getResources().getColor(R.color.colorxml_color_41));
                    linearLayout = (LinearLayout) dialog.findViewById(R.id.conTentLayout);
                    linearLayout.setBackgroundColor(appContext.getResources().getColor(R.color.color_white_thema_1));
                    subjectText.setTextColor(appContext.getResources().getColor(R.color.colorxml_color_31));
                    singerText.setTextColor(appContext.getResources().getColor(R.color.color_white_thema_2));
                }


                if(appInfo != null){

                    AppInfo song = appInfo;
                    String artist = song.getLabel();
                    // AppInfo is reused for songs: package name holds the title, label the artist,
                    // category the file path, and uri the album art.
                    String title = song.getPackageName();
                    // When no album art loads, the image is hidden and the dialog height is set to
                    // 130 dp converted with the screen density, for example 260 px at density 2.0.
                    Bitmap bitmap = loadAlbumArt(song.getUri());

                    if(bitmap != null){
                        albumImage.setImageBitmap(bitmap);
                    }else{
                        albumImage.setVisibility(View.GONE);

                        int heightInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, appContext.getResources().getDisplayMetrics());

                        mainLayout.getLayoutParams().height = heightInPixels;
                    }

                    // Text is cut to 26 characters plus "..."; a 30 character title shows as the
                    // first 26 and then "...".
                    if(title.length() > 26){
                        title = title.substring(0,26)+"...";
                    }

                    subjectText.setText(title);

                    if(artist.length() > 26){
                        artist = artist.substring(0,26)+"...";
                    }

                    singerText.setText(artist);

                }


                linearLayout = (LinearLayout) dialog.findViewById(R.id.btnLayout);
                // On tap it vibrates for 50 ms and stores the song's file path through FileUtil
                // and as "alarmSongPath", with "isRingTone" set to false. If the Activity is still
                // open, it then closes this dialog, records the title as an analytics user
                // property and shows the confirmation dialog.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);

                        FileUtil.saveMusicPath(appInfo.getCategory());

                        SharedPreferences sp = appContext.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("alarmSongPath", appInfo.getCategory());
                        editor.putBoolean("isRingTone", false);
                        editor.commit();

                        if(appContext != null){

                            if(!((Activity) appContext).isFinishing()) {
                                dialog.dismiss();

                                FirebaseAnalytics mFirebaseAnalytics;
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);

                                mFirebaseAnalytics.setUserProperty("알림노래설정", appInfo.getPackageName());


                                final Dialog guideDailog = new Dialog(appContext);
                                TextView infoText;
                                TextView contentText;

                                guideDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                guideDailog.setContentView(R.layout.dialog_guide);
                                guideDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                contentText = (TextView) guideDailog.findViewById(R.id.txtContent);
                                infoText = (TextView) guideDailog.findViewById(R.id.txtTitle);
                                infoText.setText(R.string.info_info_text);
                                contentText.setText(R.string.info_song_complete_text);
                                guideDailog.show();

                                Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs once on the Timer's own thread. Cancelling the
                                        // timer first lets that thread end, and the dialog is
                                        // closed only if it is still showing and the Activity is
                                        // not finishing.
                                        timer.cancel();

                                        if (((Activity) appContext).isFinishing()) {
                                            return;
                                        }else{
                                            if(guideDailog != null){
                                                if(guideDailog.isShowing()){
                                                    guideDailog.dismiss();
                                                }
                                            }

                                        }


                                    }
                                };

                                //3초 후 위 코드 실행
                                timer.schedule(task, 3000);
                            }
                        }




                    }
                });



                dialog.show();

            }

        }
    }

    /**
     * Returns null when the stream cannot be opened, when the resolver gives no stream, or when
     * BitmapFactory cannot decode the data; the stream is closed in the finally block in every
     * case.
     */
    public Bitmap loadAlbumArt(Uri albumArt) {
        ContentResolver res = appContext.getContentResolver();
        InputStream in;
        try {
            in = res.openInputStream(albumArt);
            if (in == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try { in.close(); } catch (Exception e) { }
        }
    }

    @Override
	protected List<AppInfo> doInBackground(Void... args)
	{
        // A SecurityException that escapes querySongs leaves an empty list and sets
        // permissionDenied, so the permission notice is shown.
        try {
            querySongs();
        }catch(SecurityException ex){
            songs = new ArrayList<AppInfo>();
            permissionDenied = true;
        }


	    return songs;
	}



    /**
     * Reads id, artist, title, album, file path and album id for every row of the external audio
     * table, with no filter or sort order, and appends one AppInfo per row to songs.
     */
    public void querySongs() {
        String[]audioColumns = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        cursor = appContext.getContentResolver().query(audioUri, audioColumns, null, null, null);

        //if no results
        try
        {
            // A missing, empty or unpositionable cursor returns early and leaves songs as it was.
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return;
            };

            int titleIndex = cursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int artistIndex = cursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumIndex = cursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int dataIndex = cursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            do
            {
                String thisTitle = cursor.getString(titleIndex);
                String thisArtist = cursor.getString(artistIndex);
                String thisAlbum = cursor.getString(albumIndex);
                String thisData = cursor.getString(dataIndex);
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                // Null columns become "", so later length checks and text fields never get null.
                if(thisArtist == null)thisArtist = "";
                if(thisTitle == null)thisTitle = "";
                if(thisAlbum == null)thisAlbum = "";
                if(thisData == null)thisData = "";

                AppInfo newSong = new AppInfo(thisArtist, thisTitle, thisAlbum, null, thisData, albumArtUri);
                songs.add(newSong);


            }
            while (cursor.moveToNext());

        } catch (IllegalStateException e) {
            // An IllegalStateException keeps the rows added before it, while any other exception
            // replaces songs with an empty list and drops them; the cursor is closed in all cases.
            e.printStackTrace();
        } catch (SecurityException e) {
            songs = new ArrayList<AppInfo>();
        }catch(Exception ex){
            songs = new ArrayList<AppInfo>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }



    }

	
    /**
     * Calls AsyncTask's default onPostExecute, then shows either the notice dialog or the adapter.
     * The spinner is dismissed only while it is showing and the Activity is not finishing, and
     * progressDialog is cleared in every case, even when an exception ends the method early.
     */
    protected void showScanResult(List<AppInfo> songs)
	{

		super.onPostExecute(songs);
		try{


            if (songs.size() < 1) {

                if(appContext != null){
                    if(!((Activity) appContext).isFinishing()) {

                        final Dialog guideDailog = new Dialog(appContext);
                        TextView infoText;
                        TextView contentText;

                        guideDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        guideDailog.setContentView(R.layout.dialog_guide);
                        guideDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        contentText = (TextView) guideDailog.findViewById(R.id.txtContent);
                        infoText = (TextView) guideDailog.findViewById(R.id.txtTitle);

                        infoText.setText(R.string.info_info_text);


                        if (permissionDenied) {
                            String info2 = appContext.getResources().getString(R.string.info_2);
                            String info1 = "[" + appContext.getResources().getString(R.string.info_auth_text) + "]";
                            // The permission notice is the auth text in square brackets followed
                            // by info_2; without a denied permission the plain scan-result text is
                            // shown.
                            contentText.setText(info1 + info2);
                        } else {
                            contentText.setText(R.string.info_scan_result_text);
                        }

                        guideDailog.show();

                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();

                                if (((Activity) appContext).isFinishing()) {
                                    return;
                                } else {
                                    if (guideDailog != null) {
                                        if (guideDailog.isShowing()) {
                                            guideDailog.dismiss();
                                        }
                                    }
                                }


                            }
                        };

                        //3초 후 위 코드 실행
                        timer.schedule(task, 3000);

                    }

                }



            } else {
                // The adapter gets the same list object, so rows keep the order in which the media
                // store returned them.
                SongListAdapter songAdt = new SongListAdapter(appContext,
                        R.layout.music_row_for_list, songs);
                listView.setAdapter(songAdt);
            }


            if(progressDialog != null){
			    if(progressDialog.isShowing() && !((Activity) appContext).isFinishing()){
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;





        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(Exception e){
			e.printStackTrace();
		}finally{

			progressDialog = null;
		}

	}
	
	@Override
	protected void onPostExecute(List<AppInfo> songs)
	{
		showScanResult(songs);
	}
	
	/**
	 * Builds a spinner that an outside touch cannot cancel and shows it only for an open Activity;
	 * any exception here is swallowed, so the query still runs without a spinner.
	 */
	@Override
	protected void onPreExecute()
	{
		try{
			// THEME_HOLO_DARK is the theme argument of the ProgressDialog constructor.
			progressDialog = new ProgressDialog(appContext, AlertDialog.THEME_HOLO_DARK);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(appContext.getResources().getString(R.string.info_scan_text));
			progressDialog.setCanceledOnTouchOutside(false);

			if(appContext != null){
                if(!((Activity) appContext).isFinishing()) {
                    progressDialog.show();
                }
            }
		}catch(Exception e){
			
		}
		
		super.onPreExecute();
		
	}
	
	

	
	
	
	
	/**
	 * Binds each song to a music_row_for_list row with its artist, title, album art and an option
	 * button that opens showSongDialog for that song.
	 */
	private class SongListAdapter extends ArrayAdapter<AppInfo>
	{
	    private List<AppInfo> songs;

	    private Bitmap albumArt;
	    private ContentResolver res;
	    LayoutInflater inflater;

	 
	    public SongListAdapter(Context context, int textViewResourceId, List<AppInfo> objects)
	    {
	        super(context, textViewResourceId, objects);
	        this.songs = objects;

	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	InputStream in = null;
	    	View row = convertView;
	    	// Blocks focus from reaching any row or child view, so focus stays on the list itself.
	    	parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    	try{
	    	
    	    	// A recycled row is reused as it is; only a null convertView inflates a new one.
    	    	if(row == null)
    	        {
	    	        row = inflater.inflate(R.layout.music_row_for_list, parent, false);
    	        }
    	        
    	    	final AppInfo music = songs.get(position);
    	    	
    	    	if(music != null)
    	        {
	    	        ImageView albumArtView = (ImageView) row.findViewById(R.id.row_album_art);
    	            TextView artistView = (TextView) row.findViewById(R.id.row_artist);
    	            TextView titleView = (TextView) row.findViewById(R.id.row_title);
    	            ImageView musicOptionBtn = (ImageView) row.findViewById(R.id.musicOptionBtn);
    	            // set the artist and title
    	            
    	            if(artistView != null){
    	            	artistView.setText(music.getLabel());
    	            }
    	            
    	            if(titleView != null){
    	            	titleView.setText(music.getPackageName());
    	            }
    	            // load album art from the content resolver
	
    	            res = appContext.getContentResolver();



    	            // Any failure to open the art leaves in null, so the art is cleared rather
    	            // than decoded.
    	            try {
                        in = res.openInputStream((music.getUri()));
    	            } catch (Exception e) {

    	            }
	
    	            // Cleared before each decode so that a recycled row shows no image, rather
    	            // than the art of the song it showed last.
    	            albumArt = null;
    	            if(in != null){
	    	            albumArt = BitmapFactory.decodeStream(in);
    	            }
    	            if (albumArt != null)
    	            {
    	                // set album art for view
	    	            albumArtView.setImageBitmap(albumArt);
    	            }
    	            else
    	            {
    	                // default if no album art
	    	            albumArtView.setImageBitmap(null);
    	            }

    	            musicOptionBtn.setOnClickListener(new View.OnClickListener() {
    	                @Override
    	                public void onClick(View v) {
                            showSongDialog(music);
    	                }
    	            });
	                // The zoom_in animation plays each time a row is bound, including recycled
	                // rows while scrolling.
	                Animation animationFadeIn = AnimationUtils.loadAnimation(appContext, R.anim.zoom_in);

		    	    row.startAnimation(animationFadeIn);
    	        }
    	        
	    	    if(in != null)
	    	    {
	    	    	// Closed here on the normal path; the finally below closes it when an error
	    	    	// is thrown first.
	    	    	in.close();
	    	    }
	            return row;
	            
	    	}catch(OutOfMemoryError e){
				// On OutOfMemoryError or any other exception a toast is shown, and the row is
				// returned, or an empty View if none was inflated, so the list still gets a view.
				Toast.makeText(appContext, "Out Of Memory Error. Please use song search function", Toast.LENGTH_LONG).show();
	    		return row != null ? row : new View(parent.getContext());
	    	}catch(Exception e){
                Toast.makeText(appContext, "An unknown error has occurred.. Please use song search function", Toast.LENGTH_LONG).show();
				return row != null ? row : new View(parent.getContext());
	    	}finally{
	    		if(in != null) try{ in.close(); }catch(Exception e){}
	    	}
	    
	    }

	}

	
	
	

}
