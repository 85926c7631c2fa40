/*
 * Plays audio files from a list that is filled in the background, and shows or resets the stored
 * alarm sound, which is either a song path or a system ringtone. SongLoader fills the shared items
 * list and list view at creation, and SongListTask fills them again from the search dialog. Row
 * taps, the next and previous controls and the completion listener all go through playSong, which
 * resets one MediaPlayer, starts it and posts progressUpdater. selectedPosition, playing and
 * playbackPosition are shared by those handlers, the play button and the seek bar listener. The
 * sound choice is kept in the "smartPm" preferences and in FileUtil's saved music path: the help
 * button reads it, and the ringtone picker result and the confirm dialog write it.
 */
package galtetia.smartPowermanagement;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.model.AppInfo;
import galtetia.smartPowermanagement.common.task.SongLoader;
import galtetia.smartPowermanagement.common.task.SongListTask;
import galtetia.smartPowermanagement.common.FileUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicActivity extends ListActivity {
	
	private ListView listView;	
	/**
	 * True after playSong starts a song, and flipped by the play button and the seek bar release;
	 * the play/pause icon follows it.
	 */
	private Boolean playing = false;
	Button playButton;
	SeekBar progressBar;
	TextView playTitleText;
	TextView playSingerText;
	/**
	 * Position in milliseconds used as the resume and seek target; the updater, the seek bar's
	 * onProgressChanged and the pause branch of btnPlayClicked all write it.
	 */
	int playbackPosition=0;
	/**
	 * Formatted length of the current song, set by playSong and appended by the updater after the
	 * elapsed time.
	 */
	String durationText="";
	TextView totalTimeText;
	/**
	 * Read only by playNext, where true makes the next row random.
	 */
	private boolean shuffle = false;
	MediaPlayer mediaPlayer;
	Button prevButton;
	ToggleButton shuffleToggle;
	Handler handler = new Handler();
	private AdView adView;
	private String parentView="MAIN";
	/**
	 * Shared with SongLoader and SongListTask, which fill it for the list view.
	 */
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	/**
	 * 1 while the toggle is checked, otherwise 0; the completion listener restarts the current
	 * song when it is 1.
	 */
	private int repeatMode;
	SeekBar volumeBar;
	private MediaPlayer.OnCompletionListener completionListener;
	/**
	 * Adapter index of the current row, -1 until a row is chosen; btnPlayClicked ignores taps
	 * while it is negative.
	 */
	int selectedPosition=-1;


	// Refreshes the seek bar and elapsed time every 800 ms while playing
	private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Returning without reposting ends the loop once releasePlayer has nulled the player.
            if (mediaPlayer == null) 
                return;
            if (mediaPlayer.isPlaying()) {
				playbackPosition = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(playbackPosition);				
                totalTimeText.setText(formatTime(playbackPosition)+" / "+durationText);
            }
            // Reposts even while paused, so the loop keeps running until the player is released or
            // the callbacks are removed.
            handler.postDelayed(this, 800);
        }
    };

	private void updatePlayButton(boolean state)
    {
		
		// Picks the icon from the playing field.
		if(this.playing) {
			this.playButton.setBackgroundResource(R.drawable.pause_btn_selector2);
        
		}
		else{
			this.playButton.setBackgroundResource(R.drawable.play_btn_selector2);
		}
       
    }
	
	// Formats milliseconds as mm:ss
	private String formatTime(int time)
    {	
        // Integer division already truncates, so floor changes nothing; 125400 ms gives 2 minutes
        // and (125400 - 120000) / 1000 = 5 seconds, shown as "02:05".
        int minutes = (int) Math.floor(time/ (60 * 1000));
        int seconds = (int) Math.floor( (time - minutes * (60 * 1000))/1000 );
        return (minutes < 10 ? "0"  + minutes : minutes) + ":" + (seconds < 10 ? "0"  + seconds : seconds);
    }
	
	private void playNext(){
		if(listView!=null){
			int nextIndex = 0;
			int count = listView.getCount();
			if (!shuffle){
				// Advances one row but stops at the last: with 5 rows, position 4 stays 4 and the
				// last song plays again, and -1 goes to 0; with no rows the index becomes -1.
				nextIndex = selectedPosition >= (count - 1) ? count - 1 : selectedPosition + 1;

			} else {
				// Any row from 0 to count - 1, possibly the current one again.
				nextIndex = new Random().nextInt(count);
			}
			selectedPosition = nextIndex;
			
			// Skips playback when the list is empty.
			if(count>0){
				playSong(selectedPosition);
				listView.smoothScrollToPosition(selectedPosition);
				

			}
			
			
		
		}
		
	}

	private void searchSongs(String sText){
		
		if(sText.isEmpty()){
			
		}
		// The task gets the typed text as given, the empty string included.
		SongListTask listTask = new SongListTask(this,listView, items);
        listTask.execute(sText);
		
	}

	private void releasePlayer()
    {
	
		if(mediaPlayer!=null){
			// Once the field is null, the next playSong builds a new player with
			// completionListener, and progressUpdater stops on its next run.
			mediaPlayer.release();
			mediaPlayer=null;
		}
		
	}
	private String getHelpText(){
		// Default text, used when no saved file exists and returned from the catch on any
		// exception.
		String helpText = getResources().getString(R.string.content_txt_49)+"\n"+getResources().getString(R.string.content_txt_50);
		try{
			
			String fileName = FileUtil.loadMusicPath();

			if(fileName.length()>0 && fileName!=null && !"".equals(fileName) && FileUtil.fileExists(fileName)){
				
				// Shows only the last path segment, so "Music/song.mp3" becomes "song.mp3"; a path
				// of only slashes splits to an empty array and is shown whole.
				String[] parts = fileName.split("\\/");
			
				if(parts.length>0){
					
					helpText = getResources().getString(R.string.content_txt_49)+"\n"+parts[parts.length-1];
					
				}else{
					helpText = getResources().getString(R.string.content_txt_49)+"\n"+fileName;
					
				}

			}
			
			return helpText;
			
		}catch(Exception ex){
			return helpText;
		}
		
	}
	private void openRingtonePicker(){
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		
		try{
			
			// Passed to the picker so it opens on the stored choice; the picked result comes back
			// to onActivityResult under request code 777.
			Uri oldRingtoneUri = Uri.parse(pref.getString("ringToneUri",""));

			final Intent ringtonepickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			ringtonepickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getResources().getString(R.string.cont_22));
			ringtonepickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			ringtonepickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			ringtonepickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			ringtonepickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldRingtoneUri);
			startActivityForResult(ringtonepickerIntent, 777);
		}catch(Exception ex){
			// Reached if the picker cannot be started.
			showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24));
		}
		
	}	
	public void NextClicked(View v)
    { 	
        
		playNext();             
    }
    public void playPrevious()
    {	
		
    	if(listView !=null) {
    		
    		// At the first row or with nothing chosen there is nothing earlier, so the call stops
    		// without wrapping to the end.
    		if(selectedPosition<=0 ) return;

    		int count = listView.getCount();
    		
    		if(selectedPosition>count){
    			selectedPosition = -1;
    		}
    		// With 10 rows, position 3 becomes 2.
    		if(selectedPosition>0 && selectedPosition<count){
    			selectedPosition--;
    		}
    		
    		if(count>0){
    			playSong(selectedPosition);
    			listView.smoothScrollToPosition(selectedPosition);
    		}
			
		}
    }
	public void playSong(int position){
		
		try{
			
			// The row's category is used as the file path, its package name as the title and its
			// label as the singer.
			AppInfo song = (AppInfo)listView.getAdapter().getItem(position);
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(completionListener);
			}
			
			// Reset returns the player to idle, which setDataSource needs even when a song is
			// still playing.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(song.getCategory());
			
			// prepare is synchronous, so this blocks the UI thread until the source is readable;
			// if the song fails to start, the player is released and the button shows play, while
			// the previous title stays on screen.
			mediaPlayer.prepare();
			mediaPlayer.start();
			playing = true;
			playButton.setBackgroundResource(R.drawable.pause_btn_selector2);
			String tmp = song.getPackageName();
			// Titles over 16 characters keep their first 15 plus "...", so a 20-character title
			// shows as 18 characters, while a 16-character title is shown whole.
			String playTitle = (tmp.length()>16?tmp.substring(0, 15)+"...":tmp);
			playTitleText.setText(playTitle);

			tmp = song.getLabel();
			String playSinger = (tmp.length()>16?tmp.substring(0, 15)+"...":tmp);
			playSingerText.setText(playSinger);
			durationText = formatTime(mediaPlayer.getDuration());
			// Seek bar units are milliseconds, so its progress matches getCurrentPosition.
			progressBar.setMax(mediaPlayer.getDuration());
			
			// Restarts the refresh loop, which stops once the player is released.
			handler.postDelayed(progressUpdater, 800);
			
		}catch(Exception ex){
			ex.printStackTrace();
			// The player is released only when it is not playing.
			if(mediaPlayer != null && !mediaPlayer.isPlaying()){
				releasePlayer();
				playing = false;
				updatePlayButton(playing);
			}
		}
		
	}
	
	 /**
	  * Shows a title-less dialog whose confirm button closes it; nothing is shown while finishing,
	  * and any exception is dropped.
	  */
	 public void showInfoDialog(String txt) {
 			
	  		try{
	  			
				if(!isFinishing()){
				
		    		final Dialog dialog = new Dialog(this);
		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialog.setContentView(R.layout.dialog_confirm);
		    		int color = Color.TRANSPARENT;
		    		// A transparent window lets the dialog layout's own background show.
		    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
		    		
		    		TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
		    		txtContent.setText( txt );
		    		
		    		Button button = (Button) dialog.findViewById(R.id.buttonConfirm);				
		    		button.setOnClickListener(new View.OnClickListener() {					
		    			@Override
		    			public void onClick(View v) {
		    				int id = v.getId();
		    				if(id == R.id.buttonConfirm){
		    					if (!isFinishing() && dialog != null && dialog.isShowing()) {
		    		                dialog.dismiss();
		    		            }
		    				}
		    			}
		    		});
			    		
		    		dialog.show();
		    		
				}
	    		
	  		}catch(Exception ex){}
	  		    		
  	 }
	/**
	 * Shows a titled notice that closes itself; like the other dialogs it is skipped while
	 * finishing and drops any exception.
	 */
	public void showGuideDialog(final String title, String txt){
		try{
			if(!isFinishing()){
			
	    		final Dialog dialog = new Dialog(this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialog_guide);
	    		int color = Color.TRANSPARENT;
	    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
	    		
	    		TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
	    		
				TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
				txtTitle.setText(title );
				
	    		txtContent.setText( txt );
	    		
	    		dialog.show();

				// Closes the dialog automatically after three seconds
				final java.util.Timer timer = new java.util.Timer();
				timer.schedule( 
						new java.util.TimerTask() {
                   		@Override
                   		public void run() {
								// Cancelling first ends the timer thread after this single run;
								// the dismiss then runs on that thread.
								timer.cancel();
								if(!isFinishing()){
									if (dialog != null && dialog.isShowing()) {
			                    		dialog.dismiss();
			                    	}
		                        }
                   		}
               		}, 
               		3000);
				
	    		
			}}catch(Exception ex){
			}
	}
	public void initAds() {
		
        // Starts the ads SDK with the banner unit id string and loads one banner; the view is
        // later paused, resumed and destroyed with the activity.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        adView = (AdView) findViewById(R.id.adViewForMusicList);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	
    }
	
	 /**
	  * Asks for confirmation. On confirm, the picked song or ringtone is cleared, so the bundled sound
	  * plays again, and a notice is shown.
	  */
	 public void showConfirmDialog(String txt) {
 			
	  		try{
	  			
				if(!isFinishing()){
				
		    		final Dialog dialog = new Dialog(this);
		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		dialog.setContentView(R.layout.activity_question_dialog);
		    		int color = Color.TRANSPARENT;
		    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
		    		
		    		TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
		    		txtContent.setText( txt );
		    		
		    		Button button2 = (Button) dialog.findViewById(R.id.buttonCancel);				
		    		button2.setOnClickListener(new View.OnClickListener() {					
		    			@Override
		    			public void onClick(View v) {
		    				int id = v.getId();
		    				if(id == R.id.buttonCancel){
		    					if (!isFinishing() && dialog != null && dialog.isShowing()) {
		    		                dialog.dismiss();
		    		            }
		    				}
		    			}
		    		});
		    			    		 
		    		Button button = (Button) dialog.findViewById(R.id.buttonConfirm);				
		    		button.setOnClickListener(new View.OnClickListener() {					
		    			@Override
		    			public void onClick(View v) {
		    				int id = v.getId();
		    				if(id == R.id.buttonConfirm){
		    					if (!isFinishing() && dialog != null && dialog.isShowing()) {
		    		                dialog.dismiss();
		    		            }
		    					// Both stores are cleared and isRingTone goes false, so
		    					// btnHelpClicked takes the song branch and getHelpText falls back
		    					// to its default text.
		    					FileUtil.saveMusicPath("");									
		    					// commit writes the preferences before the notice is shown.
		    					getSharedPreferences("smartPm", MODE_PRIVATE).edit().putString("alarmSongPath", "").putBoolean("isRingTone", false).commit();
								showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.content_txt_48));
		    				}
		    			}
		    		});
			    		
		    		dialog.show();
		    		
				}
	    		
	  		}catch(Exception ex){}
	    		
   		}
	
	public void btnHelpClicked(View v){
		
		if(!isFinishing()){
			
			try{

				
				SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
				
				String helpContent="";
				
				
				// With isRingTone false, the text comes from the saved song path; otherwise it
				// shows the title of the stored ringtone.
				if(!pref.getBoolean("isRingTone", false)){
					helpContent = getHelpText();
				}else{
					Uri ringtoneUri = Uri.parse(pref.getString("ringToneUri",""));
					RingtoneManager ringtoneManager = new RingtoneManager(this);
					Ringtone ringTone = ringtoneManager.getRingtone(this, ringtoneUri); 
					helpContent = getResources().getString(R.string.content_txt_49)+"\n"+ringTone.getTitle(this);
					
				}
				
				showInfoDialog(helpContent);
				
			}catch(Exception ex){
				
				// Any failure in the ringtone branch falls back to the song text.
				String helpContent = getHelpText();
				
				showInfoDialog(helpContent);
				
			}
			
		}
		
		
	}
	
	public void btnInitClicked(View v){
		
		showConfirmDialog(getResources().getString(R.string.content_txt_47));
			
	}
	
    public void btnPlayClicked(View v)
    {
        // Does nothing until the player exists and a row has been chosen.
        if (mediaPlayer != null && selectedPosition>=0)
        {   
            if (playing){
                // Saved so that resuming continues from here, unless the seek bar changes it
                // first.
                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                playing = false;
            } else {                
                mediaPlayer.start();
                // Seeks back to the stored position after starting, which includes any spot picked
                // on the seek bar.
                mediaPlayer.seekTo(playbackPosition);
				playing = true;	
            }
            updatePlayButton(playing);  
        }     
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker under code 777 is handled; any other result changes
        // nothing.
        if (resultCode == RESULT_OK  && requestCode == 777) {
        	
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI leaves the stored choice unchanged and shows no notice.
            if (uri != null) {
                String ringtone = uri.toString() ;
            	
                SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
 				SharedPreferences.Editor editor = pref.edit();
 				    				
 				editor.putString("ringToneUri", ringtone);
 				
 				// Marks the ringtone as the active choice, which btnHelpClicked reads.
 				editor.putBoolean("isRingTone", true);
 				
 				editor.commit();
 				
 				final Dialog dialog = new Dialog(this);
 				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 				dialog.setContentView(R.layout.dialog_guide);
 				int color = Color.TRANSPARENT;
 				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
 				
 				TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
 				
 				TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
 				txtTitle.setText(R.string.info_info_text );
 				
 				txtContent.setText(R.string.info_song_complete_text);
 				
 				dialog.show();

 				// Closes the dialog automatically after two seconds
 				final java.util.Timer timer = new java.util.Timer();
 				timer.schedule( 
 						new java.util.TimerTask() {
 						@Override
 						public void run() {
 								timer.cancel();
 								if(!isFinishing()){
 									if (dialog != null && dialog.isShowing()) {
 										dialog.dismiss();
 									}
 								}
 						}
 					}, 
 					2000);
            }
        }
    }
	
	@Override
	public void onBackPressed() {
		// Frees the player before finishing, then returns RESULT_OK to the caller.
		releasePlayer();
		
		setResult(RESULT_OK);
		finish();

	}

	public void onBtn2Clicked(View v){
		
		// Finishes without setting a result; onDestroy releases the player.
		finish();

	}
	
	public void onBtnRingTone(View v){
	
		openRingtonePicker();
	}
	
	public void onBtnSearch(View v){
	
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_search_view);
		int color = Color.TRANSPARENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
		
		Button buttonConfirm = (Button) dialog.findViewById(R.id.btnClose);				
		buttonConfirm.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The text field is read after the dismiss, and the search then runs with whatever
				// was typed.
				if(id == R.id.btnClose){
					EditText sText = (EditText) dialog.findViewById(R.id.searchText);
					
					if (!isFinishing() && dialog != null && dialog.isShowing()) {
		                dialog.dismiss();
		            }

					searchSongs(sText.getText().toString());
					
				}
			}
		});

		dialog.show();
		
	}

    public void onCloseBtnClicked(View v)
    {	    
        releasePlayer();

		 setResult(RESULT_OK);
         finish();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_music);
		final Intent intent = getIntent();
		if (intent != null) {
			// Replaced with the extra, which is null when the intent does not carry it.
			parentView = intent.getStringExtra("parentview");
				
		}
	
        final AudioManager audioManager =
                (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
        playButton = (Button)findViewById(R.id.button3);
        prevButton = (Button)findViewById(R.id.prevSong);
        listView = getListView();
        progressBar = (SeekBar)findViewById(R.id.seekBar);
		// Removes the thumb, so the bar has no drag handle drawn.
		progressBar.setThumb(null);
		volumeBar = (SeekBar)findViewById(R.id.seekVolumn);
		
		totalTimeText = (TextView)findViewById(R.id.totTime);
		// Alpha 0 hides the background of the time label.
		totalTimeText.getBackground().setAlpha(0);
		playTitleText = (TextView)findViewById(R.id.playGok);
		playSingerText = (TextView)findViewById(R.id.playSinger);
		
		try{
			
			// Touching the bar pauses the player, each progress change stores the position, and
			// releasing seeks there and resumes; onProgressChanged also fires for the updater's
			// setProgress, which keeps playbackPosition in step.
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
					   
						mediaPlayer.seekTo(playbackPosition); 
						mediaPlayer.start();
						playing = true;
						updatePlayButton(playing);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if(mediaPlayer!=null){
						mediaPlayer.pause();
					}
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					playbackPosition = progress;
					
				}
			});
			
		}catch(Exception ex){
			ex.printStackTrace();
		}


		// The bar spans the music stream's volume range and starts at its current level.
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(currentVolume);

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				

				// Flags 0 change the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);

			}

		});
		
		shuffleToggle = (ToggleButton) findViewById(R.id.toggleButton);
		
		shuffleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				// The toggle drives repeatMode, which the completion listener reads.
				repeatMode = isChecked?1:0;
			}
		});
		
		if(listView!=null){
			listView.smoothScrollToPosition(0);
		}

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPrevious();
			}
		});
		
		initAds();
		
			
		// playSong attaches the same completion listener to the player it makes after a release.
		mediaPlayer = new MediaPlayer();
        // Repeats the current song when repeat mode is on, otherwise moves to the next one
        mediaPlayer.setOnCompletionListener(completionListener = new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (repeatMode == 1)
                {
                    // Rewinds to the start and plays again without going through playSong, so the
                    // title and seek bar range stay as they are.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                else
                {
                    playNext();
                }
            }
        });

        // Fills items and the list view in the background; rows can be tapped only after it
        // finishes.
        SongLoader songTask = new SongLoader(this, listView, items);
        songTask.execute();

    }

    @Override  
    protected void onDestroy()  
    {  
        // Destroys the ad, frees the player and drops pending updater posts before the activity
        // goes away.
        if (adView != null) {
            adView.destroy();
        }
		
		releasePlayer();
        handler.removeCallbacks(progressUpdater);
        
        super.onDestroy();  
    }  
	@Override  
	protected void onListItemClick(ListView l, View v, int position, long id)
    {	
		
		selectedPosition = position;
		
		// Fades the tapped row from 30% to full opacity over four seconds.
		Animation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(4000); 
		v.startAnimation(anim);
		
		playSong(selectedPosition);
		
		
	}


	@Override
	public void onPause() {
		// The banner is paused and resumed together with the activity.
		if (adView != null) {
            adView.pause();
        }
		super.onPause();
		
	}
	
	/** Called when the activity is resumed. */
	@Override
	public void onResume() {
	
		super.onResume();
		if (adView != null) {
            adView.resume();
        }
	 
	}
	
	public void onsssClick(View v){	
		// Stops the refresh loop and frees the player; the next row tap builds a new player in
		// playSong.
		handler.removeCallbacks(progressUpdater);
		releasePlayer();
	}

}
