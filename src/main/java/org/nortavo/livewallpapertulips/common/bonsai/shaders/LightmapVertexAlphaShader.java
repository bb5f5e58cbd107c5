/*
 * A variant of the lightmap shader that also takes a per-vertex float attribute, rm_AO, and writes
 * its interpolated value into the output alpha. It overrides only the GLSL sources and adds one
 * attribute lookup; every other location comes from LightmapShader's lookups. The parent's getters
 * therefore stay meaningful only while this GLSL keeps declaring the same names.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

public class LightmapVertexAlphaShader extends LightmapShader {

    @Override
    protected void fillCode() {
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "\n" +
                        "varying vec2  vTexCoord;\n" +
                        "varying vec2  vTexCoordLm;\n" +
                        "varying float vAO;\n" +
                        "\n" +
                        "attribute vec2 rm_TexCoordLm;\n" +
                        "attribute vec2 rm_TexCoordDiffuse;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute float rm_AO;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "   vTexCoordLm = rm_TexCoordLm;\n" +
                        "   vTexCoord = rm_TexCoordDiffuse;\n" +
                        "   vAO = rm_AO;\n" +
                        "}\n";
        // Color is computed as in LightmapShader, then the alpha channel is overwritten by vAO,
        // replacing the alpha of both the blend and the base texture.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform sampler2D baseMap;\n" +
                        "uniform sampler2D lightMap;\n" +
                        "uniform vec4 diffuse;\n" +
                        "uniform vec4 ambient;\n" +
                        "\n" +
                        "varying vec2 vTexCoord;\n" +
                        "varying vec2 vTexCoordLm;\n" +
                        "varying float vAO;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n" +
                        "   vec4 finalColor = mix(ambient, diffuse, lmColor.r * 2.0);\n" +
                        "   gl_FragColor = finalColor * texture2D(baseMap, vTexCoord);\n" +
                        "   gl_FragColor.a = vAO;\n" +
                        "}";
    }

    private int rm_AO;

    public int getRm_AO() {
        return rm_AO;
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent lookups run first and fill the inherited locations, then rm_AO is added.
        super.fillUniformsAttributes();
        rm_AO = getAttrib("rm_AO");
    }

}
