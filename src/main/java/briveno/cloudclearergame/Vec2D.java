package briveno.cloudclearergame;

/**
 * Two-component vector in screen coordinates, where y grows downward.
 */
public class Vec2D {
	public float x, y;
	
	public Vec2D() {
	}
	
	public Vec2D(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Direction of the vector in radians, so cos and sin of it point along (x, y).
	 */
	public double angle() {
		return Math.atan2(y, x);
	}
	
	public float getLength() {
		return (float) Math.sqrt(x*x + y*y);
	}
	
	public static float distance(float x1, float y1, float x2, float y2) {
		final float dx = x2 - x1, dy = y2 - y1;
		return (float) Math.sqrt(dx*dx + dy*dy);
	}
}
