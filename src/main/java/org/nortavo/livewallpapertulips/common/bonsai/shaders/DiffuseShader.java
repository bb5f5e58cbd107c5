/*
 * An unlit textured shader: the vertex stage transforms each vertex by view_proj_matrix and passes
 * its texture coordinate through, and the fragment stage outputs the sampled texel unchanged.
 * fillCode supplies the two GLSL sources, and fillUniformsAttributes stores the location of each
 * uniform and attribute under the same name the GLSL uses. The getters then hand those locations
 * to draw code through IDiffuseShader.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DiffuseShader extends BaseShader implements IDiffuseShader {

    /**
     * Locations of the uniform and attributes with the same names; each stays 0 until
     * fillUniformsAttributes runs.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "  vTextureCoord = rm_TexCoord0;\n" +
                        "}";
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }

    @Override
	public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
	public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
	public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
	public int getSTexture() {
        return sTexture;
    }
}
