/*
 * Renders a textured surface whose opacity depends on the z component of its view-space normal;
 * colour comes from the texture and alpha from the texture's blue channel. The vertex stage passes
 * UVs through and rotates normals by view_matrix, and the fragment stage derives alpha from that
 * normal. As in the sibling shaders, fillCode provides the source strings and
 * fillUniformsAttributes resolves the handles exposed by the getters.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LightShaftShader extends BaseShader {

    private int view_proj_matrix;
    private int view_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_Normal;
    private int diffuseMap;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getView_matrix() {
        return view_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getDiffuseMap() {
        return diffuseMap;
    }

    @Override
    protected void fillCode() {
        // The normal is extended with w 0.0 so that view_matrix rotates and scales it while its
        // translation column has no effect.
        vertexShaderCode =
                "precision highp float;\r\n" +
                        "uniform mat4 view_proj_matrix;\r\n" +
                        "uniform mat4 view_matrix;\r\n" +
                        "\r\n" +
                        "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec2 rm_TexCoord0;\r\n" +
                        "attribute vec3 rm_Normal;\r\n" +
                        "\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "varying vec2 vTexCoord0;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                        "\r\n" +
                        "   vTexCoord0 = vec2(rm_TexCoord0);\r\n" +
                        "\r\n" +
                        "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n" +
                        "}";

        // The pow with exponent 1.0 leaves its input unchanged, so rimAmount is the normal's z
        // minus 0.65, floored at 0 and capped at 1, on an interpolated normal that is not
        // renormalized. For z 0.9 rimAmount is 0.25, and a texel with blue 0.8 then gets alpha
        // 0.2; any z at or below 0.65 gives alpha 0. The rimAmount line has no line break, so it
        // runs into the next statement, which GLSL accepts because statements end at semicolons.
        fragmentShaderCode =
                "precision highp float;\r\n" +
                        "uniform sampler2D diffuseMap;\r\n" +
                        "varying vec2 vTexCoord0;\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "\r\n" +
                        "void main()\r\n" +
                        "{\r\n" +
                        "   vec3 normColor = texture2D(diffuseMap,vTexCoord0).rgb;\r\n" +
                        "     \r\n" +
                        "   float rimAmount = clamp(pow(max(vNormal.b - 0.65, 0.0), 1.0), 0.0, 1.0);" +
                        "      gl_FragColor = vec4(normColor.r,normColor.g,normColor.b, normColor.b*rimAmount);\r\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        diffuseMap = getUniform("diffuseMap");
    }
}
