/*
 * Builds a shader that fills geometry with a vertical screen-space gradient. The vertex stage only
 * transforms positions, and the fragment stage mixes uColor1 toward uColor2 by the fragment's
 * height over the viewport height. fillUniformsAttributes stores the five handles that the getters
 * return.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ScreenSpaceGradientShader extends BaseShader {
	@Override
	protected void fillCode() {
		vertexShaderCode =
				  "uniform mat4 view_proj_matrix;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "}";
		
		// gl_FragCoord.y counts pixels up from the bottom, so with uViewportSize.y 800 a fragment
		// at y 200 gets a 0.25 mix; uViewportSize has to match the real viewport for the ends to
		// land on uColor1 and uColor2.
		fragmentShaderCode =
				  "precision mediump float;\n"
				+ "uniform vec4 uColor1;\n"
				+ "uniform vec4 uColor2;\n"
				+ "uniform vec2 uViewportSize;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_FragColor = mix(uColor1, uColor2, (gl_FragCoord.y / uViewportSize.y));\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		uColor1 = getUniform("uColor1");
		uColor2 = getUniform("uColor2");
		uViewportSize = getUniform("uViewportSize");
	}

	private int view_proj_matrix;
	private int rm_Vertex;
	private int uColor1;
	private int uColor2;
	private int uViewportSize;

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getuColor1() {
		return uColor1;
	}

	public int getuColor2() {
		return uColor2;
	}

	public int getuViewportSize() {
		return uViewportSize;
	}
}
