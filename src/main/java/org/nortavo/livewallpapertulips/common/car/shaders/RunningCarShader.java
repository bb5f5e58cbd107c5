/*
 * Defines the GLSL program for the car paint: a cube-map reflection of the surroundings added to a
 * Fresnel-weighted blend of three paint colours, then darkened by a per-vertex occlusion value.
 * fillCode writes both shader sources, and fillUniformsAttributes, after the base class's own
 * lookups, fetches every location into public int fields that other code reads directly. The
 * vertex shader does the view, Fresnel and reflection math per vertex and passes the results on as
 * varyings, so the fragment shader only samples showroomMap twice and combines the results.
 * Reflections on upward and downward faces are turned by two separate rotation matrices, with a
 * blend near horizontal normals that hides the seam between them.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class RunningCarShader extends BaseShader {
    public RunningCarShader() {
        super();
    }

    public RunningCarShader(ShaderPreprocessing[] vsPreprocessings, ShaderPreprocessing[] fsPreprocessings) {
        super(vsPreprocessings, fsPreprocessings);
    }

    /**
     * Locations of the same-named uniforms and attributes; they read 0 until
     * fillUniformsAttributes has stored them.
     */
    public int view_proj_matrix;
    public int inv_view_matrix;
    public int rm_Vertex;
    public int rm_Normal;
    public int brightnessFactor;
    public int showroomMap;

    /**
     * rotationMatrix1 turns reflections on faces whose normal has positive y and rotationMatrix2
     * turns the rest; aAO is a per-vertex attribute that scales the final colour.
     */
    public int rotationMatrix1;
    public int rotationMatrix2;
    public int aAO;

    /**
     * Paint colours weighted in the fragment shader by fFresnel, its square and its fourth power.
     */
    public int paintColor0;
    public int paintColor2;
    public int paintColorMid;

    @Override
    protected void fillUniformsAttributes() {
        // The base lookups run first; the lines below add the names only this program declares.
        super.fillUniformsAttributes();

        // Every lookup below is followed by a GL error check and throws if the location is -1,
        // which GL returns for a name that is not an active variable of the linked program, so a
        // variable the GLSL compiler drops as unused also makes setup fail here.
        view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
        checkGlError("glGetUniformLocation view_proj_matrix");
        if (view_proj_matrix == -1) {
            throw new RuntimeException("Could not get uniform location for view_proj_matrix");
        }

        inv_view_matrix = GLES20.glGetUniformLocation(programID, "inv_view_matrix");
        checkGlError("glGetUniformLocation inv_view_matrix");
        if (inv_view_matrix == -1) {
            throw new RuntimeException("Could not get uniform location for inv_view_matrix");
        }

        // Attribute locations for the position, normal and occlusion streams, checked the same way
        // as the uniforms.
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

        showroomMap = GLES20.glGetUniformLocation(programID, "showroomMap");
        checkGlError("glGetUniformLocation showroomMap");
        if (showroomMap == -1) {
            throw new RuntimeException("Could not get uniform location for showroomMap");
        }

        rotationMatrix1 = GLES20.glGetUniformLocation(programID, "rotationMatrix1");
        checkGlError("glGetUniformLocation rotationMatrix1");
        if (rotationMatrix1 == -1) {
            throw new RuntimeException("Could not get uniform location for rotationMatrix1");
        }

        rotationMatrix2 = GLES20.glGetUniformLocation(programID, "rotationMatrix2");
        checkGlError("glGetUniformLocation rotationMatrix2");
        if (rotationMatrix2 == -1) {
            throw new RuntimeException("Could not get uniform location for rotationMatrix2");
        }

        aAO = GLES20.glGetAttribLocation(programID, "aAO");
        checkGlError("glGetAttribLocation aAO");
        if (aAO == -1) {
            throw new RuntimeException("Could not get attrib location for aAO");
        }

        paintColorMid = GLES20.glGetUniformLocation(programID, "paintColorMid");
        checkGlError("glGetUniformLocation paintColorMid");
        if (paintColorMid == -1) {
            throw new RuntimeException("Could not get uniform location for paintColorMid");
        }

        paintColor0 = GLES20.glGetUniformLocation(programID, "paintColor0");
        checkGlError("glGetUniformLocation paintColor0");
        if (paintColor0 == -1) {
            throw new RuntimeException("Could not get uniform location for paintColor0");
        }

        paintColor2 = GLES20.glGetUniformLocation(programID, "paintColor2");
        checkGlError("glGetUniformLocation paintColor2");
        if (paintColor2 == -1) {
            throw new RuntimeException("Could not get uniform location for paintColor2");
        }

        brightnessFactor = GLES20.glGetUniformLocation(programID, "brightnessFactor");
        checkGlError("glGetUniformLocation brightnessFactor");
        if (brightnessFactor == -1) {
            throw new RuntimeException("Could not get uniform location for brightnessFactor");
        }
    }

    /**
     * View is the normalized direction from the vertex to the camera, and the camera position is
     * the inverse view matrix applied to the origin; when rm_Vertex.w is 1 the w difference is 0,
     * so normalizing the vec4 matches a 3-D normalize. fFresnel is the clamped cosine between
     * normal and view, and vReflection mirrors View about the normal as 2N(N·V) - V; for a normal
     * turned away from the camera the clamp gives 0 and the reflection becomes -View.
     */
    @Override
    protected void fillCode() {
        // vSeamCoeff is clamp(ny² × 100): ny = 0.05 gives 0.25 and any |ny| of 0.1 or more gives
        // 1, so only nearly horizontal normals keep the unrotated reflection. vReflection2 *= M
        // multiplies the vector as a row by M, which equals transpose(M) times the vector.
        // fEnvContribution falls from the full brightnessFactor at grazing angles to half of it
        // where the surface faces the camera.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                "uniform mat4 inv_view_matrix;\n" +
                "uniform float brightnessFactor;\n" +
                "\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec3 rm_Normal;\n" +
                "attribute float aAO;\n" +
                "\n" +
                "uniform mat3 rotationMatrix1;\n" +
                "uniform mat3 rotationMatrix2;\n" +
                "\n" +
                "varying vec2 Tex;\n" +
                "//varying vec3 Normal;\n" +
                "//varying vec3 View;\n" +
                "varying float vSeamCoeff;\n" +
                "varying float vAO;\n" +
                "\n" +
                "varying float fFresnel;\n" +
                "varying vec3 vReflection;\n" +
                "varying vec3 vReflection2;\n" +
                "varying float fEnvContribution;\n" +
                "\n" +
                "/*UNIFORMS*/\n" +
                "void main ()\n" +
                "{\n" +
                "  // Propagate transformed position out:\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                " \n" +
                "  // Compute view vector:\n" +
                "  vec3 View = vec3( normalize( (inv_view_matrix * vec4 (0.0, 0.0, 0.0, 1.0)) -  rm_Vertex ) );\n" +
                "  //vec3 View = -vec3(view_matrix * rm_Vertex);\n" +
                "\n" +
                "  // Propagate texture coordinates:\n" +
                "\n" +
                "  // Propagate tangent, binormal, and normal vectors to pixel shader:\n" +
                "  //Normal   = rm_Normal;\n" +
                " \n" +
                "  vSeamCoeff = clamp(rm_Normal.y * rm_Normal.y * 100.0, 0.0, 1.0);\n" +
                "  fFresnel = clamp(dot( rm_Normal, View), 0.0, 1.0);\n" +
                "  vReflection = vReflection2 = 2.0 * rm_Normal * fFresnel - View;\n" +
                "\n" +
                "  if(rm_Normal.y > 0.0) {\n" +
                "     vReflection2 *= rotationMatrix1;\n" +
                "  }\n" +
                "  else {\n" +
                "     vReflection2 *= rotationMatrix2;\n" +
                "  }\n" +
                "\n" +
                "  fEnvContribution = brightnessFactor * (1.0 - 0.5 * fFresnel);\n" +
                "  vAO = aAO;\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";
        // At fFresnel 0.5 the paint weights are 0.5 for paintColor0, 0.25 for paintColorMid and
        // 0.0625 for paintColor2, so paintColor2 shows mainly where the surface faces the camera.
        // The two reflection samples are blended by vSeamCoeff and added to the paint, and the
        // whole colour, its alpha of 1.0 included, is then scaled by vAO, so the output alpha
        // equals vAO.
        fragmentShaderCode =
                "precision mediump float;\n" +
                "\n" +
                "uniform vec4 paintColorMid;\n" +
                "uniform vec4 paintColor2;\n" +
                "uniform vec4 paintColor0;\n" +
                "uniform samplerCube showroomMap;\n" +
                "\n" +
                "varying float vSeamCoeff;\n" +
                "\n" +
                "varying float fFresnel;\n" +
                "varying vec3 vReflection;\n" +
                "varying vec3 vReflection2;\n" +
                "varying float fEnvContribution;\n" +
                "varying float vAO;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "  //vec3 vView =  ( View );\n" +
                "  //vec3 vNormalWorld = ( Normal );\n" +
                "\n" +
                "  /*mat3 RotationMatrix;\n" +
                "\n" +
                "  RotationMatrix = mat3(\n" +
                "  1.0, 0.0, 0.0,\n" +
                "  0.0, 1.0, 0.0,\n" +
                "  0.0, 0.0, 1.0 );\n" +
                " \n" +
                "  float angle = fTime0_X;*/\n" +
                " \n" +
                "  vec4 envMap, envMapStatic;\n" +
                "  envMapStatic = textureCube( showroomMap, vReflection );\n" +
                "  envMap = textureCube( showroomMap, vReflection2 );\n" +
                "  envMap = mix(envMapStatic, envMap, vSeamCoeff);\n" +
                "\n" +
                "  float fFresnelSq = fFresnel * fFresnel;\n" +
                "  vec4 paintColor = fFresnel   * paintColor0   +\n" +
                "                    fFresnelSq * paintColorMid +\n" +
                "                    fFresnelSq * fFresnelSq * paintColor2;\n" +
                "\n" +
                "  vec4 finalColor;\n" +
                "  finalColor.a = 1.0;\n" +
                "  finalColor.rgb = envMap.rgb * fEnvContribution + paintColor.rgb;\n" +
                "\n" +
                "  gl_FragColor = finalColor * vAO;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }
}
