/*
 * Defines a fixed table of six landscape presets, each built with a double-brace initializer that
 * sets fields on an anonymous LandscapeConfig subclass.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public class Landscapes {
    /**
     * Entries four to six set hasGrass false, and only the snow entry sets potTextureSuffix, so
     * the other entries keep the empty default.
     */
    public static LandscapeConfig configs[] = {
            new LandscapeConfig() {{groundTexture = "sand5"; backgroundTexture = "sky3"; }},
            new LandscapeConfig() {{groundTexture = "sand6"; backgroundTexture = "sky2"; }},
            new LandscapeConfig() {{groundTexture = "sand7"; backgroundTexture = "sky1"; }},
            new LandscapeConfig() {{groundTexture = "sand8"; backgroundTexture = "sky4"; hasGrass = false; }},
            new LandscapeConfig() {{groundTexture = "sand9"; backgroundTexture = "sky5"; hasGrass = false; }},
            new LandscapeConfig() {{groundTexture = "snow1"; backgroundTexture = "sky6"; hasGrass = false; potTextureSuffix = "_snow"; }},
    };
}
