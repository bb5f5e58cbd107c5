/*
 * Builds a GL program that places each vertex by one matrix and colours it from one texture; the
 * base constructor builds it and fills the four public location fields.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Plain textured shader: positions by uMVPMatrix, colour from sTexture. Subclasses replace one
 * stage and keep these names.
 */
public class DummyShader extends BaseShader {
	/**
	 * These locations are read after linking and have no initializers, so the values the base
	 * constructor stores survive.
	 */
	public int uMVPMatrix;
	public int aPosition;
	public int aTextureCoord;
	public int sTexture;

	public DummyShader() {
	}

	public DummyShader(ShaderPreprocessing[] vertexPreprocessing, ShaderPreprocessing[] fragmentPreprocessing) {
		super(vertexPreprocessing, fragmentPreprocessing);
	}

	/**
	 * The UNIFORMS and POST markers are where BaseShader splices hook code; the POST markers sit
	 * last in main, after the outputs are set.
	 */
	@Override
	protected void fillCode() {
		vertexShaderCode = "uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "/*UNIFORMS*/\n"
				+ "void main() {\n"
				+ "  gl_Position = uMVPMatrix * aPosition;\n"
				+ "  vTextureCoord = aTextureCoord;\n"
				+ "  /*POST_VERTEX*/;\n"
				+ "}";
		fragmentShaderCode = "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "uniform sampler2D sTexture;\n"
				+ "/*UNIFORMS*/\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
				+ "  /*POST_FRAGMENT*/;\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		uMVPMatrix = getUniform("uMVPMatrix");
		aPosition = getAttrib("aPosition");
		aTextureCoord = getAttrib("aTextureCoord");
		sTexture = getUniform("sTexture");
	}
}
