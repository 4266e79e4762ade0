/*
 * Checks where a fresh launch ends up: the main menu running, the check-in button showing, the ad
 * view present, a fullscreen window, the sound switches taken from saved settings, and the
 * activity listening to both sensors that Game.launch adds.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	private Game game;

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void launchReachesTheMainMenu() {
		// Game.launch sets both SFX switches true, so reading false below shows the saved settings
		// were applied.
		Game.prefs().edit().putBoolean("useMusic", false).putBoolean("useSFX", false).commit();
		game = Game.start();

		assertEquals(GameThread.GAME_MODE_MAIN, game.thread().getGameMode());
		assertEquals(GameThread.STATE_RUNNING, game.thread().getGameState());
		assertEquals(View.VISIBLE, game.activity.findViewById(R.id.checkin_button).getVisibility());
		assertNotNull(game.activity.findViewById(R.id.adView));
		assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(SFX.use_music);
		assertFalse(SFX.use_sfx);
		Sensor accelerometer = Game.sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = Game.sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// The activity itself is the sensor listener, for both the accelerometer and the
		// magnetometer.
		assertTrue(shadowOf(Game.sensors()).hasListener(game.activity, accelerometer));
		assertTrue(shadowOf(Game.sensors()).hasListener(game.activity, magnetometer));
	}
}
