package briveno.cloudclearergame;

public class Circle {
	public float x, y, radius;
	
	/**
	 * True when the point is no farther from the centre than the radius.
	 */
	public boolean pointInside(float x, float y) {
		return Vec2D.distance(this.x, this.y, x, y) <= radius;
	}
}
