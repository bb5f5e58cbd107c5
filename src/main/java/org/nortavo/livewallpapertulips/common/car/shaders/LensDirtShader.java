/*
 * Draws lit geometry that also picks up a screen-space bokeh texture where the surface reflects
 * the light toward the viewer. The vertex stage computes a per-vertex Phong colour plus a
 * specular-shaped weight, vBokeh. The fragment stage samples sBokeh at the pixel's position across
 * the viewport and adds it scaled by that weight. Both shader sources of the parent are replaced,
 * while the parent's uniform and attribute lookups are kept and two more are added.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LensDirtShader extends CoronaShader {
    private int sBokeh;
    private int viewportDimensions;

    public LensDirtShader() {
    }

    public LensDirtShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Diffuse uses the raw dot(N, L) with no clamp, so faces turned away from the light fall
        // below the ambient term and can go negative. vBokeh is the specular falloff pow(max(0,
        // R·V), n_specular) without Ks or the specular colour, so bokeh shows only where the
        // highlight would. Whether view_matrix's translation affects lightDir depends on the w the
        // caller sets.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\r\n" +
                        "uniform mat4 view_matrix;\r\n" +
                        "uniform vec4 specular;\r\n" +
                        "uniform vec4 diffuse;\r\n" +
                        "uniform vec4 ambient;\r\n" +
                        "uniform float Kd;\r\n" +
                        "uniform float Ks;\r\n" +
                        "uniform float Ka;\r\n" +
                        "uniform float n_specular;\r\n" +
                        "uniform vec4 lightDir;\r\n" +
                        "varying float vBokeh;\r\n" +
                        "\r\n" +
                        "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec3 rm_Normal;\r\n" +
                        "//attribute vec3 rm_TexCoord0;\r\n" +
                        "\r\n" +
                        "varying vec4  vColor;\r\n" +
                        "/*UNIFORMS*/\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{   \r\n" +
                        "   // Output transformed vertex position:\r\n" +
                        "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
                        "\r\n" +
                        "   // Compute the light vector (view space):\r\n" +
                        "   vec3 vecLight = -(view_matrix * lightDir).xyz;\r\n" +
                        "   //vecLight.z    = -vecLight.z;    // notice that we need to flip the z here to let OGL match D3D\r\n" +
                        "\r\n" +
                        "   // Transform vertex position into view space:\r\n" +
                        "   vec3 Pview =  vec3(view_matrix * rm_Vertex);\r\n" +
                        "\r\n" +
                        "   // Transform normal into view space:\r\n" +
                        "   vec3 vecNormal = normalize( vec3(view_matrix * vec4(rm_Normal, 0.0)));\r\n" +
                        "\r\n" +
                        "   // Compute reflection vector (view space):\r\n" +
                        "   vec3 vecReflect = normalize( 2.0 * dot( vecNormal, vecLight ) * vecNormal - vecLight );\r\n" +
                        "\r\n" +
                        "   // Compute view vector (view space):\r\n" +
                        "   vec3 vecView = -normalize(Pview);\r\n" +
                        "\r\n" +
                        "   // Compute diffuse and ambient contribution: \r\n" +
                        "   //vec4 vDiffuse = ambient * Ka + diffuse * Kd * max(-1.0, dot(vecNormal, vecLight));\r\n" +
                        "   vec4 vDiffuse = ambient * Ka + diffuse * Kd * dot(vecNormal, vecLight);\r\n" +
                        "\r\n" +
                        "   // Compute specular term:\r\n" +
                        "   vec4 vSpecular = specular * Ks * pow(max(0.0, dot(vecReflect, vecView)), n_specular);    \r\n" +
                        "\r\n" +
                        "   vColor = vDiffuse + vSpecular;\r\n" +
                        "   vBokeh = pow(max(0.0, dot(vecReflect, vecView)), n_specular + 0.0);\r\n" +
                        "  /*POST_VERTEX*/;\n" +
                        "}";

        // Texture coordinates are gl_FragCoord divided by viewportDimensions, which maps the
        // viewport onto 0..1 on each axis: in a 1080 × 1920 viewport the pixel near (540, 480)
        // samples about (0.5, 0.25). viewportDimensions must match the real viewport, or the
        // texture is stretched or cropped.
        fragmentShaderCode =
                "precision mediump float;" +
                        "varying vec4  vColor;\r\n" +
                        "\r\n" +
                        "uniform sampler2D sBokeh;\r\n" +
                        "uniform vec2 viewportDimensions;\r\n" +
                        "\r\n" +
                        "varying float vBokeh;\r\n" +
                        "/*UNIFORMS*/\n" +
                        "\r\n" +
                        "void main(void)\r\n" +
                        "{\r\n" +
                        "   vec4 base = texture2D(sBokeh, vec2(gl_FragCoord.x / viewportDimensions.x, gl_FragCoord.y / viewportDimensions.y));\r\n" +
                        "   //gl_FragColor = vColor;\r\n" +
                        "   gl_FragColor = vColor + base * vBokeh;\r\n" +
                        "   //gl_FragColor = vBokeh;\r\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Parent lookups run first against the program built from this class's sources, so every
        // name the parent looks up must still be declared and used here.
        super.fillUniformsAttributes();
        sBokeh = getUniform("sBokeh");
        viewportDimensions = getUniform("viewportDimensions");
    }

    /**
     * Both locations are 0 until fillUniformsAttributes runs.
     */
    public int getViewportDimensions() {
        return viewportDimensions;
    }

    public int getsBokeh() {
        return sBokeh;
    }
}
