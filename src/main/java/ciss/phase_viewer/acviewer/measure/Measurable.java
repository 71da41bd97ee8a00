package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementCreator;

import javax.media.j3d.Node;

/**
 * A scene whose atoms can be measured: picked atoms go to the measure registered last, which draws
 * its result as a MeasureObject child of the scene.
 */
public interface Measurable {

	/** Makes the measure the one picked atoms go to. */
	public void registerMeasure(Measure measure);

	/** @return the creator of the scene's elements */
	public SceneGraphElementCreator getCreator();

	/** Adds a drawn measurement to the scene. */
	public void addMeasureObject(MeasureObject obj);

	/** Removes every drawn measurement. */
	public void removeMeasureObjects();

	/** @return the child of the scene at the index */
	public Node getChild(int index);

	/** @return the index of a child of the scene, -1 if it is none */
	public int indexOfChild(Node child);
}
