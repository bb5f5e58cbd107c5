/*
 * Draws translucent shaft geometry in a flat colour whose opacity depends on a texture channel and
 * on how directly each surface faces the camera. The vertex stage moves normals and positions into
 * view space; the fragment stage takes rgb from shaftColor and alpha from diffuseMap's blue
 * channel times shaftColor.a times a facing term. fillUniformsAttributes stores the locations, and
 * drawModel binds a FullModel with 40 bytes per vertex, uploads both matrices and draws.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class LightShaftShader extends BaseShader implements IDrawableShader {

	public LightShaftShader() {
		super();
	}

	/**
	 * @return the view_proj_matrix
	 */
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	/**
	 * @return the view_matrix
	 */
	public int getView_matrix() {
		return view_matrix;
	}

	/**
	 * @return the rm_Vertex
	 */
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	/**
	 * @return the rm_TexCoord0
	 */
	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	/**
	 * @return the rm_Normal
	 */
	public int getRm_Normal() {
		return rm_Normal;
	}

	/**
	 * @return the shaftColor
	 */
	public int getShaftColor() {
		return shaftColor;
	}

	/**
	 * @return the diffuseMap
	 */
	public int getDiffuseMap() {
		return diffuseMap;
	}

	private int view_proj_matrix;
	private int view_matrix;
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int rm_Normal;
	private int shaftColor;
	private int diffuseMap;

	@Override
	protected void fillCode() {
		// Normals get w = 0 so the view translation is dropped; vViewVec negates the view-space
		// position, giving the direction from the vertex toward the camera at the view-space
		// origin.
		vertexShaderCode = "precision highp float;\r\n" +
				"uniform mat4 view_proj_matrix;\r\n" +
				"uniform mat4 view_matrix;\r\n" +
				"\r\n" +
				"attribute vec4 rm_Vertex;\r\n" +
				"attribute vec2 rm_TexCoord0;\r\n" +
				"attribute vec3 rm_Normal;\r\n" +
				"\r\n" +
				"varying vec3 vNormal;\r\n" +
				"varying vec2 vTexCoord0;\r\n" +
				"varying vec3 vViewVec;\r\n" +
				"\r\n" +
				"void main( void )\r\n" +
				"{\r\n" +
				"   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
				"\r\n" +
				"   vTexCoord0 = vec2(rm_TexCoord0);\r\n" +
				"\r\n" +
				"   vNormal = normalize(view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n" +
				"   vViewVec = -vec3(view_matrix * rm_Vertex);\r\n" +
				"}";
		// shine is 4 times cosView squared, clamped to 1: cosView 0.5 gives 0.25 * 4 = 1, fully
		// opaque, while 0.25 gives 0.0625 * 4 = 0.25, so surfaces seen edge-on fade out and those
		// within about 60 degrees of facing the camera keep full alpha.
		fragmentShaderCode = "precision highp float;\r\n" +
				"uniform sampler2D diffuseMap;\r\n" +
				"uniform vec4 shaftColor;\r\n" +
				"varying vec2 vTexCoord0;\r\n" +
				"varying vec3 vNormal;\r\n" +
				"varying vec3 vViewVec;\r\n" +
				"\r\n" +
				"void main()\r\n" +
				"{\r\n" +
				"   vec3 normColor = texture2D(diffuseMap,vTexCoord0).rgb;\r\n" +
				"     \r\n" +
				"   float cosView = clamp(dot(normalize(vViewVec), vNormal), 0.0, 1.0);\r\n" +
				"   float shine = clamp(pow(/*1.0 -*/ cosView * cosView, 1.0) * 4.0, 0.0, 1.0);\r\n" +
				"   //gl_FragColor = vec4(shine);\r\n" +
				"   gl_FragColor = vec4(shaftColor.r, shaftColor.g, shaftColor.b, normColor.b * shaftColor.a * shine);\r\n" +
				"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		// BaseShader's own lookups run before this shader's locations are stored.
		super.fillUniformsAttributes();

		view_proj_matrix = getUniform("view_proj_matrix");
		view_matrix = getUniform("view_matrix");
		shaftColor = getUniform("shaftColor");
		diffuseMap = getUniform("diffuseMap");

		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		rm_Normal = getAttrib("rm_Normal");
	}

	@Override
	public void drawModel(RendererWithExposedMethods r, FullModel model,
			float ax, float ay, float az, float sx, float sy, float sz, float x, float y, float z) {
		// The program must already be current, since the glUniformMatrix4fv calls below set
		// uniforms on the current program.
		model.bindBuffers();

		GLES20.glEnableVertexAttribArray(getRm_Vertex());
		GLES20.glEnableVertexAttribArray(getRm_TexCoord0());
		GLES20.glEnableVertexAttribArray(getRm_Normal());

		GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES20.GL_FLOAT, false, 40, 0);
		GLES20.glVertexAttribPointer(getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, 40, 12);
		// Stride 40 bytes is 10 floats: position at bytes 0-11, texcoord at 12-19, normal at
		// 28-39; bytes 20-27 are not read by this shader.
		GLES20.glVertexAttribPointer(getRm_Normal(), 3, GLES20.GL_FLOAT, false, 40, 28);

		// Computed before the uploads so getMVPMatrix holds this model's transform; view_matrix
		// gets the renderer's view matrix, which the vertex stage uses for the normal and view
		// vector.
		r.calculateMVPMatrix(x, y, z, ax, ay, az, sx, sy, sz);
		GLES20.glUniformMatrix4fv(getView_matrix(), 1, false, r.getViewMatrix(), 0);
		GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false, r.getMVPMatrix(), 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumIndeces() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}
}
