/*
 * A per-vertex diffuse lighting shader: the vertex stage computes a light factor from the normal
 * and the light direction and turns it into a color between the ambient and diffuse uniforms. The
 * fragment stage multiplies that interpolated color by the base texture. Location fields are
 * protected so VertexLitLeavesShader can refill them from its own fillUniformsAttributes. The
 * getters let draw code bind the matrices, colors, texture, and the vertex, UV and normal
 * attributes.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class VertexLitShader extends BaseShader {

    public VertexLitShader() {
    }

    /**
     * Both preprocessing arrays go unchanged to the BaseShader constructor.
     */
    public VertexLitShader(ShaderPreprocessing[] postVertex, ShaderPreprocessing[] postFragment) {
        super(postVertex, postFragment);
    }

    public int getLightDir() {
        return lightDir;
    }

    protected int lightDir;

    public int getView_matrix() {
        return view_matrix;
    }

    protected int view_matrix;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    protected int view_proj_matrix;

    protected int rm_Vertex;

    public int getDiffuse() {
        return diffuse;
    }

    protected int diffuse;
    protected int ambient;

    public int getAmbient() {
        return ambient;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_Normal() {
        return rm_Normal;
    }

    protected int rm_TexCoord0;
    protected int rm_Normal;

    public int getBaseMap() {
        return baseMap;
    }

    protected int baseMap;

    @Override
    protected void fillCode() {
        // Normal and light direction are both taken into view space by view_matrix. The normal is
        // given w = 0 so translation does not move it, while the light keeps whatever w the
        // lightDir uniform carries. max clamps surfaces facing away to d = 0, which yields pure
        // ambient; d = 0.5 yields diffuse, and d = 1.0 extrapolates to 2 * diffuse - ambient.
        this.vertexShaderCode =
                "// vertex-lit for trunk\n" +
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
                        "}\n";
        // The fragment color is the interpolated vertex color times the base-texture sample; no
        // per-pixel lighting is done.
        this.fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform sampler2D baseMap;\n" +
                        "\n" +
                        "varying vec2 vTexCoord;\n" +
                        "varying vec4 vDiffuseColor;\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_FragColor = vDiffuseColor * texture2D(baseMap, vTexCoord);\n" +
                        "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Base-class lookups run first; each location below is then fetched by the exact
        // identifier used in the GLSL sources above.
        super.fillUniformsAttributes();
        view_matrix = getUniform("view_matrix");
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_Normal = getAttrib("rm_Normal");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        baseMap = getUniform("baseMap");
        lightDir = getUniform("lightDir");

    }
}
