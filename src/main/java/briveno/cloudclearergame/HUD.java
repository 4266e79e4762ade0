/*
 * Static score and multiplier display drawn over the game. addBonus raises or lowers the
 * multiplier and refills its decay timer, update drains that timer and drops the multiplier one
 * step when it empties, and addScore adds points and spawns floating text through InfoText. init
 * must run before draw, as it sets the scaled sizes and arc points; reset restores the starting
 * counters between games.
 */
package briveno.cloudclearergame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class HUD {
	public static int bonus = 1;
	private static float timer, pauseTimer;
	private static float bonusBubble;
	private static float multiplierTextSize;
	private static float bonusCircle;
	private static int[] circleY, circleX;
	private static float drainRate;
	
	public static long score;
	public static float scoreTextSize;
	
	private static int screenWidth, screenHeight;
	
	public static int combo;
	private static float comboLineWidth;
	
	private static final Paint paint = new Paint();
	
	public static void init(int sw, int sh, float scale) {
		screenWidth = sw;
		screenHeight = sh;
		
		multiplierTextSize = 16 * scale;
		bonusCircle = 72*scale;
		scoreTextSize = 22 * scale;
		comboLineWidth = 4 * scale;
		
		//13 points along a quarter circle, 12 combo segments
		circleY = new int[13];
		circleX = new int[circleY.length];
		
		double angle = 0.0;
		double delta = Math.PI / 24;
		// Angle steps by pi/24 up to pi/2, so point 0 is (0, bonusCircle) and point 12 is
		// (bonusCircle, 0), an arc around the canvas origin.
		for (int i = 0; i < circleY.length; i++) {
			circleY[i] = (int)(bonusCircle * Math.cos(angle));
			circleX[i] = (int)(bonusCircle * Math.sin(angle));
			angle += delta;
		}
		
		paint.setAntiAlias(true);
	}
	
	public static void reset() {
		bonus = 1;
		bonusBubble = 1f;
		
		timer = 0;
		pauseTimer = 0;
		
		score = 0;
		
		combo = 0;
	}
	
	public static void addScore(int amt, float x, float y) {
		score += amt;
		InfoText.newText(amt + "", x, y);
		InfoText.setLifeTime(0);
		InfoText.setFade(3);
		InfoText.setBold(true);
		InfoText.setSpeedY(-1);
		InfoText.setSize(multiplierTextSize);
	}
	
	public static void addBonus(int pct) {
		bonus += pct;
		// Any result above 1, including the -1 decay step, refills the timer to 20, so the
		// multiplier drops one step per full timer. At 1 the timer is emptied, as it only drains
		// above 1.
		if (bonus < 1) {
			bonus = 1;
		} else {
			timer = bonus > 1 ? 20 : 0;
			bonusBubble = 2;
		}
		// Below 100 this equals bonus/100f: bonus 5 drains 0.05 per update, emptying the 20-unit
		// timer in 400 calls. From 100 up it is the whole-number quotient.
		drainRate = bonus < 100 ? 1 - (100 - bonus)/100f: bonus/100;
	}
	
	/**
	 * Drains a fixed amount per call, not scaled by dt; the bubble drops from 2 by 0.2 per call,
	 * back near 1 after about five calls.
	 */
	public static void update(float dt) {
		if (bonus > 1 && pauseTimer <= 0) {
			timer -= drainRate;
			if (timer <= 0) {
				addBonus(-1);
			}
		} else if (pauseTimer > 0) {
			pauseTimer -= drainRate;
		}
		
		//bubble effect
		if (bonusBubble > 1)
			bonusBubble -= 0.2f;
		
		if (combo > Dashie.CLOUD_COMBO_MAX) {
			combo = Dashie.CLOUD_COMBO_MAX;
		}
	}
	
	public static void draw(Canvas c) {
		//draw combo background
		paint.setColor(0xccaaaaaa);
		paint.setStyle(Style.FILL);
		// Centred on the top-left corner, so only a quarter shows behind the combo arc.
		c.drawCircle(0, 0, bonusCircle, paint);
		
		//six colors, two combo segments each
		float curStroke = paint.getStrokeWidth();
		paint.setStrokeWidth(comboLineWidth);
		// One segment per combo point, capped at 12 by the 13 arc points.
		for (int i = 0; i < combo && i+1 < circleX.length; i++) {
			float startX = circleX[i],
					startY = circleY[i],
					endX = circleX[i+1],
					endY = circleY[i+1];
			switch (i) {
			case 0: case 1:
				paint.setColor(GameThread.COLOR_MODERATE_VIOLET);
				break;
			case 2: case 3:
				paint.setColor(GameThread.COLOR_STRONG_BLUEISH_CYAN);
				break;
			case 4: case 5:
				paint.setColor(GameThread.COLOR_MODERATE_CHARTREUSE_GREEN);
				break;
			case 6: case 7:
				paint.setColor(GameThread.COLOR_LIGHT_AMBER_YELLOW);
				break;
			case 8: case 9:
				paint.setColor(GameThread.COLOR_BRILLIANT_ORANGE_RED);
				break;
			case 10: case 11:
				paint.setColor(GameThread.COLOR_BRILLIANT_RED);
				break;
			}
			c.drawLine(startX, startY, endX, endY, paint);
		}
		paint.setStrokeWidth(curStroke);
		
		paint.setColor(GameThread.COLOR_MODERATE_VIOLET);
		paint.setTextSize(multiplierTextSize*bonusBubble);
		paint.setStyle(Style.FILL);
		c.drawText("x"+bonus, screenWidth*.05f, screenHeight*.08f, paint);
		if (timer > 0) {
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setAlpha(55);
			// The timer value is the radius, so the ring shrinks from 20 pixels as the multiplier
			// decays.
			c.drawCircle(screenWidth*.05f, screenHeight*.07f, timer, paint);
		}
		
		// setColor also makes the paint opaque, undoing the alpha of 55 from the timer ring.
		paint.setColor(0xffffffff);
		paint.setTextSize(scoreTextSize);
		paint.setStyle(Style.FILL);
		c.drawText("Score: "+score, screenWidth*.15f, screenHeight*.08f, paint);
	}
}
