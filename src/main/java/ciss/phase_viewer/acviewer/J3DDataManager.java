package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.common.ElementDef;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesListener;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Font;

import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

/**
 * Appearance data of a 3-D panel: per element radius, covalent radius and colour (from the
 * element file, ElementInfo), and the drawing settings of the viewer's properties (PropertiesManager
 * type 1). When the properties are stored the data are read again and the open viewer is redrawn.
 */
public class J3DDataManager implements PropertiesListener {
	private static Logger logger = Logger.getLogger(J3DDataManager.class.getName());

	private J3DPanel parent;
	private String[] elements;
	private double[] covRad;
	private float[] radius;
	private float[][] colors;
	private GlobalProperties prop;

	public J3DDataManager() {
		prop = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV);
		GlobalProperties.addPropertiesListener(this);
		readElements();
	}

	/** @param parent the panel these data belong to */
	public void setParent(J3DPanel parent) {this.parent = parent;}

	private void readElements() {
		ElementDef[] edef = ElementInfo.getElementInfo().getElementDef();
		elements = new String[edef.length];
		covRad = new double[edef.length];
		radius = new float[edef.length];
		colors = new float[edef.length][];
		for (int i = 0; i < edef.length; i++) {
			elements[i] = edef[i].getSymbol();
			covRad[i] = edef[i].getCovalentRadius();
			radius[i] = edef[i].getRadius();
			colors[i] = edef[i].getColor();
		}
	}

	private int indexOf(String element) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && elements[i].equals(element)) return i;
		}
		return -1;
	}

	/** @return the number of elements of the table (index 0 is an empty placeholder) */
	public int getNumEl() {return elements.length;}
	/** @return the element symbols */
	public String[] getElement() {return elements;}
	/** @return the covalent radii (angstrom) */
	public double[] getCovRad() {return covRad;}

	/** @return the radius (angstrom) of an element, 1 for an unknown one */
	public float getRadius(String element) {
		int i = indexOf(element);
		return i < 0 ? 1.0f : radius[i];
	}

	/** @return the colour of an element, grey for an unknown one */
	public float[] getColor(String element) {
		int i = indexOf(element);
		return i < 0 ? new float[] {0.6f, 0.6f, 0.6f} : colors[i];
	}

	private double getDouble(String key, double def) {
		try {
			return Double.parseDouble(prop.getProperty(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private float[] getColorProp(String key, float[] def) {
		try {
			String[] s = prop.getProperty(key).split(",");
			return new float[] {Float.parseFloat(s[0].trim()), Float.parseFloat(s[1].trim()), Float.parseFloat(s[2].trim())};
		} catch (Exception e) {
			return def;
		}
	}

	/** @return factor on the element radii for the atom spheres ("scale_atom") */
	public double getScaleAtom() {return getDouble("scale_atom", 0.6);}
	/** @return two atoms bond if nearer than this factor times the sum of their covalent radii ("bond_factor") */
	public double getBondFactor() {return getDouble("bond_factor", 1.15);}
	/** @return whether covalent bonds are drawn as lines ("use_wire_for_bond") */
	public boolean getUseWireForBond() {return "true".equalsIgnoreCase(prop.getProperty("use_wire_for_bond"));}
	/** @return whether hydrogen bonds are searched and drawn ("show_hbond") */
	public boolean getShowHbond() {return !"false".equalsIgnoreCase(prop.getProperty("show_hbond"));}
	/** @return whether atoms are drawn as filled circles instead of spheres ("atom_style" circle) */
	public boolean getUseCircleForAtom() {return "circle".equalsIgnoreCase(prop.getProperty("atom_style"));}

	/** @return the bond radius in scene units: "bond_width" (angstrom) / lenMax */
	public double getBondWidth() {
		double w = getDouble("bond_width", 0.08);
		if (parent instanceof CoordsViewerInterface) return w / ((CoordsViewerInterface) parent).getCD().getLenMax();
		return w;
	}

	/** @return the bond colour ("bond_color" r,g,b) */
	public float[] getBondColor() {return getColorProp("bond_color", new float[] {0.7f, 0.7f, 0.7f});}
	/** @return the colour of the cell edges ("cell_color" r,g,b) */
	public Color3f getCellColor() {return new Color3f(getColorProp("cell_color", new float[] {1f, 1f, 1f}));}
	/** @return the background colour ("background_color" r,g,b) */
	public Color3f getBackgroundColor() {return new Color3f(getColorProp("background_color", new float[] {0f, 0f, 0f}));}
	/** @return the colour of labels ("font_color" r,g,b) */
	public Color3f getFontColor() {return new Color3f(getColorProp("font_color", new float[] {1f, 1f, 0.6f}));}

	/** @return the font of labels ("font_name", "font_size") */
	public Font getFont() {
		String name = prop.getProperty("font_name");
		return new Font(name == null ? "SansSerif" : name, Font.PLAIN, (int) getDouble("font_size", 24));
	}

	/**
	 * Reads the element table again and redraws the open viewer with the new settings.
	 */
	public void propertiesStored(GlobalProperties properties) {
		if (properties != prop && properties.getPropertyType() != PropertiesManager.PROPERTIES_ELEMINFO) return;
		readElements();
		if (parent instanceof CoordsViewerInterface) {
			logger.debug("redrawing with the new settings");
			((CoordsViewerInterface) parent).getCD().forceUpdate(true);
		}
	}
}
