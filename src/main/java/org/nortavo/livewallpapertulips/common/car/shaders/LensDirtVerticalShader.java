/*
 * Lens-dirt variant that samples the bokeh texture with the screen axes swapped, so the texture
 * appears transposed on screen. The vertex stage, the lighting and all uniform lookups come
 * unchanged from LensDirtShader.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LensDirtVerticalShader extends LensDirtShader {
    public LensDirtVerticalShader() {
    }

    public LensDirtVerticalShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Keeps the parent's vertex source; only the fragment source is replaced.
        super.fillCode();
        // Here u = y / height and v = x / width: in a 1080 × 1920 viewport the pixel near (540,
        // 480) samples about (0.25, 0.5) instead of (0.5, 0.25).
        fragmentShaderCode =
               "precision mediump float;" +
                        "varying vec4  vColor;\r\n" +
                        "\r\n" +
                        "uniform sampler2D sBokeh;\r\n" +
                        "uniform vec2 viewportDimensions;\r\n" +
                        "\r\n" +
                        "varying float vBokeh;\r\n" +
                        "/*UNIFORMS*/\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "   vec4 base = texture2D(sBokeh, vec2(gl_FragCoord.y / viewportDimensions.y,gl_FragCoord.x / viewportDimensions.x));\r\n" +
                        "   //gl_FragColor = vColor;\r\n" +
                        "   gl_FragColor = vColor + base * vBokeh;\r\n" +
                        "   //gl_FragColor = vBokeh;\r\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }
}
