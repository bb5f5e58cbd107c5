package org.nortavo.livewallpapertulips.common.bonsai.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class LightmapSnowShader extends LightmapShader {
    public int getView_matrix() {
        return view_matrix;
    }

    public int getDiffuseScale() {
        return diffuseScale;
    }

    public LightmapSnowShader() { }

    public LightmapSnowShader(ShaderPreprocessing[] postVertex, ShaderPreprocessing[] postFragment) {
        super(postVertex, postFragment);
    }

	@Override
	protected void fillCode() {
		// view_matrix is a mat3 here, so vViewVec takes rotation and scale only, with no
		// translation; with diffuseScale 4 the base texture repeats four times where the lightmap
		// spans once.
		vertexShaderCode = 
				  "uniform mat4 view_proj_matrix;\n"
				+ "uniform mat3 view_matrix;\n"
				+ "\n"
				+ "varying vec2  vTexCoord;\n"
				+ "varying vec2  vTexCoordLm;\n"
				+ "varying vec3  vViewVec;\n"
				+ "varying vec3  vObjPos;\n"
				+ "\n"
				+ "attribute vec2 rm_TexCoordLm;\n"
				+ "attribute vec2 rm_TexCoordDiffuse;\n"
				+ "attribute vec4 rm_Vertex;\n"
				+ "uniform float diffuseScale;\n"
				+ "/*UNIFORMS*/\n\n"
				+ "void main(void)\n"
				+ "{\n"
				+ "   gl_Position = view_proj_matrix * rm_Vertex;\n"
				+ "   vTexCoordLm = rm_TexCoordLm;\n"
				+ "   vTexCoord = rm_TexCoordDiffuse * diffuseScale;\n"
				+ "   vViewVec = view_matrix * rm_Vertex.xyz;\n"
				+ "   vObjPos = rm_Vertex.xyz;\n"
				+ "   /*POST_VERTEX*/;\n}\n";
				
		// The lightmap red is doubled, so red 0.5 already gives full diffuse and higher values go
		// past it. Glitter needs each fract(...)·(1-fract) to be near zero, with their sum under
		// 1/11, and it is weighted by pow(1.35 - lm, 22): lightmap 0.35 gives 1, 0.5 gives about
		// 0.028 and 0.2 gives about 21.6, so sparkle shows mostly in dark lightmap areas.
		fragmentShaderCode =
				  "precision mediump float;\n"
				+ "uniform sampler2D baseMap;\n"
				+ "uniform sampler2D lightMap;\n"
				+ "uniform vec4 diffuse;\n"
				+ "uniform vec4 ambient;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "varying vec2 vTexCoordLm;\n"
				+ "varying vec3 vViewVec;\n"
				+ "varying vec3 vObjPos;\n"
				+ "/*UNIFORMS*/\n\n"
				+ "void main(void)\n"
				+ "{\n"
				+ "    vec4 lmColor = texture2D(lightMap, vTexCoordLm);\n"
				+ "    vec4 finalColor = mix(ambient, diffuse, lmColor.r * 2.0);\n"
				+ "    vec4 baseColor = texture2D(baseMap, vTexCoord);\n"
				+ "    //float noisy = texture2D(baseMap, vTexCoord * 1.01).x;\n"
				+ "    float noisy = baseColor.x;\n"
				+ "    vec3 fp = vec3(fract(2.7 * vObjPos + 5.0 * noisy + 0.15 * vViewVec));\n"
				+ "    fp *= (1.0 - fp);\n"
				+ "    float glitter = clamp(1.0 - 11.0 * (fp.x + fp.y + fp.z), 0.0, 1.0);\n"
				+ "    float glittering = glitter;// * pow(specBase, 1.5);\n"
				+ "    gl_FragColor = finalColor * baseColor + 0.75 * glittering * pow(1.35 - lmColor.x, 22.0);\n"
				+ "    /*POST_FRAGMENT*/;\n"
				+ "    //gl_FragColor = vec4(pow(1.35 - lmColor.x, 22.0));\n"
				+ "    //gl_FragColor *= 0.001; gl_FragColor += vec4(vViewVec.x, vViewVec.y, vViewVec.z, 1.0);\n"
				+ "    //gl_FragColor = vec4(noisy);\n"
				+ "    //gl_FragColor *= 0.001; gl_FragColor += vec4(glittering);\n"
				+ "}\n";
	}

	@Override
	protected void fillUniformsAttributes() {
		// The parent lookups run first so the inherited handles are filled before the two added
		// here.
		super.fillUniformsAttributes();
		view_matrix = getUniform("view_matrix");
		diffuseScale = getUniform("diffuseScale");
	}

	protected int view_matrix;
	protected int diffuseScale;
}
