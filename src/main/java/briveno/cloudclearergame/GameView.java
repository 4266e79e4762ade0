package briveno.cloudclearergame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.heyzap.sdk.HeyzapButton;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public static final String TAG = "GameView";
	private final Context context;
	
	//checkin
	public HeyzapButton checkinButton;
	public final static int MSG_SHOW_OPTION = 0, MSG_HIDE_OPTION = 1, MSG_REVALIDATE_VIEW = 2,
			MSG_HIDE_ALL = 3, MSG_CHOOSE_MUSIC = 4,
			MSG_SHOW_CHECKIN = 5, MSG_HIDE_CHECKIN = 6;
	
	private GameHandler handler;
	private GameThread thread;
	
	public GameView(Context context) {
		super(context);
		
		this.context = context;
		
		init();
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		init();
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		init();
	}

	public void init() {
		//gets the holder of the view's surface
		final SurfaceHolder holder = getHolder();
		
		//add callbacks to be notified of the different stages of the surface's lifecycle
		holder.addCallback(this);
		
		handler = new GameHandler();
		
		// create graphics and background threads
		thread = new GameThread(holder, context, handler);
	}
	
	public GameThread getThread() {
		return thread;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// The result of super is dropped; the game thread decides whether the event is consumed.
		return thread.doTouchEvent(event);
	}
	
	public boolean onBackPressed() {
		return thread.onBackPressed();
	}
	
	public void onMenuPressed() {
		thread.onMenuPressed();
	}
	
	public void onOrientationChange(float azimuth, float pitch, float roll) {
		thread.onOrientationChange(azimuth, pitch, roll);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus)
			thread.pause();
		else
			thread.unpause();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
		
		// A Java Thread can only be started once, so a finished thread is never restarted here.
		// STATE_READY takes the first-start path, which also calls doStart; any other state
		// continues in a new GameThread built from the old one, without doStart.
		if (!thread.isAlive()) {
			//check the state of the graphics thread
			if (thread.getGameState() == GameThread.STATE_READY) {
				thread.setRunning(true);
				thread.start();
				Log.d(TAG, "Thread started");
				thread.doStart();
			} else {
				//cannot restart the thread, so replace it
				thread = new GameThread(thread);
				Log.d(TAG, "New Thread created");
				thread.setRunning(true);
				thread.start();
				Log.d(TAG, "Thread started");
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// shut down the threads
		boolean retry = true;
		// Clear the running flag before joining, otherwise join waits on a loop that never ends.
		// The surface must not be drawn to after this callback returns.
		thread.setRunning(false);
		// Keep retrying the join after interrupts so this method never returns while the thread
		// may still be drawing.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		Log.d(TAG, "Thread closed");
	}
	
	/**
	 * Built by init, so the no-arg Handler binds to the Looper of the thread constructing the
	 * view, and the game thread can change the button through it. checkinButton must be assigned
	 * before MSG_SHOW_CHECKIN arrives. Other message codes are ignored here.
	 */
	private final class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_CHECKIN)
				checkinButton.setVisibility(View.VISIBLE);
			else if (msg.what == MSG_HIDE_CHECKIN)
				checkinButton.setVisibility(View.INVISIBLE);
		}
	}
}
