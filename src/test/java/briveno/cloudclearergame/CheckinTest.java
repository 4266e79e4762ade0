/*
 * Checks what the check-in button logs: the bare word before any round, the score after an
 * ordinary game over, and the new best after a beaten one. Rounds are ended by writing HUD.score
 * and Dashie's lives while the game thread runs, and each test stops that thread afterward.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinTest {
	private Game game;

	@After
	public void stop() {
		game.stop();
	}

	/**
	 * Clicks the button, which must be showing, and returns the newest message logged under the
	 * library's tag.
	 */
	private String checkin() {
		View button = game.activity.findViewById(R.id.checkin_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HeyzapLib");
		return logs.get(logs.size() - 1).msg;
	}

	/** Plays a round that ends with lives at 0 and the given score. */
	private void gameOverWith(long score) {
		// The tap at (400, 384) is Play, the same one Game.play uses; the button hides once the
		// round runs.
		game.tap(400, 384);
		game.waitFor(() -> game.thread().getGameMode() == GameThread.GAME_MODE_GAME
				&& game.activity.findViewById(R.id.checkin_button).getVisibility() == View.INVISIBLE);
		// Both writes go in under the holder's lock, so the game thread meets them together; lives
		// at 0 ends the round.
		synchronized (game.holder()) {
			HUD.score = score;
			game.dashie().lives = 0;
		}
		game.waitFor(() -> game.thread().getGameMode() == GameThread.GAME_MODE_GAME_OVER
				&& game.activity.findViewById(R.id.checkin_button).getVisibility() == View.VISIBLE);
	}

	@Test
	public void checkinTellsTheScoreAfterAGame() {
		// A stored best of 1000000 keeps the 500-point round an ordinary score.
		Game.prefs().edit().putLong("highScore", 1000000).commit();
		game = Game.start();
		assertEquals("checkin", checkin());

		gameOverWith(500);
		// Only the leading digit is matched, since the round may add points after the write.
		assertTrue(checkin().startsWith("checkin: I just scored 5"));

		game.touch(MotionEvent.ACTION_DOWN, 400, 240);
		game.waitForMode(GameThread.GAME_MODE_MAIN);
		gameOverWith(2000000);
		// 2000000 beats the stored 1000000, so the message changes.
		assertTrue(checkin().startsWith("checkin: I just got a new highscore of 2"));
	}
}
