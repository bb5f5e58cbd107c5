/*
 * Textured, unlit drawing: fillCode supplies GLSL that transforms each vertex by one matrix and
 * colours each fragment from sTexture, and fillUniformsAttributes stores the program's locations
 * that the getters return. drawModel feeds a FullModel's interleaved buffers and the renderer's
 * computed matrix into those locations and issues one indexed draw. SoftDiffuseColoredShader
 * reuses this vertex stage.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class DiffuseShader extends BaseShader implements IDiffuseShader, IDrawableShader {
	public DiffuseShader() {
		super();
	}

	public DiffuseShader(ShaderPreprocessing[] vpp, ShaderPreprocessing[] fpp) {
		super(vpp, fpp);
	}

	private int view_proj_matrix;
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int sTexture;

	@Override
	protected void fillCode() {
		vertexShaderCode = "uniform mat4 view_proj_matrix;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "attribute vec2 rm_TexCoord0;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "/*UNIFORMS*/\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "  vTextureCoord = rm_TexCoord0;\n"
				+ "  /*POST_VERTEX*/;\n"
				+ "}";
		fragmentShaderCode = "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "uniform sampler2D sTexture;\n"
				+ "/*UNIFORMS*/\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
				+ "  /*POST_FRAGMENT*/;\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		sTexture = getUniform("sTexture");
	}

	@Override
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	@Override
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	@Override
	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	@Override
	public int getSTexture() {
		return sTexture;
	}

	@Override
	public void drawModel(RendererWithExposedMethods r, FullModel model,
			float ax, float ay, float az, float sx, float sy, float sz, float tx, float ty, float tz) {
		// glUniform calls act on the current program, so use() must already have been called on
		// this shader; binding the texture that sTexture samples is left to the caller.
		model.bindBuffers();

		GLES20.glEnableVertexAttribArray(getRm_Vertex());
		GLES20.glEnableVertexAttribArray(getRm_TexCoord0());

		// vertex layout: position (3 floats) + texcoord (2 floats)
		GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 20, 0);
		// Stride 20 bytes is 5 floats of 4 bytes; texcoord starts after the 3 position floats, at
		// 3 * 4 = 12 bytes.
		GLES20.glVertexAttribPointer(getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 20, 12);

		// The arguments are reordered for calculateMVPMatrix: translation first, then ax/ay/az,
		// then scale.
		r.calculateMVPMatrix(tx, ty, tz, ax, ay, az, sx, sy, sz);
		GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false, r.getMVPMatrix(), 0);
		// The element count passed is three times getNumIndeces(), read as 16-bit indices from the
		// bound index buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
}
