/*
 * Draws in a flat uColor but discards fragments whose interpolated object-space z lies below
 * uDiscardHeight, so only geometry above that height is coloured.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class SolidColorDiscardShader extends SolidColorShader {
	@Override
	protected void fillCode() {
		vertexShaderCode =
				  "uniform mat4 view_proj_matrix;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "varying float vHeight;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "  vHeight = rm_Vertex.z;"
				+ "}";
		
		fragmentShaderCode =
				  "precision mediump float;\n"
				+ "uniform vec4 uColor;\n"
				+ "uniform float uDiscardHeight;\n"
				+ "varying float vHeight;\n"
				+ "\n"
				+ "void main() {\n"
				+ "  gl_FragColor = uColor;\n"
				+ "  if(vHeight < uDiscardHeight) {discard;}\n"
				+ "}";
	}
	
	@Override
	protected void fillUniformsAttributes() {
		// The parent call fills the view_proj_matrix, rm_Vertex and uColor handles, so this class
		// adds only the height uniform.
		super.fillUniformsAttributes();
		uDiscardHeight = getUniform("uDiscardHeight");
	}
	
	private int uDiscardHeight;

	public int getuDiscardHeight() {
		return uDiscardHeight;
	}
}
