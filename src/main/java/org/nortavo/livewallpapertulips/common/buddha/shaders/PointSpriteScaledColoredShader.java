/*
 * Extends the point-sprite shader so that sprite size shrinks with depth and each texel is tinted
 * by a colour uniform, reusing the parent's handle lookups and adding one for color.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

public class PointSpriteScaledColoredShader extends PointSpriteShader {
    private int color;

    public int getColor() {
        return color;
    }

    @Override
    protected void fillCode() {
        // The parent sets its sources here, and both strings are then overwritten below, so only
        // this class's GLSL remains in the fields; the shared uniform and attribute names are kept
        // so the parent's lookups still apply.
        super.fillCode();

        // Point size is uThickness times 1 minus the NDC depth: a point on the near plane (z -1)
        // gets twice uThickness, one at z 0 gets exactly uThickness (10 pixels for 10), and one on
        // the far plane (z 1) shrinks to 0.
        vertexShaderCode =
                "uniform mat4 uMvp;\n" +
                        "uniform float uThickness;\n" +
                        "\n" +
                        "attribute vec3 aPosition;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
                        "    vec3 ndc = position.xyz / position.w; // perspective divide.\n" +
                        "    float zDist = 1.0 - ndc.z; // 1 is close (right up in your face,)\n" +
                        "    gl_PointSize = uThickness * zDist;\n" +
                        "    gl_Position =  position;  \n" +
                        "}";

        fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform sampler2D tex0;\n" +
                        "uniform vec4 color;\n" +
                        "\n" +
                        "void main() \n" +
                        "{\n" +
                        "   gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Fills uMvp, uThickness, aPosition and tex0 through the parent before adding color.
        super.fillUniformsAttributes();

        color = getUniform("color");
    }
}
