/*
 * Draws a lightning bolt from one texture whose green channel holds the bolt and whose blue
 * channel holds the glow. Each channel is scaled by its own uniform, and the sum is written to all
 * four output channels. The class keeps DummyShader's vertex code and adds two uniform lookups
 * after the inherited ones.
 */
package org.nortavo.livewallpapercar.shaders;

import org.nortavo.livewallpapertulips.common.DummyShader;

public class LightningShader extends DummyShader {

  private int boltScale;
  private int glowScale;

  @Override
  protected void fillCode() {
    super.fillCode();

    // With green 1, blue 0.5, boltScale 1 and glowScale 0.4, every channel including alpha becomes
    // 1 + 0.2 = 1.2. The texture's red and alpha are ignored.
    fragmentShaderCode =
      "precision mediump float;\n" +
      "varying vec2 vTextureCoord;\n" +
      "uniform sampler2D sTexture;\n" +
      "uniform float boltScale;\n" +
      "uniform float glowScale;\n" +
      "void main() {\n" +
      "  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
      "  const vec4 boltColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
      "  gl_FragColor = boltColor * (base.g * boltScale + base.b * glowScale);\n" +
      "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    boltScale = getUniform("boltScale");
    glowScale = getUniform("glowScale");
  }

  public int getBoltScale() {
    return boltScale;
  }

  public int getGlowScale() {
    return glowScale;
  }
}
