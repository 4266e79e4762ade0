package briveno.cloudclearergame;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

public final class SFX {
	//sound ids
	public final static int SFX_CLICK = 0;
	
	//sound and music flags
	public static boolean use_sfx = true, use_music = true;
	
	public final static int MAX_SFX = 0;
	
	private static MediaPlayer mp;
	
	// plays the short sound effects
	private static SoundPool soundPool;
	// an array to place all the sounds that need to be played
	private static int[] soundPoolArray;
	
	// used to reach the audio service
	private static Context context;
	
	public static void initSFX(Context c) {
		context = c;
		
		// At most 4 effects play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolArray = new int[MAX_SFX];
	}
	
	public static void loadMusic(String path) {
		// A null path leaves the current player as it is.
		if (path != null) {
			Log.d("SFX", "Loading: "+path);
			if (mp != null && mp.isPlaying())
				mp.stop();
			if (mp != null)
				mp.release();
			
			mp = new MediaPlayer();
			try {
				mp.setDataSource(path);
				mp.prepare();
				mp.setLooping(true);
			} catch(IOException io) {
				// A track that cannot be read leaves no player, so playMusic has nothing to start.
				mp.release();
				mp = null;
			}
		}
	}
	
	public static void playMusic() {
		// use_music is checked only on start; pause and stop act regardless.
		if (use_music) {
			if (mp != null && !mp.isPlaying()) {
				mp.start();
			}
		}
	}
	
	public static void pauseMusic() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}
	
	public static void stopMusic() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
		}
	}
	
	public static void playSound(int sound) {
		if (sound >= 0 && sound < MAX_SFX && use_sfx) {
			AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current fraction of its maximum, for example 5 of 15
			// gives about 0.33.
			float volume = streamVolumeCurrent / streamVolumeMax;
			
			// Priority 1, no loop, normal rate.
			soundPool.play(soundPoolArray[sound], volume, volume, 1, 0, 1);
		}
	}
}
