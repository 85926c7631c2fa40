/*
 * Speaks one text at a time through the platform text-to-speech engine on the music stream. The
 * constructor saves the current music volume, then sets the volume from the "nVolume" preference.
 * speak stores the text and creates the engine, and the engine's onInit callback then speaks it.
 * When the utterance completes, or when the engine or the language fails in onInit,
 * onUtteranceCompleted puts the saved volume back, shuts the engine down and clears tts so the
 * next speak can start a new engine.
 */
package galtetia.smartPowermanagement.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TtsSpeaker extends BaseActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	private Context context;
	/**
	 * Music volume as it was when this object was built; it is put back after every utterance and
	 * never read again between them.
	 */
	private int savedVolume = 0;
	private AudioManager audioManager;
	private TextToSpeech tts = null;
    private String pendingText;

	public TtsSpeaker(Context context) {
        this.context = context;


		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


		SharedPreferences sp = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
		int volume = sp.getInt("nVolume", 5);
		// Speech plays on the music stream, so its volume is set from the "nVolume" preference
		// (default 5); FLAG_PLAY_SOUND plays the system sound on change.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);



	}
	
	/**
	 * Opens the system screen that installs voice data; FLAG_ACTIVITY_NEW_TASK lets it start from
	 * a context that is not an Activity.
	 */
	public static void installTtsData(Context context) {
		Intent installIntent = new Intent();
		installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(installIntent);
	}

    /**
     * Returns true when it starts a new engine for the text, and false, without queuing or
     * speaking anything, while an earlier engine is still alive.
     */
    public boolean speak(String text) {
        if (tts == null) {
            pendingText = text;
            tts = new TextToSpeech(context, this);
            return true;
        }
        return false;
    }



	@Override
	public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.getDefault());
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setSpeechRate((float) 0.9);
                    tts.setOnUtteranceCompletedListener(this);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and later the utterance id is this object's hash code as a
                        // string; the older call passes "MessageId" in the params map instead.
                        final String utteranceId = "" + this.hashCode();
                        tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                    } else {
                        tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, params);
                    }
                    return;
                }
            }
            // A failed engine is shut down and the music volume put back, as after an utterance.
            onUtteranceCompleted(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



	@Override
	public void onUtteranceCompleted(String uttId) {
		if (audioManager != null){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
		}


		tts.shutdown();
        tts = null;
	}
}
