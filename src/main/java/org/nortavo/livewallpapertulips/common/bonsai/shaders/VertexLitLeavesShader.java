/*
 * A per-vertex lit shader with alpha testing: lighting is computed in the vertex stage exactly as
 * in VertexLitShader. The fragment stage drops any pixel whose alphaMap red value is below 0.5,
 * producing cut-out shapes from a separate mask texture. It reuses the parent's protected location
 * fields and getters and adds only the alphaMap sampler location.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class VertexLitLeavesShader extends VertexLitShader {

    public int getAlphaMap() {
        return alphaMap;
    }

    protected int alphaMap;

    @Override
    protected void fillCode() {
        // The diffuse factor here is d * 2.0, so a normal at 60 degrees to the light (d = 0.5)
        // gets the full diffuse color, and a normal facing the light (d = 1.0) gets 2 * diffuse -
        // ambient.
        this.vertexShaderCode =
                "// this is for leaves. same as vertex-lit for trunk, but with removed multiplication by 2.0 for subtle shadows\n" +
                        "// multiplication can be uncommented and adjusted to 1.5 etc.\n" +
                        "\n" +
                        "// alphaMap added\n" +
                        "\n" +
                        "// ambient = RGBA 206, 206, 205, 255\n" +
                        "// diffuse = RGBA 105, 125, 152, 255\n" +
                        "// lightDir - normalized light direction\n" +
                        "// lightDir = 0.57735, -0.57735, -0.57735, 0.0\n" +
                        "\n" +
                        "uniform vec4 lightDir;\n" +
                        "uniform mat4 view_matrix;\n" +
                        "uniform mat4 view_proj_matrix;\n" +
                        "uniform vec4 diffuse;\n" +
                        "uniform vec4 ambient;\n" +
                        "\n" +
                        "varying vec2 vTexCoord;\n" +
                        "varying vec4 vDiffuseColor;\n" +
                        "\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec3 rm_Normal;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "\n" +
                        "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n" +
                        "   vec3 vNormal = normalize( view_matrix * vec4(rm_Normal, 0.0)).xyz;\n" +
                        "   float d = max(0.0, dot(normalize(vNormal), normalize(vLightVec)));\n" +
                        "   vDiffuseColor = mix(ambient, diffuse, d * 2.0);\n" +
                        "\n" +
                        "   vTexCoord = vec2(rm_TexCoord0);\n" +
                        "}";
        // Fragments with mask red under 0.5 are discarded rather than blended, so no depth or
        // color is written for them; a mask value of exactly 0.5 is kept.
        this.fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform sampler2D baseMap;\n" +
                        "uniform sampler2D alphaMap;\n" +
                        "\n" +
                        "varying vec2  vTexCoord;\n" +
                        "varying vec4 vDiffuseColor;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n" +
                        "   if(texture2D(alphaMap, vTexCoord).r < 0.5) {discard;}\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Runs VertexLitShader's lookups, which already fill every inherited field; the lines
        // below query the same names again and add alphaMap.
        super.fillUniformsAttributes();

        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");

        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");

        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");

        baseMap = getUniform("baseMap");
        alphaMap = getUniform("alphaMap");

        lightDir = getUniform("lightDir");
    }
}
