/*
 * GLSL helper functions held as Java strings, to be concatenated into shader source ahead of code
 * that calls them.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public class GlslUtils {
	/**
	 * Quantises to four levels: a = 0.6 passes the 0.25 and 0.5 steps, giving 2 * 0.3333 = 0.6666.
	 */
	public static final String STEP4 =
			"float step4(in float a)\n" +
					"{\n" +
					"  return (step(0.25, a) + step(0.5, a) + step(0.75, a)) * 0.3333;\n" +
					"}\n";
	public static final String GRAYSCALE =
			"vec4 grayscale(in vec4 color) {\n" +
					"  float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
					"  return vec4(y, y, y, color.a);\n" +
					"}\n";
	public static final String LUMINANCE =
			"float luminance(in vec4 color) {\n" +
					"  return 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n" +
					"}\n";
	/**
	 * Contrast scales around 0.5: contrast 2, brightness 0 turns 0.6 into 0.7.
	 */
	public static final String BIGHTNESS_CONTRAST =
			"vec4 brightnessContrast(in vec4 inColor, in float brightness, in float contrast)\n" +
					"{\n" +
					"  return vec4((inColor.rgb - 0.5) * contrast + 0.5 + brightness, inColor.a);\n" +
					"}\n";
}
