/*
 * Builds a GLSL program that draws a textured road strip whose sides bend upward and which fades
 * into a fog colour with distance. fillCode sets the vertex and fragment source strings, and
 * fillUniformsAttributes looks up each uniform and attribute location by the names that source
 * declares, storing them in int fields. The getters hand those locations out, and
 * view_proj_matrix, p1, p2, the fog values, fogColor and the texture all need values before the
 * program draws anything. The two shaders share vTextureCoord and vFogAmount as varyings.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class RoadShader extends BaseShader {
    /**
     * GL locations of the GLSL variables with the same names, filled by fillUniformsAttributes; as
     * Java int fields they read 0 until it has run.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int fogColor;
    private int sTexture;
    private int fogDistance;
    private int fogStartDistance;
    private int p1;
    private int p2;

    public RoadShader() {
        super();
    }

    public RoadShader(ShaderPreprocessing[] vsPreprocessings, ShaderPreprocessing[] fsPreprocessings) {
        super(vsPreprocessings, fsPreprocessings);
    }

    /**
     * Fog uses the length of the whole clip-space vec4, w included: with fogStartDistance 10 and
     * fogDistance 20, a vertex at length 20 gets vFogAmount 0.5 and one at 30 or beyond is fully
     * fogged, so fogDistance must not be zero.
     */
    @Override
    protected void fillCode() {
        // For x > 0 the lift is smoothstep(0, p1.x, x) * p1.y, so with p1 = (2, 0.5) a vertex at x
        // = 1 rises 0.25 and anything past x = 2 rises the full 0.5; p2 shapes the x <= 0 side the
        // same way, by the distance -x.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying float vFogAmount;\n" +
                "\n" +
                "uniform float fogDistance;\n" +
                "uniform float fogStartDistance;\n" +
                "\n" +
                "uniform vec2 p1;\n" +
                "uniform vec2 p2;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "  vec3 position = rm_Vertex.xyz;\n" +
                " \n" +
                "  if(position.x > 0.0) {\n" +
                "     position.y += smoothstep(0.0, p1.x, position.x) * p1.y;\n" +
                "  }\n" +
                "  else {\n" +
                "     position.y += smoothstep(0.0, p2.x, -position.x) * p2.y;\n" +
                "  }\n" +
                " \n" +
                "  gl_Position = view_proj_matrix * vec4(position, 1.0);\n" +
                "\n" +
                "  //texCoord = vec2(rm_TexCoord0.x - fTime0_X * 2.0, rm_TexCoord0.y);\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "\n" +
                "  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";
        // The texel is blended toward fogColor by vFogAmount on all four channels, so 0 keeps the
        // texture colour and 1 gives fogColor alone, alpha included.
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
        // Each string matches a declaration in fillCode, so renaming a variable in the GLSL
        // without changing it here leaves that field holding a location the program does not have
        // under that name.
        view_proj_matrix = getUniform("view_proj_matrix");
        fogDistance = getUniform("fogDistance");
        fogStartDistance = getUniform("fogStartDistance");
        fogColor = getUniform("fogColor");
        sTexture = getUniform("sTexture");

        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");

        // p1 and p2 are (width, height) pairs: x is the distance from the centre line where the
        // lift reaches its full value and y is that full lift.
        p1 = getUniform("p1");
        p2 = getUniform("p2");
    }

    /**
     * These getters return the raw locations, for use with GLES20 uniform and vertex attribute
     * calls.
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

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }
}
