package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Window;
import java.io.IOException;
import java.util.Vector;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;

/**
 * A window showing a Java3D scene: its scene graph, canvas, plug-ins and the windows closed with it.
 */
public interface J3DPanel {

	/** @return the branch group holding the whole scene */
	public BranchGroup getRootBranch();

	/** @return the transform group the scene content hangs under */
	public TransformGroup getRootTransform();

	/** @return the transform groups turned by a rotation */
	public TransformGroup[] getRotatingTransform();

	/** @return the volumetric data shown, or null */
	public VolumetricData[] getAssociatedVolumetricData();

	/** @return whether this panel shows frames (an animation) */
	public boolean supportsFrame();

	/** @return the canvas rendered into */
	public Canvas3D getCanvas();

	/** @return the universe of the scene */
	public SimpleUniverse getUniverse();

	/** @return the parser of the plug-in list of this panel */
	public PluginParser getPluginParser();

	/** @return the appearance data of the scene */
	public J3DDataManager getJ3DDataManager();

	/** @return the viewer's settings (PropertiesManager type 1) */
	public GlobalProperties getJ3DProperties();

	/** @return the directory exports are proposed in */
	public String getParentDirectory();

	/** @return View.PARALLEL_PROJECTION or View.PERSPECTIVE_PROJECTION */
	public int getProjectionPolicy();

	/** @param projectionPolicy View.PARALLEL_PROJECTION or View.PERSPECTIVE_PROJECTION */
	public void setProjectionPolicy(int projectionPolicy);

	/** Registers a window disposed of when this panel is destroyed. */
	public void addDisposeOnExit(Window w);

	/** Registers an internal frame disposed of when this panel is destroyed. */
	public void addDisposeOnExit(InternalFrameChase frame);

	/** @return the windows disposed of with this panel */
	public Vector getDisposeOnExit();

	/** Writes the view as JPEG into the file, or opens the export dialog for a blank name. */
	public void export(String filename) throws IOException;

	/** Opens the export dialog. */
	public void export() throws IOException;

	/** @return whether the scene is redrawn on changes */
	public boolean doRedraw();

	/** Sets whether the scene is redrawn on changes. */
	public void doRedraw(boolean aDoRedraw);

	/** Stops the view before many scene changes. */
	public void prepareRedraw();

	/** Restarts the view after prepareRedraw. */
	public void postRedraw();

	/** Disposes of the panel, its scene and its windows. */
	public void destroy();
}
