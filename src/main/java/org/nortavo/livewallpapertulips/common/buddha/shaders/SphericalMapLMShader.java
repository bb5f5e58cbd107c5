/*
 * Shades a surface by looking up a sphere-map texture with a normal that combines the interpolated
 * view-space normal and a per-texel normal map. The result is then darkened by an occlusion
 * texture read on a second UV set. The vertex stage transforms positions, passes both UV sets
 * through and rotates normals into view space, and the fragment stage does the rest. fillCode
 * supplies the sources, fillUniformsAttributes resolves nine handles by name, and callers bind
 * data through the getters.
 */
package org.nortavo.livewallpapertulips.common.buddha.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SphericalMapLMShader extends BaseShader {

    private int view_proj_matrix;
    private int view_matrix;
    private int rm_Vertex;
    /**
     * Attribute handle for the UV set that addresses normalMap.
     */
    private int rm_TexCoord0;
    /**
     * Attribute handle for the UV set that addresses aoMap.
     */
    private int rm_TexCoord1;
    private int rm_Normal;
    private int normalMap;
    /**
     * Handle for the sphere-map texture, sampled with the perturbed normal's x and y rather than
     * with mesh UVs.
     */
    private int sphereMap;
    /**
     * Handle for the occlusion texture: its green channel sets the exponent applied to the sphere
     * colour, and its blue channel then multiplies the RGB while leaving alpha untouched, so blue
     * 0.5 halves the result.
     */
    private int aoMap;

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

    public int getRm_TexCoord1() {
        return rm_TexCoord1;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    public int getNormalMap() {
        return normalMap;
    }

    public int getSphereMap() {
        return sphereMap;
    }

    public int getAoMap() {
        return aoMap;
    }

    @Override
    protected void fillCode() {
        // Normals are given w 0.0 so the translation in view_matrix does not shift them.
        vertexShaderCode =
                "precision highp float;\r\n" +
                        "uniform mat4 view_proj_matrix;\r\n" +
                        "uniform mat4 view_matrix;\r\n" +
                        "\r\n" +
                        "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec2 rm_TexCoord0;\r\n" +
                        "attribute vec2 rm_TexCoord1;\r\n" +
                        "attribute vec3 rm_Normal;\r\n" +
                        "\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "varying vec2 vTexCoord0;\r\n" +
                        "varying vec2 vTexCoord1;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                        "\r\n" +
                        "   vTexCoord0 = vec2(rm_TexCoord0);\r\n" +
                        "   vTexCoord1 = vec2(rm_TexCoord1);\r\n" +
                        "\r\n" +
                        "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n" +
                        "}";

        // The normal-map texel is remapped from 0..1 to -1..1 and added to the view-space normal;
        // the sum is normalized and halved, so the x and y used directly as sphere-map UVs lie in
        // -0.5..0.5. Each colour channel of the sphere texel is then raised to 1 / (ao.g + 0.01):
        // with ao.g 0.49 the exponent is 2 and 0.5 becomes 0.25. The 0.01 keeps ao.g 0 from
        // dividing by zero and gives an exponent of 100 instead. Alpha's exponent is 1 / 1.01.
        fragmentShaderCode =
                "precision highp float;\r\n" +
                        "uniform sampler2D normalMap;\r\n" +
                        "uniform sampler2D sphereMap;\r\n" +
                        "uniform sampler2D aoMap;\r\n" +
                        "varying vec2 vTexCoord0;\r\n" +
                        "varying vec2 vTexCoord1;\r\n" +
                        "varying vec3 vNormal;\r\n" +
                        "const vec4 SMALL_VALUE = vec4(0.01, 0.01, 0.01, 0.01);\r\n" +
                        "const vec4 VEC4_ONE = vec4(1.0, 1.0, 1.0, 1.0);\r\n" +
                        "\r\n" +
                        "void main()\r\n" +
                        "{\r\n" +
                        "   vec3 normColor = texture2D(normalMap,vTexCoord0).rgb;\r\n" +
                        "   vec4 aoColor = texture2D(aoMap,vTexCoord1);\r\n" +
                        "   vec3 norm = normColor * 2.0 - 1.0;\r\n" +
                        "   \r\n" +
                        "   vec3 vNormal2 = normalize(\r\n" +
                        "      vNormal\r\n" +
                        "      + norm\r\n" +
                        "   ) * 0.5\r\n" +
                        "   ;\r\n" +
                        "\r\n" +
                        "   vec4 sphereColor = texture2D(sphereMap,\r\n" +
                        "      vec2(vNormal2.x, vNormal2.y));\r\n" +
                        "   sphereColor = pow(sphereColor, VEC4_ONE / (vec4(aoColor.g, aoColor.g, aoColor.g, 1.0) + SMALL_VALUE));\r\n" +
                        "   sphereColor *= vec4(aoColor.b, aoColor.b, aoColor.b, 1.0);\r\n" +
                        "     \r\n" +
                        "   gl_FragColor = sphereColor;// * normColor.b;\r\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_TexCoord1 = getAttrib("rm_TexCoord1");
        rm_Normal = getAttrib("rm_Normal");
        normalMap = getUniform("normalMap");
        sphereMap = getUniform("sphereMap");
        aoMap = getUniform("aoMap");
    }
}
