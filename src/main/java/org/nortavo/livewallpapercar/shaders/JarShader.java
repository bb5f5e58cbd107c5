/*
 * Shades a textured surface with a view-dependent sheen at grazing angles, a tight highlight
 * toward the viewer and an alpha that depends on the texel's red. fillCode builds a vertex stage
 * that passes eye-space normal, position, view vector and texture coordinates. The fragment stage
 * mixes these with the sampled texel. fillUniformsAttributes fills public location fields, and
 * callers read those fields directly.
 */
package org.nortavo.livewallpapercar.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class JarShader extends BaseShader {
  public int view_proj_matrix;
  public int view_matrix;
  public int rm_Vertex;
  public int rm_Normal;
  public int aTextureCoord;

  public int sTexture;

  protected void fillCode() {
    // vViewVec is just the negated eye-space position, the same vector the fragment stage also
    // rebuilds as -vPositionES for the highlight.
    vertexShaderCode = 
    	"uniform mat4 view_proj_matrix;\n" + 
		  "uniform mat4 view_matrix;\n\n" + 
			
		  "attribute vec4 rm_Vertex;\n" +
		  "attribute vec3 rm_Normal;\n" +
		  "attribute vec2 aTextureCoord;\n\n" +
      
      "varying vec2 vTextureCoord;\n" + 
    	"varying vec3 vNormal;\n" + 
		  "varying vec3 vViewVec;\n" + 
      "varying vec3 vPositionES;\n" +
     	"\n" + 
      "void main(void)\n" + 
    	"{\n" + 
    	"  gl_Position = view_proj_matrix * rm_Vertex;\n" + 
      "  // Eye-space lighting\n" + 
      "  vNormal = vec3(view_matrix * vec4(rm_Normal, 0.0));\n" +
		  "  vViewVec = -vec3(view_matrix * rm_Vertex);\n" + 
      " \n" +
      "  // Transform position and normal to eye space\n" +
      "  vPositionES  = vec3(view_matrix * rm_Vertex);\n" +
      " \n" + 
  	  "  vTextureCoord = aTextureCoord;\n" +
    	"}";

    // shine = (1 - cos²)^10 rises from 0 facing the viewer to 1 at grazing angles, and with sheen
    // -0.38 it darkens the texel. At grazing angles rgb becomes (color - 0.38) * color, while
    // facing the viewer it is 1 + color² because of the pow-20 highlight. Alpha is then rewritten
    // as NdotH + 0.38 * shine + (1 - red), so redder texels are more see-through and edges more
    // opaque.
    fragmentShaderCode =
      "precision mediump float;\n\n" + 
        
      "varying vec3 vNormal;\n" + 
  	  "varying vec3 vViewVec;\n" + 
      "varying vec2 vTextureCoord;\n" +
      "varying vec3 vPositionES;\n" +
 	    "\n" +
      "uniform sampler2D sTexture;\n\n" +
    	"void main(void)\n" + 
    	"{\n" + 
    	"  const float sheen = -0.38;\n" + 
    	"  const float furriness = 10.0;\n" + 
      "\n" +
      "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
    	"\n" +
      "  float diffuse = 0.5 * (1.0 + vNormal.z);\n" +
    	"  float cosView = clamp(dot(normalize(vViewVec), vNormal), 0.0, 1.0);\n" +
    	"  float shine = pow(1.0 - cosView * cosView, furriness);\n" +
    	"\n" +
	    "  float NdotH = pow(clamp(dot(normalize(vNormal), normalize(-vPositionES)), 0.0, 1.0),20.0);\n" +
    	"\n" +
	    "  gl_FragColor = vec4(NdotH) + (color + sheen * shine) * color;\n" +
	    "  gl_FragColor.a = NdotH - (sheen * shine) + (1.0-color.r);\n" +
    "}";
  }

  /**
   * Lookups throw on -1. aTextureCoord does not follow the rm_ naming of the other attributes, so
   * vertex setup must bind texture coordinates to this location.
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
    aTextureCoord = GLES20.glGetAttribLocation(programID, "aTextureCoord");
    checkGlError("glGetAttribLocation aTextureCoord");
    if (aTextureCoord == -1) {
      throw new RuntimeException("Could not get attrib location for aTextureCoord");
    }
    sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
    checkGlError("glGetAttribLocation sTexture");
    if (sTexture == -1) {
      throw new RuntimeException("Could not get uniform location for sTexture");
    }
  }
}
