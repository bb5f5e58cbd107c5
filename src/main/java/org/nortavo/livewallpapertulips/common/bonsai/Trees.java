/*
 * Lists seven tree presets built with double-brace initializers; some entries share a name and
 * differ only in flower texture or leaf suffix, so they resolve to the same trunk and leaf-alpha
 * names.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public class Trees {
    /**
     * Each trunk size is an int pair such as {128, 512}; entries five and six set no trunk2Size,
     * and the last sets no trunk1Size, so the matching has methods return false for them.
     */
    public static TreeConfig[] configs = {
            new TreeConfig() {{name = "1"; trunk1Size = new int[]{128, 512}; trunk2Size = new int[]{256, 1024}; }},
            new TreeConfig() {{name = "2"; trunk1Size = new int[]{1024, 1024}; trunk2Size = new int[]{512, 512}; }},
            new TreeConfig() {{name = "3"; trunk1Size = new int[]{128, 512}; trunk2Size = new int[]{512, 1024}; flowerTexture = "1"; }},
            new TreeConfig() {{name = "3"; trunk1Size = new int[]{128, 512}; trunk2Size = new int[]{512, 1024}; flowerTexture = "2"; }},
            new TreeConfig() {{name = "4"; trunk1Size = new int[]{1024, 1024}; hasGround = false; }},
            new TreeConfig() {{name = "4"; trunk1Size = new int[]{1024, 1024}; hasGround = false; leafTextureSuffix = "_green"; }},
            new TreeConfig() {{name = "1snow"; trunk2Size = new int[]{256, 1024}; hasGround = true; hasShafts = false; hasSnow = true; }}
    };
}
