/*
 * A lightmapped shader whose vertex stage derives the base-texture coordinate from the lightmap
 * coordinate, so the mesh needs only one UV set. The fragment stage reads the lightmap's red
 * channel, uses it to blend between the ambient and diffuse colors, and multiplies the result by
 * the base texture. fillCode installs the two fixed sources, and fillUniformsAttributes records
 * each location for the getters after the base class's own lookups.
 */
package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LightmapGroundShader extends BaseShader {
	/**
	 * vTexCoord is the lightmap coordinate times uDiffuseScale; for example, with a scale of 0.5
	 * the lightmap coordinate (1, 1) samples the base texture at (0.5, 0.5).
	 */
	private final static String VERTEX = "// lightmap: for ground, pot, ground in the pot\n"
			+ "// set uDiffuseScale = 1.0 for most objects\n"
			+ "// set uDiffuseScale < 1.0 for ground with tiling texture\n"
			+ "// ambient = RGBA 206, 206, 205, 255\n"
			+ "// diffuse = RGBA 105, 125, 152, 255\n"
			+ "\n"
			+ "uniform mat4 view_proj_matrix;\n"
			+ "uniform float uDiffuseScale;\n"
			+ "\n"
			+ "varying vec2  vTexCoord;\n"
			+ "varying vec2  vTexCoordLm;\n"
			+ "\n"
			+ "attribute vec2 rm_TexCoord0;\n"
			+ "attribute vec4 rm_Vertex;\n"
			+ "\n"
			+ "void main(void)\n"
			+ "{\n"
			+ "   gl_Position = view_proj_matrix * rm_Vertex;\n"
			+ "   vTexCoordLm = vec2(rm_TexCoord0);\n"
			+ "   vTexCoord = vTexCoordLm * uDiffuseScale;\n"
			+ "}";

	/**
	 * The mix factor is red times 2.0, so red 0 gives ambient, red 0.5 gives diffuse, and red 1.0
	 * extrapolates to 2 * diffuse - ambient.
	 */
	private final static String FRAGMENT = "precision mediump float;\n"
			+ "uniform sampler2D baseMap;\n"
			+ "uniform sampler2D lightMap;\n"
			+ "uniform vec4 diffuse;\n"
			+ "uniform vec4 ambient;\n"
			+ "\n"
			+ "varying vec2 vTexCoord;\n"
			+ "varying vec2 vTexCoordLm;\n"
			+ "\n"
			+ "void main(void)\n"
			+ "{\n"
			+ "   vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n"
			+ "   vec4 finalColor = mix(ambient, diffuse, lmColor.r * 2.0);\n"
			+ "   gl_FragColor = finalColor * texture2D(baseMap, vTexCoord);\n"
			+ "}";

	private int uDiffuseScale;
	private int rm_TexCoord0;
	private int rm_Vertex;

	private int baseMap;
	private int lightMap;

	private int ambient;
	private int diffuse;

	private int view_proj_matrix;

	public int getuDiffuseScale() {
		return uDiffuseScale;
	}

	public int getRm_TexCoord0() {
		return rm_TexCoord0;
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
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		uDiffuseScale = getUniform("uDiffuseScale");
		ambient = getUniform("ambient");
		diffuse = getUniform("diffuse");
		baseMap = getUniform("baseMap");
		lightMap = getUniform("lightMap");
	}
}
