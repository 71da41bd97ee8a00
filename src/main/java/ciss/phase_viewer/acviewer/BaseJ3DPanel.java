package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.test.Light3DPanel;
import ciss.phase_viewer.plugins.viewer.prefs.AxisConfigPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A 3-D panel on the desktop: the Java3D canvas of Light3DPanel with a scene (lights, background,
 * and the subclass's root transform under a transform that moves and zooms it), the mouse's
 * rotate, translate and zoom, and a menu bar ending with the plug-in menus of getPluginPath().
 * The scene is freed when the frame is closed.
 */
public abstract class BaseJ3DPanel extends Light3DPanel {
	/** moves and zooms the scene; the root transform hangs under it */
	protected TransformGroup moveTG;

	public BaseJ3DPanel(String title, Dimension initSize) {
		super(title, initSize);
		canvas3d = rootPanel.getOffscreenCanvas3D();
		// the canvas is made anew when the panel is resized
		rootPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				canvas3d = rootPanel.getOffscreenCanvas3D();
			}
		});
		rootBranch = new BranchGroup();
		rootBranch.setCapability(BranchGroup.ALLOW_DETACH);
		rootBranch.setCapability(Group.ALLOW_CHILDREN_READ);
		rootBranch.setCapability(Group.ALLOW_CHILDREN_WRITE);
		rootBranch.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		moveTG = new TransformGroup();
		moveTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		moveTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		moveTG.setCapability(Group.ALLOW_CHILDREN_READ);
		rootBranch.addChild(moveTG);
		BoundingSphere bounds = new BoundingSphere(new Point3d(), 1000.0);
		Background bg = new Background(dataManager.getBackgroundColor());
		bg.setApplicationBounds(bounds);
		rootBranch.addChild(bg);
		AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
		ambient.setInfluencingBounds(bounds);
		rootBranch.addChild(ambient);
		DirectionalLight light = new DirectionalLight(new Color3f(1f, 1f, 1f), new Vector3f(-1f, -1f, -2f));
		light.setInfluencingBounds(bounds);
		rootBranch.addChild(light);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				destroy();
			}
		});
	}

	/**
	 * Puts the root transform into the scene, sets the stored lights and axes, and shows it.
	 */
	protected void setScene(TransformGroup root) {
		moveTG.addChild(root);
		PreferenceEditor.applyToScene(this, prop);
		AxisConfigPanel.drawAxes(this);
		simpleU.addBranchGraph(rootBranch);
	}

	/**
	 * Sets the menu bar: the given menus, then the plug-in menus.
	 */
	protected void setMenus(JMenu[] menus) {
		JMenuBar bar = new JMenuBar();
		for (JMenu m : menus) bar.add(m);
		for (JMenu m : getPluginParser().getMenus()) bar.add(m);
		setJMenuBar(bar);
	}

	/**
	 * Turns the rotating transforms about the screen's y axis by ay and its x axis by ax (radians).
	 */
	public void rotate(double ay, double ax) {
		Transform3D r = new Transform3D(), rx = new Transform3D();
		r.rotY(ay);
		rx.rotX(ax);
		r.mul(rx, r);
		for (TransformGroup tg : getRotatingTransform()) {
			Transform3D t = new Transform3D();
			tg.getTransform(t);
			t.mul(r, t);
			tg.setTransform(t);
		}
	}

	/** Moves the scene by dx, dy in the plane of the screen. */
	public void translate(double dx, double dy) {
		Transform3D t = new Transform3D();
		moveTG.getTransform(t);
		Vector3d v = new Vector3d();
		t.get(v);
		v.x += dx;
		v.y += dy;
		t.setTranslation(v);
		moveTG.setTransform(t);
	}

	/** Enlarges the scene by the factor. */
	public void zoom(double factor) {
		Transform3D t = new Transform3D();
		moveTG.getTransform(t);
		t.setScale(t.getScale() * factor);
		moveTG.setTransform(t);
	}

	/** @return the transform moving and zooming the scene */
	public TransformGroup getMoveTransform() {return moveTG;}
}
