/*
 * Draws each vertex as a fixed-size textured point sprite. Positions are transformed by uMvp,
 * gl_PointSize is set straight from uThickness, and the fragment stage samples tex0 at
 * gl_PointCoord, which spans 0..1 across the sprite. fillCode supplies the GLSL text and
 * fillUniformsAttributes stores the four handles returned by the getters; the subclass keeps these
 * names so it can reuse the lookups.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class PointSpriteShader extends BaseShader {

    private int uMvp;
    private int uThickness;
    private int aPosition;
    private int tex0;

    public int getuMvp() {
        return uMvp;
    }

    public int getuThickness() {
        return uThickness;
    }

    public int getaPosition() {
        return aPosition;
    }

    public int getTex0() {
        return tex0;
    }

    @Override
    protected void fillCode() {
        // aPosition is a three-component attribute, so w is fixed at 1.0 before the matrix
        // multiply.
        vertexShaderCode =
                "uniform mat4 uMvp;\n" +
                        "uniform float uThickness;\n" +
                        "\n" +
                        "attribute vec3 aPosition;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 position = uMvp * vec4(aPosition.xyz, 1.0);\n" +
                        "    gl_Position =  position;  \n" +
                        "    gl_PointSize = uThickness;\n" +
                        "}";

        fragmentShaderCode =
                "precision highp float;\n" +
                        "uniform sampler2D tex0;\n" +
                        "\n" +
                        "void main() \n" +
                        "{\n" +
                        "   gl_FragColor = texture2D(tex0, gl_PointCoord);\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        uMvp = getUniform("uMvp");
        uThickness = getUniform("uThickness");
        aPosition = getAttrib("aPosition");
        tex0 = getUniform("tex0");
    }
}
