/*
 * Draws textured geometry that fades toward a flat fog colour with distance from the camera. The
 * vertex stage projects each vertex, passes texture coordinates through and computes a per-vertex
 * fog factor from the clip-space position. The fragment stage blends the texel toward fogColor by
 * that factor. fillCode supplies both sources, fillUniformsAttributes looks up each location in
 * the linked program and throws on any missing one, and the getters hand those locations to
 * drawing code that sets the values.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class FogShader extends BaseShader {
    /**
     * These hold GL locations in programID and stay at Java's default 0 until
     * fillUniformsAttributes runs; 0 is itself a valid location, so reading them earlier silently
     * addresses the wrong variable.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int fogDistance;
    private int fogStartDistance;
    private int fogColor;
    private int sTexture;

    public FogShader() {
    }

    public FogShader(ShaderPreprocessing[] preHooks, ShaderPreprocessing[] postHooks) {
        super(preHooks, postHooks);
    }

    @Override
    protected void fillCode() {
        // Fog factor = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0, 1), so
        // fogDistance is the width of the fade rather than where it ends, and it must be nonzero.
        // With the values noted in the source, 45 and 60, a vertex at clip length 75 gives (75 -
        // 45) / 60 = 0.5, one at 45 or less gives 0, and one at 105 or more gives 1; the length
        // includes the w component of the clip position.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying float vFogAmount;\n" +
                        "\n" +
                        "uniform float fogDistance;// = 60.0;\n" +
                        "uniform float fogStartDistance;// = 45.0;\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main(){\n" +
                        "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "  vTextureCoord = rm_TexCoord0;\n" +
                        "\n" +
                        "  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
                        "  /*POST_VERTEX*/;\n"
                        + "}";

        // mix(base, fogColor, f) returns base at f = 0 and fogColor at f = 1 on all four channels,
        // so fully fogged pixels take fogColor's alpha.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "\n" +
                        "varying float vFogAmount;\n" +
                        "\n" +
                        "uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main() {\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                        "\n" +
                        "  gl_FragColor = mix(base, fogColor, vFogAmount);\n" +
                        "  /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Every lookup throws when the location is -1. That also happens when the GLSL compiler
        // drops a declared but unused variable, so an edit that stops using one of these names in
        // the shader source must also remove its lookup.
        view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
        checkGlError("glGetAttribLocation view_proj_matrix");
        if (view_proj_matrix == -1) {
            throw new RuntimeException("Could not get attrib location for view_proj_matrix");
        }

        fogDistance = GLES20.glGetUniformLocation(programID, "fogDistance");
        checkGlError("glGetUniformLocation fogDistance");
        if (fogDistance == -1) {
            throw new RuntimeException("Could not get uniform location for fogDistance");
        }

        fogStartDistance = GLES20.glGetUniformLocation(programID, "fogStartDistance");
        checkGlError("glGetUniformLocation fogStartDistance");
        if (fogStartDistance == -1) {
            throw new RuntimeException("Could not get uniform location for fogStartDistance");
        }

        fogColor = GLES20.glGetUniformLocation(programID, "fogColor");
        checkGlError("glGetUniformLocation fogColor");
        if (fogColor == -1) {
            throw new RuntimeException("Could not get uniform location for fogColor");
        }

        sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
        checkGlError("glGetUniformLocation sTexture");
        if (sTexture == -1) {
            throw new RuntimeException("Could not get uniform location for sTexture");
        }

        rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
        checkGlError("glGetAttribLocation rm_Vertex");
        if (rm_Vertex == -1) {
            throw new RuntimeException("Could not get attrib location for rm_Vertex");
        }

        rm_TexCoord0 = GLES20.glGetAttribLocation(programID, "rm_TexCoord0");
        checkGlError("glGetAttribLocation rm_TexCoord0");
        if (rm_TexCoord0 == -1) {
            throw new RuntimeException("Could not get attrib location for rm_TexCoord0");
        }
    }

    /**
     * Each getter returns 0 until fillUniformsAttributes has run.
     */
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getFogDistance() {
        return fogDistance;
    }

    public int getFogStartDistance() {
        return fogStartDistance;
    }
}
