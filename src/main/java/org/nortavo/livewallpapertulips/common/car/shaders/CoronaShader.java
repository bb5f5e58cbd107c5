/*
 * Lights each vertex with ambient, diffuse and specular terms computed in view space, and passes
 * the summed colour to the fragment stage, which writes it unchanged. Every uniform and attribute
 * named here must be used by the code, since BaseShader throws on a location of -1.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Per-vertex Phong lighting in view space: ambient, diffuse and specular terms summed into vColor,
 * which the fragment stage outputs.
 */
public class CoronaShader extends BaseShader {
    public int view_proj_matrix;
    public int view_matrix;
    public int specular;
    public int diffuse;
    public int ambient;
    public int Kd;
    public int Ks;
    public int Ka;
    public int n_specular;
    public int lightDir;
    public int rm_Vertex;
    public int rm_Normal;

    public CoronaShader() {
    }

    /**
     * The first array is spliced into the vertex source and the second into the fragment source.
     */
    public CoronaShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // view_proj_matrix alone takes rm_Vertex to clip space, while view_matrix takes rm_Vertex
        // to view space for the eye vector, so both must start from the same model space. The
        // normal is transformed with w = 0 so translation does not move it, and vecReflect mirrors
        // the light vector about the normal as 2(N.L)N - L. With N.L = 0.5, Kd = 1, Ka = 0 and
        // diffuse (1, 0, 0, 1), vDiffuse is (0.5, 0, 0, 0.5): alpha is summed like the colour
        // channels.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "uniform mat4 view_matrix;\n" +
                        "uniform vec4 specular;\n" +
                        "uniform vec4 diffuse;\n" +
                        "uniform vec4 ambient;\n" +
                        "uniform float Kd;\n" +
                        "uniform float Ks;\n" +
                        "uniform float Ka;\n" +
                        "uniform float n_specular;\n" +
                        "uniform vec4 lightDir;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec3 rm_Normal;\n" +
                        "varying vec4 vColor;\n" +
                        "/*UNIFORMS*/\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "   vec3 vecLight = -(view_matrix * lightDir).xyz;\n" +
                        "   vec3 vecNormal = normalize(vec3(view_matrix * vec4(rm_Normal, 0.0)));\n" +
                        "   vec3 vecReflect = normalize(2.0 * dot(vecNormal, vecLight) * vecNormal - vecLight);\n" +
                        "   vec3 vecView = -normalize(vec3(view_matrix * rm_Vertex));\n" +
                        "   vec4 vDiffuse = ambient * Ka + diffuse * Kd * max(0.0, dot(vecNormal, vecLight));\n" +
                        "   vec4 vSpecular = specular * Ks * pow(max(0.0, dot(vecReflect, vecView)), n_specular);\n" +
                        "   vColor = vDiffuse + vSpecular;\n" +
                        "  /*POST_VERTEX*/;\n" +
                        "}";
        // A POST_FRAGMENT hook runs after gl_FragColor is set, so it can change the final colour.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec4 vColor;\n" +
                        "/*UNIFORMS*/\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "   gl_FragColor = vColor;\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        view_matrix = getUniform("view_matrix");
        specular = getUniform("specular");
        diffuse = getUniform("diffuse");
        ambient = getUniform("ambient");
        Kd = getUniform("Kd");
        Ks = getUniform("Ks");
        Ka = getUniform("Ka");
        n_specular = getUniform("n_specular");
        lightDir = getUniform("lightDir");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_Normal = getAttrib("rm_Normal");
    }
}
