/*
 * Shades untextured glass as a fixed gray with a sharp highlight and a constant partial opacity.
 * fillCode supplies a vertex stage that passes eye-space position and normal on through
 * view_matrix, and a fragment stage that lights them. fillUniformsAttributes then looks up the two
 * matrices and two attributes in programID, and the renderer reads them through the getters to
 * fill them.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class GlassTransparentShader extends BaseShader {

	private int view_proj_matrix;
	private int view_matrix;
	private int rm_Normal;
	private int rm_Vertex;

  protected void fillCode() {
	  // The normal is multiplied with w = 0, so the view matrix's translation does not move it and
	  // only its rotation and scale apply.
	  vertexShaderCode = 
      "uniform mat4 view_proj_matrix;\n" + 
      "uniform mat4 view_matrix;\n\n" + 
        
      "attribute vec4 rm_Vertex;\n" + 
      "attribute vec3 rm_Normal;\n\n" + 
        
      "varying vec3 vPositionES;\n" + 
      "varying vec3 vNormalES;\n" + 
      "\n" + 
      "void main(void)\n" + 
      "{\n" + 
      "  gl_Position = view_proj_matrix * rm_Vertex;\n\n" + 
      
      "  vPositionES  = vec3(view_matrix * rm_Vertex);\n" + 
      "  vNormalES    = vec3(view_matrix * vec4(rm_Normal, 0.0));\n" +
	    "}";

	  // The highlight is pow(N·H, 25) * 10, scaled by the gray's red value and added on top of the
	  // gray. At N·H = 0.9 it is about 0.072 * 10 = 0.72, giving 0.72 * 0.6896 + 0.6896 ≈ 1.19 per
	  // channel. Alpha is then overwritten to 0.525 + (1.02 - 0.6896) ≈ 0.855, whatever the
	  // lighting.
	  fragmentShaderCode =
      "precision mediump float;\n\n" + 
        
      "varying vec3 vPositionES;\n" + 
      "varying vec3 vNormalES;\n\n" + 
      
      "const float falloff = 25.0;\n" + 
	    "\n"+
	    "void main(void)\n" + 
	    "{\n" + 
	    "  //const vec4 light_pos = vec4(0.0, 100.0, 0.0, 1.0);\n" +
	    "  const vec4 light_pos = vec4(0.0, 90.0, 0.0, 0.0);\n" +
	    "  const vec4 eye_pos = vec4(0.0, 0.0, 0.0, 1.0);\n" + 
	    "\n" + 
	    "  vec3 Leye = normalize(light_pos.xyz - vPositionES);\n" +
	    "  vec3 Neye = normalize(vNormalES);\n" +
	    "  vec3 Veye = -normalize(vPositionES);\n" +
	    "  vec3 Heye = normalize(Leye + Veye);\n" +
	    "  float NdotL = dot(Neye, Leye);\n" +
	    "  vec4 color = vec4(0.6896, 0.6896, 0.6896, 1.0);\n" +
	    "   // Compute N.H\n" +
	    "  float NdotH = pow(clamp(dot(Neye, Heye), 0.0, 1.0), falloff) * 10.0;\n" +
	    "\n" + 
	    "  gl_FragColor = vec4(NdotH) * vec4(color.r) + color;\n" +
	    "  //gl_FragColor.a = NdotH + (1.0 - color.r);\n" +
	    "  //gl_FragColor = vec4(NdotH);\n" +
	    "  gl_FragColor.a = 0.525 + (1.02 - color.r);\n" +
	    "}";
  }

  /**
   * Every name looked up here must stay in use in the GLSL, or its location comes back -1 and the
   * method throws.
   */
  protected void fillUniformsAttributes() {
    view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
    checkGlError("glGetAttribLocation view_proj_matrix");
    if (view_proj_matrix == -1) {
      throw new RuntimeException("Could not get attrib location for view_proj_matrix");
    }
    view_matrix = GLES20.glGetUniformLocation(programID, "view_matrix");
    checkGlError("glGetAttribLocation view_matrix");
    if (view_matrix == -1) {
      throw new RuntimeException("Could not get attrib location for view_matrix");
    }
    rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
    checkGlError("glGetAttribLocation rm_Vertex");
    if (rm_Vertex == -1) {
      throw new RuntimeException("Could not get attrib location for rm_Vertex");
    }
    rm_Normal = GLES20.glGetAttribLocation(programID, "rm_Normal");
    checkGlError("glGetAttribLocation rm_Normal");
    if (rm_Normal == -1) {
      throw new RuntimeException("Could not get attrib location for rm_Normal");
    }
  }

  public int getView_proj_matrix() {
    return view_proj_matrix;
  }

  public int getView_matrix() {
    return view_matrix;
  }

  public int getRm_Vertex() {
    return rm_Vertex;
  }

  public int getRm_Normal() {
    return rm_Normal;
  }
}
