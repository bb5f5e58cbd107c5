/*
 * One pass of a three-tap box blur: the vertex stage places three texture coordinates at
 * a_texCoord minus, at and plus the (TexelOffsetX, TexelOffsetY) step, and the fragment stage
 * averages the three sTexture samples and scales them by bloomFactor. There is no draw method, so
 * the caller sets uniforms and attribute pointers through the getters once fillUniformsAttributes
 * has stored them. A non-zero X offset with zero Y blurs along x only, and the reverse blurs along
 * y.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FastBlurShader extends BaseShader {

	@Override
	protected void fillCode() {
		// Offsets are in texture-coordinate units: with a 256-texel-wide texture and TexelOffsetX
		// = 1.0/256, TexCoord0 and TexCoord2 sit one texel left and right of TexCoord1.
		vertexShaderCode = "uniform highp mat4 uMVPMatrix;\n" +
				"varying vec2 TexCoord2; \n" +
				"varying vec2 TexCoord1; \n" +
				"varying vec2 TexCoord0; \n" +
				"uniform float TexelOffsetY; \n" +
				"uniform float TexelOffsetX; \n" +
				"attribute vec2 a_texCoord; \n" +
				"attribute vec4 a_position; \n" +
				"void main () \n" +
				"{ \n" +
				"  gl_Position = uMVPMatrix * a_position; \n" +
				"  vec2 tmpvar_1; \n" +
				"  tmpvar_1.x = TexelOffsetX; \n" +
				"  tmpvar_1.y = TexelOffsetY; \n" +
				"  TexCoord0 = (a_texCoord - tmpvar_1); \n" +
				"  TexCoord1 = a_texCoord; \n" +
				"  TexCoord2 = (a_texCoord + tmpvar_1); \n" +
				"} \n";
		// Each tap weighs 0.333333, so bloomFactor 1.0 keeps the average brightness and 1.5 makes
		// it half again as bright.
		fragmentShaderCode = "precision highp float;\n" +
				"varying vec2 TexCoord2;\n" +
				"varying vec2 TexCoord1;\n" +
				"varying vec2 TexCoord0;\n" +
				"uniform float bloomFactor;\n" +
				"uniform sampler2D sTexture;\n" +
				"void main ()\n" +
				"{\n" +
				"  gl_FragColor.xyz = (((texture2D (sTexture, TexCoord2).xyz * 0.333333) + " +
				"((texture2D (sTexture, TexCoord1).xyz * 0.333333) + " +
				"(texture2D (sTexture, TexCoord0).xyz * 0.333333))) * bloomFactor);\n" +
				"} \n";
	}

	@Override
	protected void fillUniformsAttributes() {
		uMVPMatrix = getUniform("uMVPMatrix");
		a_texCoord = getAttrib("a_texCoord");
		a_position = getAttrib("a_position");
		bloomFactor = getUniform("bloomFactor");
		sTexture = getUniform("sTexture");
		TexelOffsetX = getUniform("TexelOffsetX");
		TexelOffsetY = getUniform("TexelOffsetY");
	}

	private int uMVPMatrix;
	private int a_texCoord;
	private int a_position;
	private int bloomFactor;
	private int sTexture;
	private int TexelOffsetY;
	private int TexelOffsetX;
	
	/**
	 * @return the uMVPMatrix
	 */
	public int getuMVPMatrix() {
		return uMVPMatrix;
	}

	/**
	 * @return the a_texCoord
	 */
	public int getA_texCoord() {
		return a_texCoord;
	}

	/**
	 * @return the a_position
	 */
	public int getA_position() {
		return a_position;
	}

	/**
	 * @return the bloomFactor
	 */
	public int getBloomFactor() {
		return bloomFactor;
	}

	/**
	 * @return the sTexture
	 */
	public int getsTexture() {
		return sTexture;
	}

	/**
	 * @return the texelOffsetY
	 */
	public int getTexelOffsetY() {
		return TexelOffsetY;
	}

	/**
	 * @return the texelOffsetX
	 */
	public int getTexelOffsetX() {
		return TexelOffsetX;
	}

}
