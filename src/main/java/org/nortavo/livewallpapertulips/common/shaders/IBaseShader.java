/*
 * Program activation plus the matrix, position and texture-coordinate locations drawing code
 * binds.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public interface IBaseShader {
	void use();
	int getView_proj_matrix();
	int getRm_Vertex();
	int getRm_TexCoord0();
}
