package org.nortavo.livewallpapertulips.common;

/**
 * An opaque colour given as 0..255 components, kept as 0..1 floats for the shaders' vec4 uniforms.
 */
public class GLColor {
	public float r;
	public float g;
	public float b;
	public float a;

	/**
	 * Example: 255, 128, 0 becomes 1.0, about 0.502, 0.0, and alpha is always 1.
	 */
	public GLColor(int r, int g, int b) {
		this.r = r / 255f;
		this.g = g / 255f;
		this.b = b / 255f;
		this.a = 1f;
	}
}
