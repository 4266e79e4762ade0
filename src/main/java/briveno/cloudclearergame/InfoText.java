/*
 * Keeps a fixed pool of 100 text slots for floating labels. newText claims the first dead slot,
 * resets it and makes it current, and every setter writes to that current slot, so setters belong
 * after newText. update and draw pass every slot to TextObject each frame. initInfoText must run
 * before any other call, as the array starts holding nulls.
 */
package briveno.cloudclearergame;

import android.graphics.Canvas;

public class InfoText {
	public final static int MAX_TEXT = 100;
	
	private final static TextObject[] texts = new TextObject[MAX_TEXT];
	private static TextObject curText;
	
	public static void initInfoText() {
		for (int i = 0; i < MAX_TEXT; i++) {
			texts[i] = new TextObject();
		}
	}
	
	/**
	 * Slots stay allocated; only their state is ended.
	 */
	public static void reset() {
		for (TextObject t : texts) {
			t.kill();
		}
	}
	
	/**
	 * When no slot is dead, nothing is claimed and curText keeps the last slot claimed.
	 */
	public static void newText(String text, float x, float y) {
		for (TextObject t : texts) {
			if (t.isDead()) {
				curText = t;
				t.reset();
				
				setPosition(x,y);
				setText(text);
				
				return;
			}
		}
	}
	
	public static void setText(String text) {
		curText.setText(text.toCharArray());
	}
	
	public static void setX(float x) {
		curText.x = x;
	}
	
	public static void setY(float y) {
		curText.y = y;
	}
	
	public static void setPosition(float x, float y) {
		curText.x = x;
		curText.y = y;
	}
	
	public static void setSize(float s) {
		curText.textSize = s;
	}
	
	public static void setSpeedX(float vx) {
		curText.vx = vx;
	}
	
	public static void setSpeedY(float vy) {
		curText.vy = vy;
	}
	
	public static void setSpeed(float vx, float vy) {
		curText.vx = vx;
		curText.vy = vy;
	}
	
	public static void setFade(float fade) {
		curText.setFadeTime(fade);
	}
	
	public static void setBold(boolean bold) {
		curText.bold = bold;
	}
	
	public static void setLifeTime(float lt) {
		curText.life = lt;
	}
	
	public static void setColor(int color) {
		curText.color = color;
	}
	
	public static void update(float dt) {
		for (TextObject t : texts) {
			t.update(dt);
		}
	}
	
	public static void draw(Canvas c) {
		for (TextObject t : texts) {
			t.draw(c);
		}
	}
	
}
