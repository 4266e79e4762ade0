package briveno.cloudclearergame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the launched game as a phone would: the surface is given, the game thread runs in real
 * time and the main looper is idled while a test waits. The game keeps state in static fields,
 * so launch resets them first.
 */
final class Game {
	final ActivityController<CloudClearerActivity> controller;
	final CloudClearerActivity activity;
	final GameView view;

	private Game(ActivityController<CloudClearerActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		view = activity.findViewById(R.id.game_view);
	}

	/** Launches the activity without a surface. */
	static Game launch() {
		SFX.use_music = true;
		SFX.use_sfx = true;
		set(SFX.class, null, "mp", null);
		HUD.reset();
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD })
			shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
		return new Game(Robolectric.buildActivity(CloudClearerActivity.class).setup());
	}

	/** Launches the activity and gives it a landscape surface, which starts the game thread. */
	static Game start() {
		Game game = launch();
		game.giveSurface();
		game.waitFor(() -> game.thread().getGameState() == GameThread.STATE_RUNNING);
		return game;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CloudClearerActivity.PREFS_NAME, 0);
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A world as GameThread joins it: a manager loaded with the app's resources and Dashie on it. */
	static Dashie world(GameObjectManager manager, Joystick joystick) {
		InfoText.initInfoText();
		HUD.init(ShadowGameSurface.WIDTH, ShadowGameSurface.HEIGHT, 1);
		HUD.reset();
		manager.onLoad(RuntimeEnvironment.getApplication().getResources(), ShadowGameSurface.WIDTH, ShadowGameSurface.HEIGHT);
		Dashie dashie = new Dashie(manager, joystick);
		dashie.onLoad(RuntimeEnvironment.getApplication().getResources(), ShadowGameSurface.WIDTH, ShadowGameSurface.HEIGHT);
		dashie.lives = 5;
		dashie.x = 400;
		dashie.y = 240;
		dashie.setTouchPoint(400, 240);
		return dashie;
	}

	/** Makes an object of the super type at (x, y) and returns it, from the slot makeObject takes. */
	static GameObject place(GameObjectManager manager, int x, int y, int superType) {
		for (GameObject o : manager.objects) {
			if (o.isDead()) {
				manager.makeObject(x - manager.sWidth, y, superType);
				return o;
			}
		}
		return null;
	}

	/** The phone's audio decoder: the file is made and known to the media player as a track. */
	static String track(File file) throws IOException {
		file.getParentFile().mkdirs();
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return file.getAbsolutePath();
	}

	static boolean musicPlaying() {
		MediaPlayer mp = (MediaPlayer) get(SFX.class, null, "mp");
		return mp != null && mp.isPlaying();
	}

	GameThread thread() {
		return view.getThread();
	}

	ShadowGameSurface.Holder holder() {
		return (ShadowGameSurface.Holder) view.getHolder();
	}

	void giveSurface() {
		view.surfaceCreated(holder());
		view.surfaceChanged(holder(), PixelFormat.RGBA_8888, ShadowGameSurface.WIDTH, ShadowGameSurface.HEIGHT);
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 20000000000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				fail("timed out in game mode " + thread().getGameMode());
			idle(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game run for a while, idling the main looper meanwhile. */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	void waitForMode(int mode) {
		waitFor(() -> thread().getGameMode() == mode);
	}

	void touch(int action, float x, float y) {
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps Play and waits for the round to begin. */
	void play() {
		tap(400, 384);
		waitForMode(GameThread.GAME_MODE_GAME);
	}

	Dashie dashie() {
		return (Dashie) get(thread(), "rainbowDash");
	}

	void stop() {
		GameThread thread = thread();
		thread.setRunning(false);
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name) {
		return get(owner.getClass(), owner, name);
	}

	static Object get(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Class<?> type, Object owner, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
