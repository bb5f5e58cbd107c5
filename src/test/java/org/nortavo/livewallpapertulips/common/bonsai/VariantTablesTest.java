/*
 * Reads entries of the static Trees and Landscapes tables, which give each bonsai variant its
 * texture names and scene parts. It needs no Android runtime, so it runs as a plain JUnit test.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VariantTablesTest {

	@Test
	public void treesAndLandscapesNameTheirTexturesAndParts() {
		// Index 5 is the green-leaf tree with only the first trunk; index 6 is the snow tree with
		// no trunk1 and no shafts.
		TreeConfig green = Trees.configs[5];
		assertEquals("4_leaf_green.pkm", green.getLeafDiffuse());
		assertEquals("4_leaf_alpha", green.getLeafAlpha());
		assertEquals("1_leaf.pkm", Trees.configs[0].getLeafDiffuse());
		assertTrue(green.hasTrunk1());
		assertFalse(green.hasTrunk2());
		assertTrue(Trees.configs[2].hasFlower());

		TreeConfig snow = Trees.configs[6];
		assertFalse(snow.hasTrunk1());
		assertTrue(snow.hasSnow && !snow.hasShafts);

		LandscapeConfig last = Landscapes.configs[Landscapes.configs.length - 1];
		assertEquals("_snow", last.potTextureSuffix);
		assertFalse(last.hasGrass);
		assertTrue(Landscapes.configs[0].hasGrass);
		assertEquals("", Landscapes.configs[0].potTextureSuffix);
	}
}
