/*
 * Returns the mean of the last ten appended readings; unfilled slots count as zero, so a first
 * append of 5 returns 0.5.
 */
package briveno.cloudclearergame;

public class NoiseFilter {
	private final static int AVERAGE_BUFFER = 10;
	
	private float[] samples = new float[AVERAGE_BUFFER];
	private int next;
	
	public float append(float data) {
		samples[next++] = data;
		if (next == AVERAGE_BUFFER) {
			next = 0;
		}
		
		float sum = 0;
		for (float a : samples) {
			sum += a;
		}
		
		return (sum / AVERAGE_BUFFER);
	}
}
