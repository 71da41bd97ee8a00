/*
 * Builds an internal frame for placing flat contour slices of volumetric data in the 3D view and
 * editing them. A translucent GuidePlane previews each slice: the normal text fields, rotation
 * sliders and origin sliders move it. The apply, add and remove buttons turn its origin and
 * normal, plus the min, max, transparency and colour map settings, into Contour nodes under the
 * root transform. The contour combo lists those nodes, and selecting one copies its settings back
 * into the controls through updateGUI. Positions pass between slider units and Java3D coordinates
 * through the cell rows in bounds, the offset jusin and the scale lenmax, which setCOMAndLenMax
 * refreshes before contours are built or updated. With render on the fly checked, slider,
 * rotation, transparency and min/max changes rebuild the selected contour at once.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import Jama.Matrix;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.colormap.ColorMap;
import ciss.phase_viewer.acviewer.colormap.ColorMapChangeEvent;
import ciss.phase_viewer.acviewer.colormap.ColorMapChangeListener;
import ciss.phase_viewer.acviewer.colormap.ColorMapPanel;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.scenegraphelements.Contour;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.primitiveguis.TransparencySelector;
import ciss.phase_viewer.primitiveguis.ValueSlider;
import ciss.phase_viewer.primitiveguis.ValueSliderListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * Listens to the colour map panel and to the three origin sliders. When the parent is a MainPanel
 * it also listens to config data changes, each of which rebuilds the guide plane.
 */
public class ContourPanel extends InternalFrameChase implements
        ColorMapChangeListener, ValueSliderListener, ConfigData {

	private Logger logger = Logger.getLogger(ContourPanel.class.getName());
	private J3DPanel parent;

	/**
	 * Each row bounds[i] is used as one cell vector: row sums give slider ranges, and the rows
	 * weighted by fractional coordinates give Cartesian positions.
	 */
	private float[][] bounds; // unit cell
	/**
	 * Scale between Java3D and real coordinates, where real = j3d * lenmax + jusin. It is reset to
	 * 1.0 on every setCOMAndLenMax call and read from the TGAtom only for a MainPanel parent.
	 */
	private double lenmax;
	/**
	 * Offset subtracted before scaling into Java3D coordinates; it is created as zeros on first
	 * use.
	 */
	private double[] jusin;

	private JTextField textNormalX, textNormalY, textNormalZ;
	private JTextField textRotX, textRotY, textRotZ;
	private ValueSlider vsliderRotX, vsliderRotY;
	private JComboBox planeSelector;
	private ColorMapPanel colorBarPanel;

	/**
	 * Registration with the config data source happens only for a MainPanel parent, and dispose
	 * undoes it under the same test. init reads element 0 of the parent's associated volumetric
	 * data, so at least one data set has to exist.
	 */
	public ContourPanel(J3DPanel parent) {
		super("contour panel", new Dimension(450, 550));
		this.parent = parent;
		parent.addDisposeOnExit(this);
		if (parent instanceof MainPanel) {
			((CoordsViewerInterface) parent).getCD().register(this);
		}
		bounds = ((ChaseTransformGroup) parent.getRootTransform())
		        .getEffectiveBounds();
		init();
		setVisible(true);
	}

	/**
	 * transRot picks rotation axes by the selected index: 0 is xy, 1 is xz and 2 is yz, so the
	 * order of these entries matters.
	 */
	private String[] planes = new String[3];

	{
		planes[0] = "xy";
		planes[1] = "xz";
		planes[2] = "yz";
	}

	private JButton initRot;
	private ValueSlider sliderCenterX, sliderCenterY, sliderCenterZ;
	private JPanel centerPanel;
	private JButton btnColorBar;
	private JComboBox dataCombo;
	private JComboBox comboContour;
	private MyComboBoxModel comboContourModel;
	private JTextField textMin, textMax;
	private DecimalFormat formexp = new DecimalFormat("0.00E0");
	private GuidePlane guidePlane;
	private TransparencySelector transp;
	private JCheckBox ontheFly; // on the fly rendering.
	/**
	 * Origin of the first volumetric data set, read in init; createPlanePanel subtracts it from
	 * the origin slider ranges.
	 */
	private float[] origin;

	/**
	 * Resets the origin slider ranges after a cell change to 0 .. row sum * lenmax. For example, a
	 * row (10, 0, 0) with lenmax 1 gives 0 .. 10. The data origin is not subtracted here, unlike
	 * in createPlanePanel.
	 */
	private void updateCenterPanel() {
		sliderCenterX.setMinMax(0.0f,
		        (bounds[0][0] + bounds[0][1] + bounds[0][2]) * (float) lenmax);
		sliderCenterY.setMinMax(0.0f,
		        (bounds[1][0] + bounds[1][1] + bounds[1][2]) * (float) lenmax);
		sliderCenterZ.setMinMax(0.0f,
		        (bounds[2][0] + bounds[2][1] + bounds[2][2]) * (float) lenmax);
	}

	/**
	 * createPlanePanel runs before dataCombo exists, so its setCOMAndLenMax(false) call cannot
	 * take the data-origin branch for a non-MainPanel parent, and jusin stays zero until a later
	 * refresh.
	 */
	private void init() {
		// getting associated volumetric data
		VolumetricData[] vdata = parent.getAssociatedVolumetricData();
		// Only the first data set's origin is read, and it stays fixed even when another entry is
		// chosen in dataCombo.
		origin = vdata[0].getOrigin();
		logger.debug("origin: " + origin[0] + ", " + origin[1] + ", "
		        + origin[2]);

		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel planepanel = createPlanePanel();
		JPanel apppanel = createAppearancePanel();
		JPanel pa = new JPanel();
		pa.setLayout(new BorderLayout());
		pa.add(apppanel, BorderLayout.NORTH);
		tabbedPane.addTab("plane", planepanel);
		tabbedPane.addTab("appearance", pa);

		// volumetric data combo.
		dataCombo = new JComboBox();
		for (int i = 0; i < vdata.length; i++) {
			dataCombo.addItem(vdata[i]);
		}
		JPanel pdataCombo = new JPanel();
		pdataCombo.setBorder(new TitledBorder("data"));
		pdataCombo.add(dataCombo);

		// contour combo
		JPanel pcomboContour = new JPanel();
		pcomboContour.setBorder(new TitledBorder("plane"));
		comboContourModel = new MyComboBoxModel();
		comboContour = new JComboBox(comboContourModel);
		Object[] cdc = null;
		ChaseTransformGroup tgroup = (ChaseTransformGroup) parent
		        .getRootTransform();
		// Contours already under the root transform are listed so they can be edited; a null
		// result is treated like an empty one.
		cdc = tgroup.getChildren(Contour.class);
		if (!(cdc == null || cdc.length == 0)) {
			for (int i = 0; i < cdc.length; i++) {
				comboContour.addItem(cdc[i]);
			}
		}
		pcomboContour.add(comboContour);
		ontheFly = new JCheckBox("render on the fly");

		JPanel pp = new JPanel();
		pp.setLayout(new BoxLayout(pp, BoxLayout.X_AXIS));
		pp.add(pcomboContour);
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(pdataCombo);
		pane.add(pp);

		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		JPanel btnPanel = new JPanel();
		JButton apply = new JButton("apply");
		JButton add = new JButton("add");
		JButton remove = new JButton("remove");
		JButton close = new JButton("close");
		btnPanel.add(ontheFly);
		btnPanel.add(apply);
		btnPanel.add(add);
		btnPanel.add(remove);
		btnPanel.add(close);

		container.add(pane, BorderLayout.NORTH);
		container.add(tabbedPane, BorderLayout.CENTER);
		container.add(btnPanel, BorderLayout.SOUTH);

		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// when user selects close button on this panel, the guide
				// plane should be removed.
				removeGuidePlane();
				dispose();
			}
		});

		// Apply updates the selected contour, or adds one when the list is empty (see
		// recreateContour). Like the other buttons, it then hides the preview plane.
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				recreateContour();
				removeGuidePlane();
			}
		});

		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				drawContour();
				removeGuidePlane();
			}
		});

		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				removeContour();
				removeGuidePlane();
			}
		});

		// Selecting another contour reloads its settings into the controls and hides the preview.
		comboContour.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateGUI();
				removeGuidePlane();
			}
		});

		// In on-the-fly mode the guide plane becomes fully transparent (1.0) so only the contour
		// shows, and the contour is rebuilt at once. Unchecking restores the default 0.7. Nothing
		// happens while no guide plane exists.
		ontheFly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (guidePlane != null) {
					if (ontheFly.isSelected()) {
						guidePlane.setTransparency(1.0f);
						recreateContour();
					} else {
						guidePlane.resetTransparency();
					}
				}
			}
		});

		// Fills the controls from the initially selected contour; does nothing when the combo is
		// empty.
		updateGUI();
	}

	/**
	 * The null check covers calls made before any guide plane has been built.
	 */
	private void removeGuidePlane() {
		if (guidePlane != null) {
			guidePlane.removeGuidePlane();
		}
	}

	/**
	 * Refreshes with the check enabled, so a moved centre also shifts the guide plane.
	 */
	private void setCOMAndLenMax() {
		setCOMAndLenMax(true);
	}

	/**
	 * For a MainPanel parent, lenmax and jusin both come from the TGAtom root. With check set and
	 * a changed centre, jusin is updated in place and the guide plane origin moves by (old - new)
	 * / lenmax, so the plane keeps the same real position. Without check, the new array is adopted
	 * and the plane is not moved. Any other parent keeps lenmax 1.0 and copies the selected data
	 * set's origin into jusin, or leaves jusin unchanged when nothing is selected.
	 */
	private void setCOMAndLenMax(boolean check) {
		lenmax = 1.0;
		if (jusin == null) {
			jusin = new double[3];
			for (int i=0;i<3;++i)
				jusin[i] = 0.0;
		}

		if (parent instanceof MainPanel) {
			TGAtom tgatom = (TGAtom) parent.getRootTransform();
			double[] jusin_buff = tgatom.getJusin();
			lenmax = tgatom.getLenMax();
			boolean comChanged = false;
			for (int i = 0; i < 3; i++) {
				if (jusin_buff[i] != jusin[i]) {
					comChanged = true;
					break;
				}
			}

			// The call from createPlanePanel passes false, since the guide plane has no position
			// to correct yet.
			if (!check) {
				jusin = jusin_buff;
				return;
			}

			logger.debug("jusin : " + jusin[0] + ", " + jusin[1] + ", "
			        + jusin[2]);
			logger.debug("jusin_buff : " + jusin_buff[0] + ", "
			        + jusin_buff[1] + ", " + jusin_buff[2]);
			// Example: jusin (0, 0, 0) becoming (2, 0, 0) with lenmax 4 gives diff.x = -2, so
			// origin.x moves by -0.5. The real x is unchanged: (o - 0.5) * 4 + 2 = 4o.
			if (comChanged) {
				double[] diff = new double[3];
				for (int i = 0; i < 3; i++) {
					diff[i] = jusin[i] - jusin_buff[i];
					jusin[i] = jusin_buff[i];
				}
				// update origin
				if (guidePlane != null) {
					Point3f orig = guidePlane.getOrigin();
					orig.x += (float) (diff[0] / lenmax);
					orig.y += (float) (diff[1] / lenmax);
					orig.z += (float) (diff[2] / lenmax);
					guidePlane.setOrigin(orig);
				}
			}
			logger.debug("lenmax: " + lenmax);
			logger.debug("jusin: " + jusin[0] + " " + jusin[1] + " " + jusin[2]);

		} else {
			// Non-MainPanel parents keep scale 1 and use the selected data origin as the offset.
			float[] tmp = new float[3];
			// trying to get correct com
			if (dataCombo != null && dataCombo.getSelectedIndex() >= 0) {
				tmp = ((VolumetricData)dataCombo.getSelectedItem()).getOrigin();
				for (int i=0;i<tmp.length;++i)
					jusin[i] = tmp[i];
				return;
			}
		}
	}

	/**
	 * Builds the direction and origin tabs and creates the guide plane. sizex and sizey are the
	 * lengths of the vectors (bounds[0][0], bounds[1][0], bounds[2][0]) and (bounds[0][1],
	 * bounds[1][1], bounds[2][1]), used as half-extents. For example, a cubic cell of edge 10
	 * gives a 20 x 20 quad.
	 */
	private JPanel createPlanePanel() {
		setCOMAndLenMax(false);
		// setting bounds
		bounds = ((ChaseTransformGroup) parent.getRootTransform())
		        .getEffectiveBounds();
		float sizex = (float) Math.sqrt(Math.pow(bounds[0][0], 2.0)
		        + Math.pow(bounds[1][0], 2.0) + Math.pow(bounds[2][0], 2.0));
		float sizey = (float) Math.sqrt(Math.pow(bounds[0][1], 2.0)
		        + Math.pow(bounds[1][1], 2.0) + Math.pow(bounds[2][1], 2.0));
		logger.debug("effective bounds: " + sizex + ", " + sizey);
		// guide plane initialization
		if (guidePlane == null) {
			guidePlane = new GuidePlane(parent.getRootTransform(), sizex, sizey);
		}
		JPanel ret = new JPanel();
		ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));
		JPanel normalPanel = new JPanel();
		normalPanel.setLayout(new BoxLayout(normalPanel, BoxLayout.X_AXIS));
		normalPanel.setBorder(new TitledBorder("normal vector of plane"));
		JPanel tnx = new JPanel();
		tnx.setBorder(new TitledBorder("x"));
		textNormalX = new JTextField(10);
		// The default normal (0, 0, 1) matches the guide plane's unrotated normal along local z.
		textNormalX.setText("0.0");
		tnx.add(textNormalX);
		JPanel tny = new JPanel();
		tny.setBorder(new TitledBorder("y"));
		textNormalY = new JTextField(10);
		textNormalY.setText("0.0");
		tny.add(textNormalY);
		JPanel tnz = new JPanel();
		tnz.setBorder(new TitledBorder("z"));
		textNormalZ = new JTextField(10);
		tnz.add(textNormalZ);
		textNormalZ.setText("1.0");

		normalPanel.add(tnx);
		normalPanel.add(tny);
		normalPanel.add(tnz);

		JPanel rotPanel = new JPanel();
		rotPanel.setLayout(new BoxLayout(rotPanel, BoxLayout.Y_AXIS));
		rotPanel.setBorder(new TitledBorder("rotation (degrees)"));
		RotListener rlistener = new RotListener();

		// Both rotation sliders feed RotListener, which applies only the change since the last
		// value (see transRot).
		vsliderRotX = new ValueSlider(-180, 180);
		vsliderRotX.setTitleForBorder("around axis1");
		vsliderRotX.setOrientation(ValueSlider.HORIZONTAL);
		vsliderRotX.addValueSliderListener(rlistener);
		vsliderRotY = new ValueSlider(-180, 180);
		vsliderRotY.setTitleForBorder("around axis2");
		vsliderRotY.setOrientation(ValueSlider.HORIZONTAL);
		vsliderRotY.addValueSliderListener(rlistener);

		planeSelector = new JComboBox(planes);
		initRot = new JButton("init rotation");

		JPanel pplane = new JPanel();
		pplane.setBorder(new TitledBorder(""));
		pplane.add(initRot);
		pplane.add(planeSelector);
		rotPanel.add(pplane);
		rotPanel.add(vsliderRotX);
		rotPanel.add(vsliderRotY);

		centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.setBorder(new TitledBorder("origin"));
		for (int i = 0; i < 3; i++) {
			logger.debug("cell : " + bounds[i][0] + " " + bounds[i][1] + " "
			        + bounds[i][2]);
		}

		JPanel norpanel = new JPanel();
		norpanel.setLayout(new BorderLayout());
		norpanel.add(normalPanel, BorderLayout.NORTH);
		norpanel.add(rotPanel, BorderLayout.CENTER);

		JTabbedPane tp = new JTabbedPane();
		tp.addTab("direction", norpanel);
		tp.addTab("origin", centerPanel);
		ret.add(tp);

		// Origin slider ranges run from 0 to (row sum - data origin component) * lenmax. For
		// example, row (10, 0, 0), origin.x 1 and lenmax 1 give 0 .. 9.
		float boundmax1, boundmax2, boundmax3;
		boundmax1 = bounds[0][0] + bounds[0][1] + bounds[0][2] - origin[0];
		boundmax2 = bounds[1][0] + bounds[1][1] + bounds[1][2] - origin[1];
		boundmax3 = bounds[2][0] + bounds[2][1] + bounds[2][2] - origin[2];
		sliderCenterX = new ValueSlider(0.0f, boundmax1 * (float) lenmax);
		sliderCenterX.setTitleForBorder("axis 1");
		sliderCenterX.setOrientation(ValueSlider.HORIZONTAL);
		sliderCenterX.addValueSliderListener(this);
		sliderCenterY = new ValueSlider(0.0f, boundmax2 * (float) lenmax);
		sliderCenterY.setTitleForBorder("axis 2");
		sliderCenterY.setOrientation(ValueSlider.HORIZONTAL);
		sliderCenterY.addValueSliderListener(this);
		sliderCenterZ = new ValueSlider(0.0f, boundmax3 * (float) lenmax);
		sliderCenterZ.setOrientation(ValueSlider.HORIZONTAL);
		sliderCenterZ.setTitleForBorder("axis 3");
		sliderCenterZ.addValueSliderListener(this);

		JPanel xpanel = new JPanel();
		xpanel.add(sliderCenterX);
		JPanel ypanel = new JPanel();
		ypanel.add(sliderCenterY);
		JPanel zpanel = new JPanel();
		zpanel.add(sliderCenterZ);

		centerPanel.add(xpanel);
		centerPanel.add(ypanel);
		centerPanel.add(zpanel);

		// caret listeners
		CaretListener clist = new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				updateGuidePlaneFromNormal();
			}
		};
		textNormalX.addCaretListener(clist);
		textNormalY.addCaretListener(clist);
		textNormalZ.addCaretListener(clist);
		// Resets to the unrotated xy orientation. prevx and prevy are cleared too, so the next
		// slider move is measured from zero rather than from the old angle.
		initRot.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				vsliderRotX.setValue(0.0f);
				vsliderRotY.setValue(0.0f);
				prevx = 0.0;
				prevy = 0.0;
				textNormalX.setText("0.0");
				textNormalY.setText("0.0");
				textNormalZ.setText("1.0");

				updateGuidePlaneFromNormal();
				recreateContour();
				removeGuidePlane();
			}
		});

		return ret;
	}

	/**
	 * Initial min and max come from the first data set and are also shown in the frame title in
	 * 0.00E0 form; for example, 0.0123 is shown as 1.23E-2.
	 */
	private JPanel createAppearancePanel() {
		JPanel ret = new JPanel();
		ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));

		// min & max
		JPanel pminmax = new JPanel();
		pminmax.setLayout(new BoxLayout(pminmax, BoxLayout.X_AXIS));
		textMin = new JTextField(10);
		textMax = new JTextField(10);
		float minv = parent.getAssociatedVolumetricData()[0].getMinVal();
		float maxv = parent.getAssociatedVolumetricData()[0].getMaxVal();

		setTitle(getTitle() + " min: " + formexp.format(minv) + ", max: "
		        + formexp.format(maxv));

		// Each valid number is pushed to the colour map panel; text that does not parse, such as
		// an empty field or a lone minus sign, is ignored.
		textMin.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent ce) {
				try {
					float min = Float.parseFloat(textMin.getText().trim());
					colorBarPanel.setMinVal(min);
				} catch (Exception e) {
				}
			}
		});
		textMax.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent ce) {
				try {
					float max = Float.parseFloat(textMax.getText().trim());
					colorBarPanel.setMaxVal(max);
				} catch (Exception e) {
				}
			}
		});
		JPanel pmin = new JPanel();
		pmin.setBorder(new TitledBorder("min"));
		pmin.add(textMin);
		JPanel pmax = new JPanel();
		pmax.setBorder(new TitledBorder("max"));
		pmax.add(textMax);
		pminmax.add(pmin);
		pminmax.add(pmax);

		// transparency
		JPanel ptrans = new JPanel();
		ptrans.setLayout(new BoxLayout(ptrans, BoxLayout.X_AXIS));
		transp = new TransparencySelector();
		ptrans.add(transp);
		// Transparency changes rebuild the contour only in on-the-fly mode; otherwise they wait
		// for apply or add.
		transp.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				if (ontheFly.isSelected()) {
					recreateContour();
				}
			}
		});

		// colormap
		colorBarPanel = new ColorMapPanel(parent);
		colorBarPanel.setLayout(new BoxLayout(colorBarPanel, BoxLayout.Y_AXIS));
		colorBarPanel.addColorBarChangeListener(this);

		ret.add(pminmax);
		ret.add(ptrans);
		ret.add(colorBarPanel);

		// The fields are filled only after colorBarPanel exists, because the caret listeners above
		// write to it.
		textMin.setText(String.valueOf(minv));
		textMax.setText(String.valueOf(maxv));

		// This second listener pair rebuilds live while typing, in on-the-fly mode only. Text that
		// does not parse makes setContourParameters return early, so the contour keeps its old
		// range.
		textMin.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent arg0) {
				if (!ontheFly.isSelected()) {
					return;
				}
				recreateContour();
			}
		});
		textMax.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent arg0) {
				if (!ontheFly.isSelected()) {
					return;
				}
				recreateContour();
			}
		});
		return ret;
	}

	/**
	 * Converts the origin slider values into a Java3D point. Each value divided by its row sum is
	 * a fractional coordinate. The rows of bounds weighted by those fractions give a real
	 * position, from which jusin is subtracted before dividing by lenmax. For example, in a cubic
	 * cell of edge 10, slider X at 5 gives fraction 0.5 and real x 5; with jusin.x 5 and lenmax 10
	 * the result x is 0.
	 */
	private Point3f getPos() {
		Point3f center = new Point3f(0, 0, 0);
		Point3f center_tmp = new Point3f();
		center_tmp.x = sliderCenterX.getValue()
		        / (bounds[0][0] + bounds[0][1] + bounds[0][2]);
		center_tmp.y = sliderCenterY.getValue()
		        / (bounds[1][0] + bounds[1][1] + bounds[1][2]);
		center_tmp.z = sliderCenterZ.getValue()
		        / (bounds[2][0] + bounds[2][1] + bounds[2][2]);

		center.x = (center_tmp.x * bounds[0][0] + center_tmp.y * bounds[1][0]
		        + center_tmp.z * bounds[2][0] - (float) jusin[0])
		        / (float) lenmax;
		center.y = (center_tmp.x * bounds[0][1] + center_tmp.y * bounds[1][1]
		        + center_tmp.z * bounds[2][1] - (float) jusin[1])
		        / (float) lenmax;
		center.z = (center_tmp.x * bounds[0][2] + center_tmp.y * bounds[1][2]
		        + center_tmp.z * bounds[2][2] - (float) jusin[2])
		        / (float) lenmax;

		return center;
	}

	/**
	 * Same mapping as getPos, but it starts from a given point in slider units instead of the
	 * current slider values.
	 */
	private Point3f getPos(Point3f pos) {
		Point3f ret = new Point3f();
		Point3f tmppos = new Point3f(pos);
		tmppos.x /= (bounds[0][0] + bounds[0][1] + bounds[0][2]);
		tmppos.y /= (bounds[1][0] + bounds[1][1] + bounds[1][2]);
		tmppos.z /= (bounds[2][0] + bounds[2][1] + bounds[2][2]);

		ret.x = (tmppos.x * bounds[0][0] + tmppos.y * bounds[1][0] + tmppos.z
		        * bounds[2][0] - (float) jusin[0]) / (float) lenmax;
		ret.y = (tmppos.x * bounds[0][1] + tmppos.y * bounds[1][1] + tmppos.z
		        * bounds[2][1] - (float) jusin[1]) / (float) lenmax;
		ret.z = (tmppos.x * bounds[0][2] + tmppos.y * bounds[1][2] + tmppos.z
		        * bounds[2][2] - (float) jusin[2]) / (float) lenmax;
		return ret;
	}

	/**
	 * Inverse of getPos. It scales a Java3D point back to real coordinates and solves for
	 * fractional coordinates, with the cell rows as matrix columns. It then multiplies by the row
	 * sums to get slider units. Continuing the getPos example, x 0 gives real 5, fraction 0.5 and
	 * slider value 5. Jama's solve throws when the cell matrix is singular.
	 */
	private Point3f getPosRealCoords(Point3f j3dPos) {
		Point3f ret = new Point3f();

		double[][] tmpbound = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Transposed so that each bounds row becomes a column of A.
				tmpbound[i][j] = bounds[j][i];
			}
		}

		double[][] tmppos = new double[3][1];
		tmppos[0][0] = j3dPos.x * lenmax + jusin[0];
		tmppos[1][0] = j3dPos.y * lenmax + jusin[1];
		tmppos[2][0] = j3dPos.z * lenmax + jusin[2];

		Matrix A = new Matrix(tmpbound);
		Matrix P = new Matrix(tmppos);
		Matrix B = A.solve(P);
		ret.x = (float) B.get(0, 0)
		        * (bounds[0][0] + bounds[0][1] + bounds[0][2]);
		ret.y = (float) B.get(1, 0)
		        * (bounds[1][0] + bounds[1][1] + bounds[1][2]);
		ret.z = (float) B.get(2, 0)
		        * (bounds[2][0] + bounds[2][1] + bounds[2][2]);
		return ret;
	}

	/**
	 * Returns null if any of the three fields is not a float, so callers skip the update. The
	 * vector is not normalised here.
	 */
	private Point3f getNorm() {
		String x = textNormalX.getText();
		String y = textNormalY.getText();
		String z = textNormalZ.getText();
		Point3f ret = null;
		try {
			ret = new Point3f(Float.parseFloat(x.trim()),
			        Float.parseFloat(y.trim()), Float.parseFloat(z.trim()));
		} catch (Exception exc) {
			return null;
		}
		return ret;
	}

	/**
	 * Copies the guide plane's origin and normal, plus the appearance controls, into a contour. If
	 * min or max does not parse, it returns before touching the contour, so nothing changes.
	 * Blended transparency is used in every case.
	 */
	private void setContourParameters(Contour contour) {
		Point3f center = guidePlane.getOrigin();
		Point3f normal = guidePlane.getNormalVector();
		Float min = null;
		Float max = null;
		try {
			min = new Float(textMin.getText().trim());
			max = new Float(textMax.getText().trim());
		} catch (NumberFormatException nfe) {
			return;
		}
		float trans = transp.getTransparency();
		int transmode = TransparencyAttributes.BLENDED;
		ColorMap map = colorBarPanel.getSelectedColorMap();
		boolean b = colorBarPanel.isInvert();

		contour.setNormalVector(normal);
		contour.setMinMax(min, max);
		contour.setOrigin(center);
		contour.setTransparency(trans);
		contour.setTransparencyMode(transmode);
		contour.setColorMap(map);
		contour.setInvert(b);
	}

	/**
	 * Default model that also logs each selection.
	 */
	class MyComboBoxModel extends DefaultComboBoxModel {
		@Override
		public void setSelectedItem(Object anObject) {
			logger.debug("set selected item : " + anObject);
			super.setSelectedItem(anObject);
		}
	}

	/**
	 * Applies the controls to the selected contour and rebuilds it. With an empty list it adds a
	 * new contour instead, so apply acts as add the first time. Any exception is printed and
	 * swallowed, so GUI listeners keep running.
	 */
	private void recreateContour() {
		try {
			setCOMAndLenMax();
			if (comboContourModel.getSize() == 0) {
				drawContour();
				return;
			}
			Contour contour = (Contour) comboContourModel.getSelectedItem();
			if (contour == null) {
				logger.error("contour is null!!!!");
			}
			setContourParameters(contour);
			contour.recreateContour();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Builds a contour for the selected data set with the current lenmax and jusin, attaches it
	 * under the root transform and appends it to the combo. IDs are 1-based by position: with two
	 * contours listed, the new one gets 3, which matches the renumbering in removeContour. Under
	 * an FBZ parent the contour is clipped by the FBZ planes.
	 */
	private void drawContour() {
		setCOMAndLenMax();
		int count = comboContour.getItemCount();
		Contour contour = null;
		contour = new Contour(parent,
		        (VolumetricData) dataCombo.getSelectedItem(), lenmax, jusin);
		if (parent instanceof FBZ) {
			contour.setClippingPlane(((FBZ) parent).getFBZ().getPlanes());
		}
		contour.setID(count + 1);
		// The charge ID is the data set's index in dataCombo.
		contour.setChargeID(dataCombo.getSelectedIndex());
		setContourParameters(contour);
		setCOMAndLenMax();
		contour.createContour();

		// attaching new contour
		TransformGroup tg = parent.getRootTransform();

		tg.addChild(contour);
		comboContourModel.addElement(contour);
		// DefaultComboBoxModel selects the first element added to an empty list, so updateGUI then
		// shows it. Later additions leave the selection as it was.
		updateGUI();
	}

	/**
	 * Removes the selected contour from the combo and the scene, renumbers the rest 1..n, and
	 * selects the previous entry. For example, removing index 2 of four leaves IDs 1, 2, 3 and
	 * selects index 1; removing index 0 selects the new index 0.
	 */
	private void removeContour() {
		if (comboContour.getSelectedIndex() < 0) {
			return;
		}

		int oldind = comboContour.getSelectedIndex();
		try {
			Object obj = comboContour.getSelectedItem();
			comboContourModel.removeElementAt(oldind);
			// Removing from the model only changes the list; detaching takes the geometry out of
			// the scene.
			if (obj != null) {
				((BranchGroup) obj).detach();
			}
			for (int i = 0; i < comboContourModel.getSize(); i++) {
				Object ob = comboContourModel.getElementAt(i);
				((Contour) ob).setID(i + 1);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// nothing left to select
		if (comboContour.getItemCount() == 0) {
			return;
		}
		if (oldind == 0) {
			comboContour.setSelectedIndex(0);
		} else {
			comboContour.setSelectedIndex(oldind - 1);
		}
	}

	// changing GUI state when contour selection changed.
	private DecimalFormat decform = new DecimalFormat("0.000");

	/**
	 * Copies the selected contour's normal, transparency, range and origin into the controls.
	 * dontShow stays true meanwhile, so caret events raised by the text updates do not attach the
	 * guide plane through updateGuidePlane.
	 */
	private void updateGUI() {
		if (comboContourModel.getSize() <= 0) {
			return;
		}
		dontShow = true;
		// The current jusin and lenmax are needed to convert the contour origin into slider units
		// below.
		setCOMAndLenMax();
		Contour contour = (Contour) comboContour.getSelectedItem();
		if (contour == null)
		 {
			return;// plane combo is empty
		}
		contour.getOrigin();

		Point3f normal = contour.getNormalVector();

		// update normal vector
		textNormalX.setText(decform.format(normal.x));
		textNormalY.setText(decform.format(normal.y));
		textNormalZ.setText(decform.format(normal.z));

		// update transparency
		float trans = contour.getTransparency();
		transp.setTransparency(trans);

		// update min and max
		textMin.setText(String.valueOf(contour.getMinVal()));
		textMax.setText(String.valueOf(contour.getMaxVal()));

		Point3f p = getPosRealCoords(contour.getOrigin());
		sliderCenterX.setValue(p.x);
		sliderCenterY.setValue(p.y);
		sliderCenterZ.setValue(p.z);
		dontShow = false;
	}

	// for color bar change
	@Override
	public void colorMapChanged(ColorMapChangeEvent event) {
		ColorMap colorMap = event.getColorMap();
		if (colorMap == null) {
			return;
		}
		boolean invert = event.invert();
		Object obj = comboContour.getSelectedItem();

		if (obj != null) {
			Contour cont = (Contour) obj;
			cont.setColorMap(colorMap);
			logger.debug("invert: " + invert);
			cont.setInvert(invert);
			cont.recreateContour();
		}
	}

	// for value slider change
	@Override
	public void valueSliderValueChanged() {
		updateGuidePlane();
		if (ontheFly.isSelected()) {
			recreateContour();
		}
	}

	/**
	 * Re-orients the guide plane from the typed normal and places it at the origin slider
	 * position; does nothing until all three fields parse.
	 */
	private void updateGuidePlaneFromNormal() {
		Point3f no = getNorm();
		if (no == null) {
			return;
		}
		guidePlane.setNormalVector(no);
		guidePlane.setOrigin(getPos());
		guidePlane.updateGuidePlane();
	}

	/**
	 * Creates a guide plane with corners at ±1 if none exists. transRot returns the identity when
	 * the rotation sliders have not moved, so origin changes keep the current orientation.
	 */
	private void updateGuidePlane() {
		if (guidePlane == null) {
			guidePlane = new GuidePlane(parent.getRootTransform());
		}
		logger.debug("updating guide plane...");
		guidePlane.setOrigin(getPos());
		guidePlane.setTransformRot(transRot());
	}

	/**
	 * Rotation slider values, in degrees, already applied to the guide plane; transRot works on
	 * differences from these.
	 */
	private double prevx = 0.0, prevy = 0.0;

	/**
	 * Returns only the rotation added since the last call, because the guide plane accumulates
	 * rotations. For example, slider 1 moving from 30 to 45 gives 15 degrees (about 0.262 rad) and
	 * prevx becomes 45. The plane selector picks the axes: xy uses X and Y, xz uses X and Z, and
	 * yz uses Y and Z. The result is tx * ty, so when applied to a point the second rotation acts
	 * first.
	 */
	private Transform3D transRot() {
		double rotx = 0., roty = 0.;
		rotx = (vsliderRotX.getValue() - prevx) * (Math.PI / 180.);
		roty = (vsliderRotY.getValue() - prevy) * (Math.PI / 180.);
		if (rotx == 0.0 && roty == 0.0) {
			return new Transform3D();
		}
		prevx = vsliderRotX.getValue();
		prevy = vsliderRotY.getValue();

		Transform3D tx = new Transform3D();
		Transform3D ty = new Transform3D();
		if (planeSelector.getSelectedIndex() == 0) {
			if (rotx != 0) {
				tx.rotX(rotx);
			}
			if (roty != 0) {
				ty.rotY(roty);
			}
		} else if (planeSelector.getSelectedIndex() == 1) {
			if (rotx != 0) {
				tx.rotX(rotx);
			}
			if (roty != 0) {
				ty.rotZ(roty);
			}
		} else if (planeSelector.getSelectedIndex() == 2) {
			if (rotx != 0) {
				tx.rotY(rotx);
			}
			if (roty != 0) {
				ty.rotZ(roty);
			}
		}

		tx.mul(ty);
		return tx;
	}

	@Override
	public void configDataUpdate(boolean rescaleOnUpdate,
	        ConfigDataUpdateEvent e) {
		// Every config update rebuilds the guide plane, whatever the event type.
		rebuildGuidePlane(e);
	}

	/**
	 * Replaces the guide plane after a config change while keeping its orientation and origin. On
	 * a cell change, the bounds, jusin, lenmax and origin slider ranges are reloaded first. The
	 * new plane's half-extents are the first and second column sums of bounds; it takes the old
	 * transform and stays detached until the next slider or normal edit shows it.
	 */
	private void rebuildGuidePlane(ConfigDataUpdateEvent e) {
		TransformGroup rtg = parent.getRootTransform();
		// The old transform group is read before the plane is replaced, so its transform can be
		// copied across.
		TransformGroup gtg = guidePlane.getTransform();
		Point3f origCenter = guidePlane.getOrigin();
		Vector<Object> contours = new Vector<Object>();
		Vector<Object> wfroms = new Vector<Object>();

		if (e.getType() == ConfigDataUpdateEvent.CELL_CHANGED) {
			bounds = ((ChaseTransformGroup) parent.getRootTransform())
			        .getEffectiveBounds();
			logger.debug("bounds0: " + bounds[0][0] + ", " + bounds[0][1]
			        + ", " + bounds[0][2]);
			logger.debug("bounds1: " + bounds[1][0] + ", " + bounds[1][1]
			        + ", " + bounds[1][2]);
			logger.debug("bounds2: " + bounds[2][0] + ", " + bounds[2][1]
			        + ", " + bounds[2][2]);
			setCOMAndLenMax();
			updateCenterPanel();
		}
		guidePlane.removeGuidePlane();
		float sizex = bounds[0][0] + bounds[1][0] + bounds[2][0];
		float sizey = bounds[0][1] + bounds[1][1] + bounds[2][1];
		guidePlane = new GuidePlane(parent.getRootTransform(), sizex, sizey);
		Transform3D currtrans = new Transform3D();
		gtg.getTransform(currtrans);
		guidePlane.setTransform(currtrans);
		guidePlane.setOrigin(origCenter);
		guidePlane.removeGuidePlane();
	}

	@Override
	public boolean needsUpdate() {
		// Returns true unconditionally.
		return true;
	}

	/** Stops hearing of config changes once closed. */
	@Override
	public void dispose() {
		if (parent instanceof MainPanel) ((CoordsViewerInterface) parent).getCD().unregister(this);
		super.dispose();
	}

	@Override
	public void configDataUpdate() {
	}

	/**
	 * Handles the two rotation sliders: applies the incremental rotation, then writes the
	 * resulting normal into the text fields.
	 */
	class RotListener implements ValueSliderListener {
		private ValueSlider vslider;

		@Override
		public void valueSliderValueChanged() {
			Transform3D tx = transRot();
			if (guidePlane == null) {
				guidePlane = new GuidePlane(parent.getRootTransform());
			}
			guidePlane.setTransformRot(tx);
			Point3f normal = guidePlane.getNormalVector();
			// Caret listeners are detached while the fields are rewritten. Otherwise each setText
			// would run updateGuidePlaneFromNormal, which rebuilds the orientation from a partly
			// updated normal and drops the rotation about the normal. The listeners read from the
			// X field are removed from and re-added to all three fields, matching the one shared
			// listener that createPlanePanel gives each.
			CaretListener[] clis = textNormalX.getCaretListeners();
			for (int i = 0; i < clis.length; i++) {
				textNormalX.removeCaretListener(clis[i]);
				textNormalY.removeCaretListener(clis[i]);
				textNormalZ.removeCaretListener(clis[i]);
			}
			textNormalX.setText(String.valueOf(normal.x));
			textNormalY.setText(String.valueOf(normal.y));
			textNormalZ.setText(String.valueOf(normal.z));
			for (int i = 0; i < clis.length; i++) {
				textNormalX.addCaretListener(clis[i]);
				textNormalY.addCaretListener(clis[i]);
				textNormalZ.addCaretListener(clis[i]);
			}

			if (ontheFly.isSelected()) {
				recreateContour();
			}
		}
	}

	/**
	 * Set by updateGUI; while it is true, GuidePlane.updateGuidePlane does not attach the plane to
	 * the scene.
	 */
	private boolean dontShow = false;

	/**
	 * Translucent grey quad that previews the contour plane. Its corners lie in the local z = 0
	 * plane, so its normal is local +z, and all placement goes through tg's transform. It is added
	 * under transformGroup on the first update and detached by removeGuidePlane; visible records
	 * which state it is in.
	 */
	class GuidePlane extends Plane {
		private TransformGroup transformGroup;
		private TransformGroup tg;
		/**
		 * ALLOW_DETACH lets this branch be removed after it has gone live.
		 */
		private BranchGroup guidePlane;
		/**
		 * Default transparency, restored by resetTransparency.
		 */
		private float trans = 0.7f;
		private TransparencyAttributes tattr;
		private boolean visible = false;
		private Logger logger = Logger.getLogger(GuidePlane.class.getName());

		/**
		 * In-plane axes, recomputed by updateGuidePlane.
		 */
		private Point3f axis1 = new Point3f(1.0f, 0, 0); // axis vector
		private Point3f axis2 = new Point3f(0, 1.0f, 0);
		/**
		 * Default corners of a 2 x 2 square around the local origin.
		 */
		private Point3f[] initpoints = { new Point3f(1.0f, 1.0f, 0),
		        new Point3f(1.0f, -1.0f, 0), new Point3f(-1.0f, -1.0f, 0),
		        new Point3f(-1.0f, 1.0f, 0) };
		private Color3f color = new Color3f(0.9f, 0.9f, 0.9f);

		GuidePlane(TransformGroup transformGroup) {
			this.transformGroup = transformGroup;
			guidePlane = new BranchGroup();
			guidePlane.setCapability(BranchGroup.ALLOW_DETACH);
			init();
		}

		/**
		 * Corners at ±sizex, ±sizey, so the quad spans 2 * sizex by 2 * sizey.
		 */
		GuidePlane(TransformGroup transformGroup, float sizex, float sizey) {
			initpoints = new Point3f[] { new Point3f(sizex, sizey, 0), // +, +
			        new Point3f(sizex, -sizey, 0), // +, -
			        new Point3f(-sizex, -sizey, 0), // -, -
			        new Point3f(-sizex, sizey, 0) };
			this.transformGroup = transformGroup;
			guidePlane = new BranchGroup();
			guidePlane.setCapability(BranchGroup.ALLOW_DETACH);
			init();
		}

		/**
		 * Offset added to the origin when setTransformRot positions the plane; it stays zero
		 * unless setJusin is called.
		 */
		private Point3f jusin = new Point3f();

		void setJusin(Point3f jusin) {
			this.jusin = jusin;
		}

		/**
		 * Builds the scene branch: a coloured quad with blended transparency, drawn from both
		 * sides, under the writable tg. Capabilities are set before the branch is attached,
		 * because Java3D rejects capability changes on live nodes.
		 */
		private void init() {
			for (int i = 0; i < initpoints.length; i++) {
				logger.debug("initpoints: " + initpoints[i]);
			}

			QuadArray qarray = new QuadArray(initpoints.length,
			        QuadArray.COORDINATES | QuadArray.COLOR_3);
			qarray.setCoordinates(0, initpoints);
			qarray.setColors(0, new Color3f[] { color, color, color, color });
			Shape3D s3d = new Shape3D();
			// Java3D throws RestrictedAccessException only for live or compiled nodes; here it is
			// ignored.
			try {
				qarray.setCapability(QuadArray.ALLOW_INTERSECT);
			} catch (RestrictedAccessException e) {
			}
			s3d.setGeometry(qarray);
			Appearance app = new Appearance();
			tattr = new TransparencyAttributes();
			// Lets setTransparency and resetTransparency change the value while the plane is
			// shown.
			tattr.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
			tattr.setTransparency(trans);
			tattr.setTransparencyMode(TransparencyAttributes.BLENDED);
			app.setTransparencyAttributes(tattr);
			PolygonAttributes pattr = new PolygonAttributes();
			// No culling, together with back-face normal flip, keeps the plane visible and lit
			// from both sides.
			pattr.setCullFace(PolygonAttributes.CULL_NONE);
			pattr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
			pattr.setBackFaceNormalFlip(true);
			app.setPolygonAttributes(pattr);
			s3d.setAppearance(app);
			tg = new TransformGroup();
			// Read and write access let getNormalVector, setTransformRot and setTransform work on
			// the live graph.
			tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			tg.addChild(s3d);
			guidePlane.addChild(tg);
		}

		/**
		 * A value of 1.0, as used in on-the-fly mode, makes the plane fully transparent.
		 */
		void setTransparency(float tran) {
			tattr.setTransparency(tran);
		}

		void resetTransparency() {
			tattr.setTransparency(trans);
		}

		private Transform3D transform = new Transform3D();
		private Transform3D transformRotX = new Transform3D();
		private Transform3D transformRotY = new Transform3D();
		private Transform3D transformRotZ = new Transform3D();

		// normal vector of the plane (in Java3D coords).
		@Override
		public Point3f getNormalVector() {
			// the normal vector of this plane is 1.0f along the z axis
			// as a default. (in Java3D coords)
			Transform3D currtrans = new Transform3D();
			tg.getTransform(currtrans);
			Vector3f vnormal = new Vector3f(0.0f, 0.0f, 1.0f);
			// Transforming a Vector3f ignores translation, so only the rotation counts. For
			// example, after rotX of 90 degrees the normal becomes (0, -1, 0).
			currtrans.transform(vnormal);
			normal = new Point3f(vnormal);
			return normal; // in Java3D coord.
		}

		/**
		 * Sets the orientation from the current normal alone and the position from the origin,
		 * replacing any earlier transform. Rows uX, uY, uZ form an orthonormal frame when normal
		 * is a unit vector. Inverting makes them columns, which map local x, y, z onto uX, uY, uZ.
		 * For example, normal (0, 0, 1) gives uX (1, 0, 0), uY (0, 1, 0) and the identity.
		 */
		void updateGuidePlane() {
			// Attaches the plane only when updateGUI is not refilling the controls.
			if (!visible && !dontShow) {
				transformGroup.addChild(guidePlane);
				visible = true;
			}
			logger.debug("axis1 & 2 before transformation: " + axis1 + " "
			        + axis2);
			Vector3f unit = new Vector3f(normal);
			Vector3f uX = new Vector3f(), uY = new Vector3f(), uZ = new Vector3f();
			Transform3D rotateMatrix = new Transform3D();
			uZ = new Vector3f(unit);
			uX.cross(new Vector3f(0.0f, 1.0f, 0.0f), unit);
			float magX = uX.length();
			// A zero cross product means the normal is parallel to y (or zero). A fixed 90-degree
			// turn about x is then used, which sends local +z to (0, -1, 0).
			if (magX != 0) {
				uX.z = uX.z / magX;
				uX.x = uX.x / magX;
				uX.y = uX.y / magX;

				uY.cross(uZ, uX);
				rotateMatrix = new Transform3D(new Matrix4d(uX.x, uX.y, uX.z,
				        0, uY.x, uY.y, uY.z, 0, uZ.x, uZ.y, uZ.z, 0, 0, 0, 0, 1));
				try {
					rotateMatrix.invert();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			} else {
				rotateMatrix = new Transform3D();
				rotateMatrix.rotX(Math.PI / 2.0);
			}
			// the axes are turned from the plane's own X and Y, as the transform is set anew
			axis1.set(1.0f, 0, 0);
			axis2.set(0, 1.0f, 0);
			rotateMatrix.transform(axis1);
			rotateMatrix.transform(axis2);
			rotateMatrix.setTranslation(new Vector3f(origin));
			tg.setTransform(rotateMatrix);
			logger.debug("axis1 & 2 after transformation: " + axis1 + " "
			        + axis2);
		}

		// get axis vector (in Java3D coords)
		Point3f getAxis1() {
			return axis1;
		}

		// get axis vector (in Java3D coords)
		Point3f getAxis2() {
			return axis2;
		}

		/**
		 * Exposes tg so rebuildGuidePlane can copy its transform.
		 */
		TransformGroup getTransform() {
			return tg;
		}

		void setTransform(Transform3D t3d) {
			tg.setTransform(t3d);
		}

		/**
		 * Post-multiplies the current rotation by t3d, so the increment turns about the plane's
		 * own axes, then places the plane at jusin + origin. The translation is cleared first so
		 * the old offset is not rotated. The plane is attached if hidden, without checking
		 * dontShow.
		 */
		void setTransformRot(Transform3D t3d) {
			if (!visible) {
				transformGroup.addChild(guidePlane);
				visible = true;
			}
			Transform3D currtrans = new Transform3D();
			tg.getTransform(currtrans);

			// update normal vector (normal);
			Matrix4d mat = new Matrix4d();
			currtrans.get(mat);

			currtrans.setTranslation(new Vector3d(0, 0, 0));
			currtrans.mul(currtrans, t3d);

			Point3f point = new Point3f(jusin);
			point.add(origin);
			currtrans.setTranslation(new Vector3d(point));
			tg.setTransform(currtrans);
			// The normal is rotated together with the plane (by its rotation alone) so that
			// getNormalVector and the text fields stay in step.
			getNormalVector();
		}

		/**
		 * Detaches the branch and marks it hidden; the next update or rotation attaches it again.
		 */
		void removeGuidePlane() {
			guidePlane.detach();
			visible = false;
		}

		boolean isVisible() {
			return visible;
		}
	}
}
