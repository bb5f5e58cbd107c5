/*
 * Adds the diffuse texture sampler location to the base shader's locations.
 */
package org.nortavo.livewallpapertulips.common.shaders;

public interface IDiffuseShader extends IBaseShader {
	int getSTexture();
}
