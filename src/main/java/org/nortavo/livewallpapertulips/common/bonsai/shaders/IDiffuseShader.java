/*
 * Adds the texture sampler location to the IBaseShader location getters.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public interface IDiffuseShader extends IBaseShader {
    int getSTexture();
}
