package org.nortavo.livewallpapertulips.common;

/**
 * GLSL-style interpolation curves for animations computed on the CPU.
 */
public class MathUtils {

	/**
	 * 0 below edge0, 1 above edge1, and the Hermite curve 3t^2 - 2t^3 between them.
	 */
	public static float smoothstep(float edge0, float edge1, float x) {
		// Example: smoothstep(0, 2, 1) gives t 0.5 and result 0.5. At t 0.25, smoothstep gives
		// 0.15625 and smootherstep about 0.1035.
		float t = clamp01((x - edge0) / (edge1 - edge0));
		return t * t * (3f - 2f * t);
	}

	/**
	 * Like smoothstep, with zero first and second derivatives at the edges: 6t^5 - 15t^4 + 10t^3.
	 */
	public static float smootherstep(float edge0, float edge1, float x) {
		float t = clamp01((x - edge0) / (edge1 - edge0));
		return t * t * t * (t * (t * 6f - 15f) + 10f);
	}

	private static float clamp01(float t) {
		return Math.max(0f, Math.min(1f, t));
	}
}
