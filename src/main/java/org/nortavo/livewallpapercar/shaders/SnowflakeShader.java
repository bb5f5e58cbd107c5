/*
 * Builds a program for small camera-facing textured quads that draw one of eight horizontal slices
 * of a texture strip. fillCode gives the two sources, fillUniformsAttributes caches the locations
 * through the base class helpers, and the getters return those locations so callers can set
 * uniforms and bind vertex data.
 */
package org.nortavo.livewallpapercar.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SnowflakeShader extends BaseShader {
    private int projection;
    private int worldView;
    private int aTextureCoord;
    private int aPosition;
    private int sTexture;
    private int spriteOffset;
    private int scale;

    /**
     * Only column 3 of worldView, its translation, is read, so any rotation or scale in that
     * matrix is ignored. The quad stays aligned with the axes the projection is applied in, and
     * its size comes from the scale uniform alone. The u coordinate is squeezed to one eighth of
     * the texture width and shifted by spriteOffset: with spriteOffset 0.375, u from 0 to 1 maps
     * to 0.375 to 0.5.
     */
    @Override
    protected void fillCode() {
        // aPosition.xyz is scaled and then moved by the translation; w stays as given in
        // aPosition, usually 1.
        vertexShaderCode = 
        		  "uniform mat4 projection;\n"                               +
        		  "uniform mat4 worldView;\n"                                +
        		  "uniform float spriteOffset;\n"              +
        		  "uniform float scale;\n"              +
        		  "\n" +
        		  "attribute vec2 aTextureCoord;\n"                          +
        		  "attribute vec4 aPosition;\n"                              +
        		  "\n"                                                       +
        		  "varying vec2 vTextureCoord;\n"                            +
        		  "\n"                                                       +
        		  "void main() {\n"                                          +
        		  "  // Just add the world position of the transform to input position\n" +
        		  "  // and then multiple by the projection.\n"              +
        		  "  gl_Position = projection * vec4(aPosition.xyz * scale + worldView[3].xyz, aPosition.w);\n" +
        		  "  vTextureCoord = vec2(aTextureCoord.x * 0.125 + spriteOffset, aTextureCoord.y);\n" +
        		  "}"
        		;

        // The fragment color is the texture sample as it is, alpha included, with no tint.
        fragmentShaderCode =
        		  "precision mediump float;\n"                               +
        		  "uniform sampler2D sTexture;\n"                            +
        		  "varying vec2 vTextureCoord;\n"                            +
        		  "\n"                                                       +
        		  "void main(void)\n"                                        +
        		  "{\n"                                                      +
        		  "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"   +
        		  "}"
            	;
    }

    /**
     * Looks up five uniforms and two attributes by the exact names used in the sources above.
     */
    @Override
    protected void fillUniformsAttributes() {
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
