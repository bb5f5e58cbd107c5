/*
 * Renders a black cutout: it keeps the vertex code set by DummyShader.fillCode and swaps in a
 * fragment stage that discards texels whose red is above 0.35, so red 0.5 is dropped and red 0.35
 * stays black.
 */
package org.nortavo.livewallpapercar.shaders;

import org.nortavo.livewallpapertulips.common.DummyShader;

public class LegsShader extends DummyShader {

  @Override
  protected void fillCode() {
    super.fillCode();

    fragmentShaderCode =
      "precision mediump float;\n" +
      "\n" +
      "varying vec2 vTextureCoord;\n" +
      "uniform sampler2D sTexture;\n" +
      "\n" +
      "void main(void)\n" +
      "{\n" +
      "gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
      "if(texture2D(sTexture, vTextureCoord).r > 0.35) {\n" +
      "discard;\n" +
      "}\n" +
      "}";
  }

}
