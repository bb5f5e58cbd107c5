/*
 * Draws geometry in SolidColorShader's flat uColor, but cut out by an alpha map and a height
 * floor. It replaces both stages, adds a texture coordinate attribute, and after the parent's
 * lookups fetches rm_TexCoord0, alphaMap and uDiscardHeight for the getters.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class SolidColorAlphaShader extends SolidColorShader {
	@Override
	protected void fillCode() {
		vertexShaderCode =
				  "uniform mat4 view_proj_matrix;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "attribute vec2 rm_TexCoord0;\n"
				+ "varying float vHeight;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "  vTexCoord = vec2(rm_TexCoord0);\n"
				+ "  vHeight = rm_Vertex.z;"
				+ "}";
		
		// A fragment is dropped when the alpha map's red channel is below 0.5 or when its
		// interpolated object-space z is below uDiscardHeight; with uDiscardHeight 0, any part
		// under z 0 is cut away.
		fragmentShaderCode =
				  "precision mediump float;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "uniform float uDiscardHeight;\n"
				+ "varying float vHeight;\n"
				+ "uniform vec4 uColor;\n"
				+ "uniform sampler2D alphaMap;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_FragColor = uColor;\n"
				+ "  if(texture2D(alphaMap, vTexCoord).r < 0.5) {discard;}\n"
				+ "  if(vHeight < uDiscardHeight) {discard;}\n"
				+ "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		super.fillUniformsAttributes();
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		alphaMap = getUniform("alphaMap");
		uDiscardHeight = getUniform("uDiscardHeight");
	}
	
	private int rm_TexCoord0;
	private int alphaMap;
	private int uDiscardHeight;

	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	public int getAlphaMap() {
		return alphaMap;
	}

	public int getuDiscardHeight() {
		return uDiscardHeight;
	}
}
