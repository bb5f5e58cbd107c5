/*
 * Builds a GLSL program that draws a textured strip whose vertices are lifted on each side of x =
 * 0 by smooth ramps, with distance fog blended over the texture. fillCode supplies both shader
 * sources. fillUniformsAttributes then caches each uniform and attribute location through the base
 * class helpers. The getters hand those cached locations to whatever code sets the matrix, fog
 * values, p1, p2 and the texture, and binds the vertex data. The getters return 0 until
 * fillUniformsAttributes has run.
 */
package org.nortavo.livewallpapercar.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class RoadShader extends BaseShader {

    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;

    private int fogDistance;
    private int fogStartDistance;
    private int fogColor;
    private int sTexture;

    /**
     * p1 and p2 each pack a ramp width in x and a lift height in y, one pair for each side of x =
     * 0.
     */
    private int p1, p2;

    @Override
    protected void fillCode() {
        // Each vertex keeps x and z, and y gains smoothstep(0, p1.x, x) * p1.y when x > 0,
        // otherwise the same term built from p2. For example, p1 = (10, 2) and x = 5 give t = 0.5,
        // smoothstep 0.5 and a lift of 1.0, and from x = 10 onward the lift stays at 2. Fog rises
        // linearly from 0 at fogStartDistance to 1 at fogStartDistance + fogDistance, measured as
        // the length of the whole clip-space vec4. With start 20, distance 40 and a length of 40,
        // the fog amount is 0.5.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n"  	       		  +
                		"attribute vec4 rm_Vertex;\n"                     +
                		"attribute vec2 rm_TexCoord0;\n"                  +
                		"\n"                                              +
                		"varying vec2 vTextureCoord;\n"                   +
                		"varying float vFogAmount;\n"                     +
                		"\n"                                              +
                		"uniform float fogDistance;\n"                    +
                		"uniform float fogStartDistance;\n"                +
                		"\n"                                              +
                		"uniform vec2 p1;\n"                              +
                		"uniform vec2 p2;\n"                              +
                		"\n"                                              +
                		"void main(void)\n"                               +
                		"{\n"                                             +
                		"  vec3 position = rm_Vertex.xyz;\n"              +
                		" \n"                                             +
                		"  if(position.x > 0.0) {\n"                      +
                		"     position.y += smoothstep(0.0, p1.x, position.x) * p1.y;\n"  +
                		"  }\n"                                           +
                		"  else {\n"                                      +
                		"     position.y += smoothstep(0.0, p2.x, position.x) * p2.y;\n"  +
                		"  }\n"                                           +
                		" \n"                                             +
                		"  gl_Position = view_proj_matrix * vec4(position, 1.0);\n" +
                		"\n"                                              +
                		"  //texCoord = vec2(rm_TexCoord0.x - fTime0_X * 2.0, rm_TexCoord0.y);\n" +
                		"  vTextureCoord = rm_TexCoord0;\n"               +
                		"\n"                                              +
                		"  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
                		"}"
                ;
        // mix blends all four channels, so fog also pulls the alpha toward fogColor.a, and a fog
        // amount of 1 yields exactly fogColor.
        fragmentShaderCode =
                "precision mediump float;\n"                         +
                		"\n"                                                 +
                		"varying vec2 vTextureCoord;\n"                      +
                		"uniform sampler2D sTexture;\n"                      +
                		"\n"                                                 +
                		"varying float vFogAmount;\n"                        +
                		"\n"                                                 +
                		"uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);\n" +
                		"\n"                                                 +
                		"void main() {\n"                                    +
                		"  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                		"\n"                                                 +
                		"  gl_FragColor = mix(base, fogColor, vFogAmount);\n"  +
                		"}"
                		;
    }

    /**
     * Looks up seven uniforms and two attributes through the base class helpers, so each name here
     * must match the GLSL sources above letter for letter.
     */
    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        fogDistance = getUniform("fogDistance");
        fogStartDistance = getUniform("fogStartDistance");
        fogColor = getUniform("fogColor");
        sTexture = getUniform("sTexture");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        p1  = getUniform("p1");
        p2  = getUniform("p2");
    }

    /**
     * These getters only return cached locations. Values are sent to the program through these
     * locations, not through this object.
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
    public int getFogColor() { return fogColor; }
    public int getsTexture() { return sTexture; }

    public int getFogDistance() {
        return fogDistance;
    }
    public int getFogStartDistance() {
        return fogStartDistance;
    }

    public int getP1() { return p1; }
    public int getP2() { return p2; }
}
