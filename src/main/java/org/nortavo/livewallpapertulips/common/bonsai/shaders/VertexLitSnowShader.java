/*
 * Replaces VertexLitShader's GLSL with a snow-covered variant. The vertex stage mixes ambient
 * toward diffuse by a powered N·L term, derives a snow amount from how far the object-space normal
 * points along +z, and scales texture coordinates for a second snow texture. The fragment stage
 * blends bark toward snow and adds glitter only where there is snow; that glitter is positive only
 * where the summed f·(1-f) terms fall under 1/15. fillUniformsAttributes runs the parent lookups
 * first, then fetches snowScale and snowMap for the two getters.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class VertexLitSnowShader extends VertexLitShader {
    /**
     * Handle of the vec2 that multiplies rm_TexCoord0 into vTexCoordSnow, so a value of (2, 3)
     * repeats the snow texture twice across u and three times across v.
     */
    public int getSnowScale() {
        return snowScale;
    }

    public int getSnowMap() {
        return snowMap;
    }

    public VertexLitSnowShader() { }
    public VertexLitSnowShader(ShaderPreprocessing[] postVertex, ShaderPreprocessing[] postFragment) {
        super(postVertex, postFragment);
    }

    @Override
    protected void fillCode() {
        // vSnowAmount = clamp((4·n.z)^3, 0, 1) uses the unrotated normal: n.z 0.25 or more gives
        // full snow, 0.125 gives 0.125, and downward or sideways normals give 0, so snow settles
        // on upward faces whatever the camera does.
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
                        + "uniform vec2 snowScale;\n"
                        + "\n"
                        + "varying vec2 vTexCoord;\n"
                        + "varying vec2 vTexCoordSnow;\n"
                        + "varying vec4 vDiffuseColor;\n"
                        + "varying float vSnowAmount;\n"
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
                        + "   vSnowAmount = clamp(pow(max(rm_Normal.z * 4.0, 0.0), 3.0), 0.0, 1.0);\n"
                        + "   vViewVec = (view_matrix * rm_Vertex).xyz;\r\n"
                        + "\n"
                        + "   vTexCoord = vec2(rm_TexCoord0);\n"
                        + "   vTexCoordSnow = vec2(rm_TexCoord0) * snowScale;"
                        + "   vObjPos = rm_Vertex.xyz;\r\n"
                        + "   /*POST_VERTEX*/;\n"
                        + "}\n";

        // randomTransition lifts snow only where the snow texture is bright: red 1.0 gives 1, red
        // 0.8 gives about 0.007 and red below 1/3 gives 0. smoothstep then turns 0.3..0.55 into a
        // soft snow edge. Glitter is scaled by snowAmount, so bare bark never sparkles.
        fragmentShaderCode =
                "precision mediump float;\n"
                        + "uniform sampler2D baseMap;\n"
                        + "uniform sampler2D snowMap;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "varying vec4 vDiffuseColor;\n"
                        + "varying float vSnowAmount;\n"
                        + "varying vec3 vViewVec;\n"
                        + "varying vec3 vObjPos;\n"
                        + "varying vec2 vTexCoordSnow;\n"
                        + "/*UNIFORMS*/\n"
                        + "void main(void)\n"
                        + "{\n"
                        + "    vec4 colorDiffuse = texture2D(baseMap, vTexCoord);\n"
                        + "    vec4 colorSnow = texture2D(snowMap, vTexCoordSnow);\n"
                        + "    //float noisy = texture2D(snowMap, vTexCoordSnow * 1.0).x;\n"
                        + "    float noisy = colorSnow.x;\n"
                        + "    vec3 fp = vec3(fract(0.7 * vObjPos + 2.0 * noisy + 0.03 * vViewVec));\n"
                        + "    fp *= (1.0 - fp);\n"
                        + "    float glittering = clamp(1.0 - 15.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
                        + "    float randomTransition = pow(max(colorSnow.r * 1.5 - 0.5, 0.0), 14.0);\n"
                        + "    float snowAmount = smoothstep(0.3, 0.55, vSnowAmount + randomTransition);\n"
                        + "    gl_FragColor = vDiffuseColor * mix(colorDiffuse, colorSnow, snowAmount) + 0.5 * glittering * snowAmount;\n"
                        + "    /*POST_FRAGMENT*/;\n"
                        + "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent lookups must run first so the inherited lighting handles exist alongside the
        // two snow handles fetched here.
        super.fillUniformsAttributes();
        snowScale = getUniform("snowScale");
        snowMap = getUniform("snowMap");
    }

    protected int snowMap;
    protected int snowScale;
}
