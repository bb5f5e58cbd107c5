/*
 * A lightmapped shader for meshes that carry two separate UV sets, one for the lightmap and one
 * for the base texture, which the vertex stage passes straight through. The fragment stage blends
 * ambient and diffuse by the lightmap's red channel and multiplies the result by the base texture.
 * fillCode installs the fixed sources, and fillUniformsAttributes records each location after the
 * base class's lookups; LightmapVertexAlphaShader reuses these lookups and swaps in its own
 * sources.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LightmapShader extends BaseShader {

    public LightmapShader() {
    }

    /**
     * The two ShaderPreprocessing arrays are handed unchanged to the BaseShader constructor; the
     * no-argument constructor calls the base constructor without them.
     */
    public LightmapShader(ShaderPreprocessing[] postVertex, ShaderPreprocessing[] postFragment) {
        super(postVertex, postFragment);
    }

    private final static String VERTEX = "uniform mat4 view_proj_matrix;\n" +
            "\n" +
            "varying vec2  vTexCoord;\n" +
            "varying vec2  vTexCoordLm;\n" +
            "\n" +
            "attribute vec2 rm_TexCoordLm;\n" +
            "attribute vec2 rm_TexCoordDiffuse;\n" +
            "attribute vec4 rm_Vertex;\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\n" +
            "   vTexCoordLm = rm_TexCoordLm;\n" +
            "   vTexCoord = rm_TexCoordDiffuse;\n" +
            "}\n";

    /**
     * Same blend as the ground lightmap shader: lightmap red 0.25 gives a mix factor of 0.5, a
     * color halfway between ambient and diffuse, which then tints the base-texture sample.
     */
    private final static String FRAGMENT = "precision mediump float;\n" +
            "uniform sampler2D baseMap;\n" +
            "uniform sampler2D lightMap;\n" +
            "uniform vec4 diffuse;\n" +
            "uniform vec4 ambient;\n" +
            "\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vTexCoordLm;\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" +
            "   vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n" +
            "   vec4 finalColor = mix(ambient, diffuse, lmColor.r * 2.0);\n" +
            "   gl_FragColor = finalColor * texture2D(baseMap, vTexCoord);\n" +
            "}";

    /**
     * Locations written by fillUniformsAttributes; they are private, so subclasses reach them only
     * through the getters.
     */
    private int rm_TexCoordLm;
    private int rm_TexCoordDiffuse;
    private int rm_Vertex;

    private int baseMap;
    private int lightMap;

    private int ambient;
    private int diffuse;

    private int view_proj_matrix;

    public int getRm_TexCoordLm() {
        return rm_TexCoordLm;
    }

    public int getRm_TexCoordDiffuse() {
        return rm_TexCoordDiffuse;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getBaseMap() {
        return baseMap;
    }

    public int getLightMap() {
        return lightMap;
    }

    public int getAmbient() {
        return ambient;
    }

    public int getDiffuse() {
        return diffuse;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    protected void fillCode() {
        this.vertexShaderCode = VERTEX;
        this.fragmentShaderCode = FRAGMENT;
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoordLm = getAttrib("rm_TexCoordLm");
        rm_TexCoordDiffuse = getAttrib("rm_TexCoordDiffuse");
        ambient = getUniform("ambient");
        diffuse = getUniform("diffuse");
        baseMap = getUniform("baseMap");
        lightMap = getUniform("lightMap");
    }
}
