/*
 * Builds a program for a flat reflective surface. The vertex shader places the plane at z = 0,
 * produces two scrolling bump coordinates, and outputs a clip-space position under a second,
 * reflection projection. The fragment shader turns that position into a screen-space lookup into a
 * reflection texture, nudged by two summed normal-map samples. fillCode supplies the sources, and
 * fillUniformsAttributes stores five uniform and two attribute locations in public fields,
 * throwing as soon as one is -1.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class WaterShader extends BaseShader {
	// handles
	public int mWater_o2v_projection; 
	public int mWater_o2v_projection_reflection;
	public int mWater_reflection_sampler;
	public int mWater_normal;
	public int mWater_vertex;
	public int mWater_aTextureCoord;
	public int mWater_time;

	  /**
	   * Only vertex.xy reaches the output, so any z in the attribute is discarded. The two
	   * normal-map coordinates tile at different rates, with BUMP_SCALE0 at 6 and BUMP_SCALE1 at
	   * 2.5. They also drift in different directions, at about (0.0375, 0.0328) and (-0.136,
	   * -0.164) per time unit, so at time 10 the first set has moved by about (0.375, 0.328).
	   */
	  protected void fillCode() {
		  vertexShaderCode =
	  	    "attribute vec4 vertex;\r\n"        +
	  	    "attribute vec2 aTextureCoord;\r\n" +
	  	    "\r\n"                              +
	  	    "uniform mat4 o2v_projection;\r\n"  +
	  	    "uniform float time;\r\n"           +
	  	    "uniform mat4 o2v_projection_reflection;\r\n" +
	  	    "\r\n"                              +
	  	    "varying vec2 vTextureCoord0;\r\n"  +
	  	    "varying vec2 vTextureCoord1;\r\n"  +
	  	    "varying vec4 vClipReflection;\r\n" +
	  	    "\r\n"                              +
	  	    "void main()\r\n"                   +
	  	    "{\r\n"                             +
	  	    "const vec4 lightDir = vec4(-0.359010, -0.311410, 0.879850, 0.0);\r\n" +
	  	    "const float n_specular = 30.8;\r\n"  +
	  	    "const float Ks = 5.0;\r\n"           +
	  	    "\r\n"                                +
	  	    "  const lowp vec2 BUMP_SCALE0 = vec2(1.2, 1.2) / 0.2;\r\n"      +
	  	    "  const lowp vec2 BUMP_SCALE1 = vec2(0.5, 0.5) / 0.2;\r\n"      +
	  	    "  const lowp vec2 BUMP_VELOCITY0 = vec2(0.16, 0.14) * 0.0515 / 0.22;\r\n" +
	  	    "  const lowp vec2 BUMP_VELOCITY1 = vec2(0.25, 0.3) * -0.12 / 0.22;\r\n" +
	  	    "\r\n" +
	  	    "  gl_Position = o2v_projection * vec4(vertex.xy, 0.0, 1.0);\r\n" +
	  	    "\r\n" +
	  	    "  vTextureCoord0 = aTextureCoord * BUMP_SCALE0;\r\n"             +
	  	    "  vTextureCoord0 += time * BUMP_VELOCITY0;\r\n"                             +
	  	    "  vTextureCoord1 = aTextureCoord * BUMP_SCALE1;\r\n"             +
	  	    "  vTextureCoord1 += time * BUMP_VELOCITY1;\r\n"                             +
	  	    "\r\n"                                                            +
	  	    "  vClipReflection = o2v_projection_reflection * vec4(vertex.xy, 0.0 , 1.0);\r\n" +
	  	    "}"
		    ;
		  // Dividing vClipReflection.st by .q is the perspective divide (xy / w). It gives device
		  // coordinates in [-1, 1], which are then mapped to [0, 1]; for example, (-1, 0.5)
		  // becomes (0, 0.75). The two normal samples add up to 0..2 per channel. Subtracting 0.75
		  // from their x and z and scaling by 0.03 shifts the lookup by at most about 0.0375. For
		  // example, summed xz of (1.0, 0.5) gives vTmp (0.25, -0.25) and a shift of (-0.0075,
		  // +0.0075). The output is the shifted reflection sample alone.
		  fragmentShaderCode =
	  	    "precision mediump float;\r\n"                                    +
	  	    "uniform sampler2D reflection_sampler;\r\n"                       +
	  	    "uniform sampler2D normal;\r\n"                                   +
	  	    "\r\n"                                                            +
	  	    "varying vec2 vTextureCoord0;\r\n"                                +
	  	    "varying vec2 vTextureCoord1;\r\n"                               +
	  	    "varying vec4 vClipReflection;\r\n"                               +
	  	    "//varying vec2 vTextureCoord;\r\n"                                  +
	  	    "\r\n"                                                            +
	  	    "uniform vec4 color1;\r\n"                                        +
	  	    "uniform vec4 color2;\r\n"                                        +
	  	    "\r\n"                                                            +
	  	    "void main()\r\n"                                                 +
	  	    "{\r\n"                                                           +
	  	    "  const float WAVE_DISTORTION = 0.03;\r\n"                        +
	  	    "  const float sharpness = 0.95;\r\n"                              +
	  	    "\r\n"                                                             +
	  	    "  vec2 vDeviceReflection = vClipReflection.st / vClipReflection.q;\r\n" +
	  	    "  vec2 vTextureReflection = vec2(0.5, 0.5) + 0.5 * vDeviceReflection;\r\n" +
	  	    "\r\n"                                                             +
	  	    "  lowp vec3 vAccumulatedNormal = texture2D(normal, vTextureCoord0).rgb;\r\n" +
	  	    "  vAccumulatedNormal += texture2D(normal, vTextureCoord1).rgb;\r\n" +
	  	    "\r\n"                                                            +
	  	    "\r\n"                                                            +
	  	    "  lowp vec2 vTmp = vAccumulatedNormal.xz;\r\n"                    +
	  	    "  //vTmp.x *= 0.2;\r\n"                                             +
	  	    "  //vTmp.y *= 0.2;\r\n"                                            +
	  	    "  vTmp.x -= 0.75;\r\n"                                            +
	  	    "  vTmp.y -= 0.75;\r\n"                                            +
	  	    "  vTextureReflection.xy -= vTmp * WAVE_DISTORTION;\r\n"           +
	  	    "\r\n"                                                             +
	  	    "  vec4 reflectionTextureColor = texture2D (reflection_sampler, vTextureReflection);\r\n" +
	  	    "\r\n"                                                             +
	  	    "  gl_FragColor = reflectionTextureColor;\r\n"                     +
	  	    "}"
	  	    ;
	  }
	  
		
  /**
   * Each name is queried, checked with checkGlError, and rejected when the location is -1. GL
   * reports -1 for names the compiler removed as unused, so each of these must keep influencing an
   * output in the sources above.
   */
  protected void fillUniformsAttributes() {
		mWater_o2v_projection = GLES20.glGetUniformLocation(programID, "o2v_projection");
	    checkGlError("glGetAttribLocation o2v_projection");
	    if (mWater_o2v_projection == -1) {
	        throw new RuntimeException("Could not get attrib location for o2v_projection");
	    }
	    
	    mWater_o2v_projection_reflection = GLES20.glGetUniformLocation(programID, "o2v_projection_reflection");
	    checkGlError("glGetAttribLocation o2v_projection_reflection");
	    if (mWater_o2v_projection_reflection == -1) {
	        throw new RuntimeException("Could not get attrib location for o2v_projection_reflection");
	    }
	    
	    mWater_reflection_sampler = GLES20.glGetUniformLocation(programID, "reflection_sampler");
	    checkGlError("glGetAttribLocation reflection_sampler");
	    if (mWater_reflection_sampler == -1) {
	        throw new RuntimeException("Could not get attrib location for reflection_sampler");
	    }
	    
	    // Here normal is a sampler uniform for the bump map, not a vertex attribute.
	    mWater_normal = GLES20.glGetUniformLocation(programID, "normal");
	    checkGlError("glGetAttribLocation normal");
	    if (mWater_normal == -1) {
	        throw new RuntimeException("Could not get attrib location for normal");
	    }
	    
	    mWater_vertex = GLES20.glGetAttribLocation(programID, "vertex");
	    checkGlError("glGetAttribLocation Vertex");
	    if (mWater_vertex == -1) {
	        throw new RuntimeException("Could not get attrib location for Vertex");
	    }
	    
	    mWater_aTextureCoord = GLES20.glGetAttribLocation(programID, "aTextureCoord");
	    checkGlError("glGetAttribLocation aTextureCoord");
	    if (mWater_aTextureCoord == -1) {
	        throw new RuntimeException("Could not get attrib location for aTextureCoord");
	    }
	    
	    mWater_time = GLES20.glGetUniformLocation(programID, "time");
	    checkGlError("glGetAttribLocation time");
	    if (mWater_time == -1) {
	        throw new RuntimeException("Could not get attrib location for time");
	    }
	}
}
