/*
 * Lights a solid-colored surface with a soft wrap-around diffuse term and a highlight toward the
 * viewer. fillCode sets vertex code that passes on the eye-space normal and position, and fragment
 * code that combines them with the color uniform. fillUniformsAttributes stores the locations in
 * public fields, which callers read directly because the class has no getters.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class HeadShader extends BaseShader {
  public int view_proj_matrix;
  public int view_matrix;
  public int rm_Vertex;
  public int rm_Normal;
  public int color;

  protected void fillCode() {
    vertexShaderCode = 
    	"uniform mat4 view_proj_matrix;\n" + 
      "uniform mat4 view_matrix;\n\n" + 

      "attribute vec4 rm_Vertex;\n" + 
      "attribute vec3 rm_Normal;\n" + 
      "varying vec3 vNormal;\n" + 
      "varying vec3 vPositionES;\n" + 
    	"\n" + 
      "void main(void)\n" + 
    	"{\n" + 
    	"  gl_Position = view_proj_matrix * rm_Vertex;\n" + 
      "  // Eye-space lighting\n" + 
      "  vNormal = vec3(view_matrix * vec4(rm_Normal, 0.0));\n" +
    	"\n" + 
      "  // Transform position and normal to eye space\n" +
      "  vPositionES  = vec3(view_matrix * rm_Vertex);\n" +
    	"}";
    
    // Diffuse is 0.5 * (1.8 + normal z) on the unnormalized eye-space normal, so a unit normal
    // gives 0.4 facing away and up to 1.4 facing the camera. The highlight is N·V to the fifth
    // power, with no light position involved. A fragment facing the camera gets 0.5 + 1.4 * color
    // in every channel, alpha included.
    fragmentShaderCode =
      "precision mediump float;\n\n" + 
        
      "varying vec3 vNormal;\n" + 
      "varying vec3 vPositionES;\n\n" + 
      "uniform vec4 color;\n" +
    "\n" +
      "void main(void)\n" + 
    	"{\n" + 
      "  // Apply some fabric style lighting\n" + 
      "  float diffuse = 0.5 * (1.8 + vNormal.z);\n" +
    	"\n" +
	    "  float NdotH = pow(clamp(dot(normalize(vNormal), normalize(-vPositionES)), 0.0, 1.0),5.0);\n" +
    	"\n" +
      "  gl_FragColor = vec4(NdotH)*0.5 + color * diffuse;\n" +
      "}";
  }

  /**
   * Locations are only valid once programID is linked, and a -1 for any of the five names throws.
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
    color = GLES20.glGetUniformLocation(programID, "color");
    checkGlError("glGetAttribLocation color");
    if (color == -1) {
        throw new RuntimeException("Could not get uniform location for color");
    }
  }
}
