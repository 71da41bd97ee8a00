/*
 * An internal frame that lets the user add, edit and remove isosurfaces of the viewer's volumetric
 * data in the 3D scene, and optionally shows a color bar. init builds every control from the
 * viewer's current data and root transform, and fills the surface list from isosurfaces already
 * under that transform. It wires listeners that route edits through applyChanges, addIsosurface
 * and removeIsosurface, each path ending in updateGUI, which renumbers the surfaces and mirrors
 * the selected one back into the controls. Colors come from getColor: either a fixed button color,
 * or a color-map lookup of a surface's value within the min and max fields. configDataUpdate
 * rebuilds the whole panel through init, or closes it when the viewer has no data left.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.colormap.BaseColorMap;
import ciss.phase_viewer.acviewer.colormap.ColorBar;
import ciss.phase_viewer.acviewer.colormap.ColorMap;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.scenegraphelements.Isosurface;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.primitiveguis.TransparencySelector;
import ciss.phase_viewer.primitiveguis.ValueSlider;
import ciss.phase_viewer.primitiveguis.ValueSliderListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

import org.apache.log4j.Logger;

public class IsosurfacePanel extends InternalFrameChase
		implements ConfigData {

	private Logger logger = Logger.getLogger(IsosurfacePanel.class.getName());
	private BaseJ3DPanel parent;
	private Color defaultColor = new Color(0xE5E57F);
	private JComboBox isosurfaces;
	private JButton colorChooser;
	private JTextField textTrans;
	private JComboBox normalSelector;
	private JComboBox colorMaps;
	private JComboBox colorScheme;
	private JTextField minText, maxText;
	/**
	 * Range of the data set that was current when init ran, used as the fallback whenever the min
	 * or max text cannot be parsed.
	 */
	private float minval, maxval;
	private JCheckBox invert;
	private JToggleButton colorbar;
	/**
	 * Data set that new surfaces are built from; replaced whenever the data selector changes.
	 */
	private VolumetricData density;
	private TransformGroup transformGroup;
	private JComboBox dataSelector;
	private VolumetricData densities[];
	private TitledBorder titledBorder;
	private JPanel pall;
	private TransparencySelector transparencySelector;
	private ValueSlider valueSlider;
	private JCheckBox ontheFly;
	/**
	 * Color bar currently or last attached to the root branch; null until the bar is first drawn.
	 */
	private ColorBar bar;

	/**
	 * Registration with the config data happens only for a MainPanel viewer, matching the
	 * unregister in dispose; init fills the content pane before the frame is shown.
	 */
	public IsosurfacePanel(BaseJ3DPanel parent) {
		super("Isosurface panel", new Dimension(550, 430));
		this.parent = parent;
		parent.addDisposeOnExit(this);
		if (parent instanceof MainPanel) {
			((CoordsViewerInterface) parent).getCD().register(this);
		}
		init();
		setVisible(true);
	}

	private void init() {
		// The first data set becomes current; the data selector later switches among all of them.
		this.densities = parent.getAssociatedVolumetricData();
		density = densities[0];
		transformGroup = parent.getRootTransform();
		Container container = getContentPane();
		String title = null;
		if (density != null) {
			title = density.toString();
		}
		container.setLayout(new BoxLayout(container,
				BoxLayout.Y_AXIS));
		pall = new JPanel();
		pall.setLayout(new BoxLayout(pall, BoxLayout.Y_AXIS));
		if (title != null) {
			titledBorder = new TitledBorder(title);
			pall.setBorder(titledBorder);
		}
		JPanel datapanel = new JPanel();
		datapanel.setLayout(new BoxLayout(datapanel, BoxLayout.X_AXIS));
		JPanel selepanel = new JPanel();
		selepanel.setBorder(new TitledBorder("select data"));
		dataSelector = new JComboBox();
		selepanel.add(dataSelector);
		datapanel.add(selepanel);

		float val = (float) density.getMidVal();
		minval = density.getMinVal();
		maxval = density.getMaxVal();
		// The slider spans the current data set's range and uses its interpolation scheme.
		valueSlider = new ValueSlider(minval, maxval,
				density.getInterpolationScheme());
		// For an FBZ viewer the slider starts at the fermiEnergy field of its data; otherwise it
		// starts at the data's mid value.
		if (parent instanceof FBZ) {
			valueSlider.setValue(((FBZ) parent).getFBZData().fermiEnergy);
		} else {
			valueSlider.setValue(density.getMidVal());
		}
		datapanel.add(valueSlider);
		ontheFly = new JCheckBox("render on the fly");
		JPanel props = new JPanel();
		props.setLayout(new BoxLayout(props, BoxLayout.X_AXIS));
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.CENTER;
		// Surfaces already attached under the root transform are listed, so a rebuilt panel keeps
		// access to them; the cast requires the root to be a ChaseTransformGroup.
		Node nds[] = ((ChaseTransformGroup) transformGroup)
				.getChildren(Isosurface.class);
		if (nds == null || nds.length == 0) {
			isosurfaces = new JComboBox();
		} else {
			isosurfaces = new JComboBox(nds);
		}
		JPanel psurfs = new JPanel();
		psurfs.setLayout(new GridBagLayout());
		psurfs.add(isosurfaces, gc);
		psurfs.setBorder(new TitledBorder("select isosurface"));
		transparencySelector = new TransparencySelector();
		colorChooser = new JButton("color");
		colorChooser.setBackground(defaultColor);
		normalSelector = new JComboBox(new String[]{"built-in", "Java3D"});
		JPanel pns = new JPanel();
		pns.setLayout(new GridBagLayout());
		pns.setBorder(new TitledBorder("normal generator"));
		pns.add(normalSelector, gc);
		props.add(psurfs);
		props.add(transparencySelector);
		props.add(pns);
		/**
		 * color options.
		 */
		JPanel pcolor = new JPanel();
		pcolor.setLayout(new BoxLayout(pcolor, BoxLayout.X_AXIS));
		JPanel pcscheme = new JPanel();
		pcscheme.setLayout(new GridBagLayout());
		pcscheme.setBorder(new TitledBorder("coloring scheme"));
		colorScheme = new JComboBox(new String[]{"by color", "by value"});
		pcscheme.add(colorScheme, gc);
		ColorMap cmaps[] = BaseColorMap.getSupportedColorMaps();
		// An empty or null map list is only logged; the combo box is still built from it.
		if (cmaps == null || cmaps.length == 0) {
			logger.error("corrupted colormap file!!!");
		}
		JPanel pcmapall = new JPanel();
		pcmapall.setLayout(new BoxLayout(pcmapall, BoxLayout.Y_AXIS));
		colorMaps = new JComboBox(cmaps);
		JPanel pcmaps = new JPanel();
		pcmaps.setBorder(new TitledBorder("color map"));
		pcmaps.add(colorMaps);
		invert = new JCheckBox("invert");
		colorbar = new JToggleButton("colorbar");
		pcmaps.add(invert);
		pcmaps.add(colorbar);
		pcmapall.add(pcmaps);
		JPanel pcmaptext = new JPanel();
		pcmaptext.setLayout(new BoxLayout(pcmaptext, BoxLayout.X_AXIS));
		JPanel minpanel,
				maxpanel;
		minpanel = new JPanel();
		minpanel.setBorder(new TitledBorder("min"));
		maxpanel = new JPanel();
		maxpanel.setBorder(new TitledBorder("max"));
		float tmpmin = minval;
		float tmpmax = maxval;
		minText = new JTextField(7);
		minText.setText(String.valueOf(tmpmin));
		maxText = new JTextField(7);
		maxText.setText(String.valueOf(tmpmax));
		minpanel.add(minText);
		maxpanel.add(maxText);
		pcmaptext.add(minpanel);
		pcmaptext.add(maxpanel);
		pcmapall.add(pcmaptext);
		/**
		 * end color options.
		 */

		pcolor.add(pcscheme);
		pcolor.add(pcmapall);
		pcolor.add(colorChooser);

		pall.add(datapanel);
		pall.add(props);
		pall.add(pcolor);

		JButton apply = new JButton("apply");
		JButton add = new JButton("add");
		JButton remove = new JButton("remove");
		JButton close = new JButton("close");
		JPanel button = new JPanel();
		button.setLayout(new BoxLayout(button, BoxLayout.X_AXIS));
		button.add(ontheFly);
		button.add(apply);
		button.add(add);
		button.add(remove);
		button.add(close);
		pall.add(button);
		container.add(pall);
		// Items are added before the listener is attached, so filling the list does not trigger a
		// data switch.
		if (densities != null) {
			for (int i = 0; i < densities.length; i++) {
				dataSelector.addItem(densities[i]);
			}
			dataSelector.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// if the slider sits at the mid value of the old data, move it to the mid value of the new data
					boolean valchanged = true;
					try {
						if (density.getMidVal() == valueSlider.getValue()) {
							valchanged = false;
						}
					} catch (Exception ex) {
					}
					density = (VolumetricData) dataSelector.getSelectedItem();
					if (titledBorder != null) {
						titledBorder.setTitle(density.toString());
						pall.repaint();
					}
					// The slider range always follows the newly selected data set. The value is
					// reset to the new mid only for a MainPanel viewer, and only when it sat at
					// the old mid.
					valueSlider.setMinMax(density.getMinVal(), density.getMaxVal());
					if (parent instanceof MainPanel) {
						if (!valchanged) {
							float mid = (float) density.getMidVal();
							valueSlider.setValue(mid);
						}
					}
				}
			});
		}

		isosurfaces.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selecting a surface moves the slider to that surface's value, and updateGUI then
				// copies the surface's other settings into the controls.
				Object obj = isosurfaces.getSelectedItem();
				if (obj != null) {
					valueSlider.setValue(((Isosurface) obj).getValue());
				}
				updateGUI();
			}
		});
		valueSlider.addValueSliderListener(new ValueSliderListener() {
			@Override
			public void valueSliderValueChanged() {
				// Live edits act only when render on the fly is checked, and they touch only the
				// selected surface, or add one if none is selected.
				if (!ontheFly.isSelected()) {
					return;
				}
				applyChanges(false);
				// In the by-value scheme a surface's color depends on its value and the min/max
				// range, so every surface and the color bar are recolored.
				if (colorScheme.getSelectedIndex() == 1) {
					updateAllIsoSurfaces();
					updateColorBar();
				}
			}
		});
		ontheFly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Checking the box applies the current settings at once; unchecking it does
				// nothing.
				if (!ontheFly.isSelected()) {
					return;
				}
				applyChanges(false);
				if (colorScheme.getSelectedIndex() == 1) {
					updateAllIsoSurfaces();
					updateColorBar();
				}
			}
		});
		colorScheme.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A live scheme change recolors the selected surface immediately; a second
				// listener on this combo, further down, sets which color controls are enabled.
				if (!ontheFly.isSelected()) {
					return;
				}
				applyChanges(false);
				if (colorScheme.getSelectedIndex() == 1) {
					updateAllIsoSurfaces();
					updateColorBar();
				}
			}
		});
		transparencySelector.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (!ontheFly.isSelected()) {
					return;
				}
				applyChanges(false);
				if (colorScheme.getSelectedIndex() == 1) {
					updateAllIsoSurfaces();
					updateColorBar();
				}
			}
		});
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike the live edits, apply passes true, so the controls are refreshed from the
				// edited surface afterwards.
				applyChanges();
				if (colorScheme.getSelectedIndex() == 1) {
					updateAllIsoSurfaces();
					updateColorBar();
				}
			}
		});
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addIsosurface();
			}
		});
		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeIsosurface();
			}
		});
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		/** color action.**/
		colorChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				new JColorChooser();
				// The chosen color only changes the button background; getColor reads it when a
				// surface is next applied or added. A cancelled dialog returns null and leaves the
				// color unchanged.
				Color col = colorChooser.getBackground();
				Color color = JColorChooser.showDialog(parent,
						"Choose", col);
				if (color != null) {
					colorChooser.setBackground(color);
				}
			}
		});
		colorbar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (colorbar.isSelected()) {
					drawColorBar();
				} else {
					removeColorBar();
				}
			}
		});
		invert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Inverting the map, or choosing another map, recolors the bar and every surface
				// whether or not render on the fly is checked.
				updateColorBar();
				updateAllIsoSurfaces();
			}
		});
		colorMaps.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateColorBar();
				updateAllIsoSurfaces();
			}
		});
		colorScheme.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// By color disables the map, the range fields and the color bar, and removes any
				// bar shown; by value enables them and disables the color button.
				if (colorScheme.getSelectedIndex() == 0) {
					colorMaps.setEnabled(false);
					minText.setEnabled(false);
					maxText.setEnabled(false);
					colorbar.setSelected(false);
					colorbar.setEnabled(false);
					removeColorBar();
					colorChooser.setEnabled(true);
				} else if (colorScheme.getSelectedIndex() == 1) {
					colorMaps.setEnabled(true);
					minText.setEnabled(true);
					maxText.setEnabled(true);
					colorbar.setEnabled(true);
					colorChooser.setEnabled(false);
				}
			}
		});
		// setSelectedIndex fires this combo's action listeners, so the enabled state of the color
		// controls is set even when index 0 is already selected; molecular-orbital data then
		// switches the scheme to by value.
		colorScheme.setSelectedIndex(0);
		if (density != null
				&& density.getMode() == VolumetricData.MOLECULAR_ORBITAL) {
			colorScheme.setSelectedIndex(1);
		}
	}

	/**
	 * Parses the min and max fields, falling back to the range read at init. Parsing stops at the
	 * first bad field: with min "0.5" and max "x" the result is {0.5, maxval}, while a bad min
	 * keeps both defaults.
	 */
	private float[] getMinMaxVal() {
		float tmpmin = minval;
		float tmpmax = maxval;
		try {
			tmpmin = Float.parseFloat(minText.getText().trim());
			tmpmax = Float.parseFloat(maxText.getText().trim());
		} catch (Exception e) {
		}
		return new float[]{tmpmin, tmpmax};
	}

	private void drawColorBar() {
		// Any bar already shown is detached first, so only one bar is attached to the root branch.
		removeColorBar();
		ColorMap map =
				(ColorMap) colorMaps.getSelectedItem();
		boolean b = invert.isSelected();
		try {
			float minmax[] = getMinMaxVal();
			bar = new ColorBar(map, b, new Float(minmax[0]),
					new Float(minmax[1]), parent);
			// Bar interpolation follows the first data set, which need not be the selected one.
			bar.setInterpolationMode(parent.getAssociatedVolumetricData()[0].getInterpolationScheme());
			bar.create();
		} catch (Exception exc) {
			// no bar is added when it could not be made, neither null nor the last one
			exc.printStackTrace();
			return;
		}
		parent.getRootBranch().addChild(bar);
		logger.debug("colorbar added.");
	}

	private void updateColorBar() {
		// Does nothing before the first bar is drawn; otherwise it rebuilds the bar in place with
		// the current map, inversion and range.
		if (bar != null) {
			ColorMap map =
					(ColorMap) colorMaps.getSelectedItem();
			boolean b = invert.isSelected();
			float minmax[] = getMinMaxVal();
			bar.recreate(map, b, new Float(minmax[0]),
					new Float(minmax[1]));
		}
	}

	private void removeColorBar() {
		if (bar != null) {
			// The reference is kept, so a later drawColorBar or updateColorBar still acts on this
			// bar.
			bar.detach();
		}
	}

	/**
	 * update color of all isosurfaces according to values.
	 */
	private void updateAllIsoSurfaces() {
		int n = isosurfaces.getItemCount();
		// Each surface is recolored from its own value, not the slider's, and rebuilt; IDs and
		// controls are refreshed afterwards.
		for (int i = 0; i < n; i++) {
			Isosurface surf = (Isosurface) isosurfaces.getItemAt(i);
			Color3f c3f = getColor(surf.getValue());
			surf.setColor(c3f);
			surf.createIsoSurface();
		}
		updateGUI();
	}

	/**
	 * Scheme 0 converts the button color from 0–255 components to the 0–1 floats Color3f uses, so
	 * red 255 becomes 1.0. Scheme 1 maps the value through BaseColorMap.getLogScaledValue over the
	 * min/max fields, then looks it up in the selected map, inverted if that box is checked.
	 */
	private Color3f getColor(float value) {
		Color3f c3f = null;
		if (colorScheme.getSelectedIndex() == 0) {
			Color c = colorChooser.getBackground();
			c3f = new Color3f(c.getRed() / 255.0f,
					c.getGreen() / 255.0f, c.getBlue() / 255.0f);
		} else if (colorScheme.getSelectedIndex() == 1) {
			double tmpmin = minval;
			double tmpmax = maxval;
			try {
				// Same fallback as getMinMaxVal, in double precision.
				tmpmin = Double.parseDouble(minText.getText().trim());
				tmpmax = Double.parseDouble(maxText.getText().trim());
			} catch (Exception e) {
			}
			double d = BaseColorMap.getLogScaledValue(tmpmin, tmpmax, value);
			ColorMap map = (ColorMap) colorMaps.getSelectedItem();
			boolean b = invert.isSelected();
			c3f = map.getColor3f((float) d, b);
		}
		return c3f;
	}

	private void applyChanges() {
		applyChanges(true);
	}

	/**
	 * With no surface selected, a new one is added instead. updateControls false skips writing the
	 * surface's settings back into the controls.
	 */
	private void applyChanges(boolean updateControls) {
		Object obj = isosurfaces.getSelectedItem();
		// For example, clicking apply on an empty list creates the first surface from the current
		// controls.
		if (obj == null) {
			addIsosurface();
			return;
		}
		Isosurface surf = (Isosurface) obj;
		updateIsoSurface(surf);
		if (updateControls) {
			updateGUI();
		}
	}

	private void updateIsoSurface(Isosurface surf) {
		// The color is computed from the slider value being applied, so in the by-value scheme it
		// matches the surface's new level; createIsoSurface runs last so the geometry is rebuilt
		// with every new setting.
		float val = valueSlider.getValue();
		Color3f c3f = getColor(val);
		surf.setColor(c3f);
		float trans = transparencySelector.getTransparency();
		surf.setValue(val);
		surf.setTransparency(trans);
		// The index follows the combo order: 0 is built-in, 1 is Java3D.
		surf.setNormalGenerator(normalSelector.getSelectedIndex());
		surf.createIsoSurface();
	}

	private void addIsosurface() {
		try {
			float val = valueSlider.getValue();
			// Without a current data set nothing is built, but updateGUI still runs after the try.
			if (density == null) {
				logger.info("no volumetric data allocated.");
				return;
			}
			Color3f c3f = getColor(val);
			float trans = transparencySelector.getTransparency();
			// The list size gives the new surface the next ID, for example 2 when two surfaces
			// already exist.
			Isosurface surf = new Isosurface(parent,
					density, c3f, val, trans, isosurfaces.getItemCount());
			// Records which entry in the data selector the surface was built from.
			surf.setChargeID(dataSelector.getSelectedIndex());
			if (parent instanceof FBZ) {
				// For an FBZ viewer the surface is clipped to that viewer's planes.
				surf.setClippingPlane(((FBZ) parent).getFBZ().getPlanes());
			}
			surf.setNormalGenerator(normalSelector.getSelectedIndex());
			surf.createIsoSurface();
			// The surface is listed and selected before it is attached under the root transform; a
			// failure is printed and leaves the earlier steps in place.
			isosurfaces.addItem(surf);
			isosurfaces.setSelectedItem(surf);
			transformGroup.addChild(surf);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		updateGUI();
	}

	private void removeIsosurface() {
		Object obj = isosurfaces.getSelectedItem();
		if (obj == null) {
			logger.info("no isosurface selected");
			return;
		}
		try {
			Isosurface surf = (Isosurface) obj;
			// The surface is detached from the scene graph first, then dropped from the list;
			// updateGUI renumbers the rest.
			surf.detach();
			isosurfaces.removeItem(surf);
			updateGUI();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private void updateGUI() {
		// IDs are rewritten as list positions, so after removing the second of three surfaces the
		// third becomes ID 1.
		for (int i = 0; i < isosurfaces.getItemCount(); i++) {
			Isosurface surf = (Isosurface) isosurfaces.getItemAt(i);
			surf.setID(i);
		}
		Object o = isosurfaces.getSelectedItem();
		if (o != null) {
			Color3f c = ((Isosurface) o).getColor();
			// Color(float, float, float) expects components from 0 to 1, which matches the Color3f
			// values getColor produces.
			colorChooser.setBackground(new Color(c.x, c.y, c.z));
			transparencySelector.setTransparency(
					((Isosurface) o).getTransparency());
			valueSlider.setValue(((Isosurface) o).getValue());
			normalSelector.setSelectedIndex(((Isosurface) o).getNormalGenerator());
		}
	}

	@Override
	public void configDataUpdate(boolean rescaleOnUpdate,
			ConfigDataUpdateEvent e) {
		// Refreshes the root and data first, because init reads both and rebuilds every control
		// from scratch. A viewer left without volumetric data closes the panel.
		transformGroup = parent.getRootTransform();
		densities = parent.getAssociatedVolumetricData();
		if (densities == null) {
			dispose();
			return;
		}
		// The old controls are removed so that init's new panels replace them instead of stacking
		// beneath them.
		getContentPane().removeAll();
		init();
		updateGUI();
	}

	/**
	 * Always asks to be notified of configuration updates.
	 */
	@Override
	public boolean needsUpdate() {
		return true;
	}

	/** Stops hearing of config changes once closed. */
	@Override
	public void dispose() {
		// Unregisters under the same MainPanel check the constructor used to register.
		if (parent instanceof MainPanel) ((CoordsViewerInterface) parent).getCD().unregister(this);
		super.dispose();
	}

	/**
	 * The no-argument update is ignored; only the event form rebuilds the panel.
	 */
	@Override
	public void configDataUpdate(){}
}
