/*
 * Builds a program that paints a textured, tinted surface whose opacity comes from a separate mask
 * texture. The vertex shader emits two copies of the texture coordinate: one shifted along v by
 * VOffset for the color image, and one unshifted for the mask, so the color can scroll beneath a
 * fixed outline. fillUniformsAttributes runs the base class's lookups and then fills the seven
 * public handle fields, throwing on the first location that is -1.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class WingsShader extends BaseShader {
	public int uMVPMatrix;
	public int aPosition;
	public int aTextureCoord;
	public int sTexture;
	/**
	 * Location of the mask texture, of which only the red channel is read; that value becomes the
	 * output alpha.
	 */
	public int sAlpha;
	public int VOffset;
	public int uBlendColor;
	

  /**
   * For example, a VOffset of 0.25 moves the color lookup from v to v + 0.25 while the mask still
   * reads at v.
   */
  protected void fillCode() {
    vertexShaderCode =
        "uniform mat4 uMVPMatrix;\n"                                           +
        "attribute vec4 aPosition;\n"                                          +
        "attribute vec2 aTextureCoord;\n"                                      +
        "varying vec2 vTextureCoordD;\n"                                       +
        "varying vec2 vTextureCoordA;\n"                                       +
        "uniform float VOffset;\n"                                             +
        "\n"                                                                   +
        "void main(void)\n"                                                    +
        "{\n"                                                                  +
        "  gl_Position = uMVPMatrix * aPosition;\n"                            +
        "  vTextureCoordA = aTextureCoord;\n"                                  +
        "  vTextureCoordD = vec2(aTextureCoord.x, aTextureCoord.y + VOffset);\n" +
        "}"
        ;

    // The color sample is multiplied by uBlendColor in all four channels, but the next line
    // overwrites alpha with the mask's red value. Neither the color texture's alpha nor
    // uBlendColor.a reaches the output.
    fragmentShaderCode =
        "precision mediump float;\n"                                           +
        "\n"                                                                   +
        "varying vec2 vTextureCoordA;\n"                                       +
        "varying vec2 vTextureCoordD;\n"                                       +
        "uniform sampler2D sTexture;\n"                                        +
        "uniform sampler2D sAlpha;\n"                                          +
        "uniform vec4 uBlendColor;\n"                                          +
        "\n"                                                                   +
        "void main(void)\n"                                                    +
        "{\n"                                                                  +
        "  gl_FragColor = texture2D(sTexture, vTextureCoordD) * uBlendColor;\n" +
        "  gl_FragColor.a = texture2D(sAlpha, vTextureCoordA).r;\n"            +
        "}"
    ;
  }


  /**
   * Each name follows one order: query, checkGlError, then throw on -1, which GL returns for any
   * name that is not active in the linked program.
   */
  protected void fillUniformsAttributes() {
	  super.fillUniformsAttributes();
	  
	  uMVPMatrix = GLES20.glGetUniformLocation(programID, "uMVPMatrix");
	  checkGlError("glGetUniformLocation uMVPMatrix");
	  if (uMVPMatrix == -1) {
		  throw new RuntimeException("Could not get attrib location for uMVPMatrix");
	  }

	  aPosition = GLES20.glGetAttribLocation(programID, "aPosition");
	  checkGlError("glGetAttribLocation aPosition");
	  if (aPosition == -1) {
		  throw new RuntimeException("Could not get attrib location for aPosition");
	  }

	  aTextureCoord = GLES20.glGetAttribLocation(programID, "aTextureCoord");
	  checkGlError("glGetAttribLocation aTextureCoord");
	  if (aTextureCoord == -1) {
		  throw new RuntimeException("Could not get attrib location for aTextureCoord");
	  }

	  sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
	  checkGlError("glGetUniformLocation sTexture");
	  if (sTexture == -1) {
		  throw new RuntimeException("Could not get attrib location for sTexture");
	  }

	  sAlpha = GLES20.glGetUniformLocation(programID, "sAlpha");
	  checkGlError("glGetUniformLocation sAlpha");
	  if (sAlpha == -1) {
		  throw new RuntimeException("Could not get attrib location for sAlpha");
	  }  

	  VOffset = GLES20.glGetUniformLocation(programID, "VOffset");
	  checkGlError("glGetUniformLocation VOffset");
	  if (VOffset == -1) {
		  throw new RuntimeException("Could not get attrib location for VOffset");
	  }

	  uBlendColor = GLES20.glGetUniformLocation(programID, "uBlendColor");
	  checkGlError("glGetUniformLocation uBlendColor");
	  if (uBlendColor == -1) {
		  throw new RuntimeException("Could not get attrib location for uBlendColor");
	  }
  }
}
