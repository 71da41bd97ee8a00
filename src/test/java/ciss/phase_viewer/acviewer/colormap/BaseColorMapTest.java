/*
 * Checks colour lookups against hand-worked values: gray blends linearly and inverts as 1 - v, the
 * first supported map runs blue, green, red, and a colour bar maps a position in 0..1 back to a
 * data value on either scale.
 */
package ciss.phase_viewer.acviewer.colormap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.atomcoord.VolumetricData;

import javax.vecmath.Color3f;

import org.junit.jupiter.api.Test;

/**
 * Colour maps, their linear and logarithmic scales and the values along a colour bar.
 */
class BaseColorMapTest {
	/**
	 * Reading TestHome.HOME makes TestHome initialize as soon as this class does.
	 */
	static final Object HOME = TestHome.HOME;

	@Test
	void theSupportedMapsBlendTheirColoursAndInvert() {
		ColorMap[] maps = BaseColorMap.getSupportedColorMaps();
		assertTrue(maps.length >= 2);
		ColorMap gray = null;
		for (ColorMap m : maps)
			if (m.toString().equals("grayscale"))
				gray = m;
		// 0.25 gives grey 0.25; inverted it gives 1 - 0.25 = 0.75, and 7 lies past the top so it
		// clamps to white.
		assertEquals(new Color3f(0.25f, 0.25f, 0.25f), gray.getColor3f(0.25f, false));
		assertEquals(new Color3f(0.75f, 0.75f, 0.75f), gray.getColor3f(0.25f, true));
		assertEquals(new Color3f(1, 1, 1), gray.getColor3f(7f, false));
		ColorMap rainbow = maps[0];
		assertEquals(new Color3f(0, 0, 1), rainbow.getColor3f(0, false));
		assertEquals(new Color3f(1, 0, 0), rainbow.getColor3f(1, false));
		assertEquals(new Color3f(0, 1, 0), rainbow.getColor3f(0.5f, false));
	}

	@Test
	void valuesArePlacedOnALogOrLinearScale() {
		// log10(10) / log10(100) = 1 / 2 = 0.5; 0.1 below the minimum clamps to 0 and 1000 above
		// the maximum to 1.
		assertEquals(0.5, BaseColorMap.getLogScaledValue(1, 100, 10), 1e-9);
		assertEquals(0.0, BaseColorMap.getLogScaledValue(1, 100, 0.1f), 1e-9);
		assertEquals(1.0, BaseColorMap.getLogScaledValue(1, 100, 1000), 1e-9);
		// no logarithm of values that are not positive: the linear place
		assertEquals(0.75, BaseColorMap.getLogScaledValue(-1, 1, 0.5f), 1e-9);
		assertEquals(0.25, BaseColorMap.getLinearScaledValue(0, 4, 1), 1e-9);
		ColorBar bar = new ColorBar(BaseColorMap.getSupportedColorMaps()[0], false, 1f, 100f, null);
		// Linear: 1 + 0.5 × 99 = 50.5; with LOG the bar takes 10^(0 + 0.5 × 2) = 10.
		assertEquals(50.5, bar.getValueAt(0.5f), 1e-4);
		bar.setInterpolationMode(VolumetricData.LOG);
		assertEquals(10, bar.getValueAt(0.5f), 1e-4);
	}
}
