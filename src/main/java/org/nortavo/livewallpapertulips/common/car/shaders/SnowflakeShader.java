/*
 * Defines a GLSL program that draws a textured quad always facing the camera, taking its image
 * from one eighth-wide column of the texture. fillCode supplies both sources, and
 * fillUniformsAttributes stores the locations that the getters return. projection, worldView,
 * scale, spriteOffset and sTexture all need values before a draw.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class SnowflakeShader extends BaseShader {
    /**
     * Locations of the same-named GLSL variables, set by fillUniformsAttributes and read through
     * the getters; they read 0 until then.
     */
    private int projection;
    private int worldView;
    private int aTextureCoord;
    private int aPosition;
    private int sTexture;
    private int spriteOffset;
    private int scale;

    public SnowflakeShader() {
        super();
    }

    public SnowflakeShader(ShaderPreprocessing[] vsPreprocessings, ShaderPreprocessing[] fsPreprocessings) {
        super(vsPreprocessings, fsPreprocessings);
    }

    /**
     * The texture x coordinate is squeezed to one eighth of the width and shifted by spriteOffset,
     * so spriteOffset 0.25 samples the strip from 0.25 to 0.375; offsets step by 0.125 from one
     * column to the next.
     */
    @Override
    protected void fillCode() {
        // Only the translation column worldView[3] is used, so the quad is never rotated and
        // always faces the camera; scale resizes aPosition.xyz and leaves its w as given.
        vertexShaderCode =
                "uniform mat4 projection;\n" +
                "uniform mat4 worldView;\n" +
                "uniform float spriteOffset;\n" +
                "uniform float scale;\n" +
                "\n" +
                "attribute vec2 aTextureCoord;\n" +
                "attribute vec4 aPosition;\n" +
                "\n" +
                "varying vec2 vTextureCoord;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  // Just add the world position of the transform to input position\n" +
                "  // and then multiple by the projection.\n" +
                "  gl_Position = projection * vec4(aPosition.xyz * scale + worldView[3].xyz, aPosition.w);\n" +
                "  vTextureCoord = vec2(aTextureCoord.x * 0.125 + spriteOffset, aTextureCoord.y);\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";
        // The texel is written unchanged, alpha included, so any transparency in the output comes
        // from the texture itself.
        fragmentShaderCode =
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying vec2 vTextureCoord;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Each string must match a name declared in fillCode; the order of the lookups does not
        // matter.
        projection = getUniform("projection");
        worldView = getUniform("worldView");

        aTextureCoord = getAttrib("aTextureCoord");
        aPosition = getAttrib("aPosition");

        spriteOffset = getUniform("spriteOffset");
        sTexture = getUniform("sTexture");
        scale = getUniform("scale");
    }

    public int getProjection() {
        return projection;
    }

    public int getWorldView() {
        return worldView;
    }

    public int getaTextureCoord() {
        return aTextureCoord;
    }

    public int getaPosition() {
        return aPosition;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getSpriteOffset() {
        return spriteOffset;
    }

    public int getScale() {
        return scale;
    }
}
