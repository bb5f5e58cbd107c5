package org.nortavo.livewallpapertulips.common;

/**
 * A Catmull-Rom curve through one coordinate of a path's control points. t runs from 0 at the
 * first point to 1 at the last; a looping curve closes back to the first point at t = 1.
 */
public class Spline {
	private final double[] points;
	private final boolean isLooping;

	public Spline(double[] points) {
		this(points, false);
	}

	public Spline(double[] points, boolean isLooping) {
		this.points = points;
		this.isLooping = isLooping;
	}

	public double getCurrentPoint(double t) {
		int n = points.length;
		// A looping curve has one more segment, which runs from the last point back to the first.
		int segments = isLooping ? n : n - 1;
		if (isLooping) {
			// Wrapping keeps t in 0..1, so 1.25 and -0.75 both give 0.25.
			t -= Math.floor(t);
		} else {
			t = Math.max(0., Math.min(1., t));
		}
		// Example: with four points, not looping, t 0.5 gives position 1.5, segment 1 and u 0.5.
		// At t 1 the segment stays 2 with u 1, which returns the last point.
		double position = t * segments;
		int i = Math.min((int) position, Math.max(segments - 1, 0));
		double u = position - i;

		double p0 = point(i - 1);
		double p1 = point(i);
		double p2 = point(i + 1);
		double p3 = point(i + 2);
		return 0.5 * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u
				+ (3 * p1 - p0 - 3 * p2 + p3) * u * u * u);
	}

	/**
	 * Control point i: wrapped around when looping, else the end points repeat past the ends.
	 */
	private double point(int i) {
		int n = points.length;
		if (isLooping) {
			return points[((i % n) + n) % n];
		}
		return points[Math.max(0, Math.min(n - 1, i))];
	}
}
