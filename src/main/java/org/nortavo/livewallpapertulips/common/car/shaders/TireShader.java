/*
 * Reuses the base textured-quad program but swaps in a vertex shader that adds the fTime0_X
 * uniform to the texture's v coordinate, so the image slides along the surface as that value
 * grows.
 */
package org.nortavo.livewallpapertulips.common.car.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class TireShader extends DummyShader {
    public int fTime0_X;
    public TireShader() {
        super();
    }

    public TireShader(ShaderPreprocessing[] vsPreprocessings, ShaderPreprocessing[] fsPreprocessings) {
        super(vsPreprocessings, fsPreprocessings);
    }

    @Override
    protected void fillCode() {
        // The base source is built first and only vertexShaderCode is replaced afterwards, so the
        // fragment shader set by super.fillCode() stays in use and samples with the shifted
        // vTextureCoord.
        super.fillCode();
        vertexShaderCode =
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform float fTime0_X;\n" +
                "/*UNIFORMS*/\n" +
                "void main(void)\n" +
                "{\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = vec2(aTextureCoord.x, aTextureCoord.y + fTime0_X);\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        // fTime0_X is looked up after the base lookups; setup throws if the linked program has no
        // active uniform of that name.
        fTime0_X = GLES20.glGetUniformLocation(programID, "fTime0_X");
        checkGlError("glGetUniformLocation fTime0_X");
        if (fTime0_X == -1) {
            throw new RuntimeException("Could not get attrib location for fTime0_X");
        }
    }
}
