/*
 * Builds GLSL programs through BaseShader subclasses, with RecordingGLES20 capturing source text,
 * uniform lookups and uploaded matrices. One test finds every concrete shader class among the
 * compiled classes and constructs each one. Others check how ShaderPreprocessing hooks are spliced
 * in at the marker comments and that a -1 uniform location or a failed compile throws. The last
 * checks the matrix DiffuseShader.drawModel uploads.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.launceston.CityRenderer;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.GlslUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ShaderTest {

	@Before
	public void setUp() {
		// Clears the shared lists and restores a compiling, found-uniform GL before each test.
		RecordingGLES20.reset();
	}

	@Test
	public void everyShaderClassBuildsItsProgram() throws Exception {
		List<String> names;
		// Scanning the build output means a new shader class is covered without editing the test.
		// It assumes the working directory holds target/classes.
		try (Stream<Path> files = Files.walk(new File("target/classes").toPath())) {
			names = files.map(Path::toString).filter(f -> f.endsWith("Shader.class"))
					.map(f -> f.substring("target/classes/".length(), f.length() - 6).replace('/', '.'))
					.collect(Collectors.toList());
		}
		// Counts the shaders built; the final check is a floor, so adding shaders keeps the test
		// passing.
		int built = 0;
		for (String name : names) {
			Class<?> type = Class.forName(name);
			// Abstract classes and interfaces are skipped, and each class that is kept needs a
			// public no-argument constructor or getConstructor throws.
			if (BaseShader.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
				RecordingGLES20.shaderSources.clear();
				BaseShader shader = (BaseShader) type.getConstructor().newInstance();
				// The constructor compiles by itself: one vertex source, then one fragment source.
				assertEquals(name, 2, RecordingGLES20.shaderSources.size());
				assertTrue(name, RecordingGLES20.shaderSources.get(0).contains("gl_Position"));
				assertTrue(name, RecordingGLES20.shaderSources.get(1).contains("gl_FragColor"));
				// use must also succeed on the program just built.
				shader.use();
				built++;
			}
		}
		// Every package's shaders: common, bonsai, buddha, particles, car, launceston and the car app.
		assertTrue("built " + built, built >= 50);
	}

	@Test
	public void hooksAreWrittenAtTheirMarkersAndNoHooksLeaveTheSourceAlone() {
		ShaderPreprocessing fade = new ShaderPreprocessing("uniform float uFade;\n", "gl_Position.xy *= uFade");
		ShaderPreprocessing gray = new ShaderPreprocessing(GlslUtils.GRAYSCALE, "gl_FragColor = grayscale(gl_FragColor)");
		// The first array hooks the vertex shader and the second the fragment shader. Each hook's
		// declaration lands before main, and its statement lands after the shader's own output.
		new DiffuseShader(new ShaderPreprocessing[] { fade }, new ShaderPreprocessing[] { gray });
		String vertex = RecordingGLES20.shaderSources.get(0);
		String fragment = RecordingGLES20.shaderSources.get(1);
		assertTrue(vertex.indexOf("uniform float uFade;") < vertex.indexOf("void main"));
		assertTrue(vertex.indexOf("gl_Position.xy *= uFade") > vertex.indexOf("vTextureCoord = rm_TexCoord0;"));
		assertTrue(fragment.indexOf("vec4 grayscale(") < fragment.indexOf("void main"));
		assertTrue(fragment.indexOf("gl_FragColor = grayscale(gl_FragColor)") > fragment.indexOf("texture2D("));
		// Once hooks are given, the markers are replaced, not kept beside the inserted text.
		assertFalse(vertex.contains("/*UNIFORMS*/") || vertex.contains("/*POST_VERTEX*/"));
		assertFalse(fragment.contains("/*UNIFORMS*/") || fragment.contains("/*POST_FRAGMENT*/"));

		RecordingGLES20.shaderSources.clear();
		DiffuseShader plain = new DiffuseShader();
		// Without hooks, the compiled text equals the class's own vertexShaderCode, markers
		// included.
		assertEquals(plain.vertexShaderCode, RecordingGLES20.shaderSources.get(0));
		assertTrue(plain.vertexShaderCode.contains("/*UNIFORMS*/") && plain.vertexShaderCode.contains("/*POST_VERTEX*/"));
		assertTrue(plain.fragmentShaderCode.contains("/*POST_FRAGMENT*/"));
	}

	@Test
	public void aMissingLocationOrACompileErrorThrows() {
		// -1 is GL's answer for a uniform it can't find, and the constructor must throw with the
		// uniform's name.
		RecordingGLES20.uniformLocation = -1;
		try {
			new DiffuseShader();
			fail("a location of -1 must throw");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("view_proj_matrix"));
		}
		// Restores a valid location so that only the compile failure can trigger the second throw.
		RecordingGLES20.uniformLocation = 0;
		RecordingGLES20.compiles = false;
		try {
			new DiffuseShader();
			fail("a compile error must throw");
		} catch (RuntimeException e) {
			// The message carries the info log from RecordingGLES20.
			assertTrue(e.getMessage(), e.getMessage().contains("syntax error"));
		}
	}

	@Test
	public void drawModelMovesTheModelByItsTranslation() {
		Context context = RuntimeEnvironment.getApplication();
		CityRenderer renderer = new CityRenderer(context, () -> context);
		// Identity view and projection leave the uploaded MVP equal to the model matrix alone.
		android.opengl.Matrix.setIdentityM(renderer.getViewMatrix(), 0);
		android.opengl.Matrix.setIdentityM(renderer.getProjectionMatrix(), 0);
		DiffuseShader shader = new DiffuseShader();
		FullModel model = new FullModel(context, "models/car");

		shader.drawModel(renderer, model, 0, 0, 90, 2, 2, 2, 5, 6, 7);

		// The last matrix uploaded is read as this draw's MVP.
		float[] mvp = RecordingGLES20.matrices.get(RecordingGLES20.matrices.size() - 1);
		// The matrix is column-major, so elements 12 to 14 hold the translation 5, 6, 7.
		assertEquals(5, mvp[12], 1e-4);
		assertEquals(6, mvp[13], 1e-4);
		assertEquals(7, mvp[14], 1e-4);
		// Scaled by 2 and turned 90 degrees about z: x goes to 2y.
		assertEquals(2, mvp[1], 1e-4);
	}
}
