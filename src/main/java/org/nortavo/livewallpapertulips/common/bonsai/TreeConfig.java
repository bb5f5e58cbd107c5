/*
 * Describes one tree variant: leaf texture names derived from name, optional trunk sizes and
 * flower texture, and ground, snow and shaft flags; each has method tests a field for null.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public class TreeConfig {
    public String name, flowerTexture;
    public String leafTextureSuffix = "";
    public int[] trunk1Size, trunk2Size;

    /**
     * With name "4" and suffix "_green" this gives "4_leaf_green.pkm"; the alpha name below
     * ignores the suffix and adds no extension.
     */
    public String getLeafDiffuse() {
        return name + "_leaf" + leafTextureSuffix + ".pkm";
    }

    public String getLeafAlpha() {
        return name + "_leaf_alpha";
    }

    public boolean hasFlower() {
        return flowerTexture != null;
    }

    public boolean hasTrunk2() {
        return trunk2Size != null;
    }

    public boolean hasTrunk1() {return trunk1Size != null; }


    public boolean hasGround = true;
    public boolean hasSnow = false;
    public boolean hasShafts = true;
}
