package ciss.phase_viewer.acviewer.colormap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

/**
 * A colour map made of colours spaced evenly over 0..1, with linear blending between them. The
 * supported maps are read from the resource colormaps.txt beside this class: one map a line, its
 * name followed by its colours as r,g,b in 0..1.
 */
public class BaseColorMap implements ColorMap {

	private static Logger logger = Logger.getLogger(BaseColorMap.class.getName());
	private static ColorMap[] supported;

	private String name;
	private Color3f[] colors;

	/**
	 * @param name the name shown in the lists
	 * @param colors at least one colour; the first is value 0, the last value 1
	 */
	public BaseColorMap(String name, Color3f[] colors) {
		this.name = name;
		this.colors = colors;
	}

	/** @return the maps of colormaps.txt, or an empty array if the file cannot be read */
	public static synchronized ColorMap[] getSupportedColorMaps() {
		if (supported != null) {
			return supported;
		}
		Vector<ColorMap> maps = new Vector<ColorMap>();
		try (InputStream in = BaseColorMap.class.getResourceAsStream("colormaps.txt")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				if (w.length < 2 || w[0].startsWith("#")) {
					continue;
				}
				Color3f[] cols = new Color3f[w.length - 1];
				for (int i = 1; i < w.length; i++) {
					String[] c = w[i].split(",");
					cols[i - 1] = new Color3f(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]));
				}
				maps.add(new BaseColorMap(w[0], cols));
			}
		} catch (Exception e) {
			logger.error("failed to read the colour maps: " + e);
		}
		supported = maps.toArray(new ColorMap[0]);
		return supported;
	}

	/**
	 * Place of a value between min and max on a logarithmic scale, clamped to 0..1. If min or the
	 * value is not positive the logarithm does not exist and the place is linear. Example: min 1,
	 * max 100, value 10 gives 0.5.
	 */
	public static double getLogScaledValue(double min, double max, float value) {
		double d;
		if (min > 0 && max > 0 && value > 0 && min != max) {
			d = Math.log(value / min) / Math.log(max / min);
		} else {
			d = getLinearScaledValue(min, max, value);
		}
		return Math.max(0.0, Math.min(1.0, d));
	}

	/**
	 * Place of a value between min and max on a linear scale, clamped to 0..1; 0 if min equals
	 * max. Example: min 0, max 4, value 1 gives 0.25.
	 */
	public static double getLinearScaledValue(double min, double max, float value) {
		if (max == min) {
			return 0.0;
		}
		return Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
	}

	@Override
	public Color3f getColor3f(float value, boolean invert) {
		float v = Math.max(0.0f, Math.min(1.0f, value));
		if (invert) {
			v = 1.0f - v;
		}
		if (colors.length == 1) {
			return new Color3f(colors[0]);
		}
		float x = v * (colors.length - 1);
		int i = Math.min((int) x, colors.length - 2);
		Color3f c = new Color3f();
		c.interpolate(colors[i], colors[i + 1], x - i);
		return c;
	}

	@Override
	public String toString() {
		return name;
	}
}
