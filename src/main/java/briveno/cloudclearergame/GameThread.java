package briveno.cloudclearergame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

/*
 * GameThread contains the main game loop 
 */

@SuppressWarnings("unused")
public class GameThread extends Thread
{
	// Some constants
	private static final String TAG = "GameThread";

	public static final boolean DRAW_DEBUG = false;

	public static final long FRAME_TIME = 30; // least time between updates, in milliseconds

	public static final int BACKGROUND_NONE = -1, BACKGROUND_DAWN = 0,
			BACKGROUND_DAY = 1, BACKGROUND_DUSK = 2, BACKGROUND_NIGHT = 3;

	public static final int TOTAL_BACKGROUNDS = 4;

	public static final int TOTAL_BACKGROUND_IMGS = 4;

	public static final int STATE_READY = 0, STATE_RUNNING = 1, STATE_WIN = 2, STATE_LOSE = 3, STATE_PAUSE = 4;

	public static final int MENU_BUTTONS = 3, OPTION_BUTTONS = 8;

	public static final int TOTAL_BUTTONS = 11;

	public static final int BUTTON_PLAY = 0, BUTTON_OPTIONS = 1, BUTTON_HOW_TO_PLAY = 2, BUTTON_SKY_COLOR = 3, BUTTON_MUSIC = 4, BUTTON_SOUND = 5, BUTTON_CONTROLS = 6, BUTTON_BACK = 7, BUTTON_PAUSE = 8, BUTTON_YES = 9, BUTTON_NO = 10;

	public static final int MAX_INFO_TEXT = 20, MIN_LIVES = 5;

	public static final int GAME_MODE_MAIN = 0, GAME_MODE_GAME = 1,
			GAME_MODE_OPTION = 2, GAME_MODE_PAUSE = 3, GAME_MODE_TRANS_GAME = 4, GAME_MODE_TRANS_MAIN = 5,
			GAME_MODE_TRANS_OPTION = 6, GAME_MODE_TRANS_PAUSE = 7, GAME_MODE_HOW_TO_PLAY = 8, GAME_MODE_GAME_OVER = 9,
			GAME_MODE_QUIT = 10, GAME_MODE_TEST = 11;

	// external variable for checking graphics
	// settings
	public static final int GRAPHICS_FAST = 0, GRAPHICS_FANCY = 1;

	public static final int BG_MNT_DOUBLE = 0, BG_MNT_01 = 1, BG_MNT_02 = 2,
			BG_MNT_03 = 3, BG_NONE = -1;

	public static final int INPUT_MODE_TOUCH = 0, INPUT_MODE_JOYSTICK = 1, INPUT_MODE_TILT = 2;

	// colors
	public static final int COLOR_PALE_CYAN = 0xff9ed9f7, COLOR_DAY = 0xffb7eef2,
			COLOR_DUSK = 0xffeef1c2, COLOR_DAWN = 0xffa8a5d2,
			COLOR_NIGHT = 0xff8536c7,
			COLOR_STRONG_ROSE = 0xffc6006f, COLOR_STRONG_BLUEISH_CYAN = 0xff0193cf,
			COLOR_BRILLIANT_RED = 0xffee4035, COLOR_BRILLIANT_ORANGE_RED = 0xfff37737,
			COLOR_LIGHT_AMBER_YELLOW = 0xfff6e983, COLOR_MODERATE_CHARTREUSE_GREEN = 0xff7ac141,
			COLOR_MODERATE_VIOLET = 0xff662f8a;

	// speeds
	public static final int SCROLL_SPEED_CLOUD = 200,
			SCROLL_SPEED_BONUS = SCROLL_SPEED_CLOUD / 2,
			SCROLL_SPEED_BACKGROUND_FAR = 50, SCROLL_SPEED_BACKGROUND_MEDIUM = 250,
			SCROLL_SPEED_BACKGROUND_CLOSE = 350;

	// Random number generator
	private final Random rng = new Random();

	// Paints
	private final Paint paint = new Paint(), debugPaint = new Paint();

	public static int graphics_mode;

	// When held by this thread, guarantees
	// that the surface remains as is.
	private final SurfaceHolder surfaceHolder;

	// External context
	private final Context context;

	// message handler to communicate through
	// the UI thread
	private final Handler handler;

	// Are we running?
	private boolean running, gamePaused, newHighScore;

	// Backgrounds
	private int activeBackground;
	private final Bitmap[] backgroundTiles;
	private Bitmap background;

	// Star field
	private StarField starField;

	// Joystick
	private Joystick joyStick;

	// Scrolling background
	private ScrollingBackground scrollingBackground;

	// Game objects
	private GameObjectManager manager;
	private SpawnManager spawnManager;
	private Dashie rainbowDash;

	// Touch point
	private float touchX;
	private float touchY;

	// Last time the game was updated
	private long lastTime;

	// High score
	private long highScore;

	// Screen size
	private int screenWidth;
	private int screenHeight;

	// State
	private int state;
	private int gameMode;

	// Menu buttons
	private RectF[] menuRects;

	// Menu alpha
	private int menuAlpha;
	private int optionAlpha;

	// Text size for larger menu buttons
	private float buttonLargeTextSize;
	private float buttonMediumTextSize;

	public GameThread(SurfaceHolder surfaceHolder, Context context,
			Handler handler)
	{
		// Get handles to some important objects
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		this.handler = handler;

		// setup the star field
		starField = new StarField();

		// setup the joystick
		joyStick = new Joystick();

		// setup game objects
		manager = new GameObjectManager();
		spawnManager = new SpawnManager(manager);
		rainbowDash = new Dashie(manager, joyStick);

		backgroundTiles = new Bitmap[TOTAL_BACKGROUND_IMGS];

		// initialize the info text
		InfoText.initInfoText();

		// load the music
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);
		final String musicPath = settings.getString("musicPath", null);

		SFX.loadMusic(musicPath);

		// reset the game state
		setState(STATE_READY);
	}

	public GameThread(GameThread gThread)
	{
		// Get handles to some important objects
		surfaceHolder = gThread.surfaceHolder;
		context = gThread.context;
		handler = gThread.handler;
		backgroundTiles = new Bitmap[TOTAL_BACKGROUND_IMGS];

		// Copy objects
		screenWidth = gThread.screenWidth;
		screenHeight = gThread.screenHeight;

		state = gThread.state;
		// The time without a surface is not counted as one long frame.
		lastTime = System.currentTimeMillis();

		touchX = gThread.rainbowDash.x;
		touchY = gThread.rainbowDash.y;

		gameMode = gThread.gameMode;

		menuAlpha = gThread.menuAlpha;
		optionAlpha = gThread.optionAlpha;

		// The star field and the scrolling background are inner-class objects, so they are made
		// anew to read this thread's screen size, paint, rng and backgroundTiles. The mountains
		// keep their places.
		starField = new StarField();

		joyStick = gThread.joyStick;

		scrollingBackground = new ScrollingBackground();
		System.arraycopy(gThread.scrollingBackground.tiles, 0, scrollingBackground.tiles, 0,
				ScrollingBackground.MAX_TILES);
		scrollingBackground.minBackgrounds = gThread.scrollingBackground.minBackgrounds;
		scrollingBackground.activeBackgrounds = gThread.scrollingBackground.activeBackgrounds;

		// copy highscore
		highScore = gThread.highScore;

		gamePaused = gThread.gamePaused;

		manager = gThread.manager;
		spawnManager = gThread.spawnManager;
		rainbowDash = gThread.rainbowDash;

		// reload backgrounds for screen size changes
		onLoadResources();
	}

	public void doStart()
	{
		// First set everything up
		Log.d(TAG, "initializing new game...");

		// setup the scrolling background
		scrollingBackground = new ScrollingBackground();
		// backgroundTiles must already be loaded by onLoadResources (via setSurfaceSize or the
		// copy constructor), otherwise getWidth fails here.
		int total = 0;

		for (int i = 0; i < TOTAL_BACKGROUNDS; i++)
			total += backgroundTiles[i].getWidth();

		// This is integer division, so tiles narrower in total than the screen give a minimum of
		// 0.
		scrollingBackground.setMinBackgrounds(total / screenWidth);

		// setup game objects
		manager.clearObjects();

		touchX = rainbowDash.x;
		touchY = rainbowDash.y;

		rainbowDash.lives = MIN_LIVES;
		rainbowDash.x = screenWidth / 2;
		rainbowDash.y = screenHeight / 2;

		// setup highscore
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);
		highScore = settings.getLong("highScore", 0);

		// store screenHeight in Joystick
		joyStick.screenHeight = screenHeight;

		// reset the paused flag
		gamePaused = false;

		// initialize the menuAlpha
		setGameMode(GAME_MODE_MAIN);

		// Start the time
		lastTime = System.currentTimeMillis();

		// And start the game!
		setState(STATE_RUNNING);
	}

	/**
	 * Only RUNNING and PAUSE touch the music. Other states leave it playing or stopped as it was.
	 */
	private void setState(int newState)
	{
		synchronized (surfaceHolder)
		{
			state = newState;

			if (state == STATE_RUNNING)
			{
				// The time spent paused is not counted as one long frame.
				lastTime = System.currentTimeMillis();
				SFX.playMusic();
			}
			else if (state == STATE_PAUSE)
			{
				SFX.pauseMusic();
			}
		}
	}

	public void setGameMode(int mode)
	{
		synchronized (surfaceHolder)
		{
			// oldMode lets the TRANS_* branches tell whether they came from the options screen,
			// the main menu or the game.
			int oldMode = gameMode;

			// set the game mode
			gameMode = mode;

			// and set the menu visibility accordingly;
			// UI changes are requested from the UI thread
			// through the handler
			if (gameMode == GAME_MODE_MAIN)
			{
				Log.d(TAG, "GameMode set to MAIN");

				menuAlpha = 255;
				optionAlpha = 0;

				// notify the UI
				final Message msg = Message.obtain();
				// The what codes are read by the UI thread's handler. MAIN and GAME_OVER both show
				// the check-in button, and OPTION and QUIT both send MSG_HIDE_OPTION.
				msg.what = GameView.MSG_SHOW_CHECKIN;

				handler.sendMessage(msg);

			}
			else if (gameMode == GAME_MODE_OPTION)
			{
				Log.d(TAG, "GameMode set to OPTION");

				menuAlpha = 0;
				optionAlpha = 255;

				// notify the UI
				final Message msg = Message.obtain();
				msg.what = GameView.MSG_HIDE_OPTION;

				handler.sendMessage(msg);

			}
			else if (gameMode == GAME_MODE_GAME)
			{
				Log.d(TAG, "GameMode set to GAME");

				menuAlpha = 0;
				optionAlpha = 0;

				// notify the UI
				final Message msg = Message.obtain();
				msg.what = GameView.MSG_HIDE_CHECKIN;

				handler.sendMessage(msg);

				touchX = rainbowDash.x;
				touchY = rainbowDash.y;

				// set paused to false
				gamePaused = false;

			}
			else if (gameMode == GAME_MODE_TRANS_GAME)
			{
				Log.d(TAG, "GameMode set to TRANS_GAME");

				// resume from options, otherwise start a new round
				if (oldMode == GAME_MODE_OPTION)
				{
					optionAlpha = 0;
				}
				else
				{
					// reset the game objects
					manager.clearObjects();

					HUD.reset();
					spawnManager.reset();

					rainbowDash.lives = MIN_LIVES;
					rainbowDash.reset();
				}

			}
			else if (gameMode == GAME_MODE_TRANS_MAIN)
			{
				Log.d(TAG, "GameMode set to TRANS_MAIN");

				menuAlpha = 255;

				// hide the options if coming from them
				if (oldMode == GAME_MODE_OPTION)
				{
					optionAlpha = 0;
				}

			}
			else if (gameMode == GAME_MODE_TRANS_OPTION)
			{
				// set menu alpha if coming from the main menu
				if (oldMode == GAME_MODE_MAIN)
					menuAlpha = 0;

				// set the game to paused if coming from the game
				if (oldMode == GAME_MODE_GAME)
					gamePaused = true;

				optionAlpha = 255;

				Log.d(TAG, "GameMode set to TRANS_OPTION");

			}
			else if (gameMode == GAME_MODE_GAME_OVER)
			{
				// The high score is persisted only when strictly beaten. Ties keep the stored
				// value and show no new-high-score line.
				newHighScore = (HUD.score > highScore);

				if (newHighScore)
				{
					// store the new high score
					final SharedPreferences settings = context
							.getSharedPreferences(CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

					final SharedPreferences.Editor editor = settings.edit();
					editor.putLong("highScore", HUD.score);
					editor.commit();

					// store new highScore
					highScore = HUD.score;
				}

				final Message msg = Message.obtain();
				msg.what = GameView.MSG_SHOW_CHECKIN;

				handler.sendMessage(msg);

				Log.d(TAG, "GameMode set to GAME_OVER");
			}
			else if (gameMode == GAME_MODE_QUIT)
			{
				final Message msg = Message.obtain();
				msg.what = GameView.MSG_HIDE_OPTION;

				handler.sendMessage(msg);

				Log.d(TAG, "GameMode set to GAME_QUIT");
			}
		}
	}

	public int getGameState()
	{
		return state;
	}

	public int getGameMode()
	{
		return gameMode;
	}

	public boolean newHighScore()
	{
		return newHighScore;
	}

	public boolean onBackPressed()
	{
		synchronized (surfaceHolder)
		{
			// This returns true only when the caller should perform its default back action. The
			// paused-options case must be tested before the plain OPTION case, or back would
			// return to the main menu instead of the game.
			boolean defaultAction = true;

			// if we are coming from the game (paused)
			if (gameMode == GAME_MODE_OPTION && gamePaused)
			{
				setGameMode(GAME_MODE_TRANS_GAME);
				defaultAction = false;
			}

			// if we are in the game, show the quit prompt
			else if (gameMode == GAME_MODE_GAME)
			{
				setGameMode(GAME_MODE_QUIT);
				defaultAction = false;
			}

			// if we are coming from the quit prompt
			else if (gameMode == GAME_MODE_QUIT)
			{
				setGameMode(GAME_MODE_GAME);
				defaultAction = false;
			}

			// if we are coming from the game over prompt
			else if (gameMode == GAME_MODE_GAME_OVER)
			{
				setGameMode(GAME_MODE_TRANS_MAIN);
				defaultAction = false;
			}

			// otherwise if we are coming from options
			else if (gameMode == GAME_MODE_OPTION)
			{
				setGameMode(GAME_MODE_TRANS_MAIN);
				defaultAction = false;
			}

			// otherwise if we are already in a transition
			else if (gameMode == GAME_MODE_TRANS_MAIN
					|| gameMode == GAME_MODE_TRANS_GAME)
			{
				// Back presses during a fade are swallowed so the transition can finish.
				defaultAction = false;
			}
			return defaultAction;
		}
	}

	public void onMenuPressed()
	{
		// go to options unless already there
		synchronized (surfaceHolder)
		{
			if (gameMode != GAME_MODE_OPTION && gameMode != GAME_MODE_TRANS_OPTION)
				setGameMode(GAME_MODE_TRANS_OPTION);
		}
	}

	public void onOrientationChange(float azimuth, float pitch, float roll)
	{
		rainbowDash.setOrientation(azimuth, pitch, roll);
	}

	public boolean doTouchEvent(MotionEvent event)
	{
		synchronized (surfaceHolder)
		{
			// If using joystick control, send
			// the touch event to the joystick
			if (rainbowDash.inputMode == INPUT_MODE_JOYSTICK)
			{
				joyStick.onTouch(event);
			}

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();

					// If we are at the game over screen
					if (gameMode == GAME_MODE_GAME_OVER)
					{
						setGameMode(GAME_MODE_TRANS_MAIN);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					touchX = event.getX();
					touchY = event.getY();

					break;

				// Buttons fire on release, not on press, and are tested in the order shown.
				// Options and pause share one rect and are told apart only by game mode.
				case MotionEvent.ACTION_UP:
					touchX = event.getX();
					touchY = event.getY();

					// Check each menu button, using the menu button list stored
					// in rects

					// if we are on the main menu
					if (gameMode == GAME_MODE_MAIN)
					{

						if (menuRects[BUTTON_PLAY] != null
								&& menuRects[BUTTON_PLAY].contains(touchX, touchY))
						{
							setGameMode(GAME_MODE_TRANS_GAME);
						}
						else if (menuRects[BUTTON_OPTIONS] != null
								&& menuRects[BUTTON_OPTIONS].contains(touchX, touchY))
						{
							setGameMode(GAME_MODE_TRANS_OPTION);
						}

					}
					else if (gameMode == GAME_MODE_OPTION)
					{
						if (menuRects[BUTTON_SKY_COLOR] != null
								&& menuRects[BUTTON_SKY_COLOR]
										.contains(touchX, touchY))
						{
							// The pre-increment and wrap cycles DAWN, DAY, DUSK, NIGHT, DAWN (0,
							// 1, 2, 3, 0). The new id is stored before setActiveBackground
							// reassigns it.
							setActiveBackground(++activeBackground > TOTAL_BACKGROUNDS - 1 ? 0
									: activeBackground);
							// save that background ID

							final SharedPreferences settings = context
									.getSharedPreferences(CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

							final SharedPreferences.Editor editor = settings.edit();
							editor.putInt("activeBackground", activeBackground);
							editor.commit();
						}
						else if (menuRects[BUTTON_BACK] != null
								&& menuRects[BUTTON_BACK].contains(touchX, touchY))
						{
							// If we were paused before entering options, go
							// back to the game
							if (gamePaused)
							{
								setGameMode(GAME_MODE_TRANS_GAME);
							}
							else
							// otherwise return to main menu
							{
								setGameMode(GAME_MODE_TRANS_MAIN);
							}
						}
						else if (menuRects[BUTTON_CONTROLS] != null
								&& menuRects[BUTTON_CONTROLS]
										.contains(touchX, touchY))
						{

							final Intent intentOptions = new Intent(context,
									ControlSettings.class);

							// inject the currently used controls into the
							// intent
							// extras
							final SharedPreferences settings = context
									.getSharedPreferences(CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

							intentOptions.putExtra("touchSens", settings.getFloat("touchSens", 0.25f));
							intentOptions.putExtra("joySens", settings.getFloat("joySens", 0.25f));
							intentOptions.putExtra("joySize", settings.getFloat("joySize", Joystick.OUTER_RADIUS));
							intentOptions.putExtra("joyX", settings.getFloat("joyX", 0.0f));
							intentOptions.putExtra("joyY", settings.getFloat("joyY", 0.0f));
							intentOptions.putExtra("tiltSens", settings.getFloat("tiltSens", 0.25f));
							intentOptions.putExtra("inputMode", settings.getInt("inputMode", INPUT_MODE_TOUCH));

							// Launch the controls activity using sub launcher
							// to receive data as a return result

							((Activity) context).startActivityForResult(
									intentOptions, 0);
						}

					}
					else if (gameMode == GAME_MODE_QUIT)
					{
						// if YES is pressed
						if (menuRects[BUTTON_YES] != null
								&& menuRects[BUTTON_YES].contains(touchX, touchY))
						{
							setGameMode(GAME_MODE_GAME_OVER);
						}
						// or if NO is pressed
						else if (menuRects[BUTTON_NO] != null
								&& menuRects[BUTTON_NO].contains(touchX, touchY))
						{
							setGameMode(GAME_MODE_GAME);
						}
					}

					// Reset the touch point to the player's position
					touchX = rainbowDash.x;
					// After a release, the steering target becomes the player's own position, so
					// doUpdate does not keep chasing the lifted finger.
					touchY = rainbowDash.y;
					break;
			}
			return true;
		}
	}

	public void pause()
	{
		synchronized (surfaceHolder)
		{
			// only pause if we aren't already paused
			if (state == STATE_RUNNING)
				setState(STATE_PAUSE);
		}
	}

	/**
	 * This runs outside the surfaceHolder lock, unlike pause.
	 */
	public void unpause()
	{
		// If we have come from pause, just restart the loop
		if (state == STATE_PAUSE)
		{
			setState(STATE_RUNNING);
		}
	}

	public void setSurfaceSize(int width, int height)
	{
		synchronized (surfaceHolder)
		{
			// Resources are rebuilt only when the size changes or a dimension is not positive.
			if (width <= 0 || height <= 0 || screenWidth != width
					|| screenHeight != height)
			{
				// synchronized to make sure these all change atomically
				screenWidth = width;
				screenHeight = height;
				onLoadResources();
			}
		}
	}

	public void setRunning(boolean run)
	{
		running = run;
	}

	@Override
	public void run()
	{
		Canvas c;
		float dt;
		while (running)
		{
			c = null;
			try
			{
				// The canvas is locked before entering the surfaceHolder monitor, so updates and
				// drawing never interleave with touch, back, menu or resize handlers, which use
				// the same lock. lockCanvas can return null, so posting in the finally block is
				// guarded.
				c = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder)
				{
					if (state == STATE_RUNNING)
					{
						// An update runs only after more than FRAME_TIME (30) milliseconds have passed
						// since the last one, and dt is the elapsed time in seconds. For
						// example, a 40 ms gap gives dt = 0.04. When no update is due, the frame
						// is still drawn.
						if (System.currentTimeMillis() - lastTime > FRAME_TIME)
						{
							dt = (System.currentTimeMillis() - lastTime)
									/ 1000.0f;

							// Calculate new lastTime
							lastTime = System.currentTimeMillis();

							doUpdate(dt);
						}

						doDraw(c);
					}
				}
			}
			finally
			{
				if (c != null)
				{
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	public void enterOptionMenu()
	{
		setGameMode(GAME_MODE_TRANS_OPTION);
	}

	public void exitOptionMenu()
	{
		// If we were paused before entering options, go back to the game
		if (gamePaused)
		{
			setGameMode(GAME_MODE_TRANS_GAME);
		}
		else
		// otherwise return to main menu
		{
			setGameMode(GAME_MODE_TRANS_MAIN);
		}
	}

	public void nextBackground()
	{
		// The sky is drawn with the shared paint, so it is redrawn under the lock the game loop
		// draws under.
		synchronized (surfaceHolder)
		{
			setActiveBackground(++activeBackground > TOTAL_BACKGROUNDS - 1 ? 0
					: activeBackground);
		}

		// save that background ID
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt("activeBackground", activeBackground);
		editor.commit();
	}

	/**
	 * The id is stored as given. Any id other than DAWN, NIGHT or DUSK draws the day gradient, and
	 * an unknown id leaves the fill colour as the paint last had it.
	 */
	public void setActiveBackground(int id)
	{
		activeBackground = id;

		final int resID;
		Bitmap backgroundGrad;
		final Canvas c;

		// determine the correct resource
		if (activeBackground == BACKGROUND_DAWN)
			resID = R.drawable.dawn_grad;
		else if (activeBackground == BACKGROUND_NIGHT)
			resID = R.drawable.night_grad;
		else if (activeBackground == BACKGROUND_DUSK)
			resID = R.drawable.dusk_grad;
		else
			resID = R.drawable.day_grad;

		// setup some needed stuff for background gradient
		backgroundGrad = BitmapFactory.decodeResource(context.getResources(), resID);

		// Instantiate (or reinstantiate) the bitmap
		if (background == null || (background != null && (screenWidth != background.getWidth() || screenHeight != background
				.getHeight())))
		{
			// The sky bitmap is reused unless the screen size changed. RGB_565 has no alpha
			// channel and uses half the memory of ARGB_8888.
			background = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.RGB_565);
		}

		c = new Canvas(background);

		// fill in background image...
		for (int j = 0; j < screenWidth; j += backgroundGrad.getWidth())
			c.drawBitmap(backgroundGrad, j, 0, null);

		// Below the gradient's height, the sky is filled with one flat colour per time of day.
		if (screenHeight > backgroundGrad.getHeight())
		{
			// fill in the rest of the background with a solid lighter color
			if (activeBackground == BACKGROUND_NIGHT)
				paint.setColor(COLOR_NIGHT);
			else if (activeBackground == BACKGROUND_DAWN)
				paint.setColor(COLOR_DAWN);
			else if (activeBackground == BACKGROUND_DAY)
				paint.setColor(COLOR_DAY);
			else if (activeBackground == BACKGROUND_DUSK)
				paint.setColor(COLOR_DUSK);

			c.drawRect(0, backgroundGrad.getHeight(), screenWidth, screenHeight, paint);
		}

		// no longer needed, kill it
		backgroundGrad.recycle();

		// start generating some stars
		if (activeBackground == BACKGROUND_NIGHT)
		{
			// Stars are regenerated only for night and dawn, and only those skies draw and update
			// them.
			starField.setMaxAlpha(155);
			starField.generate();
		}
		else if (activeBackground == BACKGROUND_DAWN)
		{
			starField.setMaxAlpha(75);
			starField.generate();
		}
	}

	public void loadMusic()
	{
		// load the music
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

		SFX.loadMusic(settings.getString("musicPath", null));
		SFX.playMusic();
	}

	public void loadControls()
	{
		// setup the input mode
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

		joyStick.set(settings.getFloat("joyX", 0.0f),
				settings.getFloat("joyY", 0.0f),
				settings.getFloat("joySize", Joystick.OUTER_RADIUS));
		rainbowDash.joystickSens = settings.getFloat("joySens", 0.25f);
		rainbowDash.touchSens = settings.getFloat("touchSens", 0.25f);
		// The tilt default here is 1.0, while the value handed to the controls screen defaults to
		// 0.25.
		rainbowDash.tiltSens = settings.getFloat("tiltSens", 1.0f);
	}

	/**
	 * Loads the settings, bitmaps and menu button layout for the current
	 * screen size.
	 */
	private void onLoadResources()
	{
		Log.d(TAG, "Loading resources...");

		// Load some resources
		final Resources res = context.getResources();

		// get the display density
		final float scale = res.getDisplayMetrics().density;

		// load user choice of input mode and background ID
		final SharedPreferences settings = context.getSharedPreferences(
				CloudClearerActivity.PREFS_NAME, Context.MODE_PRIVATE);

		// inputMode is read before drawing and touch handling depend on it. Unknown values draw no
		// INPUT label in the options screen.
		rainbowDash.inputMode = settings.getInt("inputMode", INPUT_MODE_TOUCH);

		// initialize the control information
		loadControls();

		// setup the active background
		setActiveBackground(settings.getInt("activeBackground", BACKGROUND_DAY));

		// setup graphics mode
		graphics_mode = settings.getInt("graphicsMode", GRAPHICS_FANCY);

		paint.setAntiAlias(true);

		// set the position of the joystick immediately
		joyStick.set(settings.getFloat("joyX", 0.0f),
				settings.getFloat("joyY", 0.0f),
				settings.getFloat("joySize", Joystick.OUTER_RADIUS));

		// load the game objects
		manager.onLoad(res, screenWidth, screenHeight);
		spawnManager.initSpawnZone(screenWidth, screenHeight);

		// load the scrolling background tiles
		backgroundTiles[0] = BitmapFactory.decodeResource(res, R.drawable.mountains01);
		backgroundTiles[1] = BitmapFactory.decodeResource(res, R.drawable.mountains02);
		backgroundTiles[2] = BitmapFactory.decodeResource(res, R.drawable.mountains03);
		backgroundTiles[3] = BitmapFactory.decodeResource(res, R.drawable.mountains04);

		rainbowDash.onLoad(res, screenWidth, screenHeight);

		// set the star field density
		starField.setDensity(100);

		// set the large button text size
		buttonLargeTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 36.0f, res.getDisplayMetrics());

		// set the medium button text size
		buttonMediumTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 22.0f, res.getDisplayMetrics());

		// initialize the HUD
		HUD.init(screenWidth, screenHeight, scale);

		// Each button rect is built from a dp size and a fraction of the screen. For example, on
		// 800x480 at density 1.0, Play is 96x58 centred at (400, 384), giving RectF(352, 355, 448,
		// 413).
		int w, h, x, y;

		// Finally, setup the buttons, in order...
		menuRects = new RectF[TOTAL_BUTTONS];

		// Calculate the play button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				96.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				58.0f, res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = screenWidth / 2 - w / 2;

		y = (int) (screenHeight * 0.8f) - h / 2;
		// From here w and h hold the right and bottom edges, as RectF(left, top, right, bottom)
		// expects.
		w += x;
		h += y;

		// Set the first button
		menuRects[BUTTON_PLAY] = new RectF(x, y, w, h);

		// Calculate the how to play button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width
		x = (int) ((screenWidth) * 0.05f);

		y = (int) ((screenHeight) * 0.95f) - h;
		w += x;
		h += y;

		// Set the leftmost button
		menuRects[BUTTON_HOW_TO_PLAY] = new RectF(x, y, w, h);

		// Calculate the options button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				96.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.95f) - w;

		y = (int) ((screenHeight) * 0.95f) - h;
		w += x;
		h += y;

		// Set the rightmost button
		menuRects[BUTTON_OPTIONS] = new RectF(x, y, w, h);

		// Calculate the sky color button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.5f) - w / 2;

		y = (int) ((screenHeight) * 0.2f) - h / 2;
		w += x;
		h += y;

		// Set the sky color button
		menuRects[BUTTON_SKY_COLOR] = new RectF(x, y, w, h);

		// Calculate the controls button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.5f) - w / 2;

		y = (int) ((screenHeight) * 0.35f) - h / 2;
		w += x;
		h += y;

		// Set the controls button
		menuRects[BUTTON_CONTROLS] = new RectF(x, y, w, h);

		// Calculate the music button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.5f) - w / 2;

		y = (int) ((screenHeight) * 0.5f) - h / 2;
		w += x;
		h += y;

		// Set the music button
		menuRects[BUTTON_MUSIC] = new RectF(x, y, w, h);

		// Calculate the sound button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.5f) - w / 2;

		y = (int) ((screenHeight) * 0.65f) - h / 2;
		w += x;
		h += y;

		// Set the sound button
		menuRects[BUTTON_SOUND] = new RectF(x, y, w, h);

		// Calculate the back button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				128.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.5f) - w / 2;

		y = (int) ((screenHeight) * 0.9f) - h / 2;
		w += x;
		h += y;

		// Set the back button
		menuRects[BUTTON_BACK] = new RectF(x, y, w, h);

		// Calculate the pause button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				96.0f, res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.95f) - w;

		y = (int) ((screenHeight) * 0.95f) - h;
		w += x;
		h += y;

		// Set the pause button
		menuRects[BUTTON_PAUSE] = new RectF(x, y, w, h);

		// Calculate the yes button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());
		// YES and NO are 32 dp squares whose right edges sit at 45% and 55% of the width, with
		// bottoms at 65% of the height. Their labels are drawn from the rect's left and bottom.
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.45f) - w;

		y = (int) ((screenHeight) * 0.65f) - h;
		w += x;
		h += y;

		// Set the yes button
		menuRects[BUTTON_YES] = new RectF(x, y, w, h);

		// Calculate the no button size
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f,
				res.getDisplayMetrics());

		// Find the x position relative to the screen width and button width
		x = (int) ((screenWidth) * 0.55f) - w;

		y = (int) ((screenHeight) * 0.65f) - h;
		w += x;
		h += y;

		// Set the no button
		menuRects[BUTTON_NO] = new RectF(x, y, w, h);
	}

	/**
	 * Updates the position and check collisions of all game world objects.
	 * Update everything in the world!
	 * 
	 * @param dt
	 *            time factor for this update
	 */
	private void doUpdate(float dt)
	{

		// if not on the game over or quit prompts and not paused
		if (gameMode != GAME_MODE_GAME_OVER && gameMode != GAME_MODE_QUIT
				&& !gamePaused)
		{

			// World simulation freezes on the game-over and quit prompts and while paused from the
			// game, but the transition fades below still run.
			manager.update(dt);
			spawnManager.update(dt);

			InfoText.update(dt);
			HUD.update(dt);

			if (activeBackground == BACKGROUND_NIGHT || activeBackground == BACKGROUND_DAWN)
				starField.update(dt);

			rainbowDash.update(dt, gameMode);
			rainbowDash.setTouchPoint(touchX, touchY);

			scrollingBackground.update(dt);

			if (rainbowDash.lives <= 0)
			{
				// Only a round in GAME mode ends in GAME_OVER. In menus and transitions, running
				// out of lives silently restarts the world with MIN_LIVES.
				if (gameMode == GAME_MODE_GAME)
				{
					setGameMode(GAME_MODE_GAME_OVER);
				}
				else
				// reset the game objects
				{
					manager.clearObjects();

					HUD.reset();
					spawnManager.reset();

					rainbowDash.lives = MIN_LIVES;
					rainbowDash.x = screenWidth / 2;
					rainbowDash.y = screenHeight / 2;

					rainbowDash.reset();
				}
			}

		}

		// Transitions advance even while gamePaused or on the prompts, because they are outside
		// the block above. Each step changes alpha by 25, so a full 255 fade takes 11 updates.
		if (gameMode == GAME_MODE_TRANS_GAME)
		{
			// New Transition alpha values
			menuAlpha -= 25;
			optionAlpha -= 25;

			if (menuAlpha < 0)
				menuAlpha = 0;
			if (optionAlpha < 0)
				optionAlpha = 0;

			if (menuAlpha == 0 && optionAlpha == 0)
			{
				setGameMode(GAME_MODE_GAME);
			}

		}
		else if (gameMode == GAME_MODE_TRANS_MAIN)
		{
			// New Transition alpha values
			optionAlpha -= 25;

			// Entering TRANS_MAIN already sets menuAlpha to 255. The switch to MAIN therefore
			// happens on the first update in which optionAlpha drops below zero.
			if (optionAlpha < 0)
			{
				optionAlpha = 0;
				menuAlpha += 25;

				if (menuAlpha >= 255)
					setGameMode(GAME_MODE_MAIN);
			}

		}
		else if (gameMode == GAME_MODE_TRANS_OPTION)
		{
			// New Transition alpha values
			menuAlpha -= 25;

			// Entering TRANS_OPTION already sets optionAlpha to 255. The switch to OPTION
			// therefore happens as soon as menuAlpha drops below zero, which is the first update
			// when coming from MAIN.
			if (menuAlpha < 0)
			{
				menuAlpha = 0;
				optionAlpha += 25;

				if (optionAlpha >= 255)
					setGameMode(GAME_MODE_OPTION);
			}
		}
	}

	/**
	 * Draws all elements of the game.
	 * 
	 * @param c
	 *            canvas to draw on
	 */
	private final void doDraw(Canvas c)
	{

		// draw the sky background if it has been created
		if (background != null)
			c.drawBitmap(background, 0, 0, null);

		if (activeBackground == BACKGROUND_NIGHT || activeBackground == BACKGROUND_DAWN)
			starField.render(c);

		scrollingBackground.draw(c);

		// Draw the world!
		rainbowDash.draw(c);
		manager.draw(c);

		InfoText.draw(c);

		// Draw the heads up display
		HUD.draw(c);
		
		// draw the heart to show number of lives left
		c.drawBitmap(manager.images[GameObjectManager.ITEM_LIFE], screenWidth * 0.15f,
				screenHeight * 0.12f, null);

		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(HUD.scoreTextSize);
		c.drawText("x" + rainbowDash.lives,
				(screenWidth * 0.17f) + manager.images[GameObjectManager.ITEM_LIFE].getWidth(),
				screenHeight * 0.17f, paint);

		paint.setStyle(Paint.Style.FILL);

		// The main menu is also drawn during all three fades, so its alpha can animate.
		if (gameMode == GAME_MODE_MAIN || gameMode == GAME_MODE_TRANS_GAME
				|| gameMode == GAME_MODE_TRANS_MAIN
				|| gameMode == GAME_MODE_TRANS_OPTION)
		{
			// draw the main menu (for the play and options button)

			// Set size of play button text.
			paint.setTextSize(buttonLargeTextSize);

			// Draw a transparent secondary ring to demonstrate the button's
			// touch area
			paint.setColor(0xFF000000);
			// setColor replaces the alpha as well, so setAlpha must come after setColor to take
			// effect.
			paint.setAlpha(menuAlpha / 2);
			c.drawOval(menuRects[BUTTON_PLAY], paint);

			// Draw the play button text
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha(menuAlpha);
			c.drawText("Play", (screenWidth / 2)
					- (paint.measureText("Play")
							/ 2.0f), screenHeight * 0.85f, paint);

			// Set size of options button text
			paint.setTextSize(buttonMediumTextSize);

			// Draw the options button text
			c.drawText("Options", (screenWidth * 0.95f)
					- paint.measureText("Options"), screenHeight * 0.95f, paint);

		}
		else if (gameMode == GAME_MODE_OPTION)
		{
			// draw the options

			// draw the transparent overlay
			c.drawARGB(170, 0, 0, 0);

			// draw the option buttons
			for (int i = MENU_BUTTONS; i < OPTION_BUTTONS; i++)
			{
				// Indices MENU_BUTTONS..OPTION_BUTTONS-1 (3..7) are the option buttons. Music and
				// sound get no label here.
				if (menuRects[i] != null)
				{
					paint.setColor(0xFFFFFFFF);
					paint.setAlpha(optionAlpha);
					paint.setTextSize(buttonLargeTextSize);

					if (i == BUTTON_CONTROLS)
					{
						if (rainbowDash.inputMode == INPUT_MODE_TOUCH)
							c.drawText("INPUT: Touch", menuRects[i].left,
									menuRects[i].bottom, paint);
						else if (rainbowDash.inputMode == INPUT_MODE_JOYSTICK)
							c.drawText("INPUT: Joystick", menuRects[i].left,
									menuRects[i].bottom, paint);
						else if (rainbowDash.inputMode == INPUT_MODE_TILT)
							c.drawText("INPUT: Tilt", menuRects[i].left,
									menuRects[i].bottom, paint);

					}
					else if (i == BUTTON_SKY_COLOR)
					{
						if (activeBackground == BACKGROUND_DAY)
							c.drawText("TIME: Day", menuRects[i].left,
									menuRects[i].bottom, paint);
						else if (activeBackground == BACKGROUND_DAWN)
							c.drawText("TIME: Dawn", menuRects[i].left,
									menuRects[i].bottom, paint);
						else if (activeBackground == BACKGROUND_DUSK)
							c.drawText("TIME: Sunset", menuRects[i].left,
									menuRects[i].bottom, paint);
						else if (activeBackground == BACKGROUND_NIGHT)
							c.drawText("TIME: Night", menuRects[i].left,
									menuRects[i].bottom, paint);
					}
					else if (i == BUTTON_BACK)
					{
						c.drawText("Back", menuRects[i].left,
								menuRects[i].bottom, paint);
					}
				}
			}

		}

		// Draw Joystick if using joystick controls and we are actively playing
		if (gameMode == GAME_MODE_GAME
				&& rainbowDash.inputMode == INPUT_MODE_JOYSTICK)
			joyStick.render(c);

		// if we are on the game over or quit prompts
		if (gameMode == GAME_MODE_GAME_OVER)
		{
			// draw transparent overlay
			c.drawARGB(170, 0, 0, 0);

			// draw game over message
			paint.setTextSize(buttonLargeTextSize);
			paint.setColor(0xFFFFFFFF);

			// The title ends at the screen centre, and the lines below start half its width left
			// of centre.
			final float gameOverWidth = paint.measureText("Game Over");

			c.drawText("Game Over", (screenWidth / 2) - gameOverWidth,
					screenHeight / 2, paint);

			// draw score and highscore
			paint.setTextSize(buttonMediumTextSize);

			if (newHighScore)
				c.drawText("New high score!", (screenWidth / 2) - (gameOverWidth / 2),
						screenHeight * 0.63f, paint);

			c.drawText("Score: " + HUD.score, (screenWidth / 2) - (gameOverWidth / 2),
					screenHeight * 0.72f, paint);

			c.drawText("Best: " + highScore, (screenWidth / 2) - (gameOverWidth / 2),
					screenHeight * 0.82f, paint);

			c.drawText("Touch to continue", (screenWidth / 2) - (gameOverWidth / 2),
					screenHeight * 0.92f, paint);

		}
		else if (gameMode == GAME_MODE_QUIT)
		{
			// draw transparent overlay
			c.drawARGB(170, 0, 0, 0);

			// draw quit text
			paint.setTextSize(buttonMediumTextSize);
			paint.setColor(0xFFFFFFFF);

			c.drawText("Are you sure you want to quit?", 0.05f * screenWidth,
					screenHeight / 2, paint);

			// draw the quit button to confirm
			c.drawText("Yes", menuRects[BUTTON_YES].left,
					menuRects[BUTTON_YES].bottom, paint);

			// draw the cancel button
			c.drawText("No", menuRects[BUTTON_NO].left,
					menuRects[BUTTON_NO].bottom, paint);

		}
	}

	/**
	 * StarField class for simulating a star field render animation
	 */
	private final class StarField
	{

		// save passed in number of stars to
		// generate and max alpha
		private int density;
		private int maxAlpha = 255;

		// store the list of stars
		private Star stars[];

		/**
		 * Each star draws with the shared paint, so it inherits whatever colour the paint last
		 * held and overwrites its alpha.
		 */
		private class Star
		{

			public float x, y;
			public int a;
			public float r;

			public void draw(Canvas c)
			{
				paint.setAlpha(a);
				c.drawCircle(x, y, r, paint);
			}
		}

		public StarField()
		{
		}

		public void setMaxAlpha(int max)
		{
			if (max > 255)
				max = 255;
			// The result is clamped to 1..255 because rng.nextInt needs a positive bound in
			// generate and update.
			maxAlpha = max < 1 ? 1 : max;
		}

		public void generate()
		{
			int i;

			// density stays 0 until setDensity runs. A generate call made before that, such as the
			// one from setActiveBackground during resource loading, does nothing.
			for (i = 0; i < density; i++)
			{
				if (stars[i] == null)
					stars[i] = new Star();

				// nextInt throws unless both screen dimensions are positive, so stars can only be
				// generated after a real surface size is set.
				stars[i].y = rng.nextInt(screenHeight);
				stars[i].x = rng.nextInt(screenWidth);

				stars[i].r = rng.nextInt(5);
				// Alpha ranges from 25 to maxAlpha + 24. At night (max 155) that gives 25..179,
				// and at dawn (max 75) it gives 25..99.
				stars[i].a = rng.nextInt(maxAlpha) + 25;
			}
		}

		public void setDensity(int newDensity)
		{
			density = newDensity;
			stars = new Star[density];

			generate();
		}

		public void update(float dt)
		{

			for (int i = 0; i < density; i++)
			{
				// Stars drift left at the far-background speed. On the night and dawn skies they
				// sit behind the mountains.
				stars[i].x -= SCROLL_SPEED_BACKGROUND_FAR * dt;

				if (stars[i].x + stars[i].r < 0)
				{
					stars[i].y = rng.nextInt(screenHeight);
					// A respawned star is placed off the right edge, between screenWidth and 2 *
					// screenWidth - 1, so it scrolls in later rather than popping into view.
					stars[i].x = screenWidth + rng.nextInt(screenWidth);

					stars[i].r = rng.nextInt(5);
					stars[i].a = rng.nextInt(maxAlpha) + 25;
				}
			}
		}

		public void render(Canvas c)
		{

			for (int i = 0; i < density; i++)
			{
				// Stars still waiting to the right of the screen are skipped.
				if (stars[i].x - stars[i].r < screenWidth)
					stars[i].draw(c);
			}
		}
	}

	private final class ScrollingBackground
	{

		private final Tile[] tiles;
		private int minBackgrounds;
		private int activeBackgrounds;

		/**
		 * At most 3 mountain tiles exist at once.
		 */
		static private final int MAX_TILES = 3;

		private final class Tile
		{

			public float x, y;
			/**
			 * BG_NONE marks a free slot that update may fill.
			 */
			public int id = BG_NONE;
			public int w;
			public float speedFactor = 1.0f;

		}

		public ScrollingBackground()
		{
			tiles = new Tile[MAX_TILES];

			for (int i = 0; i < MAX_TILES; i++)
				tiles[i] = new Tile();

			// set the default minimum number of backgrounds
			minBackgrounds = 2;
		}

		/**
		 * For example, tiles totalling 2400 px wide on an 800 px screen ask for 3 tiles. Larger
		 * results are capped at MAX_TILES.
		 */
		public void setMinBackgrounds(int newMin)
		{
			// make sure to keep this value at or
			// below the total number of tiles
			minBackgrounds = newMin > MAX_TILES ? MAX_TILES : newMin;
		}

		/**
		 * This is a selection sort by ascending speedFactor. draw walks the array in index order,
		 * so the slowest (farthest-looking) mountain is painted first and faster ones overlap it.
		 */
		private void sortTiles()
		{
			// Min mountain on top
			for (int i = 0; i < MAX_TILES; i++)
			{
				int min = i;

				for (int j = (i + 1); j < MAX_TILES; j++)
				{

					if (tiles[j].speedFactor < tiles[min].speedFactor)
						min = j;
				}

				final Tile temp = tiles[i];

				tiles[i] = tiles[min];
				tiles[min] = temp;
			}
		}

		/**
		 * Empty slots are refilled only until activeBackgrounds reaches minBackgrounds. A tile
		 * that scrolls off frees its slot and is replaced on a later update.
		 */
		public void update(float dt)
		{

			// if we have less than the desired number
			// of active backgrounds, make some
			for (int i = 0; activeBackgrounds < minBackgrounds && i < MAX_TILES; i++)
			{
				if (tiles[i].id == BG_NONE)
				{
					// assign a random background
					tiles[i].id = rng.nextInt(TOTAL_BACKGROUNDS);
					// The first slot starts exactly at the right edge. Later slots sit a further
					// tile width plus up to a quarter screen to the right. nextInt(screenWidth /
					// 4) needs screenWidth of at least 4.
					tiles[i].w = backgroundTiles[tiles[i].id].getWidth();

					// if this is the first tile
					// then don't offset start position
					tiles[i].x = screenWidth
							+ (i == 0 ? 0 : tiles[i].w
									+ rng.nextInt(screenWidth / 4));

					// The tile top lands between screenHeight - height + 1 and screenHeight, so
					// only part of the mountain rises above the bottom edge.
					tiles[i].y = screenHeight
							- rng.nextInt(backgroundTiles[tiles[i].id].getHeight());

					// give it a speed factor between 0.5 and 1.5
					tiles[i].speedFactor = 0.5f + rng.nextFloat();

					// and let everyone know we have a new tile
					activeBackgrounds++;
				}
			}

			// sort the array
			sortTiles();

			// preform updating or remove tile
			for (int i = 0; i < MAX_TILES; i++)
			{
				// update this backgounds position
				// based on its speed
				tiles[i].x -= SCROLL_SPEED_BACKGROUND_CLOSE
						* tiles[i].speedFactor * dt;

				// determine if x has moved completely off
				// the screen
				if (tiles[i].id != BG_NONE && (tiles[i].x + tiles[i].w) < 0)
				{
					// and remove
					tiles[i].id = BG_NONE;
					// The slot becomes free for the refill loop at the start of the next update.
					activeBackgrounds--;
				}
			}
		}

		/**
		 * Tiles still entirely to the right of the screen are not drawn.
		 */
		public void draw(Canvas c)
		{

			// draw everything in order
			for (int i = 0; i < MAX_TILES; i++)
			{
				// draw active tiles
				if ((tiles[i].id != BG_NONE)
						&& (tiles[i].x < screenWidth))
					c.drawBitmap(backgroundTiles[tiles[i].id], tiles[i].x, tiles[i].y, null);
			}
		}
	}
}
