/*
 * Replaces GLES20 calls in Robolectric tests that list it in @Config. It keeps what the code
 * passes to GL in static lists and answers from static fields a test sets. Because all of it is
 * static and shared across tests, each test class calls reset in its @Before. That empties the
 * lists, turns compiles back on and sets the uniform location to 0.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's GL stand-in, recording what the code hands to GL and answering the version string
 * and the uniform locations a test sets.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
	/**
	 * Returned only for GL_VERSION, and null after reset; tests set it to choose a GL version
	 * string.
	 */
	public static String version;
	/**
	 * Every uniform lookup returns this one value, so -1, GL's not-found answer, makes every
	 * uniform look absent.
	 */
	public static int uniformLocation;
	/**
	 * Reported as the result of any glGetShaderiv query.
	 */
	public static boolean compiles;
	public static final List<String> shaderSources = new ArrayList<>();
	public static final List<float[]> matrices = new ArrayList<>();
	public static final List<Float> uniform1f = new ArrayList<>();
	public static final List<int[]> compressedTextures = new ArrayList<>();

	public static void reset() {
		version = null;
		uniformLocation = 0;
		compiles = true;
		shaderSources.clear();
		matrices.clear();
		uniform1f.clear();
		compressedTextures.clear();
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? version : null;
	}

	@Implementation
	protected static void glShaderSource(int shader, String source) {
		shaderSources.add(source);
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
		// The queried name is ignored, so every parameter query answers with the compile status.
		params[offset] = compiles ? GLES20.GL_TRUE : GLES20.GL_FALSE;
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader) {
		// A fixed info log, which ShaderTest looks for in the compile-failure exception.
		return "ERROR: 0:1: syntax error";
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return uniformLocation;
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		// Cloned so that later writes to the caller's array don't change what was recorded.
		matrices.add(value.clone());
	}

	@Implementation
	protected static void glUniform1f(int location, float x) {
		uniform1f.add(x);
	}

	@Implementation
	protected static void glCompressedTexImage2D(int target, int level, int format, int width, int height,
			int border, int imageSize, Buffer data) {
		// Only format, size and byte count are kept; the pixel data is dropped.
		compressedTextures.add(new int[] { format, width, height, imageSize });
	}
}
