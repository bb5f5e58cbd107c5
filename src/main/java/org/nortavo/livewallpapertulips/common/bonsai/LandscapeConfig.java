/*
 * Holds one landscape's ground and background texture names, a grass flag and a pot texture
 * suffix.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public class LandscapeConfig {
    public String groundTexture, backgroundTexture;
    public boolean hasGrass = true;

    public String potTextureSuffix = "";
}
