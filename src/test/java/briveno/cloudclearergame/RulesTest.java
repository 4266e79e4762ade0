/*
 * Checks game rules under Robolectric with native graphics: the HUD bonus multiplier's decay, wave
 * growth and reset in SpawnManager, how smashed and killed objects become dead, text fading and
 * slot reuse in InfoText, and NoiseFilter averaging. HUD and InfoText are used through static
 * members, so their tests call HUD.reset and InfoText.initInfoText before asserting.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Test
	public void multiplierDecaysOneStepPerTimerToAFloorOfOne() {
		HUD.reset();
		HUD.addBonus(4);
		int updates = 0;
		// The 1000-update cap ends the loop even if the bonus never leaves 5.
		while (HUD.bonus == 5 && updates < 1000) {
			HUD.update(0.03f);
			updates++;
		}
		// bonus 5 drains 0.05 of the 20-unit timer an update
		assertEquals(4, HUD.bonus);
		assertEquals(400, updates, 2);

		// Adding -10 to a bonus of 4 would go below one; the test expects it held at 1, and 1000
		// more updates must not lower it.
		HUD.addBonus(-10);
		assertEquals(1, HUD.bonus);
		for (int i = 0; i < 1000; i++)
			HUD.update(0.03f);
		assertEquals(1, HUD.bonus);
	}

	/**
	 * Dead objects stay in manager.objects, so only live ones of the given super type are counted.
	 */
	private static int live(GameObjectManager manager, int superType) {
		int n = 0;
		for (GameObject o : manager.objects)
			if (o.isAlive() && o.superType == superType)
				n++;
		return n;
	}

	@Test
	public void wavesGrowInCountTierAndSpeed() {
		GameObjectManager manager = new GameObjectManager();
		Game.world(manager, new Joystick());
		SpawnManager spawner = new SpawnManager(manager);
		spawner.initSpawnZone(800, 480);

		int candy = 0;
		for (int i = 0; i < 20; i++) {
			// Clearing first makes each count cover only the wave just spawned.
			manager.clearObjects();
			spawner.spawnWave();
			int clouds = live(manager, GameObjectManager.OBJECT_CLOUD_NORMAL) + live(manager, GameObjectManager.OBJECT_CLOUD_STORM);
			assertTrue(clouds >= 5 && clouds <= 7);
			candy += live(manager, GameObjectManager.OBJECT_CLOUD_CANDY);
		}
		assertEquals(0, candy);
		assertEquals(200, manager.scrollSpeed);
		spawner.spawnWave();
		assertEquals(250, manager.scrollSpeed);

		// Spawning past wave 120 brings the scroll speed to its expected top of 500.
		while (spawner.waveCount <= 120)
			spawner.spawnWave();
		assertEquals(500, manager.scrollSpeed);
		for (int i = 0; i < 5; i++) {
			manager.clearObjects();
			spawner.spawnWave();
			int clouds = 0;
			for (GameObject o : manager.objects)
				if (o.isAlive() && o.superType != GameObjectManager.OBJECT_ITEM)
					clouds++;
			assertTrue(clouds >= 17);
			candy += live(manager, GameObjectManager.OBJECT_CLOUD_CANDY);
		}
		assertTrue(candy > 0);

		spawner.reset();
		assertEquals(200, manager.scrollSpeed);
		assertEquals(0, spawner.waveCount);
	}

	@Test
	public void smashedObjectsFadeBeforeReuseAndKilledOnesAreReusedAtOnce() {
		GameObject cloud = new GameObject();
		cloud.setType(GameObjectManager.CLOUD_NORMAL_1);
		cloud.reset();
		cloud.smash();
		// Ten updates of 0.03 leave the smashed cloud still fading; the eleventh makes it dead,
		// while kill below makes it dead at once.
		for (int i = 0; i < 10; i++) {
			assertFalse(cloud.isDead());
			cloud.update(0.03f);
		}
		assertFalse(cloud.isDead());
		cloud.update(0.03f);
		assertTrue(cloud.isDead());

		cloud.reset();
		cloud.kill();
		assertTrue(cloud.isDead());
	}

	@Test
	public void textsFadeOutAndTheirSlotsAreReused() {
		TextObject text = new TextObject();
		text.reset();
		text.life = 0;
		text.setFadeTime(1);
		// With life 0 and a fade time of 1, two half-second updates are expected to leave alpha at
		// 127, and a third to end the text.
		text.update(0.5f);
		text.update(0.5f);
		assertEquals(127, text.alpha);
		assertFalse(text.isDead());
		text.update(0.5f);
		assertTrue(text.isDead());

		InfoText.initInfoText();
		TextObject[] texts = (TextObject[]) Game.get(InfoText.class, null, "texts");
		for (int i = 0; i < InfoText.MAX_TEXT; i++)
			InfoText.newText("" + i, 0, 0);
		// All slots are full here, so the extra text must leave slot 99 still holding "99".
		InfoText.newText("dropped", 0, 0);
		assertEquals("99", new String(texts[99].text));
		texts[7].kill();
		InfoText.newText("reused", 0, 0);
		assertEquals("reused", new String(texts[7].text));
	}

	@Test
	public void noiseFilterAveragesTheLastTenSamples() {
		NoiseFilter filter = new NoiseFilter();
		// A first sample of 5 averaged over ten slots gives 0.5; after ten 5s, appending 15 gives
		// (9 × 5 + 15) / 10 = 6.
		assertEquals(0.5f, filter.append(5), 0.0001f);
		for (int i = 0; i < 9; i++)
			filter.append(5);
		assertEquals(6, filter.append(15), 0.0001f);
	}
}
