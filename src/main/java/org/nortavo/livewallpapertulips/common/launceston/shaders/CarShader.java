package org.nortavo.livewallpapertulips.common.launceston.shaders;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * A DiffuseShader whose texture coordinate is shifted along u by uOffset, so one texture atlas
 * gives each car its own look.
 */
public class CarShader extends DiffuseShader {
	private int uOffset;

	@Override
	protected void fillCode() {
		super.fillCode();
		vertexShaderCode = "uniform mat4 view_proj_matrix;\n"
				+ "uniform float uOffset;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "attribute vec2 rm_TexCoord0;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "/*UNIFORMS*/\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "  vTextureCoord = vec2(rm_TexCoord0.x + uOffset, rm_TexCoord0.y);\n"
				+ "  /*POST_VERTEX*/;\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		uOffset = getUniform("uOffset");
	}

	public int getuOffset() {
		return uOffset;
	}
}
