/*
 * Adds a bokeh texture fixed to the screen on top of per-vertex Phong lighting, brightest where
 * the reflected light points at the viewer. fillCode replaces both stages with its own code
 * instead of calling super.fillCode. fillUniformsAttributes runs the superclass lookups first and
 * then fetches the two extra uniforms of this pass through getUniform.
 */
package org.nortavo.livewallpapercar.shaders;

import org.nortavo.livewallpapertulips.common.car.shaders.CoronaShader;

public class LensDirtShader extends CoronaShader {

  /**
   * Locations of the bokeh sampler and the viewport-size uniform, filled after the superclass
   * lookups.
   */
  private int sBokeh;

  private int viewportDimensions;

  @Override
  protected void fillCode() {
    // Diffuse uses the raw dot(N, L) with no clamp, so sides facing away from the light subtract
    // from the ambient term. lightDir's w decides whether the view translation reaches vecLight.
    // vBokeh is the same reflect-view power used in the specular term, without the specular color
    // and Ks, so it weights the bokeh by highlight strength alone.
    vertexShaderCode =
      "uniform mat4 view_proj_matrix;\r\n" +
      "uniform mat4 view_matrix;\r\n" +
      "uniform vec4 specular;\r\n" +
      "uniform vec4 diffuse;\r\n" +
      "uniform vec4 ambient;\r\n" +
      "uniform float Kd;\r\n" +
      "uniform float Ks;\r\n" +
      "uniform float Ka;\r\n" +
      "uniform float n_specular;\r\n" +
      "uniform vec4 lightDir;\r\n" +
      "varying float vBokeh;\r\n" +
      "\r\n" +
      "attribute vec4 rm_Vertex;\r\n" +
      "attribute vec3 rm_Normal;\r\n" +
      "//attribute vec3 rm_TexCoord0;\r\n" +
      "\r\n" +
      "varying vec4  vColor;\r\n" +
      "\r\n" +
      "void main(void)\r\n" +
      "{   \r\n" +
      "   // Output transformed vertex position:\r\n" +
      "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
      "\r\n" +
      "   // Compute the light vector (view space):\r\n" +
      "   vec3 vecLight = -(view_matrix * lightDir).xyz;\r\n" +
      "   //vecLight.z    = -vecLight.z;    // notice that we need to flip the z here to let OGL match D3D\r\n" +
      "\r\n" +
      "   // Transform vertex position into view space:\r\n" +
      "   vec3 Pview =  vec3(view_matrix * rm_Vertex);\r\n" +
      "\r\n" +
      "   // Transform normal into view space:\r\n" +
      "   vec3 vecNormal = normalize( vec3(view_matrix * vec4(rm_Normal, 0.0)));\r\n" +
      "\r\n" +
      "   // Compute reflection vector (view space):\r\n" +
      "   vec3 vecReflect = normalize( 2.0 * dot( vecNormal, vecLight ) * vecNormal - vecLight );\r\n" +
      "\r\n" +
      "   // Compute view vector (view space):\r\n" +
      "   vec3 vecView = -normalize(Pview);\r\n" +
      "\r\n" +
      "   // Compute diffuse and ambient contribution: \r\n" +
      "   //vec4 vDiffuse = ambient * Ka + diffuse * Kd * max(-1.0, dot(vecNormal, vecLight));\r\n" +
      "   vec4 vDiffuse = ambient * Ka + diffuse * Kd * dot(vecNormal, vecLight);\r\n" +
      "\r\n" +
      "   // Compute specular term:\r\n" +
      "   vec4 vSpecular = specular * Ks * pow(max(0.0, dot(vecReflect, vecView)), n_specular);    \r\n" +
      "\r\n" +
      "   vColor = vDiffuse + vSpecular;\r\n" +
      "   vBokeh = pow(max(0.0, dot(vecReflect, vecView)), n_specular + 0.0);\r\n" +
    "}";

    // The bokeh texture is sampled at the window pixel divided by viewportDimensions, so it stays
    // fixed to the screen. On a 1080 by 1920 viewport, the fragment near (540, 960) reads texture
    // coordinate (0.5, 0.5). viewportDimensions must hold the viewport size in pixels for the
    // texture to span the screen exactly once.
    fragmentShaderCode =
      "precision mediump float;" +
      "varying vec4  vColor;\r\n" +
      "\r\n" +
      "uniform sampler2D sBokeh;\r\n" +
      "uniform vec2 viewportDimensions;\r\n" +
      "\r\n" +
      "varying float vBokeh;\r\n" +
      "\r\n" +
      "void main(void)\r\n" +
      "{\r\n" +
      "   vec4 base = texture2D(sBokeh, vec2(gl_FragCoord.x / viewportDimensions.x, gl_FragCoord.y / viewportDimensions.y));\r\n" +
      "   //gl_FragColor = vColor;\r\n" +
      "   gl_FragColor = vColor + base * vBokeh;\r\n" +
      "   //gl_FragColor = vBokeh;\r\n" +
    "}";
  }

  @Override
  protected void fillUniformsAttributes() {
    super.fillUniformsAttributes();
    sBokeh = getUniform("sBokeh");
    viewportDimensions = getUniform("viewportDimensions");
  }

  public int getViewportDimensions() {
    return viewportDimensions;
  }

  public int getsBokeh() {
    return sBokeh;
  }
}
