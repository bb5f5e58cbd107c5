/*
 * Compiles and links a GL program as soon as a subclass is constructed, so construction must
 * happen on the thread that owns the GL context. The constructor first calls fillCode for the two
 * sources. It then splices each stage's hooks in at its markers, compiles both stages and links
 * them, and only then calls fillUniformsAttributes to read locations. A compile or link failure
 * deletes the failed object and throws with the driver's log.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

/**
 * A GL program built on construction, so it must be created on the GL thread: fillCode gives the
 * sources, the hooks are written at their markers, both stages are compiled and linked, and
 * fillUniformsAttributes reads the locations.
 */
public abstract class BaseShader {
	protected String vertexShaderCode;
	protected String fragmentShaderCode;
	protected int programID;

	/**
	 * With no hooks the markers stay in the source as comments, which GLSL ignores.
	 */
	public BaseShader() {
		this(null, null);
	}

	/**
	 * fillCode and fillUniformsAttributes run before the subclass constructor body and its field
	 * initializers, so a field they set must have no initializer, or the initializer would
	 * overwrite it after this returns.
	 */
	public BaseShader(ShaderPreprocessing[] vertexPreprocessing, ShaderPreprocessing[] fragmentPreprocessing) {
		fillCode();
		vertexShaderCode = preprocess(vertexShaderCode, vertexPreprocessing, "/*POST_VERTEX*/");
		fragmentShaderCode = preprocess(fragmentShaderCode, fragmentPreprocessing, "/*POST_FRAGMENT*/");

		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		programID = GLES20.glCreateProgram();
		GLES20.glAttachShader(programID, vertexShader);
		GLES20.glAttachShader(programID, fragmentShader);
		GLES20.glLinkProgram(programID);
		int[] status = new int[1];
		GLES20.glGetProgramiv(programID, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(programID);
			GLES20.glDeleteProgram(programID);
			throw new RuntimeException("Could not link program: " + log);
		}
		fillUniformsAttributes();
	}

	/**
	 * Sets vertexShaderCode and fragmentShaderCode.
	 */
	protected void fillCode() {
	}

	/**
	 * Reads the locations of the uniforms and attributes, once the program is linked.
	 */
	protected void fillUniformsAttributes() {
	}

	/**
	 * Hooks are joined in array order with no separator: hooks with uniforms "uniform float a;"
	 * and "uniform float b;" put both declarations at every UNIFORMS marker, and their post
	 * strings go at postMarker the same way.
	 */
	private static String preprocess(String code, ShaderPreprocessing[] hooks, String postMarker) {
		if (hooks == null || hooks.length == 0) {
			return code;
		}
		StringBuilder uniforms = new StringBuilder();
		StringBuilder post = new StringBuilder();
		for (ShaderPreprocessing hook : hooks) {
			uniforms.append(hook.getUniforms());
			post.append(hook.getPost());
		}
		return code.replace("/*UNIFORMS*/", uniforms).replace(postMarker, post);
	}

	private static int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + type + ": " + log);
		}
		return shader;
	}

	protected int getUniform(String name) {
		int location = GLES20.glGetUniformLocation(programID, name);
		checkGlError("glGetUniformLocation " + name);
		// GLSL compilers may drop a uniform that is declared but never used, giving location -1,
		// so this throws; every uniform asked for must affect the output.
		if (location == -1) {
			throw new RuntimeException("Could not get uniform location for " + name);
		}
		return location;
	}

	protected int getAttrib(String name) {
		int location = GLES20.glGetAttribLocation(programID, name);
		checkGlError("glGetAttribLocation " + name);
		if (location == -1) {
			throw new RuntimeException("Could not get attrib location for " + name);
		}
		return location;
	}

	protected void checkGlError(String op) {
		FullModel.checkGlError(op);
	}

	public void use() {
		GLES20.glUseProgram(programID);
	}
}
