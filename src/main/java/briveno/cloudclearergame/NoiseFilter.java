package briveno.cloudclearergame;

public class NoiseFilter {
	private final static int AVERAGE_BUFFER = 10;
	
	private float[] array = new float[AVERAGE_BUFFER];
	private int i;
	
	/**
	 * Moving average of the last 10 samples. Slots start at 0, so the first outputs are pulled
	 * down: a first sample of 5 returns 0.5.
	 */
	public float append(float data) {
		array[i++] = data;
		if (i == AVERAGE_BUFFER) {
			i = 0;
		}
		
		float l = 0;
		for (float a : array) {
			l += a;
		}
		
		return (l / AVERAGE_BUFFER);
	}
}
