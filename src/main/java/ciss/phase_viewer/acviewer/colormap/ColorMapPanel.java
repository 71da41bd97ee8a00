package ciss.phase_viewer.acviewer.colormap;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Chooses a colour map and its inversion, and shows or hides a colour bar of the map between the
 * minimum and maximum set from outside on the viewer's root branch.
 */
public class ColorMapPanel extends JPanel {

	private Logger logger = Logger.getLogger(ColorMapPanel.class.getName());
	private J3DPanel parent;
	private JComboBox colorMaps;
	private JCheckBox invert;
	private JToggleButton colorbar;
	private ColorBar bar;
	private float minVal = 0.0f, maxVal = 1.0f;
	private Vector<ColorMapChangeListener> listeners = new Vector<ColorMapChangeListener>();

	/** @param parent the viewer the colour bar is drawn in */
	public ColorMapPanel(J3DPanel parent) {
		this.parent = parent;
		setBorder(new TitledBorder("color map"));
		colorMaps = new JComboBox(BaseColorMap.getSupportedColorMaps());
		invert = new JCheckBox("invert");
		colorbar = new JToggleButton("colorbar");
		JPanel row = new JPanel();
		row.add(colorMaps);
		row.add(invert);
		row.add(colorbar);
		add(row);
		ActionListener changed = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireChange();
				updateColorBar();
			}
		};
		colorMaps.addActionListener(changed);
		invert.addActionListener(changed);
		colorbar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColorBar();
			}
		});
	}

	/** @param listener told of each change of the map or its inversion */
	public void addColorBarChangeListener(ColorMapChangeListener listener) {
		listeners.add(listener);
	}

	/** @return the map chosen */
	public ColorMap getSelectedColorMap() {
		return (ColorMap) colorMaps.getSelectedItem();
	}

	/** @return whether the map is inverted */
	public boolean isInvert() {
		return invert.isSelected();
	}

	/** @param min the value at the bottom of the colour bar */
	public void setMinVal(float min) {
		minVal = min;
		updateColorBar();
	}

	/** @param max the value at the top of the colour bar */
	public void setMaxVal(float max) {
		maxVal = max;
		updateColorBar();
	}

	private void fireChange() {
		ColorMapChangeEvent ev = new ColorMapChangeEvent(this, getSelectedColorMap(), isInvert());
		for (ColorMapChangeListener l : listeners) {
			l.colorMapChanged(ev);
		}
	}

	/** draws, redraws or removes the bar as the toggle says */
	private void updateColorBar() {
		if (!colorbar.isSelected()) {
			if (bar != null) {
				bar.detach();
				bar = null;
			}
			return;
		}
		if (bar != null) {
			bar.recreate(getSelectedColorMap(), isInvert(), minVal, maxVal);
			return;
		}
		bar = new ColorBar(getSelectedColorMap(), isInvert(), minVal, maxVal, (BaseJ3DPanel) parent);
		VolumetricData[] data = parent.getAssociatedVolumetricData();
		if (data != null && data.length > 0) {
			bar.setInterpolationMode(data[0].getInterpolationScheme());
		}
		bar.create();
		parent.getRootBranch().addChild(bar);
		logger.debug("colorbar added.");
	}
}
