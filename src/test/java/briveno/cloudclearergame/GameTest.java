/*
 * Drives the game through the Game harness: the menu's scrolling clouds, the start of a round, the
 * scoring and life rules, the saved best, the Back and Menu keys, the time-of-day skies, the
 * control settings screen, tilt steering, and pause and surface loss. Private state is read by
 * reflection through Game.get while the game thread runs in real time. The rules test builds its
 * world with no thread and steps Dashie itself, so its positions and scores are exact.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	private Game game;

	@After
	public void stop() {
		// roundRules never starts a game, so the field can be null here.
		if (game != null)
			game.stop();
	}

	/**
	 * A full press, down then up, as a real key arrives.
	 */
	private void key(int code) {
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * The first live object in the thread's manager, or null while none has spawned yet.
	 */
	private GameObject liveCloud() {
		for (GameObject o : ((GameObjectManager) Game.get(game.thread(), "manager")).objects)
			if (o.isAlive())
				return o;
		return null;
	}

	/**
	 * The spawn manager's scroll, read from the running thread by reflection.
	 */
	private int scroll() {
		return (Integer) Game.get(Game.get(game.thread(), "spawnManager"), "scroll");
	}

	/** The scroll as soon as the game thread moves it on from the given one. */
	private int scrollAfter(int from) {
		// 20 seconds in nanoseconds, the same limit Game.waitFor allows.
		long end = System.nanoTime() + 20000000000L;
		int now;
		// Polled with no sleep, so the first value that differs from the old one is caught.
		while ((now = scroll()) == from)
			assertTrue("the scroll stood still", System.nanoTime() < end);
		return now;
	}

	@Test
	public void mainMenuSpawnsAndScrollsClouds() throws Exception {
		game = Game.start();
		// A cloud must first spawn, then travel more than 20 px left, which shows the menu
		// scrolls.
		game.waitFor(() -> liveCloud() != null);
		GameObject cloud = liveCloud();
		int x = cloud.x;
		game.waitFor(() -> cloud.x < x - 20);
		assertEquals(GameThread.GAME_MODE_MAIN, game.thread().getGameMode());

		// a slow frame carries the world as far as the time it took, 200 px a second, unless a
		// wave was due, which sets the scroll back to 0
		int scroll;
		// Holding the holder's lock for 500 ms keeps the game thread from finishing its frame,
		// making one slow frame.
		synchronized (game.holder()) {
			scroll = scroll();
			Thread.sleep(500);
		}
		int now = scrollAfter(scroll);
		// At 200 px a second, 0.5 s carries the world about 100 px; 90 leaves room for the frame's
		// timing.
		assertTrue(now >= scroll + 90 || now == 0);
	}

	@Test
	public void playStartsARound() {
		game = Game.start();
		// A huge score left on the menu must be reset by Play, so it is well under 1000 just
		// after.
		HUD.score = 1000000;
		game.play();
		assertTrue(HUD.score < 1000);
		assertEquals(5, game.dashie().lives);
	}

	@Test
	public void roundRules() {
		// No thread runs here; each update is one 0.03 s step made by the test.
		GameObjectManager manager = new GameObjectManager();
		Dashie dashie = Game.world(manager, new Joystick());
		float dt = 0.03f;

		// normal clouds score 10 times the multiplier, which each one raises
		GameObject cloud = Game.place(manager, 360, 220, GameObjectManager.OBJECT_CLOUD_NORMAL);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		// The first cloud is dead by now, so place reuses a free slot for the second.
		Game.place(manager, 360, 220, GameObjectManager.OBJECT_CLOUD_NORMAL);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertFalse(cloud.isAlive());
		// The first cloud scores 10 times a multiplier of 1, the second 10 times 2, giving 30.
		assertEquals(10 + 20, HUD.score);
		assertEquals(2, HUD.combo);

		// a storm cloud costs a life and the combo
		Game.place(manager, 360, 220, GameObjectManager.OBJECT_CLOUD_STORM);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertEquals(4, dashie.lives);
		assertEquals(0, HUD.combo);
		dashie.update(0.5f, GameThread.GAME_MODE_GAME);

		// the life item adds a life
		Game.place(manager, 360, 220, GameObjectManager.OBJECT_ITEM);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertEquals(5, dashie.lives);

		// a candy cloud slows her to a quarter of her speed
		dashie.setTouchPoint(600, 240);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertEquals(416, dashie.x);
		Game.place(manager, 376, 220, GameObjectManager.OBJECT_CLOUD_CANDY);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		// The candy is hit on this step, which still moves her the full 16 px; the next moves only
		// 4, a quarter of 16.
		assertEquals(432, dashie.x);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertEquals(436, dashie.x);

		// a combo of 12 starts rainbow mode, in which a storm cloud is smashed without harm
		dashie.setTouchPoint(dashie.x, dashie.y);
		for (int i = 0; i < Dashie.CLOUD_COMBO_MAX; i++) {
			manager.clearObjects();
			Game.place(manager, dashie.x - 40, 220, GameObjectManager.OBJECT_CLOUD_NORMAL);
			dashie.update(dt, GameThread.GAME_MODE_GAME);
		}
		// After Dashie.CLOUD_COMBO_MAX clouds, rainbow mode is still off and only starts on the
		// following update.
		assertFalse(dashie.rainbowTime);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertTrue(dashie.rainbowTime);
		GameObject storm = Game.place(manager, dashie.x - 40, 220, GameObjectManager.OBJECT_CLOUD_STORM);
		dashie.update(dt, GameThread.GAME_MODE_GAME);
		assertFalse(storm.isAlive());
		assertEquals(5, dashie.lives);
	}

	@Test
	public void gameOverSavesOnlyABeatenBest() {
		// A stored best of 100 that this round will exactly equal.
		Game.prefs().edit().putLong("highScore", 100).commit();
		game = Game.start();
		game.play();
		synchronized (game.holder()) {
			HUD.score = 100;
			// Game over is forced directly here; the second round reaches it through its lives
			// instead.
			game.thread().setGameMode(GameThread.GAME_MODE_GAME_OVER);
		}
		// An equal score does not count as beaten, so the stored best stays 100.
		assertFalse(game.thread().newHighScore());
		assertEquals(100, Game.prefs().getLong("highScore", 0));
		// A touch on game over leads back to the main menu.
		game.touch(MotionEvent.ACTION_DOWN, 400, 240);
		game.waitForMode(GameThread.GAME_MODE_MAIN);

		game.play();
		synchronized (game.holder()) {
			HUD.score = 150;
			// Lives at 0 end the round by the game's own path.
			game.dashie().lives = 0;
		}
		game.waitForMode(GameThread.GAME_MODE_GAME_OVER);
		assertTrue(game.thread().newHighScore());
		// The saved best matches whatever HUD.score reached, which can be past 150 if the round
		// added points.
		assertEquals(HUD.score, Game.prefs().getLong("highScore", 0));
		assertTrue(HUD.score >= 150);
		game.touch(MotionEvent.ACTION_DOWN, 400, 240);
		game.waitForMode(GameThread.GAME_MODE_MAIN);
	}

	@Test
	public void backKeyQuitsOnlyThroughThePrompt() {
		game = Game.start();
		game.play();
		// Back in a round opens the quit prompt rather than leaving.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameThread.GAME_MODE_QUIT, game.thread().getGameMode());
		// The tap at (424, 296) goes back to the round; the one at (344, 296) below ends it in
		// game over.
		game.tap(424, 296);
		assertEquals(GameThread.GAME_MODE_GAME, game.thread().getGameMode());
		key(KeyEvent.KEYCODE_BACK);
		game.tap(344, 296);
		assertEquals(GameThread.GAME_MODE_GAME_OVER, game.thread().getGameMode());
		// Back on game over returns to the menu, and only Back on the menu finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		game.waitForMode(GameThread.GAME_MODE_MAIN);
		assertFalse(game.activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void menuKeyPausesTheGameInOptions() {
		game = Game.start();
		game.play();
		// Menu opens the options, which pause the world: the scroll stays unchanged across 300 ms.
		key(KeyEvent.KEYCODE_MENU);
		game.waitForMode(GameThread.GAME_MODE_OPTION);
		int scroll = scroll();
		game.idle(300);
		assertEquals(scroll, scroll());

		// Back from options resumes the round, and the scroll moves again.
		key(KeyEvent.KEYCODE_BACK);
		game.waitForMode(GameThread.GAME_MODE_GAME);
		game.waitFor(() -> scroll() != scroll);
	}

	/** The sky below the gradient, as near to the colour as its 16-bit bitmap holds. */
	private void assertSky(int color) {
		// The pixel at (10, 400) lies below the gradient.
		int sky = ((Bitmap) Game.get(game.thread(), "background")).getPixel(10, 400);
		// Shifts 0, 8 and 16 compare blue, green and red, each within 16; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(color >> shift & 0xff, sky >> shift & 0xff, 16);
	}

	@Test
	public void timeOfDayStepsAndIsRestored() {
		// The saved dawn sky is shown from the first frame.
		Game.prefs().edit().putInt("activeBackground", GameThread.BACKGROUND_DAWN).commit();
		game = Game.start();
		assertSky(GameThread.COLOR_DAWN);

		game.activity.onOption(null);
		game.waitForMode(GameThread.GAME_MODE_OPTION);
		// The tap at (400, 96) in the options steps dawn on to day, the same step
		// onChangeBackground makes.
		game.tap(400, 96);
		assertEquals(GameThread.BACKGROUND_DAY, Game.prefs().getInt("activeBackground", -1));
		assertSky(GameThread.COLOR_DAY);
		int[] steps = { GameThread.BACKGROUND_DUSK, GameThread.BACKGROUND_NIGHT, GameThread.BACKGROUND_DAWN };
		int[] colors = { GameThread.COLOR_DUSK, GameThread.COLOR_NIGHT, GameThread.COLOR_DAWN };
		for (int i = 0; i < steps.length; i++) {
			game.activity.onChangeBackground(null);
			assertEquals(steps[i], Game.prefs().getInt("activeBackground", -1));
			assertSky(colors[i]);
		}
		// The fifth step wraps dawn round to day, which is saved and shown again on the next
		// start.
		game.activity.onChangeBackground(null);
		// the options' own Back, at its centre, leaves for the main menu
		game.tap(400, 432);
		game.waitForMode(GameThread.GAME_MODE_MAIN);
		game.stop();

		// A fresh start reads the saved background, so the sky is day.
		game = Game.start();
		assertSky(GameThread.COLOR_DAY);
	}

	@Test
	public void controlSettingsAreSavedAndPlayed() {
		// A joySize of 40 shows as progress 20, and progress 30 comes back as 50: the size is the
		// progress plus 20.
		Game.prefs().edit().putFloat("joySize", 40).putInt("inputMode", GameThread.INPUT_MODE_TILT).commit();
		game = Game.start();
		game.activity.onOption(null);
		game.waitForMode(GameThread.GAME_MODE_OPTION);
		// The tap at (400, 168) in the options opens the control settings for a result.
		game.tap(400, 168);
		Intent started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		ActivityController<ControlSettings> shown = Robolectric.buildActivity(ControlSettings.class, started).setup();
		ControlSettings controls = shown.get();
		SeekBar size = controls.findViewById(R.id.joy_size);
		assertEquals(20, size.getProgress());
		Spinner mode = controls.findViewById(R.id.input_mode);
		assertEquals(GameThread.INPUT_MODE_TILT, mode.getSelectedItemPosition());

		// Position 1 is the joystick mode; idle runs the main looper so the spinner's selection is
		// handled.
		mode.setSelection(1);
		game.idle(0);
		size.setProgress(30);
		controls.findViewById(R.id.accept_controls).performClick();
		Intent result = shadowOf(controls).getResultIntent();
		// "which" 1 routes the result to the controls branch, where the music chooser uses 0.
		assertEquals(1, result.getIntExtra("which", -1));
		assertEquals(1, result.getIntExtra("inputMode", -1));
		assertEquals(50, result.getFloatExtra("joySize", 0), 0);
		// the system ends the finished screen, and its sensors stop with it
		shown.pause().stop().destroy();
		assertFalse(shadowOf(Game.sensors()).hasListener(controls));
		// Only delivering the result to the game saves the new controls.
		shadowOf(game.activity).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(1, Game.prefs().getInt("inputMode", -1));
		assertEquals(50, Game.prefs().getFloat("joySize", 0), 0);

		// the surface comes back with the activity, and the new thread reads the controls
		key(KeyEvent.KEYCODE_BACK);
		game.waitForMode(GameThread.GAME_MODE_MAIN);
		// Losing and regaining the surface makes a new thread, which reads the saved controls.
		game.view.surfaceDestroyed(game.holder());
		game.giveSurface();
		game.play();
		assertEquals(GameThread.INPUT_MODE_JOYSTICK, game.dashie().inputMode);
		Circle ring = (Circle) Game.get(Game.get(game.thread(), "joyStick"), "outerRing");
		// The ring's radius equals the saved joySize of 50.
		assertEquals(50, ring.radius, 0);
		int x = game.dashie().x;
		// the ring's centre is at (75, 405); a finger below it takes the stick too
		game.touch(MotionEvent.ACTION_DOWN, 75, 450);
		// A drag 40 px to the right of where the finger went down steers Dashie right.
		game.touch(MotionEvent.ACTION_MOVE, 115, 450);
		game.waitFor(() -> game.dashie().x > x + 20);

		// opened again, the screen shows the saved mode, and Accept keeps it
		game.activity.onConfigControls(null);
		started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		controls = Robolectric.buildActivity(ControlSettings.class, started).setup().get();
		game.idle(0);
		controls.findViewById(R.id.accept_controls).performClick();
		assertEquals(1, shadowOf(controls).getResultIntent().getIntExtra("inputMode", -1));

		// The same intent opens a fresh screen whose change of progress to 5 is cancelled, so
		// joySize stays 50.
		controls = Robolectric.buildActivity(ControlSettings.class, started).setup().get();
		((SeekBar) controls.findViewById(R.id.joy_size)).setProgress(5);
		controls.findViewById(R.id.cancel_controls).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controls).getResultCode());
		shadowOf(game.activity).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(50, Game.prefs().getFloat("joySize", 0), 0);
	}

	@Test
	public void tiltMovesDashie() {
		Game.prefs().edit().putInt("inputMode", GameThread.INPUT_MODE_TILT).commit();
		game = Game.start();
		game.play();
		int x = game.dashie().x;
		Sensor accelerometer = Game.sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = Game.sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// the phone's top edge raised by 30 degrees: a pitch of -0.52
		for (int i = 0; i < 10; i++) {
			// Ten pairs of readings, so the game has values from both sensors when it turns them
			// into a tilt.
			shadowOf(Game.sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 4.9f, 8.5f }).build());
			shadowOf(Game.sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(magnetometer).setValues(new float[] { 0, 20, -40 }).build());
		}
		game.waitFor(() -> game.dashie().x > x + 40);
	}

	@Test
	public void pauseAndResumeCarryTheGameOn() throws Exception {
		// An empty file known to the media player as a track, saved as the music path so it plays
		// in the round.
		String song = Game.track(new File(Environment.getExternalStorageDirectory(), "song.mp3"));
		Game.prefs().edit().putString("musicPath", song).commit();
		game = Game.start();
		game.play();
		assertTrue(Game.musicPlaying());

		// Pausing sets the thread's pause state and stops the music; resuming sets both going
		// again.
		game.controller.pause();
		assertEquals(GameThread.STATE_PAUSE, game.thread().getGameState());
		assertFalse(Game.musicPlaying());
		int paused = scroll();
		// A leap for the 0.5 s away would move the scroll about 100 px at 200 px a second; the
		// check below allows under 50.
		game.idle(500);
		game.controller.resume();
		assertEquals(GameThread.STATE_RUNNING, game.thread().getGameState());
		assertTrue(Game.musicPlaying());
		// the game goes on from where it stood, with no leap for the time away
		assertTrue(scrollAfter(paused) < paused + 50);

		GameThread old = game.thread();
		int scroll = scroll();
		HUD.score = 4321;
		// Losing and regaining the surface mid-round replaces the thread, and the old one has
		// ended by the time the new one is in place.
		game.view.surfaceDestroyed(game.holder());
		game.giveSurface();
		assertNotSame(old, game.thread());
		assertFalse(old.isAlive());
		assertEquals(GameThread.GAME_MODE_GAME, game.thread().getGameMode());
		assertEquals(GameThread.STATE_RUNNING, game.thread().getGameState());
		assertTrue(scrollAfter(scroll) < scroll + 50);
		// The new thread keeps the round, its state and its score, and again makes no leap in the
		// scroll.
		assertTrue(HUD.score >= 4321);
	}
}
