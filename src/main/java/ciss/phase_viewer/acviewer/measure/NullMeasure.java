package ciss.phase_viewer.acviewer.measure;

/**
 * No measurement: picked atoms are not measured (the scene selects them instead).
 */
public class NullMeasure extends Measure {

	public NullMeasure(Measurable measurable) {
		super(measurable);
	}

	/** @return 0: no atoms are taken */
	public int getNumberOfNecessaryAtoms() {return 0;}

	/** Nothing is calculated. */
	public void calculate() {}

	/** Nothing is drawn. */
	public void draw() {}

	/** Nothing was drawn. */
	public void redraw(int measureIndex, boolean valid) {}

	protected void initUpdate() {updating = true;}

	protected void finalizeUpdate() {updating = false;}
}
