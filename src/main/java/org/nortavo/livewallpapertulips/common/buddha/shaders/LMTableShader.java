/*
 * Draws geometry with a diffuse texture scaled by the colour of a second texture that is read
 * through its own UV set. fillCode supplies the GLSL vertex and fragment sources as strings, and
 * fillUniformsAttributes looks up each named uniform and attribute. The lookups are stored in int
 * fields that callers read through the getters when binding data for a draw. Each name passed to
 * getUniform or getAttrib must match an identifier in the GLSL text.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMTableShader extends BaseShader {

    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_TexCoord1;
    private int sTexture;
    private int sLM;
    /**
     * Handle for the factor applied to the first UV set in the vertex shader; for example 4 maps
     * UVs 0..1 onto 0..4, so the diffuse texture repeats four times when it wraps by repeating.
     */
    private int diffuseScale;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsLM() {
        return sLM;
    }

    public int getDiffuseScale() {
        return diffuseScale;
    }

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "attribute vec2 rm_TexCoord1;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordLM;\n" +
                        "uniform float diffuseScale;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "  vTextureCoord = rm_TexCoord0 * diffuseScale;\n" +
                        "  vTextureCoordLM = rm_TexCoord1;\n" +
                        "}";

        // The second texture's red and green channels both scale the diffuse colour, and green
        // alone then replaces alpha, so the diffuse texture's own alpha is discarded; with red 0.5
        // and green 0.8 the colour is scaled by 0.4 and alpha becomes 0.8.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordLM;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sLM;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  vec4 lmColor = texture2D(sLM, vTextureCoordLM);\n" +
                        "  gl_FragColor = texture2D(sTexture, vTextureCoord) * lmColor.r * lmColor.g;\n" +
                        "  gl_FragColor.a = lmColor.g;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        sTexture = getUniform("sTexture");
        sLM = getUniform("sLM");
        diffuseScale = getUniform("diffuseScale");
    }
}
