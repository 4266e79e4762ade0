/*
 * Covers the music: picking a track in FileChooserActivity saves its path and plays it, a track
 * that fails to load leaves the music silent, and the music toggle switches play and its saved
 * setting. Tracks are empty files that Game.track registers with the media player shadow, and the
 * activity is launched with no surface since no game thread is needed.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {
	/**
	 * Clicks the entry shown under this name, where folders end in "/", and fails the test if none
	 * matches.
	 */
	private static void open(FileChooserActivity chooser, String name) {
		ListAdapter adapter = chooser.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(name)) {
				chooser.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * The header above the list, which holds the path of the folder shown.
	 */
	private static String folder(FileChooserActivity chooser) {
		return ((TextView) chooser.findViewById(R.id.TextView01)).getText().toString();
	}

	@Test
	public void chosenMusicIsSavedAndPlays() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "music");
		new File(music, "album").mkdirs();
		Game.track(new File(music, "a.mp3"));
		String path = Game.track(new File(music, "b.mp3"));
		Game game = Game.launch();

		game.activity.onChooseMusic(null);
		Intent started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started).setup().get();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), folder(chooser));
		open(chooser, "music/");
		// Four entries: "..", a.mp3, album/ and b.mp3; sorting by path puts a.mp3 before album
		// because "." sorts before "l".
		assertEquals(4, chooser.getListAdapter().getCount());
		assertEquals("a.mp3", chooser.getListAdapter().getItem(1));
		assertEquals("album/", chooser.getListAdapter().getItem(2));
		open(chooser, "album/");
		assertEquals(new File(music, "album").getAbsolutePath(), folder(chooser));
		// ".." leads back up to the music folder, where b.mp3 is picked.
		open(chooser, "..");
		open(chooser, "b.mp3");

		assertTrue(chooser.isFinishing());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// "which" 0 sends the result to the music branch.
		assertEquals(0, result.getIntExtra("which", -1));
		assertEquals(path, result.getStringExtra("musicPath"));

		// Delivering the result saves the path and starts the track.
		shadowOf(game.activity).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(path, Game.prefs().getString("musicPath", null));
		assertTrue(Game.musicPlaying());

		// a track the phone cannot read leaves the music silent; its player treats a start before
		// prepare as an error
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		String unreadable = new File(music, "c.mp3").getAbsolutePath();
		// Loading c.mp3 now throws, and the result intent for it is built by hand.
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
		shadowOf(game.activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("which", 0).putExtra("musicPath", unreadable));
		assertFalse(Game.musicPlaying());
	}

	/**
	 * Depth-first search of the view tree for the first ToggleButton, or null if there is none;
	 * the test takes it as the music toggle.
	 */
	private static ToggleButton toggle(View view) {
		if (view instanceof ToggleButton)
			return (ToggleButton) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ToggleButton found = toggle(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void musicToggleStopsStartsAndIsRestored() throws Exception {
		Game.prefs().edit().putString("musicPath", Game.track(new File(Environment.getExternalStorageDirectory(), "song.mp3"))).commit();
		Game game = Game.launch();
		ToggleButton button = toggle(game.activity.getWindow().getDecorView());

		// Music starts on, so the first click turns it off and the second turns it back on,
		// playing and saved.
		button.performClick();
		assertFalse(SFX.use_music);
		assertFalse(button.isChecked());
		button.performClick();
		assertTrue(SFX.use_music);
		assertTrue(Game.musicPlaying());
		assertTrue(Game.prefs().getBoolean("useMusic", false));

		button.performClick();
		assertFalse(Game.musicPlaying());
		assertFalse(Game.prefs().getBoolean("useMusic", true));

		// Game.launch sets the switch true before launching, so false after shows the saved off
		// was read back.
		Game.launch();
		assertFalse(SFX.use_music);
	}
}
