package briveno.cloudclearergame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the game: launches CloudClearerActivity, gives it a landscape surface, lets it run a few
 * seconds, then writes the last frame to target/cloudclearer.png and prints the game's state.
 * Run it with: mvn -q test -Dtest=CloudClearerStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudClearerStart {
	@Test
	public void start() throws Exception {
		Game game = Game.start();
		game.idle(9000);
		game.stop();

		try (FileOutputStream out = new FileOutputStream("target/cloudclearer.png")) {
			game.holder().frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("game mode " + game.thread().getGameMode() + ", state "
				+ game.thread().getGameState() + ", score " + HUD.score
				+ "; last frame in target/cloudclearer.png");
	}
}
