/*
 * Same lens-dirt pass as LensDirtShader, but the fragment stage swaps the screen axes when
 * sampling, so on a 1080 by 1920 viewport the pixel near (270, 1440) reads texture coordinate
 * (0.75, 0.25). The inherited vertex code and uniform lookups stay the same.
 */
package org.nortavo.livewallpapercar.shaders;

public class LensDirtVerticalShader extends LensDirtShader {

  @Override
  protected void fillCode() {
    super.fillCode();

    fragmentShaderCode =
      "precision mediump float;varying vec4  vColor;\r\n" +
      "\r\n" +
      "uniform sampler2D sBokeh;\r\n" +
      "uniform vec2 viewportDimensions;\r\n" +
      "\r\n" +
      "varying float vBokeh;\r\n" +
      "\r\n" +
      "void main(void)\r\n" +
      "{\r\n" +
      "   vec4 base = texture2D(sBokeh, vec2(gl_FragCoord.y / viewportDimensions.y,gl_FragCoord.x / viewportDimensions.x));\r\n" +
      "   //gl_FragColor = vColor;\r\n" +
      "   gl_FragColor = vColor + base * vBokeh;\r\n" +
      "   //gl_FragColor = vBokeh;\r\n" +
    "}";
  }

}
