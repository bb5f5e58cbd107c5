/*
 * Getters for the matrix and vertex-attribute locations that every implementing shader exposes.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public interface IBaseShader {
	int getView_proj_matrix();

	int getRm_Vertex();

	int getRm_TexCoord0();
}
