/*
 * Provides the plainest colour program: positions go through view_proj_matrix and each fragment
 * gets uColor. Subclasses swap the GLSL in fillCode and call this fillUniformsAttributes before
 * their own lookups, so they reuse its three handles.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SolidColorShader extends BaseShader {
	@Override
	protected void fillCode() {
		vertexShaderCode =
				  "uniform mat4 view_proj_matrix;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "}";
		
		fragmentShaderCode =
				  "precision mediump float;\n"
				+ "uniform vec4 uColor;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_FragColor = uColor;\n"
				+ "}";
	}

	/**
	 * Any subclass source has to keep these three names declared for the lookups to refer to them.
	 */
	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		uColor = getUniform("uColor");
	}
	
	private int view_proj_matrix;
	private int rm_Vertex;
	private int uColor;

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getuColor() {
		return uColor;
	}
}
