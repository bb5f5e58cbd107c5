/*
 * Draws a screen-space vignette whose per-vertex colour blends color0 and color1, weighted by an
 * aAO value stored in the mesh. The fragment stage outputs the interpolated colour unchanged, so
 * gradients come only from the vertex values. drawVignette binds a FullModel in one of two vertex
 * layouts and transforms it by the renderer's ortho matrix rather than a per-model matrix.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class VertexVignetteShader extends BaseShader {

	@Override
	protected void fillCode() {
		// aAO 0 gives color0, 1 gives color1, and 0.25 gives 75% color0 plus 25% color1.
		vertexShaderCode = "uniform mat4 view_proj_matrix;\n"+
				"attribute vec4 rm_Vertex;\n"+ 
				"attribute highp float aAO;\n"+ 
				"\n"+ 
				"uniform vec4 color0;\n"+ 
				"uniform vec4 color1;\n"+ 
				"varying vec4 vAO;\n"+ 
				"void main() {\n"+ 
				"  gl_Position = view_proj_matrix * rm_Vertex;\n"+
				"  vAO = mix(color0, color1, aAO);\n"+ 
				"}";
		fragmentShaderCode = "precision mediump float;\n"+ 
				"varying vec4 vAO;\n\n"+ 
				"void main() {\n"+ 
				"  gl_FragColor = vAO;\n"+ 
				"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		rm_AO = getAttrib("aAO");
		color0 = getUniform("color0");
		color1 = getUniform("color1");
	}

	private int view_proj_matrix;
	private int rm_Vertex;
	private int rm_AO;
	private int color0;
	private int color1;

	/**
	 * @return the view_proj_matrix
	 */
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	/**
	 * @return the rm_Vertex
	 */
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	/**
	 * @return the rM_AO
	 */
	public int getRM_AO() {
		return rm_AO;
	}

	/**
	 * @return the color0
	 */
	public int getColor0() {
		return color0;
	}

	/**
	 * @return the color1
	 */
	public int getColor1() {
		return color1;
	}

	public void drawVignette(RendererWithExposedMethods r, FullModel model) {
		// Uses the float vertex layout.
		drawVignette(r, model, false);
	}

	/**
	 * Renders the vignette effect 2D frame directly with the ortho matrix.
	 * 
	 * @param r
	 * @param model
	 * @param compact
	 */
	public void drawVignette(RendererWithExposedMethods r, FullModel model, boolean compact) {
		// The program must already be current, since the uniform upload below applies to the
		// current program.
		model.bindBuffers();
		GLES20.glEnableVertexAttribArray(getRm_Vertex());
		GLES20.glEnableVertexAttribArray(getRM_AO());
		// Compact layout is 8 bytes per vertex: three 2-byte position values at bytes 0-5 and one
		// normalised unsigned byte for AO at byte 6, so 255 reads as 1.0 and 128 as about 0.5;
		// byte 7 is not read.
		if (compact) {
			// 5131 is the half float vertex type
			GLES20.glVertexAttribPointer(getRm_Vertex(), 3, 5131, false, 8, 0);
			GLES20.glVertexAttribPointer(getRM_AO(), 1, GLES20.GL_UNSIGNED_BYTE, true, 8, 6);
		} else {
			// Float layout is 36 bytes, 9 floats per vertex: position is the first three, AO the
			// ninth at byte 32, and the floats between are not read here.
			GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 36, 0);
			GLES20.glVertexAttribPointer(getRM_AO(), 1, GLES20.GL_FLOAT, false, 36, 32);
		}
		GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false, r.getOrthoMatrix(), 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
	
}
