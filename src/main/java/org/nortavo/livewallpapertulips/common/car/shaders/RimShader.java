/*
 * Draws a textured surface and brightens it where the surface faces the camera. The vertex stage
 * projects the vertex, passes texture coordinates, and sends the eye-space position and normal on.
 * The fragment stage samples sTexture and adds a grey highlight weighted by the texel's alpha.
 * Unlike the other shaders in this package, the located variables are public fields with no
 * getters, so drawing code reads them directly.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class RimShader extends BaseShader {
    /**
     * Each field is 0 until fillUniformsAttributes runs and holds a location in programID
     * afterwards; as public fields they can also be overwritten from outside.
     */
    public int view_proj_matrix;
    public int view_matrix;
    public int rm_Vertex;
    public int rm_Normal;
    public int rm_TexCoord0;
    public int sTexture;

    public RimShader() {
    }

    public RimShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Normals use w = 0, so the view translation is dropped.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "uniform mat4 view_matrix;\n" +
                        "\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "attribute vec3 rm_Normal;\n" +
                        "\n" +
                        "varying vec2 texCoord;\n" +
                        "varying vec3 vPositionES;\n" +
                        "varying vec3 vNormalES;\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "  texCoord = rm_TexCoord0;\n" +
                        "\n" +
                        "  // Transform position and normal to eye space\n" +
                        "  vPositionES  = vec3(view_matrix * rm_Vertex);\n" +
                        "  vNormalES    = vec3(view_matrix * vec4(rm_Normal, 0.0));\n" +
                        "  /*POST_VERTEX*/;\n" +
                        "}";

        // The light sits at the eye origin, so Leye equals Veye and the half-vector H reduces to
        // the view direction; the added term is therefore (N·V)^7 × 0.3 × texel alpha. A surface
        // at N·V = 0.9 gets 0.9^7 ≈ 0.478, and times 0.3 that adds ≈ 0.14 to all four channels for
        // an opaque texel. At grazing angles the term falls toward 0, and fully transparent texels
        // get nothing.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "varying vec2 texCoord;\n" +
                        "varying vec3 vPositionES;\n" +
                        "varying vec3 vNormalES;\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "  const float falloff = 7.0;\n" +
                        "  const float brightness = 0.3;\n" +
                        "\n" +
                        "  gl_FragColor = texture2D(sTexture, texCoord);\n" +
                        " \n" +
                        "  const vec4 light_pos = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                        "  const vec4 eye_pos = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        " \n" +
                        "  vec3 Leye = normalize(light_pos.xyz - vPositionES);\n" +
                        "\n" +
                        "  vec3 Neye = normalize(vNormalES);\n" +
                        "  vec3 Veye = -normalize(vPositionES);\n" +
                        "  vec3 Heye = normalize(Leye + Veye);\n" +
                        "\n" +
                        "  float NdotH = pow(clamp(dot(Neye, Heye), 0.0, 1.0),falloff) * brightness * gl_FragColor.a;\n" +
                        "\n" +
                        "  gl_FragColor = vec4(NdotH) + gl_FragColor;\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // All six names are read by the shader code, so each is active. Any -1 throws a
        // RuntimeException, which also fires if an edit stops using one of them and the compiler
        // removes it.
        view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
        checkGlError("glGetAttribLocation view_proj_matrix");
        if (view_proj_matrix == -1) {
            throw new RuntimeException("Could not get attrib location for view_proj_matrix");
        }

        view_matrix = GLES20.glGetUniformLocation(programID, "view_matrix");
        checkGlError("glGetAttribLocation view_matrix");
        if (view_matrix == -1) {
            throw new RuntimeException("Could not get attrib location for view_matrix");
        }

        rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
        checkGlError("glGetAttribLocation rm_Vertex");
        if (rm_Vertex == -1) {
            throw new RuntimeException("Could not get attrib location for rm_Vertex");
        }

        rm_Normal = GLES20.glGetAttribLocation(programID, "rm_Normal");
        checkGlError("glGetAttribLocation rm_Normal");
        if (rm_Normal == -1) {
            throw new RuntimeException("Could not get attrib location for rm_Normal");
        }

        rm_TexCoord0 = GLES20.glGetAttribLocation(programID, "rm_TexCoord0");
        checkGlError("glGetAttribLocation rm_TexCoord0");
        if (rm_TexCoord0 == -1) {
            throw new RuntimeException("Could not get attrib location for rm_TexCoord0");
        }

        sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
        checkGlError("glGetUniformLocation sTexture");
        if (sTexture == -1) {
            throw new RuntimeException("Could not get attrib location for sTexture");
        }
    }
}
