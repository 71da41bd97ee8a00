package ciss.phase_viewer.acviewer.colormap;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.geometry.Text2D;

import org.apache.log4j.Logger;

/**
 * A vertical bar of a colour map from min (bottom) to max (top) with value labels, drawn on the
 * viewer's root branch so that it does not turn with the scene. Its place, size and number of
 * labels are shared by all bars and set by ColorBarAttributesEditor.
 */
public class ColorBar extends BranchGroup {

	private static Logger logger = Logger.getLogger(ColorBar.class.getName());

	/** lower left corner of the bar, in the root branch's coordinates */
	static float x = 0.75f, y = -0.6f;
	/** size of the bar */
	static float width = 0.08f, height = 1.2f;
	/** number of value labels */
	static int labels = 5;
	/** the bars made, so that the attributes editor can redraw them */
	static Vector<ColorBar> bars = new Vector<ColorBar>();

	private static final int STEPS = 32;
	private ColorMap map;
	private boolean invert;
	private float min, max;
	private BaseJ3DPanel parent;
	private int interpolationMode = VolumetricData.LINEAR;
	private BranchGroup content;
	private DecimalFormat form = new DecimalFormat("0.00E0");

	/**
	 * @param map the colour map
	 * @param invert whether the map is read inverted
	 * @param min the value at the bottom
	 * @param max the value at the top
	 * @param parent the viewer the bar is shown in
	 */
	public ColorBar(ColorMap map, boolean invert, Float min, Float max, BaseJ3DPanel parent) {
		this.map = map;
		this.invert = invert;
		this.min = min;
		this.max = max;
		this.parent = parent;
		setCapability(ALLOW_DETACH);
		setCapability(ALLOW_CHILDREN_WRITE);
		setCapability(ALLOW_CHILDREN_EXTEND);
		bars.add(this);
	}

	/**
	 * @param mode VolumetricData.LOG or LINEAR: how the values are spread along the bar; the
	 *        labels follow it
	 */
	public void setInterpolationMode(int mode) {
		interpolationMode = mode;
	}

	/** @return the viewer the bar is shown in */
	BaseJ3DPanel getParentPanel() {
		return parent;
	}

	/** builds the bar, replacing what it showed before */
	public void create() {
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		QuadArray quads = new QuadArray(4 * STEPS, QuadArray.COORDINATES | QuadArray.COLOR_3);
		for (int i = 0; i < STEPS; i++) {
			float y0 = y + height * i / STEPS;
			float y1 = y + height * (i + 1) / STEPS;
			Color3f c0 = map.getColor3f((float) i / STEPS, invert);
			Color3f c1 = map.getColor3f((float) (i + 1) / STEPS, invert);
			quads.setCoordinates(4 * i, new Point3f[]{new Point3f(x, y0, 0), new Point3f(x + width, y0, 0),
				new Point3f(x + width, y1, 0), new Point3f(x, y1, 0)});
			quads.setColors(4 * i, new Color3f[]{c0, c0, c1, c1});
		}
		bg.addChild(new Shape3D(quads));
		for (int i = 0; i < labels; i++) {
			float f = labels == 1 ? 0.0f : (float) i / (labels - 1);
			Text2D text = new Text2D(form.format(getValueAt(f)), new Color3f(1, 1, 1), "SansSerif", 12, Font.PLAIN);
			Transform3D t3d = new Transform3D();
			t3d.setTranslation(new Vector3f(x + width * 1.2f, y + height * f - 0.02f, 0));
			TransformGroup tg = new TransformGroup(t3d);
			tg.addChild(text);
			bg.addChild(tg);
		}
		if (content != null) {
			content.detach();
		}
		content = bg;
		addChild(bg);
	}

	/**
	 * The value shown at a place f (0 bottom, 1 top): min (max/min)^f on a log bar with positive
	 * ends, else min + f (max - min). Example: min 1, max 100, log, f 0.5 gives 10.
	 */
	public double getValueAt(float f) {
		if (interpolationMode == VolumetricData.LOG && min > 0 && max > 0) {
			return min * Math.pow(max / min, f);
		}
		return min + f * (max - min);
	}

	/** takes the bar off the scene; the attributes editor no longer redraws it */
	@Override
	public void detach() {
		super.detach();
		bars.remove(this);
	}

	/** rebuilds the bar with another map, inversion or range */
	public void recreate(ColorMap map, boolean invert, Float min, Float max) {
		this.map = map;
		this.invert = invert;
		this.min = min;
		this.max = max;
		create();
		logger.debug("colorbar recreated: " + min + " - " + max);
	}
}
