/*
 * Runs the game screen: it goes full screen, starts the check-in library and an ad request, and
 * restores the sound flags from shared preferences. It reads the accelerometer and magnetometer
 * and turns them into filtered orientation angles for GameView. Lifecycle callbacks unregister and
 * re-register the sensors and pause and unpause the GameView thread together. Button handlers
 * either act on the game thread or start ControlSettings or FileChooserActivity. Their results
 * come back through onActivityResult, which stores them under PREFS_NAME and asks the thread to
 * reload music or controls.
 */
package briveno.cloudclearergame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapLib;

public class CloudClearerActivity extends Activity implements SensorEventListener 
{
    /**
     * Values of the "which" result extra; both child activities are started with request code 0,
     * so this extra is the only thing that tells their results apart.
     */
    public static final int CONTROL_SETTINGS = 1;
    public static final int MUSIC_SETTINGS = 0;
    public static final String TAG = "CloudClearer";
    private GameView gameView;
    
    private SensorManager sensorManager;
    
    /** Magnetic field values */
	private float[] lastMagFields = new float[3];
	/** Acceleration field values */
	private float[] lastAccels = new float[3];
	/** Rotation matrix values */
	private float[] rotationMatrix = new float[16];
	/** Orientation angles */
	private float[] orientation = new float[4];
	/**
	 * One filter per orientation angle, indexed like the first three entries of orientation; each
	 * angle always goes through the same filter.
	 */
	private NoiseFilter[] filters = { new NoiseFilter(), new NoiseFilter(), new NoiseFilter() };

	/**
	 * Every read and write of settings in the activities and the game thread must use this same
	 * name.
	 */
	public static final String PREFS_NAME = "CLOUD_CLEARER_GAME_PREFS";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.setContentView(R.layout.main);
        
        //HeyZap
        HeyzapLib.load(this, false);
        
        AdView adView = this.findViewById(R.id.adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        gameView = findViewById(R.id.game_view);
        
        // This must run after setContentView, since findViewById only searches the inflated
        // layout.
        gameView.checkinButton = findViewById(R.id.checkin_button);
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // restore toggle button saved preference
        SFX.use_sfx = settings.getBoolean("useSFX", true);
        SFX.use_music = settings.getBoolean("useMusic", true);
        
        //Setup sensors
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Orientation needs both sensors, so both are registered; onResume registers them again
        // after every onPause.
        sensorManager.registerListener(this, 
        							   sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
        							   SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, 
				   					   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				   					   SensorManager.SENSOR_DELAY_GAME);
    }
	
//--------------------------------------------------------------------------------------
// BUTTON/KEY EVENTS
//--------------------------------------------------------------------------------------
	
	@Override
	public void onBackPressed()
	{		
	    // GameView decides whether Back leaves the game; only a true result finishes the activity.
	    if(gameView.onBackPressed())
	    {
	    	this.finish();
	    }
	}
	
	@Override 
	public boolean onKeyUp(int keyCode, KeyEvent e)
	{
		// The Menu key opens the option menu the same way the on-screen button does; null is
		// passed because onOption never reads its view.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			this.onOption(null);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.onBackPressed();
		}
		
		// Returning true marks every key-up as handled, not just Menu and Back.
		return true;
	}

//--------------------------------------------------------------------------------------
// ACTIVTY LIFECYCLE EVENTS
//--------------------------------------------------------------------------------------
	
	@Override
    protected void onPause() 
	{
        super.onPause();
        Log.w(TAG, "Pausing activity...");
        
        // Sensor updates stop while paused so no orientation reaches a paused thread; onResume
        // restores them.
        sensorManager.unregisterListener(this);

        gameView.getThread().pause();
    }
	
	@Override 
	protected void onDestroy() 
	{
		super.onDestroy();
		
		sensorManager.unregisterListener(this);
		// Music is stopped only here, so it is not stopped by onPause or onStop.
		SFX.stopMusic();
	}
	
	@Override
    protected void onStop() 
	{
        super.onStop();
        Log.w(TAG, "Stopping activity");
    }
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
		Log.w(TAG, "Resuming activity...");
		
		sensorManager.registerListener(this, 
				   					   sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
				   					   SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, 
				   					   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				   					   SensorManager.SENSOR_DELAY_GAME);

		gameView.getThread().unpause();
	}
	
	@Override
    protected void onRestart() 
	{
        super.onRestart();
        Log.w(TAG, "Restarting activity...");
        Log.d(TAG, "Thread state = " + gameView.getThread().isAlive());
    }

//--------------------------------------------------------------------------------------
// SENSOR EVENTS
//--------------------------------------------------------------------------------------
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}

	/**
	 * Accelerometer events only store the latest reading, and orientation is worked out on
	 * magnetometer events from both stored readings. getRotationMatrix returns false when it
	 * cannot build a matrix (for example while lastAccels is still all zeros), and then the view
	 * is not updated.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		//Get accelerometer data
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			System.arraycopy(event.values, 0, this.lastAccels, 0, 3);
		}
		
		//Get magnetometer data
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			System.arraycopy(event.values, 0, this.lastMagFields, 0, 3);
			
			if (SensorManager.getRotationMatrix(rotationMatrix, null, this.lastAccels, this.lastMagFields))
			{
				// getOrientation writes azimuth, pitch and roll in radians into the first three
				// entries; the 16-entry matrix is the 4x4 form, which both calls accept.
				SensorManager.getOrientation(rotationMatrix, orientation);
				
				//Send new orientation info to gameView
				gameView.onOrientationChange(filters[0].append(orientation[0]), 
						   					 filters[1].append(orientation[1]), 
						   					 filters[2].append(orientation[2]));
			}
		}
	}
		
//--------------------------------------------------------------------------------------
// USER INTERFACE EVENTS
//--------------------------------------------------------------------------------------
	
	public void onOption(View v)
	{
		// postInvalidate asks for a redraw so the menu shows up at once; it can be called from any
		// thread.
		gameView.getThread().enterOptionMenu();
		gameView.postInvalidate();
	}
	
	public void onExitOption(View v)
	{
		gameView.getThread().exitOptionMenu();
	}
	
	public void onConfigControls(View v)
	{
		// The current settings go out as extras, with the same defaults that onActivityResult
		// uses: 0.25 for every sensitivity, joystick offset (0, 0) and size Joystick.OUTER_RADIUS.
		Intent controlIntent = new Intent(this, ControlSettings.class);	
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		controlIntent.putExtra("touchSens", settings.getFloat("touchSens", 0.25f));
		controlIntent.putExtra("joySens", settings.getFloat("joySens", 0.25f));
		controlIntent.putExtra("joySize", settings.getFloat("joySize", Joystick.OUTER_RADIUS));
		controlIntent.putExtra("joyX", settings.getFloat("joyX", 0f));
		controlIntent.putExtra("joyY", settings.getFloat("joyY", 0f));
		controlIntent.putExtra("tiltSens", settings.getFloat("tiltSens", 0.25f));
		controlIntent.putExtra("inputMode", settings.getInt("inputMode", GameThread.INPUT_MODE_TOUCH));
		// Request code 0 is shared with the music chooser; the result is routed by its "which"
		// extra instead.
		startActivityForResult(controlIntent, 0);	
	}
	
	public void onChooseMusic(View v)
	{
		Intent fileIntent = new Intent(this, FileChooserActivity.class);
		startActivityForResult(fileIntent, 0);
	}
	
	public void onChangeBackground(View v)
	{
		gameView.getThread().nextBackground();
	}
	
	public void onToggleMusic(View v)
	{
		// The flag is flipped first and the toggle is set from it, so the button always shows the
		// stored state. Turning music on reloads the saved musicPath, which is null if nothing has
		// been chosen.
		SFX.use_music = !SFX.use_music;
		ToggleButton button = (ToggleButton) v;
		button.setChecked(SFX.use_music);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (!SFX.use_music)
		{
			SFX.stopMusic();
		}
		else 
		{
			SFX.loadMusic(settings.getString("musicPath", null));
			SFX.playMusic();
		}
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("useMusic", SFX.use_music);
		// commit writes the change to storage before it returns.
		editor.commit();
	}
	
	public void onCheckin(View v)
	{
		// At game over a check-in with HUD.score is posted, worded for a new high score when the
		// thread reports one. On the main screen a plain check-in is posted, and in any other mode
		// nothing happens.
		int gameMode = gameView.getThread().getGameMode();

		if (gameMode == GameThread.GAME_MODE_GAME_OVER)
		{	
			if (gameView.getThread().newHighScore())
			{
				HeyzapLib.checkin(this, "I just got a new highscore of " + HUD.score + " in Rainbow Cloud Attack!");
			}
			else
			{
				HeyzapLib.checkin(this, "I just scored " + HUD.score + " in Rainbow Cloud Attack!");
			}
		}
		else if (gameMode == GameThread.GAME_MODE_MAIN)
		{
			HeyzapLib.checkin(this);
		}
	}

//--------------------------------------------------------------------------------------
// INTENT CALLBACKS
//--------------------------------------------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results, such as the one from onCancelControls, leave every setting unchanged.
		if (resultCode == RESULT_OK)
		{
			// MUSIC_SETTINGS means the music chooser and CONTROL_SETTINGS the control settings, as
			// set by the activity that returned the result. Any other value is ignored.
			int which = data.getIntExtra("which", -1);
			
			//Receive music information from music select activity
			if (which == MUSIC_SETTINGS)
			{
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// The path is saved before loadMusic so that the thread can read it from
				// preferences.
				editor.putString("musicPath", data.getStringExtra("musicPath"));
				editor.commit();
				
				//Tell thread to reload music
				gameView.getThread().loadMusic();
			}
			//Receive data from control settings activity
			else if (which == CONTROL_SETTINGS)
			{
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// These keys and defaults match the extras set by ControlSettings.onAcceptControls
				// and the reads in onConfigControls; loadControls runs only after commit, so it
				// sees the new values.
				editor.putInt("inputMode", data.getIntExtra("inputMode", GameThread.INPUT_MODE_TOUCH));
				editor.putFloat("joyX", data.getFloatExtra("joyX", 0));
				editor.putFloat("joyY", data.getFloatExtra("joyY", 0));
				editor.putFloat("joySize", data.getFloatExtra("joySize", Joystick.OUTER_RADIUS));
				editor.putFloat("touchSens", data.getFloatExtra("touchSens", 0.25f));
				editor.putFloat("tiltSens", data.getFloatExtra("tiltSens", 0.25f));
				editor.putFloat("joySens", data.getFloatExtra("joySens", 0.25f));
				editor.commit();
				
				//Tell thread to reload controls
				gameView.getThread().loadControls();
			}
		}
	}

}
