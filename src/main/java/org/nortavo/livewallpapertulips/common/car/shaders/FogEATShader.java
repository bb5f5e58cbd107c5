/*
 * Fog shader variant that adds a cut-out test. A second texture, sAlpha, is sampled at the same
 * coordinates, and fragments whose red channel is below 0.5 are discarded; the rest get
 * FogShader's fog blend. The vertex stage and every FogShader uniform and attribute are reused, so
 * this subclass only swaps the fragment source and adds one lookup.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class FogEATShader extends FogShader {
    private int sAlpha;

    public FogEATShader() {
    }

    public FogEATShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Called first so the parent's vertex source is kept; its fragment source is then replaced
        // below.
        super.fillCode();
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sAlpha;\n" +
                        "varying float vFogAmount;\n" +
                        "uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);\n" +
                        "/*UNIFORMS*/\n" +
                        "void main() {\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                        "  if(texture2D(sAlpha, vTextureCoord).r < 0.5) { discard; }\n" +
                        "  else { gl_FragColor = mix(base, fogColor, vFogAmount); }\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Parent lookups run first against this program and still find sTexture and fogColor,
        // because this fragment source keeps using both.
        super.fillUniformsAttributes();
        sAlpha = GLES20.glGetUniformLocation(programID, "sAlpha");
        checkGlError("glGetUniformLocation sAlpha");
        if (sAlpha == -1) {
            throw new RuntimeException("Could not get uniform location for sAlpha");
        }
    }

    public int getsAlpha() {
        return sAlpha;
    }

}
