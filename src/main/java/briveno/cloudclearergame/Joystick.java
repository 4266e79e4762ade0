/*
 * On-screen stick that keeps its geometry in y-up coordinates, flipping touch y with screenHeight
 * on input and back when drawing. set places the ring, onTouch lets one finger landing inside the
 * ring take hold and follows it by pointer index, and move turns that position into an offset from
 * the ring centre read by getAngle and getSpeed. Releasing the holding finger re-centres the knob
 * and zeroes the offset.
 */
package briveno.cloudclearergame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class Joystick {
	public final static int OUTER_RADIUS = 38;
	
	//these must be set before usage!!!
	public int screenWidth, screenHeight;
	
	private final Vec2D dir = new Vec2D(0 ,0);
	private final Vec2D pos = new Vec2D();
	private final Circle outerRing = new Circle();
	private float innerRadius;
	private float angle;
	
	private final Paint paint = new Paint();
	
	//index of the pointer holding the stick, -1 when none
	private int pointer = -1;
	
	public Joystick() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
	}
	
	/**
	 * The centre sits 1.5 radius in from (x, y): set(10, 10, 38) puts it at (67, 67), drawn at
	 * screenHeight - 67.
	 */
	public void set(float x, float y, float radius) {
		outerRing.x = x + radius + radius/2;
		outerRing.y = y + radius + radius/2;
		outerRing.radius = radius;
		
		pos.x = outerRing.x;
		pos.y = outerRing.y;
		
		innerRadius = radius/2;
	}
	
	public void onTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: //first finger down
			// Touch y is flipped to y-up here, matching the stored ring.
			if (pointer == -1 && outerRing.pointInside(event.getX(), -event.getY()+screenHeight)) {
				pointer = 0;
				move(event.getX(pointer), -event.getY(pointer)+screenHeight);
			}
			break;
		case MotionEvent.ACTION_MOVE: //one or more fingers
			if (pointer != -1) {
				move(event.getX(pointer), -event.getY(pointer)+screenHeight);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: //subsequent fingers
			// Pointer index of the finger that went down, which is what getX and getY take.
			final int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			if (pointer == -1 && outerRing.pointInside(event.getX(index), -event.getY(index)+screenHeight)) {
				pointer = index;
				move(event.getX(pointer), -event.getY(pointer)+screenHeight);
			}
			break;
		case MotionEvent.ACTION_UP: //last finger
			pointer = -1;
			pos.x = outerRing.x;
			pos.y = outerRing.y;
			dir.x = 0;
			dir.y = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP://one finger of many
			final int pointerId = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			// Only the holding finger's release resets the stick; other fingers leave it held.
			if (pointerId == pointer) {
				pointer = -1;
				pos.x = outerRing.x;
				pos.y = outerRing.y;
				dir.x = 0;
				dir.y = 0;
			} else if (pointerId < pointer) {
				// The holder's index shifts down when a finger before it lifts.
				pointer--;
			}
			break;
		}
	}
	
	private void move(float x, float y) {
		pos.x = x;
		pos.y = y;
		dir.x = pos.x - outerRing.x;
		// Negated so dir.y grows as the finger moves down the screen.
		dir.y = -(pos.y - outerRing.y);
		
		angle = (float) dir.angle();
		
		// The knob is clamped per axis to a square of side 2 radius, so it can reach past the ring
		// at the corners; dir itself stays unclamped.
		if(dir.x > outerRing.radius) {
            pos.x = outerRing.x + outerRing.radius;
        } else if(dir.x < -outerRing.radius) {
            pos.x = outerRing.x - outerRing.radius;
        }
		
		if(dir.y > outerRing.radius) {
            pos.y = outerRing.y - outerRing.radius;
        } else if(dir.y < -outerRing.radius) {
            pos.y = outerRing.y + outerRing.radius;
        }
	}
	
	public float getAngle() {
		return angle;
	}
	
	/**
	 * Taken from the unclamped offset, so it keeps growing as the finger moves beyond the ring.
	 */
	public float getSpeed() {
		return dir.getLength();
	}
	
	public void render(Canvas c) {
        c.drawCircle(outerRing.x, -outerRing.y + screenHeight, outerRing.radius, paint);
        c.drawCircle(pos.x, -pos.y + screenHeight, innerRadius, paint);
    }
}
