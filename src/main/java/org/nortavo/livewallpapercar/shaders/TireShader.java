/*
 * Reuses the base textured program but swaps in a vertex shader that adds a time uniform to the
 * texture's v coordinate, so the image slides along v while the geometry stays put.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.DummyShader;

public class TireShader extends DummyShader {
	public int fTime0_X;
	
	@Override
	protected void fillCode() {
		// super.fillCode runs first and only vertexShaderCode is replaced afterward, so the
		// fragment shader is whatever the base class set.
		super.fillCode();
	  vertexShaderCode =
	      "uniform mat4 uMVPMatrix;\n"                                 +
	      "attribute vec4 aPosition;\n"                                +
	      "attribute vec2 aTextureCoord;\n"                            +
	      "varying vec2 vTextureCoord;\n"                              +
	      "uniform float fTime0_X;\n"                                  +
	      "void main(void)\n"                                          +
	      "{\n"                                                        +
	      "  gl_Position = uMVPMatrix * aPosition;\n"                  +
	      "  vTextureCoord = vec2(aTextureCoord.x, aTextureCoord.y + fTime0_X);\n" +
	      "}"
      ;
	}
	 
	/**
	 * The base class lookups run first, and only fTime0_X is added here.
	 */
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		
	    fTime0_X = GLES20.glGetUniformLocation(programID, "fTime0_X");
	    checkGlError("glGetUniformLocation fTime0_X");
	    if (fTime0_X == -1) {
	        throw new RuntimeException("Could not get attrib location for fTime0_X");
	    }	    
	}
}
