/*
 * Tests steering on worlds built by Game.world with no game thread: the joystick's angle and speed
 * from touches and how far they move Dashie, her pull toward a touch point and, on the menu,
 * toward a cloud, and which object GameObjectManager.getNearestObject returns. Each update is a
 * single 0.03 s step made by the test.
 */
package briveno.cloudclearergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoystickTest {
	/**
	 * Hands the event straight to the stick, with no view in between.
	 */
	private static void touch(Joystick joystick, int action, float x, float y) {
		joystick.onTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void joystickSteersDashie() {
		// as GameThread sets it: the default corner and size, on a 480 px tall screen
		Joystick joystick = new Joystick();
		joystick.set(0, 0, 38);
		joystick.screenHeight = 480;
		Dashie dashie = Game.world(new GameObjectManager(), joystick);
		dashie.inputMode = GameThread.INPUT_MODE_JOYSTICK;
		dashie.joystickSens = 0.25f;

		// the ring's centre is at (57, 57) from the bottom left corner, so (57, 423) on screen
		touch(joystick, MotionEvent.ACTION_DOWN, 60, 420);
		// From the centre (57, 423), the point (77, 423) is 20 px right and level, so the angle is
		// 0 and the speed 20.
		touch(joystick, MotionEvent.ACTION_MOVE, 77, 423);
		assertEquals(0, joystick.getAngle(), 0.01);
		assertEquals(20, joystick.getSpeed(), 0.01);

		dashie.update(0.03f, GameThread.GAME_MODE_GAME);
		// One step moves her 5 px right, which equals the speed 20 times the 0.25 sensitivity, and
		// not at all in y.
		assertEquals(405, dashie.x);
		assertEquals(240, dashie.y);

		// Lifting the finger drops the speed to 0.
		touch(joystick, MotionEvent.ACTION_UP, 77, 423);
		assertEquals(0, joystick.getSpeed(), 0);

		// a touch outside the ring does not take the stick, nor does a second finger lifting
		touch(joystick, MotionEvent.ACTION_DOWN, 300, 200);
		touch(joystick, MotionEvent.ACTION_MOVE, 320, 200);
		assertEquals(0, joystick.getSpeed(), 0);
		// The action carries pointer index 1 in its index bits, a second finger lifting.
		touch(joystick, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 320, 200);
		touch(joystick, MotionEvent.ACTION_MOVE, 340, 200);
		assertEquals(0, joystick.getSpeed(), 0);
	}

	@Test
	public void dashieSteersTowardTheTouchAndTheNearestCloud() {
		GameObjectManager manager = new GameObjectManager();
		Dashie dashie = Game.world(manager, new Joystick());
		// Forty steps are 1.2 s; she ends within 10 px of (600, 300) and still short of it from
		// the lower left.
		dashie.setTouchPoint(600, 300);
		for (int i = 0; i < 40; i++)
			dashie.update(0.03f, GameThread.GAME_MODE_GAME);
		assertTrue(Vec2D.distance(dashie.x, dashie.y, 600, 300) <= 10);
		assertTrue(dashie.x > 580 && dashie.y > 290);

		// on the main menu she lines up with the nearest cloud by herself
		Game.place(manager, 700, 40, GameObjectManager.OBJECT_CLOUD_NORMAL);
		int y = dashie.y;
		dashie.update(0.03f, GameThread.GAME_MODE_MAIN);
		assertTrue(dashie.y < y);
	}

	@Test
	public void nearestObjectIsTheClosestLiveNormalCloudAhead() {
		GameObjectManager manager = new GameObjectManager();
		Game.world(manager, new Joystick());
		// The cloud at 380 lies behind her x of 400, the storm is not a normal cloud, and the
		// smashed one is dead, so none of them can be picked.
		Game.place(manager, 380, 240, GameObjectManager.OBJECT_CLOUD_NORMAL);
		Game.place(manager, 420, 240, GameObjectManager.OBJECT_CLOUD_STORM);
		Game.place(manager, 430, 240, GameObjectManager.OBJECT_CLOUD_NORMAL).smash();
		GameObject near = Game.place(manager, 500, 260, GameObjectManager.OBJECT_CLOUD_NORMAL);
		Game.place(manager, 700, 240, GameObjectManager.OBJECT_CLOUD_NORMAL);

		// The cloud at (500, 260) is nearer than the one at 700, whether asked from her spot or
		// from (500, 100).
		assertSame(near, manager.getNearestObject(400, 240));
		assertSame(near, manager.getNearestObject(500, 100));
	}
}
