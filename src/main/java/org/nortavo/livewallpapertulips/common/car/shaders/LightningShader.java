/*
 * Fragment stage that turns a two-channel texture into white light. Green is scaled by boltScale
 * and blue by glowScale, and their sum is written to every output channel, alpha included; red and
 * the texel's own alpha are ignored.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LightningShader extends DummyShader {
    private int boltScale;
    private int glowScale;

    public LightningShader() {
    }

    public LightningShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Supplies the parent's vertex source, which must output vTextureCoord for this fragment
        // source to link.
        super.fillCode();
        // With g = 0.8, b = 0.2, boltScale = 1 and glowScale = 0.5, each channel is 0.8 + 0.1 =
        // 0.9.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform float boltScale;\n" +
                        "uniform float glowScale;\n" +
                        "/*UNIFORMS*/\n"+
                        "void main() {\n"+
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\n"+
                        "  const vec4 boltColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                        "  gl_FragColor = boltColor * (base.g * boltScale + base.b * glowScale);\n"+
                        "  /*POST_FRAGMENT*/;\n"+
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Parent lookups run against this fragment source, which still declares and uses sTexture.
        super.fillUniformsAttributes();
        boltScale = getUniform("boltScale");
        glowScale = getUniform("glowScale");
    }

    public int getBoltScale() {
        return boltScale;
    }

    public int getGlowScale() {
        return glowScale;
    }
}
