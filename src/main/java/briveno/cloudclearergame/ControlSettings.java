/*
 * Lets the player preview and change input settings on a TestView that draws the controls.
 * TestView is first set up from the launching intent's extras, and then the seek bars take their
 * starting positions from it. Each seek bar and the input-mode spinner forwards changes to a
 * TestView setter, and the spinner also shows only the controls that apply to the chosen mode. The
 * same accelerometer and magnetometer pipeline as the game feeds filtered orientation to the view
 * so tilt can be tried. Accept returns the view's values tagged CONTROL_SETTINGS, and Cancel
 * returns RESULT_CANCELED.
 */
package briveno.cloudclearergame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

public class ControlSettings extends Activity implements SensorEventListener {

	private TestView testView;
    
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
	 * One filter per orientation angle, indexed like the first three entries of orientation.
	 */
	private NoiseFilter[] filters = { new NoiseFilter(), new NoiseFilter(), new NoiseFilter() };
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.setContentView(R.layout.control_settings);
        
        testView = findViewById(R.id.test_view);
        Intent data = this.getIntent();
        // init has to run before the seek bars are set up, because they read getSensitivity,
        // joySize, joyX and joyY from testView.
        testView.init(data);
    
        //Setup sensors
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, 
        							   sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
        							   SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, 
				   					   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				   					   SensorManager.SENSOR_DELAY_GAME);
        
        //Initialize the seek bars
        SeekBar sens = findViewById(R.id.sensitivity);
        sens.setProgress(testView.getSensitivity());
        // Each bar's progress is set before its listener is attached, so the starting value does
        // not call back into testView.
        sens.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setSensitivity(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });       

        SeekBar touchX = findViewById(R.id.touch_x);
        // Both touch offset bars always start at 50, not at a value from the intent.
        touchX.setProgress(50);
        touchX.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setTouchOffsetX(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });       

        SeekBar touchY = findViewById(R.id.touch_y);
        touchY.setProgress(50);
        touchY.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setTouchOffsetY(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });  
        
        SeekBar joysize = findViewById(R.id.joy_size);
        // The bar is offset by 20, so progress 0 stands for size 20; for example, joySize 60 gives
        // progress 40.
        joysize.setProgress((int)testView.joySize - 20);
        joysize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setJoystickSize(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });  
        
        SeekBar joyx = findViewById(R.id.joy_x);
        // The bar is offset by 25 so that offsets down to -25 fit on the bar's non-negative scale;
        // for example, joyX -10 gives progress 15 and joyX 0 gives 25. The same holds for joyY
        // below.
        joyx.setProgress((int)testView.joyX + 25);
        joyx.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setJoystickX(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });  
        
        SeekBar joyy = findViewById(R.id.joy_y);
        joyy.setProgress((int)testView.joyY + 25);
        joyy.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				testView.setJoystickY(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}      
        });  
        
        Spinner mode = findViewById(R.id.input_mode);
        // The input mode is used directly as the spinner position, and onItemSelected passes the
        // position back as the mode. The spinner entries must therefore be in the same order as
        // the GameThread.INPUT_MODE constants.
        mode.setSelection(data.getIntExtra("inputMode", GameThread.INPUT_MODE_TOUCH));
        mode.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int mod, long id) 
			{
				testView.setInputMode(mod);
				
				// Show only the settings that apply to the chosen input mode
				switch(mod)
				{
				// Touch mode hides every adjustable control. INVISIBLE keeps each control's space
				// in the layout, so the screen does not reflow when the mode changes.
				case GameThread.INPUT_MODE_TOUCH:					
					findViewById(R.id.sens_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.sensitivity).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_x).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_x_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_size).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_size_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_x).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_x_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_y).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_y_text).setVisibility(View.INVISIBLE);
					break;
					
				case GameThread.INPUT_MODE_JOYSTICK:
					// The sensitivity bar is refreshed from testView after the mode is set, so it
					// shows the view's current sensitivity. Joystick mode shows sensitivity, size
					// and position, while the touch offset bars stay hidden.
					sens.setProgress(testView.getSensitivity());
					findViewById(R.id.sens_text).setVisibility(View.VISIBLE);
					findViewById(R.id.sensitivity).setVisibility(View.VISIBLE);
					findViewById(R.id.touch_x).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_x_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_size).setVisibility(View.VISIBLE);
					findViewById(R.id.joy_size_text).setVisibility(View.VISIBLE);
					findViewById(R.id.joy_x).setVisibility(View.VISIBLE);
					findViewById(R.id.joy_x_text).setVisibility(View.VISIBLE);
					findViewById(R.id.joy_y).setVisibility(View.VISIBLE);
					findViewById(R.id.joy_y_text).setVisibility(View.VISIBLE);
					break;
					
				case GameThread.INPUT_MODE_TILT:		
					// Tilt mode refreshes the sensitivity bar in the same way but hides it along
					// with every other control.
					sens.setProgress(testView.getSensitivity());
					findViewById(R.id.sens_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.sensitivity).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_x).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_x_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y).setVisibility(View.INVISIBLE);
					findViewById(R.id.touch_y_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_size).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_size_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_x).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_x_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_y).setVisibility(View.INVISIBLE);
					findViewById(R.id.joy_y_text).setVisibility(View.INVISIBLE);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

//--------------------------------------------------------------------------------------
// SENSOR EVENTS
//--------------------------------------------------------------------------------------
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}

	/**
	 * Mirrors CloudClearerActivity.onSensorChanged: accelerometer readings are stored, and each
	 * magnetometer event yields filtered azimuth, pitch and roll once getRotationMatrix succeeds.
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
				SensorManager.getOrientation(rotationMatrix, orientation);
				
				//Send new orientation info to testView
				testView.onOrientationChange(filters[0].append(orientation[0]), 
						   					 filters[1].append(orientation[1]), 
						   					 filters[2].append(orientation[2]));
			}
		}
	}
	
//--------------------------------------------------------------------------------------
// ON CLICK
//--------------------------------------------------------------------------------------
	
	public void onAcceptControls(View v)
	{
		// The result is built entirely from testView's current fields, so changes made with the
		// seek bars and spinner reach the caller only through this Intent.
		Intent data = new Intent();
		// "which" sends the result to the controls branch of CloudClearerActivity.onActivityResult.
		// The extra key names must match the ones read there.
		data.putExtra("which", CloudClearerActivity.CONTROL_SETTINGS);
		data.putExtra("inputMode", testView.getInputMode());
		data.putExtra("touchSens", testView.touchSens);
		data.putExtra("tiltSens", testView.tiltSens);
		data.putExtra("joySens", testView.joySens);
		data.putExtra("joyY", testView.joyY);
		data.putExtra("joyX", testView.joyX);
		data.putExtra("joySize", testView.joySize);
		// The touch offsets are sent under keys that CloudClearerActivity.onActivityResult does
		// not read, so they are not stored with the other settings.
		data.putExtra("touchoffsetx", testView.touchOffsetX);
		data.putExtra("touchoffsety", testView.touchOffsetY);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	public void onCancelControls(View v)
	{
		// No result Intent is attached; the caller checks for RESULT_OK before reading anything.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	@Override
    public void onDestroy() 
	{
        super.onDestroy();
        // The sensor listeners registered in onCreate are released here and nowhere else;
        // testView.cleanUp runs after them.
        sensorManager.unregisterListener(this);
        testView.cleanUp();
	}
}
