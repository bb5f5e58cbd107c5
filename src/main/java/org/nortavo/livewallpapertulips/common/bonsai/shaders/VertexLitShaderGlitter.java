/*
 * Replaces VertexLitShader's GLSL with a glittering variant. The vertex stage lights each vertex
 * by mixing ambient toward diffuse by a powered N·L term and passes view-space and object-space
 * positions. The fragment stage multiplies the base texture by that colour and adds a white
 * sparkle. No uniform or attribute is added, so fillUniformsAttributes only delegates to the
 * parent, and the source must keep the names the parent looks up.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class VertexLitShaderGlitter extends VertexLitShader {
    public VertexLitShaderGlitter() { }

    public VertexLitShaderGlitter(ShaderPreprocessing[] postVertex, ShaderPreprocessing[] postFragment) {
        super(postVertex, postFragment);
    }

    @Override
    protected void fillCode() {
        // Light and normal go through view_matrix with w 0, so translation is ignored; d = max(0,
        // N·L)^diffuseExponent, so N·L 0.5 with exponent 2 gives 0.25, which diffuseCoef then
        // scales before the mix. The RGBA and lightDir lines at the top are GLSL comments only and
        // set nothing.
        vertexShaderCode =
                  "// vertex-lit for trunk\n"
                + "// ambient = RGBA 206, 206, 205, 255\n"
                + "// diffuse = RGBA 105, 125, 152, 255\n"
                + "// lightDir - normalized light direction\n"
                + "// lightDir = 0.57735, -0.57735, -0.57735, 0.0\n"
                + "\n"
                + "uniform vec4 lightDir;\n"
                + "uniform mat4 view_matrix;\n"
                + "uniform mat4 view_proj_matrix;\n"
                + "uniform vec4 diffuse;\n"
                + "uniform vec4 ambient;\n"
                + "uniform float diffuseCoef;\n"
                + "uniform float diffuseExponent;\n"
                + "\n"
                + "varying vec2 vTexCoord;\n"
                + "varying vec4 vDiffuseColor;\n"
                + "varying vec3 vViewVec;\r\n"
                + "varying vec3 vObjPos;\r\n"
                + "\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec3 rm_Normal;\n"
                + "/*UNIFORMS*/\n\n"
                + "void main(void)\n"
                + "{\n"
                + "   gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "\n"
                + "   vec3 vLightVec = (view_matrix * lightDir).xyz;\n"
                + "   vec3 vNormal = normalize( view_matrix * vec4(rm_Normal, 0.0)).xyz;\n"
                + "   float d = pow(max(0.0, dot(normalize(vNormal), normalize(vLightVec))), diffuseExponent);\n"
                + "   vDiffuseColor = mix(ambient, diffuse, d * diffuseCoef);\n"
                + "\n"
                + "   vViewVec = (view_matrix * rm_Vertex).xyz;\r\n"
                + "   vTexCoord = vec2(rm_TexCoord0);\n"
                + "   vObjPos = rm_Vertex.xyz;\r\n"
                + "   /*POST_VERTEX*/;\n"
                + "}\n";

        // Each fp component is f·(1-f) for a fract value f, near zero only when f is near 0 or 1;
        // glittering is positive only when their sum is under 0.1, so a sum of 0.05 gives 0.5 and
        // adds 0.375 to every channel, alpha included.
        fragmentShaderCode =
                  "precision mediump float;\n"
                + "uniform sampler2D baseMap;\n"
                + "varying vec2 vTexCoord;\n"
                + "varying vec4 vDiffuseColor;\n"
                + "varying vec3 vViewVec;\n"
                + "varying vec3 vObjPos;\n"
                + "/*UNIFORMS*/\n"
                + "void main(void)\n"
                + "{\n"
                + "    vec4 colorDiffuse = texture2D(baseMap, vTexCoord);\n"
                + "    float noisy = colorDiffuse.x;\n"
                + "    vec3 fp = vec3(fract(2.7 * vObjPos + 3.0 * noisy + 0.1 * vViewVec));\n"
                + "    fp *= (1.0 - fp);\n"
                + "    float glittering = clamp(1.0 - 10.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
                + "    gl_FragColor = vDiffuseColor * colorDiffuse + 0.75 * glittering;\n"
                + "    /*POST_FRAGMENT*/;\n"
                + "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
    }
}
